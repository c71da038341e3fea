/*
 * Lists the areas the user can roam to from the current area and moves the map when one is tapped.
 * onCreateView builds the list and its adapter; onActivityCreated then starts the request, and the
 * response fills the adapter. That lifecycle order means the adapter exists before any answer
 * arrives. A tap closes the panel and posts the chosen area on the event bus as a ChangeMapCenter.
 */
package com.zenbetra.armeetin.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.ChangeMapCenter;
import com.zenbetra.armeetin.http.MIGStringRequest;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDRoaming;
import com.zenbetra.armeetin.util.CommonMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Panel content of the roaming button: the areas one can roam to; a tap moves the map there.
 */
public class RoamingFragment extends Fragment implements AdapterView.OnItemClickListener {

	private HDAreaListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_roaming, container, false);
		ListView lvRoaming = (ListView) view.findViewById(R.id.lvRoaming);
		adapter = new HDAreaListAdapter(getActivity(), HDArea.STATE.ROAMING);
		lvRoaming.setAdapter(adapter);
		lvRoaming.setOnItemClickListener(this);
		lvRoaming.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Like BaseCampFragment: dragging the list opens the panel fully
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					((HomeActivity) getActivity()).expandPanel();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getData();
	}

	/** Its own list request (BaseCampFragment's waits after a change); nothing is asked before a current area exists. */
	private void getData() {
		// With no current area the method returns without a request and the list stays empty.
		// Nothing in this class asks again later.
		if (HomeActivity.getCurrentArea() == null) {
			return;
		}
		HDArea currentArea = HomeActivity.getCurrentArea().getArea();
		String url = UrlManager.getAreaOptionRoaming(currentArea.getId(), currentArea.getLevel());
		MIGStringRequest request = new MIGStringRequest(MIGStringRequest.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						// This first parse reads only code and desc. The typed parse below runs
						// only on success, and the list is replaced only when the answer holds
						// data.
						HDData data = gson.fromJson(response, HDData.class);
						if (data.getCode() == 0) {
							// The anonymous TypeToken subclass keeps the generic argument
							// HDRoaming at run time, which HDData.class alone cannot carry.
							Type type = new TypeToken<HDData<HDRoaming>>() {
							}.getType();
							HDData<HDRoaming> areas = gson.fromJson(response, type);
							if (areas.getData() != null) {
								adapter.setListData(areas.getData().getList());
							}
						} else if (!TextUtils.isEmpty(data.getDesc())) {
							// A failure with an empty desc is dropped without any message.
							CommonMethod.showToast(data.getDesc());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors all show one generic message, and the list keeps
						// what it already had.
						CommonMethod.showToast(R.string.net_error);
					}
				});
		MeetInApplication.getRequestQueue().add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HDArea item = adapter.getItem(position);
		((HomeActivity) getActivity()).closePanel(false);
		MeetInApplication.getEventBus().post(new ChangeMapCenter(item));
	}
}
