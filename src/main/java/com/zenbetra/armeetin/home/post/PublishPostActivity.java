/*
 * Lets the user compose a post from text, picked or photographed pictures, an optional single tag,
 * an anonymity flag and an optional position, and publishes it to the server. The send button
 * either posts directly through postDataToServer or first runs uploadImage when pictures are
 * attached. Uploads report back through uploadReceiver, which stores each returned picture URL in
 * mapUploadList and calls postDataToServer once every entry has succeeded. Every change to the
 * picture set in onActivityResult resets mapUploadList to null, so the next send uploads all
 * pictures again instead of reusing results from an earlier send.
 */
package com.zenbetra.armeetin.home.post;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.PublishPostSuccess;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDResUploadResult;
import com.zenbetra.armeetin.model.IDTagModel;
import com.zenbetra.armeetin.model.ImageFile;
import com.zenbetra.armeetin.model.MeetInGeocoderResult;
import com.zenbetra.armeetin.model.UploadPictureState;
import com.zenbetra.armeetin.ui.LoadingDialogWithProgress;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.ui.imagebrower.ImageBean;
import com.zenbetra.armeetin.ui.post.PostTagListAdapter;
import com.zenbetra.armeetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DisplayUtils;
import com.zenbetra.armeetin.util.ReworldAlertDialog;
import com.zenbetra.armeetin.util.SystemOperation;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PublishPostActivity extends MeetInBaseActivity {

    /**
     * Intent extra key under which the caller passes the area id; onCreate reads it into areaID,
     * and it is sent unchanged as the "areaID" form field.
     */
    public static final String KEY_AREAID = "key_areaId";
    private String TAG = PublishPostActivity.class.getSimpleName();

    public static final int MAX_PICTURE_NUM = 3;
    private static final int REQUEST_GETIMAGE = 2;
    private static final int REQUEST_BROWSEIMAGE_SELECTED = 3;
    private static final int REQUEST_BROWSEIMAGE_ALL = 4;
    /**
     * Compared against the adapter count, which includes the trailing add cell while it is shown,
     * so three pictures plus the add cell reach this limit of 4.
     */
    private static final int MAX_PICTURE_CHOOSE = 4;

    private PublishPictureAdapter pAdapter;
    private EditText edtContent;
    private CheckBox tvAnony;
    private TextView tvPosition;
    private boolean isAnony = false;
    /**
     * Position text sent as "addr"; null means no position is chosen, and the field is then left
     * out of the request.
     */
    private String addr = null;
    /**
     * Request code for the geocoder screen; onActivityResult matches it to apply the chosen
     * address.
     */
    private int requestCode2Geocoder = 0x131;

    private PostTagListAdapter tagListAdapter;
    private GridView gvPicture;

    private PopupWindow mPopupWindow;
    private String areaID;

    private String cameraOutPutFilePath = null;
    private HListView hvTag;
    private View ivDeletePosition;
    private LinearLayout tvPositionLayout;

    private LoadingDialogWithProgress postingDialog;
    int progress = 0;
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progress += 2;
            progress = progress % 100;
            postingDialog.setProgress(progress);
            tvPositionLayout.postDelayed(progressRunnable, 300);
        }
    };

    /**
     * Last address returned by the geocoder; it is passed back when the geocoder is reopened, and
     * clearing the position leaves it set.
     */
    MeetInGeocoderResult selectedGeocodeItem = null;

    private List<IDTagModel> postTags;
    /**
     * Id of the single selected tag, or null when no tag is selected; it is sent as "tagID" only
     * when non-null.
     */
    private String tagId;
    /**
     * Keyed by the upload id that PicManager returns, with insertion order kept so picture URLs
     * are joined in picture order. Null means no upload has started for the current picture set.
     */
    private Map<String, UploadPictureState> mapUploadList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);

        // Null when the caller gave no extra; the value is put into the request map as is.
        areaID = getIntent().getStringExtra(KEY_AREAID);
        setCommonTopbar(R.string.publish_title);
        setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitConfirm();
            }
        });
        setCustomTitleRightButton(R.drawable.publish_send_disable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is trimmed here, so text made only of spaces counts as empty. With
                // pictures attached, the post is sent later from the upload path; otherwise it is
                // sent at once.
                int size = edtContent.getText().toString().trim().length();
                if ((size <= 0) && (pAdapter.getData() == null || pAdapter.getData().size() <= 0)) {
                    CommonMethod.showToast(getString(R.string.saySomething));
                } else {
                    List<ImageFile> data = pAdapter.getData();
                    if (data.size() > 0) {
                        uploadImage();
                    } else {
                        postDataToServer();
                    }
                }
            }
        });
        edtContent = (EditText) findViewById(R.id.edtContent);
        edtContent.setHint(ConfigManager.get().get("MSG_PUBLISH_PLACEHOLDER"));
        edtContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send icon in step with whether there is anything to send. This check
                // uses the untrimmed length, so spaces alone turn the icon to the enabled image
                // even though the send click still refuses them.
                if ((s.length() > 0) || (pAdapter.getData() != null && pAdapter.getData().size() > 0)) {
                    getButtonRight().setImageResource(R.drawable.publish_send_enable);
                } else {
                    getButtonRight().setImageResource(R.drawable.publish_send_disable);
                }
            }
        });
        tvAnony = (CheckBox) findViewById(R.id.tvAnony);
        tvPosition = (TextView) findViewById(R.id.tvPosition);

        tvAnony.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAnony = isChecked;
            }
        });

        tvPositionLayout = (LinearLayout) findViewById(R.id.tvPositionLayout);
        tvPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current selection lets the geocoder screen open on the address
                // chosen before; the result comes back in onActivityResult under
                // requestCode2Geocoder.
                MeetInActivityNavigation.startGeocoderActivity(PublishPostActivity.this, requestCode2Geocoder, selectedGeocodeItem);
            }
        });

        ivDeletePosition = findViewById(R.id.ivPositionDelete);
        ivDeletePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing a position resets the view and sets addr to null, so no "addr" field is
                // sent. selectedGeocodeItem is kept.
                v.setVisibility(View.GONE);
                tvPosition.setText(R.string.showposition);
                tvPositionLayout.setBackgroundResource(R.drawable.app_light_gray_round);
                setPositionLeftDrawable(false);
                addr = null;
            }
        });

        hvTag = (HListView) findViewById(R.id.hvTag);
        hvTag.setOnItemClickListener(new HListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item's state is flipped before the single-choice rule is applied.
                // Example: tap tag 0 with nothing selected, and tagId becomes tag 0's id. Tap 0
                // again, and it flips off and tagId becomes null. Then tap tag 1, and tag 0 is
                // unselected while tagId becomes tag 1's id.
                IDTagModel item = tagListAdapter.getItem(position);
                item.setSelected(!item.isSelected());
                tagListAdapter.notifyDataSetChanged();

                // Selection is single-choice. Tapping the last tag again toggles it. Tapping
                // another tag unselects the old one, if any, where -1 means none.
                if (position == tagListAdapter.getLastIndexSelected()) {
                    tagId = item.isSelected() ? item.getId() : null;
                } else {
                    if (tagListAdapter.getLastIndexSelected() != -1) {
                        tagListAdapter.getItem(tagListAdapter.getLastIndexSelected()).setSelected(false);
                    }
                    tagId = item.getId();
                }
                tagListAdapter.setLastIndexSelected(position);

            }
        });

        // When the config holds no tags, the list built by getTestData4TAG is shown instead, so
        // the tag row is never empty.
        postTags = ConfigManager.get().getPostTags();
        if (postTags == null || postTags.size() == 0) {
            postTags = getTestData4TAG();
        }
        tagListAdapter = new PostTagListAdapter(this, postTags);
        hvTag.setAdapter(tagListAdapter);

        gvPicture = (GridView) findViewById(R.id.gvPicture);
        pAdapter = new PublishPictureAdapter(this);
        gvPicture.setAdapter(pAdapter);
        gvPicture.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The add cell is only taken as such when it is the last cell and the adapter
                // reports it as the plus item. Any other cell opens the browser on the current
                // picture paths.
                if (position == parent.getCount() - 1 && pAdapter.lastItemIsPlus()) {
                    if (pAdapter.getCount() >= MAX_PICTURE_CHOOSE) {
                        CommonMethod.showToast(getString(R.string.limited3picture));
                    } else {
                        //点击的是选择图片
                        getImage();
                    }
                } else {
                    //点击查看图片
                    List<String> listPath = new ArrayList<>();
                    List<ImageFile> data = pAdapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        listPath.add(data.get(i).getPath());
                    }
                    // The browser is opened with REQUEST_BROWSEIMAGE_SELECTED, and its result
                    // replaces the whole picture list in onActivityResult.
                    MeetInActivityNavigation.startImageBrowser(PublishPostActivity.this, REQUEST_BROWSEIMAGE_SELECTED, listPath, position, true);
                }

            }
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void test() {
        postingDialog = new LoadingDialogWithProgress(this, getString(R.string.uploading));
        postingDialog.showLoading();
        tvPositionLayout.post(progressRunnable);
    }

    private void exitConfirm() {
        boolean noContent = TextUtils.isEmpty(edtContent.getText().toString());
        // A count of 1 is taken to mean only the add cell remains. When either text or pictures
        // are present, the user must confirm before leaving, since the draft is not kept.
        boolean noPic = pAdapter.getCount() == 1;

        if (noContent && noPic) {
            finish();
        } else {
            AlertDialog.Builder builder = ReworldAlertDialog.getAlertDialogBuilder(this);
            builder.setMessage(R.string.confirm_exit_without_save);
            builder.setTitle(R.string.dialog_default_title);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Upload callbacks reach this screen only between onStart and onStop, when the receiver is
        // registered.
        uploadReceiver.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uploadReceiver.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GETIMAGE && resultCode == RESULT_OK) {
            //图片选择取中图片回调
            List<String> selectPath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            List<ImageFile> list = new ArrayList<>();
            for (String p : selectPath) {
                sb.append(p);
                sb.append("\n");
                ImageFile file = new ImageFile();
                file.setPath(p);
                list.add(file);
            }
            pAdapter.addData(list);
            // The upload map holds only the pictures of an earlier send, so the next send starts
            // a fresh upload of every picture, as after an edit in the browser.
            mapUploadList = null;
            Log.d(TAG, sb.toString());
        } else if (requestCode == REQUEST_BROWSEIMAGE_SELECTED && resultCode == RESULT_OK) {
            List<ImageBean> images = (List<ImageBean>) data.getSerializableExtra("M_LIST");
            System.out.println("返回的数据量:" + images.size());
            List<ImageFile> list = new ArrayList<>();
            for (ImageBean m : images) {
                System.out.println(m.path);
                ImageFile file = new ImageFile();
                file.setPath(m.path);
                list.add(file);
            }
            pAdapter.resetData(list);
            mapUploadList = null;
        } else if (requestCode == requestCode2Geocoder && resultCode == RESULT_OK) {
            //取得地址后返回
            selectedGeocodeItem = data.getParcelableExtra("data");
            setPositionLeftDrawable(true);
            tvPosition.setText(selectedGeocodeItem.getMinNotNullString());
            addr = selectedGeocodeItem.toString();
            tvPositionLayout.setBackgroundResource(R.drawable.app_main_color_round);
            ivDeletePosition.setVisibility(View.VISIBLE);
        } else if (requestCode == PicManager.REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // 相机拍摄图片回调
            Uri photo = Uri.fromFile(new File(cameraOutPutFilePath));
            List<ImageFile> list = new ArrayList<>();
            ImageFile file = new ImageFile();
            file.setPath(cameraOutPutFilePath);
            list.add(file);
            pAdapter.addData(list);
            mapUploadList = null;
        }

        // Only turns the icon on. Removing every picture in the browser does not turn it off here;
        // that change happens in afterTextChanged when the text next changes.
        if (pAdapter.getData() != null && pAdapter.getData().size() > 0) {
            getButtonRight().setImageResource(R.drawable.publish_send_enable);
        }

    }

    private void setPositionLeftDrawable(boolean isSelect) {
        Drawable drawable = null;
        if (isSelect) {
            drawable = getResources().getDrawable(R.drawable.publish_selected);
        } else {
            drawable = getResources().getDrawable(R.drawable.publish_location);
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its own minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvPosition.setCompoundDrawables(drawable, null, null, null);
    }

    private void getImage() {
        SystemOperation.hideSoftInput(this, edtContent.getWindowToken());

        View.OnClickListener albumTakePic = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener reads mPopupWindow and cameraOutPutFilePath when clicked, not when
                // created. Both fields are assigned at the end of getImage, once the popup exists.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    // The selector's limit is what remains below MAX_PICTURE_CHOOSE. For example,
                    // one picture plus the add cell gives a count of 2, so 2 more may be picked,
                    // for 3 in total.
                    Intent intent = new Intent(PublishPostActivity.this, MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra("show_camera", false);
                    // 最大图片选择数量
                    intent.putExtra("max_select_count", MAX_PICTURE_CHOOSE - pAdapter.getCount());
                    // 选择模式
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, REQUEST_GETIMAGE);

                }
            }
        };

        View.OnClickListener cameraTakePic = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                // Launched even when no popup is showing; the photo is written to the path stored
                // from the popup's return value.
                PicManager.pickImage_from_Camera(PublishPostActivity.this, PicManager.REQUEST_CODE_CAMERA, cameraOutPutFilePath);
            }
        };

        // The popup helper returns both the window and the camera output path, and both are stored
        // for the listeners above.
        PicManager.PopUpReturnObjects objects = PicManager.showImageUploadPopwindow(this, albumTakePic, cameraTakePic);

        cameraOutPutFilePath = objects.cameraOutPutFilePath;
        mPopupWindow = objects.mPopupWindow;
    }

    private List<IDTagModel> getTestData4TAG() {
        List<IDTagModel> listData = new ArrayList<>();
        // Builds ten tags with ids "0" to "9", each label ending in the same number as its id.
        for (int i = 0; i < 10; i++) {
            listData.add(new IDTagModel(i + "", "问答" + i));
        }
        return listData;
    }

    /**
     * Uploads the chosen pictures before the post is sent. A null mapUploadList means nothing has
     * been uploaded yet, so every picture is compressed and queued. Otherwise only the entries not
     * yet marked successful are queued again. The post goes out only when no entry is left to
     * retry or none could be compressed; otherwise it goes out from the receiver's onCompleted.
     */
    private void uploadImage() {
        //启动等待
        if (postingDialog == null) {
            postingDialog = new LoadingDialogWithProgress(this, getString(R.string.uploading));
        }
        postingDialog.showLoading();
        if (mapUploadList == null) {
            //全新上传
            mapUploadList = new LinkedHashMap<>();
            List<ImageFile> listFiles = pAdapter.getData();
            for (ImageFile file : listFiles) {
                // Each picture is compressed first, with 80 passed as the compression argument. A
                // picture whose compression returns null is skipped and never uploaded.
                String newFilePath = CommonMethod.compressImageNew(file.getPath(), DisplayUtils.getDisplayMetrics(this),
                        80);
                if (newFilePath != null) {
                    Map<String, String> params = getPicUrlParams(newFilePath);
                    // The returned id is the key that uploadReceiver's callbacks use to find this
                    // picture's state in mapUploadList.
                    String uploadID = PicManager.startUploadImageWithoutCompress(PublishPostActivity.this, newFilePath, 3, params);
                    UploadPictureState state = new UploadPictureState(uploadID, newFilePath);
                    mapUploadList.put(uploadID, state);
                }
            }
            // If every compression failed, nothing is queued, so no receiver callback will come,
            // and the post is sent at once without pictures.
            if (mapUploadList.isEmpty()) postDataToServer();
        } else {
            // The retry path re-uploads the already compressed file stored in each state, so
            // pictures are not compressed a second time.
            boolean foundUploadFail = false;
            Set<String> keySet = mapUploadList.keySet();
            Iterator<String> iterator = keySet.iterator();
            Map<String, UploadPictureState> temp = new LinkedHashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                UploadPictureState uploadPictureState = mapUploadList.get(key);
                if (uploadPictureState.isSuccess()) {
                    temp.put(key, uploadPictureState);
                } else {
                    foundUploadFail = true;
                    Map<String, String> params = getPicUrlParams(uploadPictureState.getUploadFilePath());
                    //在迭代器中无法修改list
                    String uploadID = PicManager.startUploadImageWithoutCompress(PublishPostActivity.this, uploadPictureState.getUploadFilePath(), 3, params);
                    // The old key is removed through the iterator, and the new key is gathered in
                    // temp, in the pictures' order, which replaces the map after the loop. Putting
                    // into the map while iterating its key set would break the iteration.
                    iterator.remove();
                    temp.put(uploadID, uploadPictureState);
                }
            }
            mapUploadList = temp;
            // When every entry has already succeeded, no upload callback will arrive, so the post
            // must be sent from here.
            if (!foundUploadFail) {
                postDataToServer();
                return;
            }
        }

    }


    private Map<String, String> getPicUrlParams(String newFilePath) {
        Map<String, String> params = null;
        // Returns null when no size can be read from the path. Otherwise width and height are cut
        // to whole numbers, so a width of 1080.0 is sent as "1080" under "w".
        ViewDisplayUtils.Rectangle rectangle = ViewDisplayUtils.getRectangleFromUrl(newFilePath);
        if (rectangle != null) {
            params = new HashMap<>();
            int width = (int) rectangle.width;
            int height = (int) rectangle.height;
            params.put("w", String.valueOf(width));
            params.put("h", String.valueOf(height));
        }
        return params;
    }

    private void postDataToServer() {
        //启动等待
        if (postingDialog == null) {
            postingDialog = new LoadingDialogWithProgress(this, getString(R.string.uploading));
        }
        postingDialog.showLoading();

        // Latitude and longitude of the last known location are sent as decimal strings, whether
        // or not a position was chosen.
        Location lastLocation = MeetInLocationManager.getLastLocation(this);
        Map<String, String> map = new HashMap<>();
        map.put("content", edtContent.getText().toString());
        map.put("areaID", areaID);
        map.put("lat", String.valueOf(lastLocation.getLatitude()));
        map.put("lng", String.valueOf(lastLocation.getLongitude()));
        //拼接已上传图片的地址
        if (mapUploadList != null) {
            // Only entries that have a URL are joined. Entries without one are left out, so the
            // list may hold fewer URLs than pictures.
            Set<String> keySet = mapUploadList.keySet();
            StringBuilder sb = new StringBuilder();
            for (String key : keySet) {
                UploadPictureState uploadPictureState = mapUploadList.get(key);
                if (uploadPictureState.getPictureUrl() != null) {
                    sb.append(uploadPictureState.getPictureUrl()).append(',');
                }
            }
            // The trailing comma is removed. For two URLs u1 and u2, "u1,u2," becomes "u1,u2", and
            // with no URLs no "imgURL" field is sent.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);//去掉最后一个逗号
                map.put("imgURL", sb.toString());
            }
        }

        if (tagId != null) {
            map.put("tagID", tagId);
        }
        map.put("anms", String.valueOf(isAnony));
        if (addr != null) {
            map.put("addr", addr);
        }

        // The request is built with the form map as an anonymous SimpleRequest. Each outcome
        // closes the posting dialog, and only success closes the screen.
        new SimpleRequest<HDData>(HDData.class, Request.Method.POST, UrlManager.getPostSend(), map) {
            @Override
            public void onSuccess(HDData resp) {
                CommonMethod.showToast(getString(R.string.publishSuccess));
                // Other listeners on the application event bus learn of the new post through this
                // PublishPostSuccess event.
                MeetInApplication.getEventBus().post(new PublishPostSuccess());
                postingDialog.closeLoading();
                finish();
            }

            @Override
            public void onError(HDData resp) {
                super.onError(resp);
                CommonMethod.showToast(getString(R.string.publishFail));
                postingDialog.closeLoading();
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                postingDialog.closeLoading();
            }
        };

    }

    @Override
    public void onBackPressed() {
        exitConfirm();
    }

    private final AbstractUploadServiceReceiver uploadReceiver =
            new AbstractUploadServiceReceiver() {
                // progressFloat is the running total shown in the dialog. last is the scaled
                // progress last seen, used to add only the increase on each callback.
                float progressFloat = 0;
                float last = 0;

                @Override
                public void onProgress(final String uploadId, final int progress) {
                    // An earlier send's upload can still report after the pictures changed and
                    // the map was cleared; it is ignored, as an id not in the map is below.
                    if (mapUploadList == null) {
                        return;
                    }
                    // Each picture is worth 1/size of the bar. For example, with two pictures,
                    // reports of 40 then 100 add 20 then 30, giving 50. A new picture's report of
                    // 10 is smaller than last (50), so last resets to 0 and the total becomes 55.
                    float step = 1f / mapUploadList.size();
                    float current = progress * step;
                    if (last > current) {
                        last = 0;
                    }
                    float differ = current - last;
                    progressFloat += differ;
                    last = progress * step;
                    postingDialog.setProgress((int) (progressFloat));
                }

                @Override
                public void onError(final String uploadId, final Exception exception) {
                    exception.printStackTrace();
                    uploadFail();
                }

                @Override
                public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                    Log.d(TAG, "onCompleted:" + serverResponseCode + "  " + serverResponseMessage);
                    if (mapUploadList == null) {
                        return;
                    }
                    HDData<HDResUploadResult> uploadResult = null;
                    // A TypeToken keeps the generic argument HDResUploadResult, which a plain
                    // class literal would lose, so Gson can build the nested data. Malformed JSON
                    // leaves uploadResult null, which is then treated as a failure.
                    Type type = new TypeToken<HDData<HDResUploadResult>>() {
                    }.getType();
                    Gson gson = new Gson();
                    try {
                        uploadResult = gson.fromJson(serverResponseMessage, type);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "uploadResult:" + uploadResult);
                    if (uploadResult != null) {
                        // Success needs code 0 and a non-null image URL. An id not found in the
                        // map is not marked, but the check of all entries below still runs.
                        if (uploadResult.getCode() == 0 && uploadResult.getData() != null && uploadResult.getData().getImgURL() != null) {
                            Log.d(TAG, "uploadResult.getCode():" + uploadResult.getCode());
                            UploadPictureState uploadPictureState = mapUploadList.get(uploadId);
                            Log.d(TAG, "uploadId:" + uploadId + "  uploadPictureState:" + uploadPictureState);
                            if (uploadPictureState != null) {
                                uploadPictureState.setIsSuccess(true);
                                uploadPictureState.setPictureUrl(uploadResult.getData().getImgURL());
                            }

                            // The post is sent only when every entry is marked successful, so it
                            // goes out from whichever upload completes last. Entries still running
                            // keep this check false.
                            Set<String> strings = mapUploadList.keySet();
                            int i = 0;
                            boolean isAllFileUploadSuccess = true;
                            for (String key : strings) {
                                UploadPictureState uploadPictureState1 = mapUploadList.get(key);
                                Log.d(TAG, "i:" + i + " uploadPictureState1.isSuccess():" + uploadPictureState1.isSuccess());
                                isAllFileUploadSuccess = isAllFileUploadSuccess & uploadPictureState1.isSuccess();
                                Log.d(TAG, "i:" + i + " isAllFileUploadSuccess:" + isAllFileUploadSuccess);
                                i++;
                            }
                            Log.d(TAG, "isAllFileUploadSuccess:" + isAllFileUploadSuccess);
                            if (isAllFileUploadSuccess) {
                                postDataToServer();
                            }

                        } else {
                            // Failed entries stay unmarked in mapUploadList, so the next send
                            // through uploadImage retries only those entries.
                            uploadFail();
                        }
                    } else {
                        uploadFail();
                    }
                }
            };

    /**
     * The dialog is closed at the first failure even if other uploads are still running; the user
     * restarts the send by tapping the send button again.
     */
    private void uploadFail() {
        CommonMethod.showToast(getString(R.string.upload_fail));
        postingDialog.closeLoading();
    }

}
