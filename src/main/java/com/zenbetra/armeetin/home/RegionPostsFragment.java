/*
 * Shows an area's posts in two swipeable pages, newest and hottest, each a PostListFragment built
 * by the inner pager adapter from the area id in the fragment arguments. The host finds the live
 * page fragment by the tag FragmentPagerAdapter gives it. It then forwards filter toggles, tab
 * re-taps, activity results and publish-success events to that page. Call order matters: onAttach
 * registers on the event bus, onCreate reads the arguments and writes the area id into a static
 * field on UrlManager, onViewCreated wires the views, and onDetach unregisters and cancels the ad
 * request.
 */
package com.zenbetra.armeetin.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Request;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.PublishPostSuccess;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDActivity;
import com.zenbetra.armeetin.http.model.HDActivitys;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.ui.post.PostListFragment;
import com.zenbetra.armeetin.ui.view.PagerSlidingTabStrip;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class RegionPostsFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Bundle key under which getInstance stores the HDArea and onCreate reads it back.
	 */
	private static final String KEY_AREA = "key_area";
	
	private HomeActivity homeActivity;
	
	private ViewPager viewPager;
	private PagerSlidingTabStrip pagerIndicator;
	private ImageView ivFilter;
	
	private ImageButton btnPublish;
	
	private MyPagerAdapter adapter;
	
	private String TAG = RegionPostsFragment.class.getSimpleName();
	private String areaId;
	private String tagId;
	
	private HDArea area;
	
	/**
	 * Ad request built by getAd, kept in a field so onDetach can cancel it.
	 */
	private SimpleRequest<HDData<HDActivitys>> simpleRequest4Activity;
	
	/**
	 * Passes the area through the arguments bundle rather than a field, so the value is still
	 * there when the system re-creates the fragment.
	 */
	public static RegionPostsFragment getInstance(HDArea area) {
		RegionPostsFragment fragment = new RegionPostsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_AREA, area);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// The cast requires the host to be a HomeActivity; any other host throws
		// ClassCastException here.
		homeActivity = (HomeActivity) getActivity();
		
		if (getArguments() != null) {
			area = getArguments().getParcelable(KEY_AREA);
			areaId = area.getId();
		} else {
			// Without arguments a fixed fallback area id is used.
			areaId = "1010";
		}
		
		// Static, shared state: whatever reads UrlManager.ACTIVITY_AREA_ID sees the area of the
		// most recently created instance.
		UrlManager.ACTIVITY_AREA_ID = areaId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.fragment_region_posts, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		pagerIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.indicator);
		
		// The child fragment manager owns the page fragments, so getFragment must look their tags
		// up in this same manager.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		pagerIndicator.setViewPager(viewPager);
		// Keeps the filter icon in step with the newly shown page's tag view; the lookup returns
		// null if that page has not been created yet.
		pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected");
				PostListFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
				
				if (fragment != null) {
					if (fragment.isTagViewVisible()) {
						ivFilter.setImageResource(R.drawable.feed_saixuaned);
					} else {
						ivFilter.setImageResource(R.drawable.feed_saixuan);
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Tapping a tab scrolls that page's list back to the top.
		pagerIndicator.setOnItemClick(new PagerSlidingTabStrip.OnItemClick() {
			@Override
			public void onItem(int position) {
				PostListFragment fragment = adapter.getFragment(position);
				if (fragment != null) {
					fragment.moveToTop();
				}
			}
		});
		
		ivFilter = (ImageView) view.findViewById(R.id.ivFilter);
		ivFilter.setOnClickListener(this);
		
		btnPublish = (ImageButton)view.findViewById(R.id.btnPublish);
		// The publish button appears only when hasAuthToEdit allows it for this area.
		if (ViewDisplayUtils.hasAuthToEdit(areaId)) {
			btnPublish.setVisibility(View.VISIBLE);
		} else {
			btnPublish.setVisibility(View.GONE);
		}
		
		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        // The publish screen opens only if isLogin returns true.
        if (ViewDisplayUtils.isLogin(getActivity())) {
					MeetInActivityNavigation.startPublishPostActivity(getActivity(), areaId);
        }
			}
		});
		
		// Start page: on the first visit to the current area it jumps to hottest (index 1) once,
		// and the flag is cleared so later visits open on newest; a roaming area always opens on
		// hottest.
		if (area.getStatus() == HDArea.STATE.CURRENT) {
			if (MeetInSharedPreferences.isFirstInCurrentArea(areaId)) {
				//首次进入
				MeetInSharedPreferences.setFirstInCurrentAreaFalse(areaId);
				viewPager.setCurrentItem(1);
			}
		} else if (area.getStatus() == HDArea.STATE.ROAMING) {
			viewPager.setCurrentItem(1);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getAd();
	}
	
	/**
	 * Runs only while the static HomeActivity.hasToggleHome flag is set, and clears it first, so
	 * later fragment instances skip it until something sets the flag again. On success the list is
	 * scanned in order and the first activity whose id hasShowedActivity reports false is opened;
	 * for ids A, B, C with only A already shown, B is opened. A null or empty list, or all items
	 * already shown, opens nothing.
	 */
	private void getAd() {
		if (HomeActivity.hasToggleHome) {
			HomeActivity.hasToggleHome = false;
			
			Type type4Activity = new TypeToken<HDData<HDActivitys>>(){}.getType();
			simpleRequest4Activity = new SimpleRequest<HDData<HDActivitys>>(type4Activity, Request.Method.GET, UrlManager.getAdActivity()) {
				@Override
				public void onSuccess(HDData<HDActivitys> resp) {
					HDActivitys activitys = resp.getData();
					if (activitys != null) {
						if (activitys.getList() != null && activitys.getList().size() > 0) {
							List<HDActivity> list = activitys.getList();
							int showAdIndex = -1;
							for (int i=0; i<list.size(); i++) {
								HDActivity item = list.get(i);
								if (!MeetInSharedPreferences.hasShowedActivity(item.getId())) {
									showAdIndex = i;
									break;
								}
							}
							if (showAdIndex >= 0) {
								//有可以显示的广告
								MeetInActivityNavigation.startAdActivity(getActivity(), list.get(showAdIndex));
							}
						}
					}
				}
			};
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
		// Paired with the register call in onAttach, so no PublishPostSuccess events arrive after
		// detaching.
		MeetInApplication.getEventBus().unregister(this);
		if (simpleRequest4Activity != null) {
			simpleRequest4Activity.cancel();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
		MeetInApplication.getEventBus().register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivFilter:
			PostListFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
			int visible = fragment.toggleTagView();
			if (visible == View.VISIBLE) {
				ivFilter.setImageResource(R.drawable.feed_saixuaned);
			} else {
				ivFilter.setImageResource(R.drawable.feed_saixuan);
				fragment.clearSelectedTagAndRefresh();
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		PostListFragment frag = adapter.getFragment(viewPager.getCurrentItem());
		frag.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Two fixed pages, created lazily by FragmentPagerAdapter and looked up again by tag.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		
		private FragmentManager fragmentManager;
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}
		
		@Override
		public PostListFragment getItem(int position) {
			// Position 0 is newest and 1 is hottest; getCount is 2, so the null branch is not
			// reached by the pager.
			if (position == 0) {
				return PostListFragment.newInstance(PostListFragment.TYPE_NEWEST, areaId, tagId);
			} else if (position == 1) { 
				return PostListFragment.newInstance(PostListFragment.TYPE_HOTTEST, areaId, tagId);
			}
			
			return null;
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.postNewest) : getString(R.string.postHotest);
		}
		
		/**
		 * Rebuilds the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
		 * id>:<item id>", where the item id defaults to the position. For a page not yet created
		 * the lookup returns null.
		 */
		public PostListFragment getFragment(int position) {
			String name = makeFragmentName(viewPager.getId(), getItemId(position));
			return (PostListFragment) fragmentManager.findFragmentByTag(name);
		}
		
		private String makeFragmentName(int viewId, long id) {
			return "android:switcher:" + viewId + ":" + id;
		}
		
	}
	
	
	/**
	 * Event bus delivery on the main thread after a post is published: it switches to the newest
	 * page, then clears its tag filter and reloads it.
	 */
	public void onEventMainThread(PublishPostSuccess data) {
		viewPager.setCurrentItem(0);
		PostListFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
		fragment.clearSelectedTagAndRefresh();
	}

}
