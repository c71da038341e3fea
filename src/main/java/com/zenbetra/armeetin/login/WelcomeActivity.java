/*
 * Shows a swipeable intro of four full-screen drawables in a ViewPager, one WelcomeFragment per
 * drawable. initPages fills mPages and sets mLastPage before the adapter is created, because
 * getItem compares each position with mLastPage to decide which page gets the bottom button.
 * Tapping that button on the last page starts location updates. After a short delay it then opens
 * the index screen and finishes this activity.
 */
package com.zenbetra.armeetin.login;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class WelcomeActivity extends FragmentActivity {

	private CirclePageIndicator mCirclePagerIndicator;
	private ViewPager mViewPager;

	private ArrayList<Integer> mPages;
	private WelcomePagerAdapter adapter;
	private int mLastPage; 
	private static final String TAG = "WelcomeActivity";
	private boolean isStartActivity = false; 

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mCirclePagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// initPages must run before the size check and the adapter, since both read mPages and
		// mLastPage.
		initPages();
		if (mPages.size() == 1) {
			mCirclePagerIndicator.setVisibility(View.GONE);
		}
		adapter = new WelcomePagerAdapter(
				getSupportFragmentManager()
				);
		mViewPager.setAdapter(adapter);
		mCirclePagerIndicator.setViewPager(mViewPager);
		// This runs after setViewPager, so the indicator ends up hidden whatever the page count,
		// not only when there is one page.
		mCirclePagerIndicator.setVisibility(View.GONE);
		// setOverScrollMode exists on View from API 9, hence the check against 8.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		}
		// A limit equal to the page count (4 here) keeps every page's fragment and view alive
		// while swiping, so pages are not rebuilt as the user moves.
		mViewPager.setOffscreenPageLimit(mPages.size());
	}



	@Override
	public void finish() {
		super.finish();
	}

	private void initPages() {
		mPages = new ArrayList<Integer>();
		int[] gifs = new int[] {
				R.drawable.welcome1,
				R.drawable.welcome2,
				R.drawable.welcome3,
				R.drawable.welcome4
		};
		for (int i=0;i<gifs.length;i++){
			mPages.add(gifs[i]);
		}
		// With four drawables this is 3, the only index whose page shows the bottom button.
		mLastPage = mPages.size() - 1;
	}

	/**
	 * FragmentPagerAdapter creates each page's fragment through getItem on first use and keeps it
	 * in the fragment manager for reuse by position.
	 */
	private class WelcomePagerAdapter extends FragmentPagerAdapter {

		public WelcomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only the position equal to mLastPage gets isLast true; with four pages that is
			// position 3.
			return WelcomeFragment.newInstance(mPages.get(position),  position == mLastPage);
		}

		@Override
		public int getCount() {
			return mPages.size();
		}
	}

	/**
	 * It is public and static so the framework can recreate it with no outer instance, restoring
	 * its state from the arguments set in newInstance.
	 */
	public static class WelcomeFragment extends Fragment implements View.OnClickListener {

		private int gifResource;
		private boolean isLast;
		private View llBottom;
		private View rlButton;
		private ImageView ivAllow;
		/**
		 * Set on the first tap so that further taps during the delay neither restart location
		 * updates nor open the index screen twice.
		 */
		private boolean start2Index = false;

		/**
		 * State goes into the argument bundle rather than into fields directly, so it survives the
		 * fragment being recreated.
		 */
		public static WelcomeFragment newInstance(int gifResource, boolean isLast) {
			WelcomeFragment f = new WelcomeFragment();

			Bundle args = new Bundle();
			args.putInt("gifResource", gifResource);
			args.putBoolean("isLast", isLast);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// gifResource falls back to -1 when there are no arguments.
			gifResource = getArguments() != null ? getArguments().getInt("gifResource") : -1;
			isLast = getArguments().getBoolean("isLast");
		}		

		@Override
		public void onResume() {
			super.onResume();
		}
		@Override
		public boolean getUserVisibleHint() {
			return super.getUserVisibleHint();
		}
		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
		}
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			Log.d(TAG, "setUserVisibleHint isVisibleToUser:" + isVisibleToUser + this.toString());
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Log.d(TAG, "onCreateView  " + this.toString());
			View view = inflater.inflate(R.layout.activity_welcome_page, container, false);
			// These views are kept in fields because onViewCreated and onClick use them after
			// inflation.
			llBottom = view.findViewById(R.id.llBottom);
			rlButton = view.findViewById(R.id.rlButton);
			ivAllow = (ImageView) view.findViewById(R.id.ivAllow);

			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			Log.d(TAG, "onViewCreated:" + this.toString());

			ImageView iv = (ImageView) view.findViewById(R.id.image);
			iv.setBackgroundResource(gifResource);
			// Only the last page shows the bottom area and listens for taps; every other page
			// hides it.
			if (isLast) {
				llBottom.setVisibility(View.VISIBLE);
				rlButton.setOnClickListener(this);
			} else {
				llBottom.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// Swapping in the selected icon and disabling the button shows the choice at once and
			// blocks further clicks.
			ivAllow.setImageResource(R.drawable.welcome_select);
			rlButton.setEnabled(false);
			if (!start2Index) {
				start2Index = true;
				MeetInLocationManager.getInstance().start();
				// The delay lets the selected icon show before the index screen opens and this
				// activity finishes; a page left (back, rotation) during it has no activity to leave.
				rlButton.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						MeetInActivityNavigation.startIndexActivity(getActivity());
						getActivity().finish();
					}
				}, 500);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
