/*
 * Shows the signed-in user's profile as labelled rows and lets the user change the head image,
 * nickname, birthday (shown as a constellation), school or work, signature and tag. Each editable
 * row opens a child activity or a picker. The result updates the shared MyInfo object, refreshes
 * the row through the items map, records the changed field in valuesMap and sets modified. Head
 * images go from camera or album to crop to a background upload, whose callbacks reach
 * uploadReceiver while the activity is resumed. On pause with modified set, valuesMap is posted on
 * the event bus, MyInfo is saved to preferences and updateUserInfo sends the collected fields to
 * the edit-user URL.
 */
package com.zenbetra.armeetin.usercenter.profile;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDResUploadResult;
import com.zenbetra.armeetin.http.model.HDSchool;
import com.zenbetra.armeetin.login.CropActivity;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;
import com.zenbetra.armeetin.model.MyInfo;
import com.zenbetra.armeetin.ui.LoadingDialogWithProgress;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.armeetin.util.CircleDisplay;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.CommonMethod.Constellation;
import com.zenbetra.armeetin.util.WheelDatePicker;
import com.zenbetra.armeetin.util.WheelDatePicker.GetCalendarResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

/**
 * 个人信息编辑界面
 */
@EActivity(R.layout.activity_profile_editor)
public class ProfileEditorActivity extends MeetInBaseActivity {
    
    private static final String TAG = "ProfileEditorActivity";
    // 用户点击了相机拍照按钮时拍摄图片的位置缓存
    @InstanceState
    String cameraOutPutFilePath;
    /**
     * Round avatar view, filled from the stored URL in afterViews and again after a successful
     * upload, both times with displayOptions.
     */
    @ViewById(R.id.head)
    ImageView head;
    @ViewById(R.id.headItem)
    View headItem;
    /**
     * Shared by both avatar loads so the image is cached in memory and on disk and drawn through
     * CircleDisplay.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new CircleDisplay()).build();

    /**
     * Id returned when the current head upload starts. uploadReceiver ignores callbacks whose id
     * differs, so events from other uploads do not touch this screen's dialog. It stays null until
     * the first upload.
     */
    String uploadID = null;
    
    public enum InfoType {
        HEAD, NICKNAME, HEIGHT, SCHWORK, SIGNATURE
    }
    
    /**
     * Set whenever a field changes locally. It decides whether leaving returns RESULT_OK and
     * whether onPause saves and sends the changes. It is cleared only in updateUserInfo's success
     * callback.
     */
    boolean modified = false;
    
    /**
     * Fields to send, keyed by server parameter name (nickName, signature, birthday, schoolID,
     * tagID, headImgURL, height). A second change to the same field overwrites the first, so only
     * the latest value is sent.
     */
    private Map<String, String> valuesMap = new HashMap<String, String>();
    
    /**
     * Created anew for each upload in uploadUserHeadPicture; the receiver callbacks use it, so
     * they expect an upload to have been started by this screen first.
     */
    private LoadingDialogWithProgress uploadingDialog = null;
    
    /**
     * Row holders keyed by the row's view id. Each TextItemHolder constructor adds itself here, so
     * items.get finds only rows built in afterViews.
     */
    private Map<Integer, TextItemHolder> items = new HashMap<Integer, TextItemHolder>();

