package com.zenbetra.armeetin.uploadservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class AbstractUploadServiceReceiver extends
		BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only broadcasts carrying the service's broadcast action are handled; anything else, or a
		// null intent, is ignored.
		if (intent != null
				&& UploadService.getActionBroadcast().equals(intent.getAction())) {
			// A missing "status" extra reads as 0, which matches no case, so the broadcast is
			// dropped silently.
			int status = intent.getIntExtra("status", 0);

			String uploadId = intent.getStringExtra("id");

			int progress;
			int serverResponseCode;
			String serverResponseMessage;
			Exception exception;

			switch (status) {
			// in progress
			case UploadService.STATUS_IN_PROGRESS:
				progress = intent.getIntExtra("progress", 0);
				onProgress(uploadId, progress);
				break;

			// completed
			case UploadService.STATUS_COMPLETED:
				serverResponseCode = intent
						.getIntExtra("serverResponseCode", 0);
				serverResponseMessage = intent
						.getStringExtra("serverResponseMessage");
				onCompleted(uploadId, serverResponseCode,
						serverResponseMessage);
				break;

			// error
			case UploadService.STATUS_ERROR:
				// The cast holds only if the sender put a Serializable Exception under
				// "errorException"; a missing extra passes null to onError.
				exception = (Exception) intent
						.getSerializableExtra("errorException");
				onError(uploadId, exception);
				break;
			}
		}
	}

	public abstract void onProgress(final String uploadId, final int progress);

	public abstract void onError(final String uploadId, final Exception exception);

	public abstract void onCompleted(final String uploadId,
			final int serverResponseCode, final String serverResponseMessage);

	/**
	 * Registers this receiver to receive broadcasts.
	 * 
	 * @param activity
	 *            activity in which to register the receiver
	 */
	public void register(Activity activity) {
		// The filter accepts only the upload broadcast action, matching the check in onReceive.
		// From Android 13 the receiver is not exported; before, senders must hold this app's signature
		// permission. Either way only this app's UploadService reaches it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UploadService.getActionBroadcast());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(this, filter, "com.zenbetra.armeetin.permission.UPLOAD_BROADCAST", null);
		}
	}

	/**
	 * Unregisters this receiver from receiving broadcasts.
	 * 
	 * @param activity
	 *            activity in which to unregister the receiver
	 */
	public void unregister(Activity activity) {
		// Must be paired with an earlier register on the same activity, or the platform throws
		// IllegalArgumentException.
		activity.unregisterReceiver(this);
	}
}
