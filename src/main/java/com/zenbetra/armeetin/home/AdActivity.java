/*
 * Full-screen ad screen that reads an HDActivity from the intent extra KEY_DATA. It loads the card
 * image with Universal Image Loader while a round progress bar shows the percentage, and a tap on
 * the image opens the ad's URL as an HTML5 page. The ad's closeable flag governs both the close
 * button and the Back key. The ad id is recorded as shown in shared preferences once its image
 * finishes loading, or straight away when there is no image URL.
 */
package com.zenbetra.armeetin.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDActivity;
import com.zenbetra.armeetin.ui.MeetInBaseActivityNoTitle;
import com.zenbetra.armeetin.ui.view.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class AdActivity extends MeetInBaseActivityNoTitle implements
		View.OnClickListener {
	private String TAG = AdActivity.class.getSimpleName();
	
	private ImageView ivClose;
	private ImageView ivMain;

	private RoundProgressBar pbLoading;

	/**
	 * The ad being shown; it is null when the intent lacks KEY_DATA, and each use either checks
	 * for that or sits inside a non-null branch.
	 */
	private HDActivity activity;

	/**
	 * Intent extra key under which callers put the parcelable HDActivity.
	 */
	public static final String KEY_DATA = "key_data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);

		findViewById(R.id.ivClose).setOnClickListener(this);
		ivMain = (ImageView) findViewById(R.id.ivMain);
		ivMain.setOnClickListener(this);

		pbLoading = (RoundProgressBar) findViewById(R.id.pbLoading);

		// Views are not yet laid out during onCreate, so both widths logged here are normally 0.
		Log.d(TAG, "ivMain.getWidth():" + ivMain.getWidth()
				+ " ivMain.getMeasuredWidth():" + ivMain.getMeasuredWidth());
		
		activity = getIntent().getParcelableExtra(KEY_DATA);
		
		// The earlier lookup of this view only attached the click listener; this one keeps a
		// reference so its visibility can be set.
		ivClose = (ImageView) findViewById(R.id.ivClose);
		// With no ad in the intent there is nothing to wait for, so the ad can be closed.
		if (activity == null || activity.isCloseable()) {
			ivClose.setVisibility(View.VISIBLE);
		} else {
			ivClose.setVisibility(View.GONE);
		}
		
		if (activity != null) {
			if (!TextUtils.isEmpty(activity.getCardImgURL())) {
				// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory, and
				// images are cached both in memory and on disk.
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.picture_loading)
						.showImageOnFail(R.drawable.picture_broken)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();

				ImageLoader.getInstance().displayImage(
						activity.getCardImgURL(), ivMain, defaultOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								pbLoading.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								pbLoading.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The ad counts as shown only after its image loads; a failed or
								// cancelled load does not record it.
								MeetInSharedPreferences.setShowedActivity(activity.getId());
								
								pbLoading.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view,
									int current, int total) {

								// Integer percentage of bytes received, e.g. 300 of 1200 gives 300
								// * 100 / 1200 = 25.
								pbLoading.setProgress(current * 100 / total);
							}
						});
			} else {
				// With no image to load there is nothing to wait for, so the ad is marked shown at
				// once.
				MeetInSharedPreferences.setShowedActivity(activity.getId());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMain:
			// A tap on the image does nothing unless the ad has a URL; with one, the HTML5 page
			// opens and this screen finishes, so it is not on the back stack afterwards.
			if (activity != null && !TextUtils.isEmpty(activity.getUrl())) {
				MeetInActivityNavigation.startHtml5(this, activity.getTitle(), activity.getUrl());
				finish();
			}
			break;
		case R.id.ivClose:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored for a non-closeable ad, matching the hidden close button; the null check
		// lets Back work when the intent held no ad.
		if (activity == null || activity.isCloseable()) {
			super.onBackPressed();
		}
	}

}
