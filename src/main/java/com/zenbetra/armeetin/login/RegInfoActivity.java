/*
 * Collects a head image, nickname and gender for a new account or for editing an existing profile,
 * then posts them to the server. onCreate reads the phone, third-party openID, nickname, head
 * image URL, sex and platform type from the intent, and init prefills the form from them. Camera
 * or gallery images go through CropActivity, then initUploadHeadImage starts a background upload
 * whose progress and result come back through uploadReceiver, registered only between onResume and
 * onPause. A successful upload sets headUrl; headUrl, nickName and gender together gate the finish
 * button in toggleButton and the checks in checkSubmit, which picks submitEditProfile or
 * submitRegister by the editProfile extra.
 */
package com.zenbetra.armeetin.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.LoginSuccess;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDCheckRegSms;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDResUploadResult;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MyInfo;
import com.zenbetra.armeetin.ui.LoadingDialogWithProgress;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.SystemOperation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.acticity_register_info)
public class RegInfoActivity extends MeetInBaseActivity {
	private String TAG = RegInfoActivity.class.getSimpleName();

	@ViewById(R.id.rvHead)
	RoundedImageView rvHead;
	@ViewById(R.id.edtNickname)
	EditText edtNickname;

	@ViewById(R.id.rbFemale)
	RadioButton rbFemale;
	@ViewById(R.id.rbMale)
	RadioButton rbMale;
	@ViewById(R.id.rgGroup)
	RadioGroup radioGroup;
	@ViewById(R.id.rlTips)
	TextView topTips;
	@ViewById(R.id.tv_finish_register)
	TextView tvFinishRegister;

	@ViewById(R.id.register_info_terms)
	TextView terms;

	private String phone;
	private String code;
	private String openID;
	private String nickName;
	/**
	 * Head image URL handed in by the intent, kept apart from headUrl, which is only ever set from
	 * an upload response.
	 */
	private String headimgurl;
	/**
	 * Stays null until uploadSuccess reads it from a successful upload; while null, both the
	 * finish button and checkSubmit block submission.
	 */
	private String headUrl;
	private String openPlatformType;
	private boolean editProfile;

	/**
	 * Saved across activity recreation, so the camera result can still find its file if the
	 * activity was destroyed while the camera was open.
	 */
	@InstanceState
	String cameraOutPutFilePath = null;
	/**
	 * -1 means no gender chosen, 0 female, 1 male; the intent's sex extra uses the same values.
	 */
	private int gender = -1;
	
