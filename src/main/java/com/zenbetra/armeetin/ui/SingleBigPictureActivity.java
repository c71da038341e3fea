/*
 * Shows one image full screen, loaded with Universal Image Loader from the URL in the
 * KEY_ORIGINAL_URL extra, with a progress bar shown while it loads. A tap closes the screen and a
 * long press opens a bottom popup whose first button saves the loaded bitmap as a JPEG under
 * PicManager.PIC_DIR_PATH. The bitmap field is filled only when loading completes, so until then
 * saving does nothing.
 */
package com.zenbetra.armeetin.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.UUID;

public class SingleBigPictureActivity extends MeetInBaseActivityNoTitle {

	private static final String TAG = "SingleBigPictureActivity";

	public static final String KEY_THUMBNAIL_URL = "key_thumbailnail_url";
	public static final String KEY_ORIGINAL_URL = "key_original_url";

	private ImageView ivPicture;
	private ProgressBar pbLoading;

	/**
	 * Holds the decoded image once loading succeeds; it stays null after a failure or cancel,
	 * which saveToAlbum treats as nothing to save.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_big_picture);

		ivPicture = (ImageView) findViewById(R.id.ivPicture);
		ivPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivPicture.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showSavePopup();
				// Returning true consumes the long press, so lifting the finger does not also
				// reach the click listener and close the screen.
				return true;
			}
		});

		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		String originalUrl = getIntent().getStringExtra(KEY_ORIGINAL_URL);
		Log.d(TAG, "originalUrl:" + originalUrl);
		// The listener hides the progress bar on both failure and success, and only success stores
		// the bitmap.
		ImageLoader.getInstance().displayImage(originalUrl, ivPicture, null, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pbLoading.setVisibility(View.GONE);
				Log.d(TAG, "imageUri:" + imageUri);
				bitmap = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops this activity's reference to the bitmap; it does not recycle it.
		bitmap = null;
	}
	
	
	/**
	 * Builds a new popup on each long press from the two-button layout, labelled save and cancel,
	 * and both buttons dismiss it first.
	 */
	private void showSavePopup(){
		View popupWindowView = LayoutInflater.from(this).inflate(R.layout.common_pop_view_with_two, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		Button firstBtn = (Button) popupWindowView.findViewById(R.id.btnFirst);
		firstBtn.setText(R.string.saveToAlbum);
		Button secondBtn = (Button) popupWindowView.findViewById(R.id.btnSecond);
		firstBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				saveToAlbum();
			}
		});
		
		secondBtn.setText(R.string.cancel);
		secondBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#00000000"));
		
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// setOutsideTouchable dismisses the popup on outside touches only when a background
		// drawable is set, so a fully transparent one is used.
		mPopupWindow.setBackgroundDrawable(colorDrawable);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		// Gravity.BOTTOM with zero offsets places the popup flush with the bottom edge of the
		// window.
		mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
	}
	
	private void saveToAlbum(){
		if(bitmap!=null){
			// The random UUID name means each save writes a new file and never overwrites an
			// earlier one.
			// The toast is shown only when saveBitmap reports the file written.
			if (StorageUtils.saveBitmap(this, bitmap, UUID.randomUUID().toString()+".jpg", PicManager.PIC_DIR_PATH)) {
				CommonMethod.showToast("文件已经保存到"  +PicManager.PIC_DIR_PATH  );
			}
		}
	}
}
