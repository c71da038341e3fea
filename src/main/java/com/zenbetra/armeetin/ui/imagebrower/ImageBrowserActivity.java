/*
 * The intent's list is copied into images, which the pager adapter reads and deleteCurrent
 * shrinks, so both always see the same pictures. The adapter answers POSITION_NONE for every page,
 * so after a removal notifyDataSetChanged rebuilds all pages from the shortened list. finish is
 * reached in three ways: deleting the last picture, tapping any picture, and the back key. Each of
 * these passes through the override that, in delete mode, sets the result.
 */
package com.zenbetra.armeetin.ui.imagebrower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.ui.MeetInBaseActivityNoTitle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the pictures in "images", starting at "position". With "isdel" the current picture
 * can be removed, and finishing returns RESULT_OK with the remaining ones in "M_LIST".
 */
public class ImageBrowserActivity extends MeetInBaseActivityNoTitle {

	private ArrayList<ImageBean> images;
	private boolean isDel;
	private ViewPager vpImages;
	private TextView tvIndex;
	private BrowserAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		List<ImageBean> list = (List<ImageBean>) getIntent().getSerializableExtra("images");
		// A new ArrayList gives the activity a list it can remove from and later put back as a
		// Serializable extra. A missing extra gives an empty pager instead of a null.
		images = list == null ? new ArrayList<ImageBean>() : new ArrayList<ImageBean>(list);
		isDel = getIntent().getBooleanExtra("isdel", false);

		tvIndex = (TextView) findViewById(R.id.tvImageBrowserIndex);
		vpImages = (ViewPager) findViewById(R.id.vpImageBrowser);
		adapter = new BrowserAdapter();
		vpImages.setAdapter(adapter);
		vpImages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		// No smooth scroll on opening. The label is set directly afterwards because onPageSelected
		// does not fire when the start page is already the current one (position 0).
		vpImages.setCurrentItem(getIntent().getIntExtra("position", 0), false);
		showIndex();

		View btnDelete = findViewById(R.id.btnImageBrowserDelete);
		if (isDel) {
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteCurrent();
				}
			});
		} else {
			btnDelete.setVisibility(View.GONE);
		}
	}

	private void showIndex() {
		if (images.isEmpty()) {
			tvIndex.setText(null);
		} else {
			// Shown one-based: current item 1 of three pictures reads "2/3".
			tvIndex.setText((vpImages.getCurrentItem() + 1) + "/" + images.size());
		}
	}

	private void deleteCurrent() {
		if (images.isEmpty()) {
			return;
		}
		// Removes by the pager's own index, so the picture taken out is the one on screen.
		images.remove(vpImages.getCurrentItem());
		adapter.notifyDataSetChanged();
		if (images.isEmpty()) {
			// Deleting the last picture closes the browser, and the caller receives an empty list.
			finish();
		} else {
			showIndex();
		}
	}

	@Override
	public void finish() {
		// Without delete mode no result is set, so the caller gets the activity's default result.
		if (isDel) {
			Intent data = new Intent();
			data.putExtra("M_LIST", images);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	/** http urls are shown as they are, local paths through "file://". */
	private static String toUri(String path) {
		if (path == null || path.contains("://")) {
			return path;
		}
		return "file://" + path;
	}

	private class BrowserAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ImageBrowserActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap closes the browser through the overridden finish, so deletions made so
					// far are still returned.
					finish();
				}
			});
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(toUri(images.get(position).path), iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Rebuild every page after a deletion
			return POSITION_NONE;
		}
	}
}