	private LoadingDialogWithProgress uploadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		
		openID = getIntent().getStringExtra("openID");
		nickName = getIntent().getStringExtra("nickname");
		headimgurl = getIntent().getStringExtra("headimgurl");
		gender = getIntent().getIntExtra("sex", -1);
		openPlatformType = getIntent().getStringExtra("openPlatformType");
		// Defaults to false, so an intent without the extra leads to registration.
		editProfile = getIntent().getBooleanExtra("editProfile", false);

	}

	@AfterViews
	void init() {
		setCommonTopbar(R.string.register);
		// Runs before the listener below is set, so checking the prefilled gender does not show
		// the gender tip.
		initData();
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						showTopAlertText(getString(R.string.gendertips), 2000L);
						// Any checked id other than rbFemale, including rbMale, maps to 1.
						if (checkedId == R.id.rbFemale) {
							gender = 0;
						} else {
							gender = 1;
						}
						toggleButton();
					}
				});
		
		usingTranslucentStatus();
		String agreeText=getString(R.string.i_have_read_and_agree_with);
		String termsText=getString(R.string.terms_of_user);
		
		SpannableString mColorSpan = new SpannableString(agreeText+termsText);
		// Only the terms part, after agreeText, is colored white. For example, with a 10-character
		// agreeText the span covers index 10 up to the end of the text.
		mColorSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
				agreeText.length(), mColorSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		terms.setText(mColorSpan);
		
		terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MeetInActivityNavigation.startHtml5(RegInfoActivity.this, getResources().getString(R.string.terms_of_user_), "http://m.terms-host.example/m/agreement");
			}
		});

	}

	private void initData() {
		// Any sex value other than 0 or 1 leaves the group unchecked, so the user must pick one.
		if (gender == 0)
			radioGroup.check(R.id.rbFemale);
		else if (gender == 1)
			radioGroup.check(R.id.rbMale);

		// A head image from the intent is shown, then its cached file is uploaded like a cropped
		// pick, so headUrl comes from this server's response rather than from the intent's URL.
		if (!TextUtils.isEmpty(headimgurl)) {
			ImageLoader.getInstance().displayImage(headimgurl, rvHead,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							Intent picdata = new Intent();
							// The upload takes the image loader's disc cache copy of the file it
							// just loaded.
							String path = ImageLoader.getInstance()
									.getDiscCache().get(imageUri).getPath();
							picdata.putExtra("path", path);
							initUploadHeadImage(picdata);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

		}

		if (!TextUtils.isEmpty(nickName))
			edtNickname.setText(nickName);

	}

	@Click(R.id.rvHead)
	void clickHead() {
		SystemOperation.hideSoftInput(this, edtNickname.getWindowToken());
		// Kept so that onActivityResult can find the camera's output file.
		cameraOutPutFilePath = PicManager
				.showImageUploadPopwindow(RegInfoActivity.this);
	}

	@Click(R.id.tv_finish_register)
	void clickFinishReg() {
		checkSubmit();
	}

	@AfterTextChange(R.id.edtNickname)
	void nicknameChange() {
		// The nickname tracks every edit; a name longer than 13 characters only shows a tip here,
		// and checkSubmit refuses to submit it.
		nickName = edtNickname.getText().toString();
		if(nickName.length()>13) {
			showTopAlertText(getString(R.string.nickname_max_13), 2000L);
		}
		toggleButton();
	}

	/**
	 * 首先检查各项信息是否填写好
	 */
	void checkSubmit() {

		// The first failing check wins: with a nickname but no head image and no gender, only the
		// upload-head tip shows; all three missing shows the combined tip.
		boolean noHeadUrl = (headUrl == null);
		boolean noNickName = TextUtils.isEmpty(nickName);
		boolean noGender = (gender == -1);

		if (noHeadUrl && noNickName && noGender)
			showTopAlertText(
					getResources().getString(R.string.register_noinfo_tip),
					2000L);
		else if (noHeadUrl)
			showTopAlertText(
					getResources().getString(R.string.upload_head_tip),
					2000L);
		else if (noNickName)
			showTopAlertText(getResources().getString(R.string.nickname),
					2000L);
		else if(nickName.length()>13)
			showTopAlertText(getString(R.string.nickname_max_13),2000L);
		else if (noGender)
			showTopAlertText(
					getResources().getString(R.string.finish_input)
							+ getResources().getString(R.string.info_sex),
					2000L);
		else if (editProfile)
			submitEditProfile();
		else
			submitRegister();
	}
	/**
	 * 修改个人信息提交
	 */
	private void submitEditProfile() {
		// checkSubmit has ensured headUrl and nickName are non-null, and gender is sent as "0" or
		// "1".
		String url = UrlManager.getEditUser();
		Type type = new TypeToken<HDData<HDCheckRegSms>>() {
		}.getType();
		Map<String, String> map = new HashMap<String, String>();
		map.put("nickName", nickName);
		map.put("headImgURL", headUrl);
		map.put("gender", "" + gender);

		Type userType = new TypeToken<HDData<MUser>>() {
		}.getType();
		// No reference is kept; the overridden onSuccess handles the result.
		new SimpleRequest<HDData<MUser>>(userType, Request.Method.POST, url, map) {

			@Override
			public void onSuccess(HDData<MUser> data) {
				// The cached user is updated from the values that were sent, not from the
				// response, and stored to preferences before RESULT_OK and finish.
				MyInfo myinfo = MeetInApplication.getMyInfo();
				myinfo.getmUser().setNickName(nickName);
				myinfo.getmUser().setHeadImgURL(headUrl);
				myinfo.getmUser().setGender(gender);
				MeetInSharedPreferences.setMyInfo(MeetInApplication.getContext(), myinfo);
				RegInfoActivity.this.setResult(Activity.RESULT_OK);
				RegInfoActivity.this.finish();
			}

		};
	}

	/**
	 * 注册提交
	 */
	private void submitRegister() {
		String url = UrlManager.getRegisterUrl();
		Type type = new TypeToken<HDData<HDCheckRegSms>>() {
		}.getType();
		Map<String, String> map = new HashMap<String, String>();
		// putString skips null values, so a phone registration carries no openID or type, and a
		// third-party one carries no mobile if no phone was passed.
		putString(map, "mobile", phone);
		putString(map, "nickName", nickName);
		putString(map, "headImgURL", headUrl);
		putString(map, "gender", "" + gender);
		putString(map, "openID", openID);
		putString(map, "type", openPlatformType);
		
		new SimpleRequest<HDData<HDCheckRegSms>>(type, this, Request.Method.POST, url,
				getString(R.string.loading), map) {

			@Override
			public void onResponse(HDData<HDCheckRegSms> resp) {
				// The dialog closes first, then code 0 goes to onSuccess and any other code to
				// onError.
				closeDialog();
				if (resp.getCode() == 0) {
					onSuccess(resp);
				} else {
					onError(resp);
				}
			}

			@Override
			public void onSuccess(HDData<HDCheckRegSms> resp) {
				HDCheckRegSms data = resp.getData();
				// saveRegData decides between restarting the application and posting LoginSuccess
				// before returning RESULT_OK.
				boolean needRestart = CommonMethod.saveRegData(data,
						RegInfoActivity.this);
				if (needRestart) {
					MeetInApplication.restart();
				} else {
					MeetInApplication.getEventBus().post(new LoginSuccess());
					RegInfoActivity.this.setResult(Activity.RESULT_OK);
					RegInfoActivity.this.finish();
				}

			}

			@Override
			public void onError(HDData<HDCheckRegSms> resp) {
				// The server's desc text, when present, is shown after the base handling.
				super.onError(resp);
				if (resp != null && !TextUtils.isEmpty(resp.getDesc())) {
					showTopAlertText(resp.getDesc(), 2000L);
				}
			}

		};
	}

	/**
	 * some @param can be null
	 */
	private void putString(Map<String, String> map, String key,
			String stringValue) {
		// Null values leave the key out of the map; empty strings are still sent.
		if (stringValue != null)
			map.put(key, stringValue);
	}

	private void showTopAlertText(String tips, long timeout) {
		// Empty text or a timeout of zero or less shows nothing.
		if (!TextUtils.isEmpty(tips) && timeout > 0) {
			// A tip asked for while another is visible is dropped, even if its text differs: two
			// taps on finish within 2000 ms show only the first tip.
			if (topTips.getVisibility() == View.GONE) {
				topTips.setText(tips);
				Animation animation = new AlphaAnimation(0, 1);
				animation.setDuration(500L);
				topTips.startAnimation(animation);
				topTips.setVisibility(View.VISIBLE);

				// Fades out and hides after the timeout, which lets the next tip show.
				topTips.postDelayed(new Runnable() {
					@Override
					public void run() {
						Animation outAnimation = new AlphaAnimation(1, 0);
						outAnimation.setDuration(500L);
						topTips.startAnimation(outAnimation);
						topTips.setVisibility(View.GONE);
					}

				}, timeout);
			}
		}
	}

	/**
	 * Local file of the current upload, decoded again in uploadSuccess for the preview.
	 */
	private String pathToUpload;
	/**
	 * ID returned by the upload service; uploadReceiver uses it to ignore callbacks of any other
	 * upload.
	 */
	private String uploadId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			// The camera result: the photo is read from the path that
			// showImageUploadPopwindow returned earlier, then both camera and gallery images go
			// through CropActivity with request code 17.
			if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
				final Uri cameraUri = Uri.fromFile(new File(
						cameraOutPutFilePath));
				Intent intent = new Intent(this, CropActivity.class);
				intent.setData(cameraUri);
				startActivityForResult(intent, 17);

			} else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
				
				if (data != null) {

					// Only the first selected image is used.
					final ArrayList<String> imagePaths = data
							.getStringArrayListExtra("select_result");
					final Uri pickphotoUri = Uri.fromFile(new File(imagePaths
							.get(0)));
					Intent intent = new Intent(this, CropActivity.class);
					intent.setData(pickphotoUri);
					startActivityForResult(intent, 17);
				}

			} else if (requestCode == 17 && data != null) {
				// The crop result carries the cropped file in its "path" extra, read by
				// initUploadHeadImage.
				initUploadHeadImage(data);
			}
		}
	}

	private void initUploadHeadImage(Intent picdata) {
		// 上传头像
		pathToUpload = picdata.getStringExtra("path");
		
		// A new dialog is made for each upload and closed by uploadReceiver on completion or
		// error.
		uploadingDialog = new LoadingDialogWithProgress(this,
	    		getString(R.string.uploading));
	    uploadingDialog.showLoading();
		// The new ID replaces the old one, so callbacks from an earlier upload no longer match and
		// are ignored.
		uploadId = PicManager.startUploadImageWithoutCompress(
				MeetInApplication.getContext(), pathToUpload,
				0);

	}

	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public void onProgress(final String uploadId, int progress) {
			if (uploadId.equals(RegInfoActivity.this.uploadId)) {
				Log.i(TAG, "The progress of the upload with ID "
						+ uploadId + " is: " + progress);
				// The dialog's progress follows the service's progress value as reported.
				uploadingDialog.setProgress(progress);
			}
		}

		@Override
		public void onError(final String uploadId, Exception exception) {
			if (uploadId.equals(RegInfoActivity.this.uploadId)) {
				final String message = "Error in upload with ID: " + uploadId
						+ ". " + exception.getLocalizedMessage();
				Log.e(TAG, message, exception);

				// On error only the dialog closes: headUrl keeps its earlier value and no tip is
				// shown.
				uploadFail();
			}
		}

		@Override
		public void onCompleted(final String uploadId, int serverResponseCode,
				String serverResponseMessage) {

			// Completions of other uploads (other screens) are not this screen's; of its own, only
			// a 200 response is parsed, any other shows the network error text.
			if (!uploadId.equals(RegInfoActivity.this.uploadId)) {
				return;
			}
			// Closed before parsing, whatever the outcome.
			uploadingDialog.closeLoading();
			if (serverResponseCode == 200) {
				Log.d(TAG, "onCompleted:" + uploadId + "  serverResponseCode:"
						+ serverResponseCode + " serverResponseMessage:"
						+ serverResponseMessage);
				final String message = "Upload with ID " + uploadId
						+ " is completed: " + serverResponseCode + ", "
						+ serverResponseMessage;
				Log.i(TAG, message);
				Type type = new TypeToken<HDData<HDResUploadResult>>() {
				}.getType();
				Gson gson = new Gson();

				// Gson returns null for an empty body, which takes the network error branch below.
				HDData<HDResUploadResult> result = gson.fromJson(
						serverResponseMessage, type);
				if (result != null) {
					// A non-zero code with no desc shows nothing.
					if (result.getCode() == 0)
						uploadSuccess(result);
					else if (!TextUtils.isEmpty(result.getDesc())) {
						showTopAlertText(result.getDesc(),
								2000L);

					}
				} else {

					showTopAlertText(getString(R.string.net_error),
							2000L);

				}

			} else {

				showTopAlertText(getString(R.string.net_error),
						2000L);

			}
			
			// headUrl may have changed, so the finish button state is recomputed.
			toggleButton();

			// Runs after every completion of this screen's upload, whether or not it succeeded. With the
			// switch at "1", a finished upload goes straight into checkSubmit, so a third-party
			// login whose nickname and gender came in the intent registers without a tap.
			String autoSwitch = ConfigManager.get().get(
					"OPENPLATFORM_LOGIN_SWITCH");
			if (TextUtils.equals("1", autoSwitch))
				checkSubmit();
			else if (TextUtils.equals("0", autoSwitch)) {
				return;
			} else
				return;
		}

	};

	/**
	 * 上传失败UI
	 */
	private final void uploadFail() {
		// Only the dialog closes; the earlier head image and headUrl stay as they were.
		uploadingDialog.closeLoading();
	}

	/**
	 * 上传成功UI
	 */
	private final void uploadSuccess(final HDData<HDResUploadResult> result) {

		// The preview comes from the local file, not from headUrl; when the response has no data
		// the preview still changes but headUrl does not.
		Bitmap b = BitmapFactory.decodeFile(pathToUpload);
		rvHead.setImageBitmap(b);

		if (result.getData() != null) {
			headUrl = result.getData().getImgURL();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Upload callbacks reach this screen only while the receiver is registered, from here
		// until onPause.
		uploadReceiver.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		uploadReceiver.unregister(this);
	}
	
	/**
	 * 性别、头像、昵称都已填写时才启用完成按钮
	 */
	private void toggleButton() {
		// The same three checks as checkSubmit but without the 13-character limit, so a
		// 14-character nickname still enables the button and checkSubmit then shows the length
		// tip.
		boolean noHeadUrl = (headUrl == null);
		boolean noNickName = TextUtils.isEmpty(nickName);
		boolean noGender = (gender == -1);
		
		if (noHeadUrl || noNickName || noGender) {
			tvFinishRegister.setEnabled(false);
		} else {
			tvFinishRegister.setEnabled(true);
		}
	}

}
