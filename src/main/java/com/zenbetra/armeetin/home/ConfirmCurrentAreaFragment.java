/*
 * Panel list for confirming which area the user is currently in. It starts with HomeActivity's
 * current area, and once a GET with the last known location returns, the server's optional areas
 * are appended and the whole list goes to an HDAreaListAdapter in CURRENT mode. Tapping an entry
 * saves the current location, marks that area CURRENT and closes the panel. Half a second later it
 * posts ChangeCurrentArea on the event bus. The fragment assumes it is hosted by HomeActivity.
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
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

public class ConfirmCurrentAreaFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private String TAG = ConfirmCurrentAreaFragment.class.getSimpleName();

	private TextView tvHeader;

	private ListView lvMain;

	private List<HDArea> listData;

	private HDAreaListAdapter adapter;
	
	private HomeActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_confirm_current_area,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvHeader = (TextView) view.findViewById(R.id.tvHeader);

		lvMain = (ListView) view.findViewById(R.id.lvMain);
		lvMain.setOnItemClickListener(this);

		lvMain.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "onScrollStateChanged:" + scrollState);

				// Only a finger-driven scroll expands the host panel; the cast requires the host
				// to be a HomeActivity.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					((HomeActivity) getActivity()).expandPanel();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d(TAG, "onScroll");
			}
		});
		adapter = new HDAreaListAdapter(getActivity(), HDArea.STATE.CURRENT);
		lvMain.setAdapter(adapter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = (HomeActivity) getActivity();
		// listData must exist before getOptionArea, because the response callback appends to it.
		listData = new ArrayList<HDArea>();
		if (HomeActivity.getCurrentArea() != null) {
			// Inserting at index 0 puts the current area at the head of the list; it reaches the
			// adapter only in onSuccess, so the list is blank until the request returns.
			listData.add(0, HomeActivity.getCurrentArea().getArea());
		}
		getOptionArea();
	}

	private void getOptionArea() {
		if (HomeActivity.getCurrentArea() != null) {
			Location lastLocation = MeetInLocationManager.getLastLocation(getActivity());
			String url = UrlManager.getAreaOptionFix(lastLocation
					.getLatitude(), lastLocation.getLongitude(), 
					HomeActivity.getCurrentArea()
							.getArea().getId(), HomeActivity.getCurrentArea()
							.getArea().getLevel());

			// The TypeToken keeps the generic type, so data parses as HDOptionArea rather than a
			// plain map.
			Type type = new TypeToken<HDData<HDOptionArea>>() {
			}.getType();
			new SimpleRequest<HDData<HDOptionArea>>(type, getActivity(),
					Request.Method.GET, url,
					getString(R.string.loading), new String[0]) {

				@Override
				public void onSuccess(HDData<HDOptionArea> resp) {
					HDOptionArea data = resp.getData();
					// addAll appends after the current area, e.g. current A plus options [B, C]
					// gives [A, B, C].
					listData.addAll(data.getList());
					adapter.setListData(listData);

				}
			};
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final HDArea item = adapter.getItem(position);
		// The location at confirmation time is saved whichever row was tapped.
		MeetInSharedPreferences.saveLastConfirmCurrentAreaLocation(MeetInLocationManager.getLastLocation(MeetInApplication.getContext()));
		// The status is set on the tapped object itself, which is the same instance posted in the
		// event.
		item.setStatus(HDArea.STATE.CURRENT);
		((HomeActivity) getActivity()).closePanel(false);
		// A view's postDelayed runs the Runnable on the main thread, here 500 ms after the panel
		// starts closing.
		lvMain.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MeetInApplication.getEventBus().post(new ChangeCurrentArea(item));
			}
		}, 500);
	}

}
