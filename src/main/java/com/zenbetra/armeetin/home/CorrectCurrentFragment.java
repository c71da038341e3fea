/*
 * Lists candidate areas so the user can correct their current area, then applies the one they
 * pick. After the activity is created, it sends a GET request with the last known location and the
 * current area's id and level, if HomeActivity has a current area. It puts that area in front of
 * the returned list and gives the list to the adapter. Tapping a row saves the location as the
 * last confirmation, marks the area CURRENT and posts a correction log. It then closes the panel
 * and, 500 ms later, posts a ChangeCurrentArea event carrying the chosen area.
 */
package com.zenbetra.armeetin.home;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.ChangeCurrentArea;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDOptionArea;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles row taps itself through onItemClick; the host activity must be a HomeActivity, because
 * the listeners cast getActivity() to it.
 */
public class CorrectCurrentFragment extends Fragment implements android.widget.AdapterView.OnItemClickListener {

	private String TAG = CorrectCurrentFragment.class.getSimpleName();
	private ListView lvMain;
	private HDAreaListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_correct_current, container, false);
		lvMain = (ListView) v.findViewById(R.id.lvMain);
		lvMain.setOnItemClickListener(this);
		lvMain.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "onScrollStateChanged:"+scrollState);
				// Only a finger-driven drag expands the home panel; fling and idle states are only
				// logged.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					((HomeActivity)getActivity()).expandPanel();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.d(TAG, "onScroll");
			}
		});
		// The CURRENT state makes each row show the area's address, with the first row tagged; the
		// adapter holds no list, and so shows no rows, until the request succeeds.
		adapter = new HDAreaListAdapter(getActivity(), HDArea.STATE.CURRENT);
		lvMain.setAdapter(adapter);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here rather than in onCreateView's caller chain so the adapter already exists
		// when onSuccess calls setListData.
		getOptionArea();
	}

	private void getOptionArea(){
		// Without a current area no request is made and the list stays empty.
		if (HomeActivity.getCurrentArea() != null) {
			Location lastLocation = MeetInLocationManager.getLastLocation(getActivity());
			String url = UrlManager.getAreaOptionFix(lastLocation.getLatitude(), lastLocation.getLongitude(), HomeActivity.getCurrentArea().getArea().getId(), HomeActivity.getCurrentArea().getArea().getLevel());
			// The anonymous TypeToken subclass keeps the full generic type HDData<HDOptionArea>,
			// which a plain class literal cannot express, so the response can be parsed into it.
			Type type = new TypeToken<HDData<HDOptionArea>>() {
	        }.getType();
	        new SimpleRequest<HDData<HDOptionArea>>(type, getActivity(), Request.Method.GET, url, getString(R.string.loading), new String[0]) {
	            @Override
	            public void onSuccess(HDData<HDOptionArea> resp) {
	                HDOptionArea data = resp.getData();
	                List<HDArea> list = data.getList();
	                // the current area is shown first
	                list.add(0, HomeActivity.getCurrentArea().getArea());
	                // Replaces the adapter's list and redraws; position 0 is now the current area
	                // itself.
	                adapter.setListData(list);
	            }
	        };
		}
	}
	
	/**
	 * Reads HomeActivity's current area at call time, so onItemClick must call it before the
	 * change event is posted to log the old area ID; the response is ignored.
	 */
	private void postFixLog(HDArea newArea){
		Location lastLocation = MeetInLocationManager.getLastLocation(getActivity());
		HDArea currentArea = HomeActivity.getCurrentArea().getArea();
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentAreaID", currentArea.getId());
		map.put("newAreaID", newArea.getId());
		map.put("lat", String.valueOf(lastLocation.getLatitude()));
		map.put("lng", String.valueOf(lastLocation.getLongitude()));
		// The level sent is the old area's level, not the chosen one's.
		map.put("level", String.valueOf(currentArea.getLevel()));
		new SimpleRequest<HDData>(HDData.class, Request.Method.POST, UrlManager.getAreaFixLog(), map) {
			
			@Override
			public void onSuccess(HDData resp) {
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight onto the adapter's list, so tapping position 0 re-selects the
		// current area.
		final HDArea item = adapter.getItem(position);
		MeetInSharedPreferences.saveLastConfirmCurrentAreaLocation(MeetInLocationManager.getLastLocation(MeetInApplication.getContext()));
		// Mutates the same object held in the adapter's list and carried by the event below.
		item.setStatus(HDArea.STATE.CURRENT);
		postFixLog(item);
		((HomeActivity)getActivity()).closePanel(false);
		// The event is posted through the list view's handler 500 ms after closePanel; item is
		// final so the Runnable can capture it.
		lvMain.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MeetInApplication.getEventBus().post(new ChangeCurrentArea(item));
			}
		}, 500);
	}

}
