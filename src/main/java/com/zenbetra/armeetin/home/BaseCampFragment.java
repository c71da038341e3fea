/*
 * Panel list of areas the user can choose as a new base camp. After the host activity exists,
 * getData fetches candidate areas for HomeActivity's current area and fills an HDAreaListAdapter
 * in BASECAMP mode; a server code of 3002 shows a waiting-time notice instead. Tapping a row asks
 * for confirmation, then POSTs the change with the last known location. On success it saves the
 * new home area locally, closes the panel and posts ChangeMapCenter on the event bus. The fragment
 * assumes it is hosted by HomeActivity.
 */
package com.zenbetra.armeetin.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.ChangeMapCenter;
import com.zenbetra.armeetin.http.MIGStringRequest;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDRoaming;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DateUtils;
import com.zenbetra.armeetin.util.ReworldAlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BaseCampFragment extends Fragment implements AdapterView.OnItemClickListener {

	private String TAG = BaseCampFragment.class.getSimpleName();

	private HDAreaListAdapter adapter;

	private ListView lvMain;
	
	private TextView tvTitle;
	
	private View viewNoAction;

	private TextView tvTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_base_camp, container, false);

		lvMain = (ListView) view.findViewById(R.id.lvMain);
		lvMain.setOnItemClickListener(this);
		lvMain.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "onScrollStateChanged:" + scrollState);

				// Only a finger-driven scroll expands the host panel; flings and idle do not. The
				// cast requires the host to be a HomeActivity.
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

		// The adapter starts empty and is filled only when getData's response arrives.
		adapter = new HDAreaListAdapter(getActivity(), HDArea.STATE.BASECAMP);
		lvMain.setAdapter(adapter);
		
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		// tvTime and viewNoAction are used only for the 3002 response.
		viewNoAction = view.findViewById(R.id.llNoAction);
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getData runs here, after onCreateView, so the adapter and views the response callback
		// touches already exist.
		getData();
	}

	private void getData() {
		// Without a current area no request is made and the list stays empty.
		if (HomeActivity.getCurrentArea() != null) {
			HDArea currentArea = HomeActivity.getCurrentArea().getArea();
			String url = UrlManager.getAreaOptionHomes(currentArea.getId(),
					currentArea.getLevel());
			MIGStringRequest request = new MIGStringRequest(
					MIGStringRequest.Method.GET, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Gson gson = new Gson();
							// The body is parsed twice: first untyped just to read the code, then
							// with a TypeToken matching the shape the data takes for that code.
							HDData data = gson.fromJson(response,
									HDData.class);
							// Code 0 is success, and the data object holds the list of candidate
							// areas.
							if (data.getCode() == 0) {
								Type type = new TypeToken<HDData<HDRoaming>>() {
								}.getType();

								HDData<HDRoaming> areas = gson.fromJson(response,
										type);
								adapter.setListData(areas.getData().getList());
								
							} else if (data.getCode() == 3002) {
								// For code 3002 the data field is a single number, which is
								// formatted by DateUtils.modifyBasecampTime and shown in the
								// no-action view instead of the list.
								Type type = new TypeToken<HDData<Long>>() {
								}.getType();

								HDData<Long> waitTime = gson.fromJson(response,
										type);
								String timeText = DateUtils.modifyBasecampTime(waitTime.getData());
								viewNoAction.setVisibility(View.VISIBLE);
								tvTime.setText(timeText);
								
							} else {
								// Any other code shows the server's description as a toast, or
								// nothing if that description is empty.
								if (!TextUtils.isEmpty(data.getDesc())) {
									CommonMethod.showToast(data.getDesc());
								}
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							CommonMethod.showToast(R.string.net_error);

						}
					});
			// Volley runs the request only once it is added to the shared queue, and it delivers
			// both listeners on the main thread.
			MeetInApplication.getRequestQueue().add(request);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final HDArea item = adapter.getItem(position);
		modifyBaseCamp(item);

	}

	private void modifyBaseCamp(final HDArea item) {
		AlertDialog.Builder alertDialogBuilder = ReworldAlertDialog
				.getAlertDialogBuilder(getActivity());
		alertDialogBuilder.setTitle(getString(R.string.modifybasecamp));
		// The prompt names the tapped area so the user confirms that exact choice.
		alertDialogBuilder.setMessage("确定要把" + item.getName() + "设为你的大本营么？");
		alertDialogBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The location is read when the user confirms, not when the list loaded.
						Location lastLocation = MeetInLocationManager.getLastLocation(getActivity());
						Map<String, String> map = new HashMap<String, String>();
						map.put("lat",
								String.valueOf(lastLocation.getLatitude()));
						map.put("lng",
								String.valueOf(lastLocation.getLongitude()));
						// The server gets the current area's id and level along with the chosen
						// area's id.
						map.put("currentAreaID", HomeActivity
								.getCurrentArea().getArea().getId());
						map.put("level", String.valueOf(HomeActivity
								.getCurrentArea().getArea().getLevel()));
						map.put("newAreaID", item.getId());

						// Nothing here stores or queues this object, so constructing it is what
						// issues the POST.
						new SimpleRequest<HDData>(HDData.class,
								Request.Method.POST,
								UrlManager.getAreaChangeHomes(), map) {

							@Override
							public void onSuccess(HDData resp) {
								CommonMethod
										.showToast(R.string.modifybasecampsuccess);
								// The new home area is saved locally before the panel closes and
								// ChangeMapCenter is posted with the same item, so the saved value
								// and the event refer to one area.
								MeetInSharedPreferences.saveHomeArea(item, null);
								((HomeActivity) getActivity()).closePanel(false);
								MeetInApplication.getEventBus().post(
										new ChangeMapCenter(item));
							}

							@Override
							public void onError(HDData resp) {
								// The base error handling runs first, then the failure toast.
								super.onError(resp);
								CommonMethod
										.showToast(R.string.modifybasecampfail);
							}
						};

					}
				});
		// A null listener makes Cancel simply dismiss the dialog.
		alertDialogBuilder.setNegativeButton(R.string.cancel, null);
		alertDialogBuilder.show();
	}
}