    /**
     * Runs once the annotated views are bound; builds every row from the current MyInfo values and
     * wires each editable row's click action.
     */
    @AfterViews
    void afterViews() {
        headItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the camera output path returned by the popup so the camera result can
                // locate the photo; the field is kept in instance state in case the activity is
                // recreated while the camera is open.
                cameraOutPutFilePath = PicManager.showImageUploadPopwindow(ProfileEditorActivity.this);
            }
        });
        
        setCommonTopbar(R.string.profile_editor_topbar_title, new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // The constellation listener reads the stored birthday through this captured reference,
        // while its picker callback writes through MeetInApplication.getMyInfo().
        final MyInfo myInfo = MeetInApplication.getMyInfo();
        // With no stored URL nothing is loaded and the head view keeps the image from the layout.
        if (myInfo.getmUser().getHeadImgURL() != null) {
            ImageLoader.getInstance().displayImage(
                    myInfo.getmUser().getHeadImgURL(), head, displayOptions);
        }
        new TextItemHolder(R.id.nick, R.string.info_nick, myInfo.getmUser().getNickName(),
                true, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProfileEditorActivity.this,
                                ProfileNickNameEditorActivity.class);
                        // The nickname editor has already sent the new name to the server and
                        // stored it in MyInfo before it returns RESULT_OK here.
                        startActivityForResult(intent, ResultType.NICKNAME);
                    }
                });
        // Gender 0 shows female, 1 shows male and any other value the unknown string; for example
        // 2 shows unknown.
        int resid = myInfo.getmUser().getGender() == 0 ? R.string.female : myInfo.getmUser()
                .getGender() == 1 ? R.string.male : R.string.unknow;
        // Gender gets no arrow and no listener, so it cannot be edited from this screen.
        new TextItemHolder(R.id.sex, R.string.info_sex, getString(resid), false, null);
        new TextItemHolder(R.id.cons, R.string.info_xing, CommonMethod.getConstellation(myInfo
                .getmDetil().getConstellation()), true, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // c stays null when no birthday is stored (0 or below), and null is then passed to
                // the picker.
                Calendar c = null;
                if (myInfo.getmDetil().getBirthday() > 0) {
                    c = Calendar.getInstance();
                    c.setTimeInMillis(myInfo.getmDetil().getBirthday());
                }
                WheelDatePicker.showWheelDatePicker(ProfileEditorActivity.this,
                        new GetCalendarResult() {

                            @Override
                            public void getCalendar(Calendar cal) {

                                // The constellation is not chosen directly; it is derived from the
                                // picked date.
                                Constellation cons = CommonMethod.date2Constellation(cal);

                                MUserDetail ud = MeetInApplication.getMyInfo().getmDetil();
                                ud.setBirthday(cal.getTimeInMillis());
                                ud.setConstellation(cons.getIndex());
                                // Birthday and constellation are saved to preferences at once,
                                // while the other fields wait for onPause.
                                MeetInSharedPreferences
                                        .setMyInfo(MeetInApplication.getContext(),
                                                MeetInApplication.getMyInfo());
                                
                                String strConstellation = cons.getName();
                                items.get(R.id.cons).setContent(strConstellation);
                                // Only the birthday goes to the server, formatted as yyyy-MM-dd,
                                // e.g. 1995-03-21; the constellation index is kept locally.
                                valuesMap.put("birthday",
                                        new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
                                modified = true;
                                
                            }
                        }, c);

            }
        });
        new TextItemHolder(R.id.schwork, R.string.info_schwork, myInfo.getmDetil().getSchwork(),
                true, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// The school screen answers under ResultType.SCHWORK with a school parcel,
                    	// handled in onActivityResult.
                    	MeetInActivityNavigation.startSchoolActivity(ProfileEditorActivity.this,ResultType.SCHWORK);                        
                    }
                });
        new TextItemHolder(R.id.signature, R.string.info_signature, myInfo.getmUser()
                .getSignature(), true, new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileEditorActivity.this,
                        ProfileSignatureEditorActivity.class);
                startActivityForResult(intent, ResultType.SIGNATURE);
            }
        });
        
        // The tag editor reports through ARG_CHANGED whether anything changed; the new tag is then
        // read from MyInfo.
        new TextItemHolder(R.id.tag, R.string.info_tag, myInfo.getmUser().tagName(), true, 
        		new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				final Intent intent = new Intent(ProfileEditorActivity.this, 
        						ProfileTagEditorActivity.class);
				        startActivityForResult(intent, ResultType.TAG);
        			}
				});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the upload receiver is registered only while the
        // activity is resumed.
        uploadReceiver.register(this);
        Log.d(TAG, "onResume");
    }


    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
        Log.d(TAG, "onPause");
        // Pausing is where edits are committed: listeners get the values from the event bus,
        // MyInfo is persisted and the server update starts. This also runs when a child editor,
        // the camera or the album opens, so changes made so far are sent before leaving.
        if(modified) {
            // Posts the live valuesMap object, the same map that updateUserInfo's success callback
            // later clears.
            MeetInApplication.getEventBus().post(valuesMap);
            MeetInSharedPreferences.setMyInfo(MeetInApplication.getContext(), MeetInApplication.getMyInfo());
            updateUserInfo();
        }
    }

    /**
     * Used by the top bar's back button. It mirrors onBackPressed so both ways out report
     * RESULT_OK when something changed and set no result otherwise.
     */
    private void closeActivity() {
        if(modified == true) {
            setResult(RESULT_OK);
        }
        ProfileEditorActivity.this.finish();
    }
    
	@Override
	public void onBackPressed() {
		if(modified == true) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

    /**
     * Binds one row layout with tip, content and right_arrow children. The constructor both fills
     * the row and stores it in items, so creating one is enough to make it reachable for later
     * updates.
     */
    private class TextItemHolder {

        TextView tip;
        TextView content;
        ImageView arrow;
        
        public TextItemHolder(int viewID, int tagNameStrID, String contentText, boolean showArrow, OnClickListener lis) {
            View item = findViewById(viewID);
            tip = (TextView) item.findViewById(R.id.tip);
            content = (TextView) item.findViewById(R.id.content);
            arrow = (ImageView) item.findViewById(R.id.right_arrow);
            tip.setText(getString(tagNameStrID));
            content.setText(contentText);
            // INVISIBLE rather than GONE keeps the arrow's space in the row.
            arrow.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
            if (lis != null) {
                item.setOnClickListener(lis);
            }
            ProfileEditorActivity.this.items.put(viewID, this);
        }
        
        public void setContent(String txt) {
            content.setText(txt);
        }
    }

    /**
     * Request codes passed to startActivityForResult. They must not clash with
     * PicManager.REQUEST_CODE_CAMERA, PicManager.REQUEST_CODE_ALBUM and 17, used for picking and
     * cropping images.
     */
    public static class ResultType {
        public static final int HEAD = 0;
        public static final int NICKNAME = 1;
        public static final int HEIGHT = 2;
        public static final int SCHWORK = 3;
        public static final int SIGNATURE = 4;
        public static final int TAG = 5;
    }

    /**
     * Flow for the head image: the camera and the gallery both lead to 17 (crop),
     * which then uploads. Any result code other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
                // Uses the path saved when the popup opened, which is restored from instance state
                // if the activity was recreated meanwhile.
                Uri uri = Uri.fromFile(new File(cameraOutPutFilePath));
                final Intent intent = new Intent(this, CropActivity.class);
                intent.setData(uri);
                startActivityForResult(intent, 17);
            }
            else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
                if (data != null) {
                    // The album picker returns file paths under select_result, and only the first
                    // is sent to cropping.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    final Intent intent = new Intent(this, CropActivity.class);
                    intent.setData(Uri.fromFile(new File(list.get(0))));
                    startActivityForResult(intent, 17);
                }
            }
            else if (requestCode == 17) {
                if (data != null) {
                    // The crop screen passes the cropped file path back as the path extra.
                    uploadUserHeadPicture(data);
                }
            }
            else if (requestCode == ResultType.NICKNAME) {
                if (Activity.RESULT_OK == resultCode) {
                    modified = true;
                    // The nickname is read back from MyInfo, where the editor put it, rather than
                    // from data.
                    String nickName = MeetInApplication.getMyInfo().getmUser().getNickName();
                    valuesMap.put("nickName", nickName);
                    items.get(R.id.nick).setContent(nickName);
                }
            } else if (requestCode == ResultType.SIGNATURE) {
                if (Activity.RESULT_OK == resultCode) {
                    modified = true;
                    // Read back from MyInfo in the same way as the nickname.
                    String signature = MeetInApplication.getMyInfo().getmUser().getSignature();
                    valuesMap.put("signature", signature);
                    items.get(R.id.signature).setContent(signature);
                }
            } else if (requestCode == ResultType.SCHWORK) {

                if (data != null) {
                    HDSchool item = data.getParcelableExtra("school");
                    // A school without a name is ignored. The server receives its id as schoolID,
                    // while MyInfo and the row show its name.
                    if (item != null && item.getName() != null) {
                        MeetInApplication.getMyInfo().getmDetil().setSchwork(item.getName());
                        modified = true;

                        valuesMap.put("schoolID", String.valueOf(item.getId()));
                        
                        items.get(R.id.schwork).setContent(item.getName());
                    }
                }
            } else if (requestCode == ResultType.TAG) {
                final boolean changed = data.getBooleanExtra(ProfileTagEditorActivity.ARG_CHANGED, false);
                // Only a true ARG_CHANGED flag marks the profile modified and refreshes the tag
                // row.
                if (changed) {
                    modified = true;
                    valuesMap.put("tagID", MeetInApplication.getMyInfo().getmUser().getTagID());
                    items.get(R.id.tag).setContent(MeetInApplication.getMyInfo().getmUser().tagName());
                }
            }
        }
    }
    
    /**
     * Shows a progress dialog and starts a background upload of the cropped file without
     * compression. The returned id goes into uploadID so the receiver can match callbacks. The
     * head image changes only when the upload completes, not here.
     */
    private final void uploadUserHeadPicture(Intent picdata) {
        final String newFilePath = picdata.getStringExtra("path");
        Log.d(TAG, "uploadUserHeadPicture:" + newFilePath);
        
        uploadingDialog = new LoadingDialogWithProgress(ProfileEditorActivity.this, getString(R.string.uploading));
        uploadingDialog.showLoading();
        
        uploadID = PicManager.startUploadImageWithoutCompress(MeetInApplication.getContext(),
                newFilePath, 0);
    }
    
    /**
     * Each callback first compares its id with uploadID, so only the upload this screen started
     * drives the dialog and the head image.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
		@Override
		public void onProgress(String uploadId, int progress) {
			if (uploadId.equals(uploadID)) uploadingDialog.setProgress(progress);
		}

        @Override
        public void onError(String uploadId, Exception exception) {
            if (uploadId.equals(uploadID)) {
                // Clearing the camera path on both error and completion ends the current capture
                // cycle.
                cameraOutPutFilePath = null;
                uploadingDialog.closeLoading();
                Toast.makeText(ProfileEditorActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
            if (uploadId.equals(uploadID)) {
                Log.d(TAG, "onComplete:" + serverResponseMessage);
                cameraOutPutFilePath = null;
                uploadingDialog.closeLoading();
                
                // A 200 response is expected to be JSON of the form HDData<HDResUploadResult>. Any
                // other code, an empty body, no data or an empty or missing image URL leaves the
                // head unchanged.
                Type classType = new TypeToken<HDData<HDResUploadResult>>() {}.getType();
                Gson gson = new Gson();
                HDData<HDResUploadResult> result = serverResponseCode == 200 ? gson.fromJson(serverResponseMessage, classType) : null;
                
                String headUrl = result == null || result.getData() == null ? null : result.getData().getImgURL();
                if (headUrl != null && headUrl.length() > 0) {
                    // Stored in MyInfo at once, but saved to preferences and sent to the server
                    // only on the next onPause, through modified and valuesMap.
                    MeetInApplication.getMyInfo().getmUser().setHeadImgURL(result.getData().getImgURL());
                    modified = true;
                    valuesMap.put("headImgURL", headUrl);
                    ImageLoader.getInstance().displayImage(headUrl, head, displayOptions);
                }
            }
        }
    };

    /**
     * Sends all collected fields in one POST to the edit-user URL, typed to expect the user back
     * in HDData. On success the map is emptied and modified cleared, so the next pause sends
     * nothing again. If onSuccess is not reached, both stay set and the next pause tries again
     * with the same fields.
     */
    private void updateUserInfo() {
        
        if(valuesMap.size() == 0) return;
        
        String url = UrlManager.getEditUser();
        Type type =  new TypeToken<HDData<MUser>>() {}.getType();
        
        new SimpleRequest<HDData<MUser>>(type, Request.Method.POST, url, valuesMap) {
            
            @Override
            public void onSuccess(HDData<MUser> resp) {
                modified = false;
                valuesMap.clear();
                // The caller still learns of the change once modified is reset.
                setResult(RESULT_OK);
            }
        };
    }
    
    /**
     * Shows a bottom popup with a height wheel from 60 to 250 cm, preset to 160 for gender 0 and
     * 170 otherwise. Save copies the chosen height into MyInfo and valuesMap only when it differs
     * from the stored one; cancel only dismisses.
     */
    private void showHeightWheelView(){
        final View heightSelectView = LayoutInflater.from(this).inflate(R.layout.user_height_layout, null, false);
        final PopupWindow mPopupWindow = new PopupWindow(heightSelectView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        final WheelView heightWheelView = (WheelView) heightSelectView.findViewById(R.id.heightWheel); 
        heightWheelView.setViewAdapter(new HeightWheelViewAdapter());
        heightWheelView.setWheelBackground(R.color.transparent);
        heightWheelView.setWheelForeground(R.color.transparent);
        heightWheelView.setDrawShadows(false);

        if(MeetInApplication.getMyInfo().getmUser().getGender() == 0){
        	// getIndex(160) is 160 - 60 = 100, the 101st wheel item.
        	heightWheelView.setCurrentItem(HeightWheelViewAdapter.getIndex(160));
        }else{
        	heightWheelView.setCurrentItem(HeightWheelViewAdapter.getIndex(170));
        }
           
        final View cancel = heightSelectView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
               mPopupWindow.dismiss(); 
            }
        });
        
        final View save = heightSelectView.findViewById(R.id.save);
        save.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {

                // The wheel position maps back to centimetres by adding 60; e.g. index 112 gives
                // 172.
                int index =  heightWheelView.getCurrentItem();
                int newHeight = HeightWheelViewAdapter.getHeight(index);
                final MyInfo myInfo = MeetInApplication.getMyInfo();
                //更新身高               
                if( myInfo.getmDetil().getHeight() != newHeight) {
                    MeetInApplication.getMyInfo().getmDetil().setHeight(newHeight);
                    valuesMap.put("height", String.valueOf(newHeight));
                    modified = true;
                }
                items.get(R.id.height).setContent(
                        String.valueOf(newHeight)
                                + MeetInApplication.getContext().getResources()
                                        .getString(R.string.cm));
                mPopupWindow.dismiss();
            }
        });
        
        mPopupWindow.update();
        // Focusable and outside-touchable together with the background drawable let a tap outside
        // dismiss the popup; #80000000 is half-transparent black behind the wheel.
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#80000000"));
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAtLocation(heightSelectView, Gravity.BOTTOM, 0, 0);
        
        
    }
    
    /**
     * Maps wheel positions 0 to 190 to heights 60 to 250 cm by a fixed offset. getHeight and
     * getIndex are inverses and neither checks the range, so callers must stay inside it.
     */
    private static class HeightWheelViewAdapter implements WheelViewAdapter {

    	private static final int HEIGHT_MIN = 60;
        private static final int HEIGHT_MAX = 250;
        
        public static int getHeight(int index){
        	return index + HEIGHT_MIN;
        }
        
        public static  int getIndex(int height){
        	return height - HEIGHT_MIN;
        }

		@Override
		public int getItemsCount() {
			// 250 - 60 + 1 = 191 items, with both ends included.
			return (HEIGHT_MAX - HEIGHT_MIN) + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
          String content = String.valueOf(index + HEIGHT_MIN );
          // A view is inflated only when none is recycled. Either way the height text is set
          // again, so a reused view does not keep an older value.
          if (null == convertView) {
              convertView = LayoutInflater.from(MeetInApplication.getContext()).inflate(R.layout.user_height_item,
                      parent, false);
              final TextView textView = (TextView) convertView.findViewById(R.id.height);
              textView.setText(content);
          }
          else {
              final TextView textView = (TextView) convertView.findViewById(R.id.height);
              textView.setText(content);
          }

          return convertView;
      }

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return null;
		}

		/**
		 * The data is fixed, so observers are not kept.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			
		}
        
    }

}
