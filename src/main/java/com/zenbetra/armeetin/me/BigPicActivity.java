/*
 * Shows a list of photos passed in the Intent as a full-screen pager, opened at a given position.
 * The title is a fixed string for the user's own photos, or the passed nickname otherwise. The
 * top-right button finds the fragment on screen through BigPicAdapter and opens its menu. From
 * onCreate to onDestroy the activity listens on the app event bus. When a fragment reports a
 * deleted picture, the activity removes the matching entry from the list the adapter also holds
 * and refreshes the pager.
 */
package com.zenbetra.armeetin.me;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.event.DeletePicFile;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class BigPicActivity extends MeetInBaseActivity {
    public final static String KEY_LIST_PHOTO = "list_photo";
    public final static String KEY_POSITION = "list_position";
    public final static String KEY_ISMYSELF = "key_ismyself";
    public final static String KEY_NICKNAME = "key_nickname";


	private List<MyPhotoEntity> listPhoto;
	private boolean isMySelf;
	private ViewPager viewPager;
	private CirclePageIndicator pagerIndicator;
	private BigPicAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The list and flags come from Intent extras; KEY_POSITION defaults to 0, the first photo.
		listPhoto = getIntent().getParcelableArrayListExtra(KEY_LIST_PHOTO);
		isMySelf = getIntent().getBooleanExtra(KEY_ISMYSELF, false);
		int position = getIntent().getIntExtra(KEY_POSITION, 0);

        setContentView(R.layout.activity_bigpic);

        setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        
        if(isMySelf) {
        	setCustomTitleText(getString(R.string.myphotoes));
        } else {
        	setCustomTitleText(getIntent().getStringExtra(KEY_NICKNAME));
        }
        
        setCustomTitleRightButton(R.drawable.moreinfoicon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The fragment may not be added yet, giving null; instanceof is then false and
            	// nothing happens.
            	Fragment currentFragment = adapter.getCurrentFragment();
            	if(currentFragment instanceof BigPicFragment) {
            		((BigPicFragment)currentFragment).showMenu();
            	}
            }
        });
        
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		if (listPhoto.size() == 1) {
			pagerIndicator.setVisibility(View.GONE);
		} else {
			pagerIndicator.setVisibility(View.VISIBLE);
		}
		// The adapter gets this same list object, so removals in onEventMainThread also change its
		// getCount.
		adapter = new BigPicAdapter(getFragmentManager(), listPhoto, isMySelf, viewPager);

		viewPager.setAdapter(adapter);
		// Passing the position here both binds the indicator and moves the pager to the starting
		// photo.
		pagerIndicator.setViewPager(viewPager, position);
		
		MeetInApplication.getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		MeetInApplication.getEventBus().unregister(this);
    }


	public void onEventMainThread(DeletePicFile picFile) {
		// The match is by picture id. The break right after remove stops the for-each from
		// advancing over the changed list, which would throw ConcurrentModificationException.
		for(MyPhotoEntity myEntity: listPhoto) {
			if(picFile.getId().equals(myEntity.getPicture().getId())) {
				listPhoto.remove(myEntity);
				break;
			}
		}
		// The pager is refreshed even when no entry matched the deleted id.
		adapter.notifyDataSetChanged();
	}
}
