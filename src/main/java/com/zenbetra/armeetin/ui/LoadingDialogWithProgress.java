/*
 * Builds the same guarded loading dialog with a RoundProgressBar from
 * custom_dialog_circle_progressbar, reset to 0 when built. setProgress logs each value and
 * forwards it to the bar, and getProgress reads the value back from the bar, so the bar holds the
 * only progress state. Show and close do nothing when repeated or while the owning activity is
 * finishing.
 */
package com.zenbetra.armeetin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.ui.view.RoundProgressBar;

public class LoadingDialogWithProgress {

	private Dialog pd;
	private String strMessage;
	private TextView tvMessage;
	private RoundProgressBar pb;
	private Activity mActivity;

	public LoadingDialogWithProgress(Activity activity) {
		initDialog(activity);
	}

	public LoadingDialogWithProgress(Activity activity, String tsy) {
		this.strMessage = tsy;
		initDialog(activity);
	}

	public void showLoading() {
		if (mActivity != null) {
			// Skips show when the dialog is already showing or the activity is finishing.
			if (pd != null && !mActivity.isFinishing() && !pd.isShowing()) {
				pd.show();
			}
		}
	}

	public void closeLoading() {
		if (mActivity != null) {
			// Dismiss is skipped while the activity is finishing, so calling close during teardown
			// does nothing.
			if (pd != null && !mActivity.isFinishing() && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener){
		// Fires on back-key cancel only, because initDialog turns off cancelling by touching
		// outside.
		pd.setOnCancelListener(listener);
	}

	private void initDialog(Activity activity){
		mActivity = activity;
		pd = new Dialog(activity,R.style.MyDialog);
		pd.setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_circle_progressbar, null);
		tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
		pb = (RoundProgressBar) contentView.findViewById(R.id.pbLoading);
		// Starts at 0, so the dialog never shows progress left over from an earlier dialog.
		pb.setProgress(0);
		// Only the two-argument constructor sets strMessage before this runs.
		if(strMessage != null){
			tvMessage.setText(strMessage);
		}
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
		pd.setContentView(contentView);
	}

	public boolean isLoadingShowing(){
		return pd.isShowing();
	}

	public void setTiShiYu(String tsy){
		strMessage = tsy;
		tvMessage.setText(strMessage);
	}
	
	public void setProgress(int progress) {
		// Each update is logged under the tag LoadingDialogWithProgress before it reaches the bar.
		Log.d("LoadingDialogWithProgress", "progress is " + progress);
		pb.setProgress(progress);
	}
	
	/**
	 * Returns the bar's current value, since no separate copy is kept here.
	 */
	public int getProgress() {
		return pb.getProgress();
	}
}
