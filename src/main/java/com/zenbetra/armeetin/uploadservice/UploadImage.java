/*
 * Wraps one image upload with an optional progress dialog, and turns the upload service's
 * broadcasts into success or error callbacks. startUpload shows the dialog when asked, starts the
 * upload through PicManager and keeps the returned id. The inherited onReceive then routes
 * progress, error and completion broadcasts into the three overrides, and each override ignores
 * broadcasts whose id differs from the stored one. The instance must be registered through the
 * base class's register for any broadcast to reach it. On completion the server body is parsed
 * with Gson into HDData<HDResUploadResult>.
 */
package com.zenbetra.armeetin.uploadservice;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDResUploadResult;
import com.zenbetra.armeetin.ui.LoadingDialogWithProgress;
import com.zenbetra.armeetin.util.CommonMethod;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UploadImage extends AbstractUploadServiceReceiver {
	private String TAG = UploadImage.class.getSimpleName();
	/**
	 * Id of the latest upload started by this instance; a second startUpload call replaces it,
	 * after which broadcasts for the earlier upload are ignored.
	 */
	private String uploadId;
	/**
	 * Null until a startUpload call asks for loading, which is why every later use is
	 * null-checked.
	 */
	private LoadingDialogWithProgress uploadingDialog = null;
	private Activity activity;
	private UploadImageResult uploadImageResultCallBack;

	public UploadImage(Activity activity,
			UploadImageResult uploadImageResultCallBack) {
		this.activity = activity;
		this.uploadImageResultCallBack = uploadImageResultCallBack;
	}

	/**
	 * The dialog is shown before the upload starts so that progress broadcasts have something to
	 * update; the int and String overloads differ only in the type handed to PicManager.
	 */
	public void startUpload(String imagePath, int type,
			boolean needshowLoading) {
		if (needshowLoading) {
			uploadingDialog = new LoadingDialogWithProgress(activity,
					activity.getString(R.string.uploading));
			uploadingDialog.showLoading();
		}
		uploadId = PicManager.startUploadImageWithoutCompress(
				MeetInApplication.getContext(), imagePath, type);
	}

	public void startUpload(String imagePath, String type,
			boolean needshowLoading) {
		if (needshowLoading) {
			uploadingDialog = new LoadingDialogWithProgress(activity,
					activity.getString(R.string.uploading));
			uploadingDialog.showLoading();
		}
		uploadId = PicManager.startUploadImageWithoutCompress(
				MeetInApplication.getContext(), imagePath, type);
	}

	public interface UploadImageResult {
		public void onSuccess(HDData<HDResUploadResult> result);

		public void onError();
	}

	@Override
	public void onProgress(String uploadId, int progress) {
		// Every upload broadcast uses the same action, so comparing ids is what keeps other
		// uploads from moving this dialog.
		if (uploadId.equals(this.uploadId)) {
			Log.i(TAG, "The progress of the upload with ID " + uploadId
					+ " is: " + progress);
			if (uploadingDialog != null) {
				uploadingDialog.setProgress(progress);
			}
		}

	}

	@Override
	public void onError(String uploadId, Exception exception) {
		if (uploadId.equals(this.uploadId)) {
			String msg = "Error in upload with ID: " + uploadId + ". "
					+ exception.getLocalizedMessage();
			Log.e(TAG, msg, exception);
			if (uploadingDialog != null) {
				uploadingDialog.closeLoading();
			}
			// The callback receives no exception detail; the message and stack trace go only to
			// the log.
			uploadImageResultCallBack.onError();
		}
	}

	@Override
	public void onCompleted(String uploadId, int serverResponseCode,
			String serverResponseMessage) {
		if (uploadId.equals(this.uploadId)) {
			if (uploadingDialog != null) {
				uploadingDialog.closeLoading();
			}
			// Only HTTP 200 bodies are parsed; any other code shows a network-error toast and
			// reports the error to the callback.
			if (serverResponseCode == 200) {
				Log.i(TAG, "onCompleted:" + uploadId + "  serverResponseCode:"
						+ serverResponseCode + " serverResponseMessage:"
						+ serverResponseMessage);
				// The TypeToken keeps the generic argument, so Gson builds an HDResUploadResult
				// inside HDData rather than plain maps.
				Type type = new TypeToken<HDData<HDResUploadResult>>() {
				}.getType();
				Gson gson = new Gson();
				HDData<HDResUploadResult> uploadResult = null;
				// Malformed JSON is caught and leaves uploadResult null, which falls through to
				// the toast-and-error branch below; Gson also returns null for a null or empty
				// body.
				try {
					uploadResult = gson.fromJson(serverResponseMessage, type);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (uploadResult != null) {
					// A code of 0 in the JSON body means success; otherwise the error callback fires
					// and a toast appears only when the body has a non-empty description.
					if (uploadResult.getCode() == 0) {
						uploadImageResultCallBack.onSuccess(uploadResult);
					} else {
						if (!TextUtils.isEmpty(uploadResult.getDesc())) {
							CommonMethod.showToast(R.string.net_error);
						}
						uploadImageResultCallBack.onError();
					}
				} else {
					CommonMethod.showToast(R.string.net_error);
					uploadImageResultCallBack.onError();
				}
			} else {
				CommonMethod.showToast(R.string.net_error);
				uploadImageResultCallBack.onError();
			}
		}
	}
}
