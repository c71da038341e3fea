/*
 * Supplies one BigPicFragment per photo from a list shared with BigPicActivity, and lets the
 * activity reach the fragment on screen. getCurrentFragment rebuilds the tag under which
 * FragmentPagerAdapter adds its fragments and looks that tag up in the same fragment manager.
 */
package com.zenbetra.armeetin.me;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public class BigPicAdapter extends FragmentPagerAdapter {
	private FragmentManager fm;
	private List<MyPhotoEntity> listPhoto;
	private boolean isMyself;
	private ViewPager viewPager;

	public BigPicAdapter(FragmentManager fm, List<MyPhotoEntity> listPhoto, boolean isMyself, ViewPager viewPager) {
		super(fm);
		this.fm = fm;
		this.listPhoto = listPhoto;
		this.isMyself = isMyself;
		this.viewPager = viewPager;
	}

	@Override
	public Fragment getItem(int position) {
		return BigPicFragment.getInstance(listPhoto.get(position), isMyself);
	}

	@Override
	public int getCount() {
		return listPhoto.size();
	}
	
	public Fragment getCurrentFragment() {
		  // The default getItemId returns the position, so for a pager id of 7 on item 2 the tag
		  // is android:switcher:7:2. The result is null if that page has not been added.
		  String name = makeFragmentName(viewPager.getId(), getItemId(viewPager.getCurrentItem()));
		  return fm.findFragmentByTag(name);
	}
	
	private static String makeFragmentName(int viewId, long id) {
		  return "android:switcher:" + viewId + ":" + id;
	}
}
