/*
 * Lets the user pick a school and hands it back to the calling screen. On start it shows a loading
 * animation and requests schools near the last known location. While the user types, it sends
 * school queries for the search text, at most one per interval. Each request shows the loading
 * panel and each reply hides it, and the list adapter is created on the first reply or when the
 * text is cleared. Tapping a row puts that school in the result Intent with RESULT_OK and closes
 * the screen.
 */
package com.zenbetra.armeetin.login;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.MIGsonRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDSchool;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.ui.view.SearchEditText;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MySchoolActivity extends MeetInBaseActivity {
	/**
	 * Extra key under which the picked HDSchool is put in the result Intent.
	 */
	public static final String ARG_SCHOOL = "school";
	
	private ListView lvMain;
	private ImageView ivPlane;
	private TextView tvDot;
	private TextView tvNearBy;
	private View viewLoading, viewEmpty, viewNoDistance;
	private SearchEditText edtSearch;
	private ObjectAnimator animator;
	private ValueAnimator dotAnimator;
	private SchoolAdapter adapter;

	/**
	 * Only the nearby request is kept in a field; suggestion requests are local to
	 * getSuggestSchool.
	 */
	private MIGsonRequest<HDData<List<HDSchool>>> request4NearbySchool;

	// Minimum time in ms between two school suggestion requests while typing
	private static final int SUGGEST_REQUEST_INTERVAL = 500;
	/**
	 * Starts at 0, so the first non-empty edit is sent at once, because the current time minus 0
	 * is far above the interval.
	 */
	private long lastSearchTextTime = 0;
	// Sends the text typed inside the interval once typing has rested for it, so the final text is
	// always searched
	private final Runnable suggestLastText = new Runnable() {
		@Override
		public void run() {
			lastSearchTextTime = System.currentTimeMillis();
			getSuggestSchool(edtSearch.getText().toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myschool);
		
		setCustomTitleText(getString(R.string.mySchool));
		setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setCustomTitleBackground(R.color.top_bar_bg_color);
		
		lvMain = (ListView)findViewById(R.id.lvMain);
		viewLoading = findViewById(R.id.viewLoading);
		viewEmpty = findViewById(R.id.viewEmpty);
		viewNoDistance = findViewById(R.id.viewDistance);
		tvNearBy = (TextView) findViewById(R.id.tvNearBy);
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is set here, since the list has no rows to tap until initListView
				// has attached it.
				HDSchool school = adapter.getItem(position);
				Intent data = new Intent();
				data.putExtra(ARG_SCHOOL, school);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		edtSearch = (SearchEditText) this.findViewById(R.id.edtSearch);
		
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				long currentTime = System.currentTimeMillis();
				// Throttles suggestion requests: a new query goes out only when more than
				// SUGGEST_REQUEST_INTERVAL ms have passed since the last one sent. Text typed
				// inside the window is sent by suggestLastText once no edit came for the interval.
				edtSearch.removeCallbacks(suggestLastText);
				// Example: an edit at t=1000 is sent. An edit at t=1200 posts suggestLastText for
				// t=1700. An edit at t=1400 removes that post and reposts for t=1900. With no
				// further edits, the text is sent at 1900 and the timer is reset to 1900.
				if (edtSearch.getText().toString().length() > 0 && (currentTime - lastSearchTextTime) > SUGGEST_REQUEST_INTERVAL) {
					lastSearchTextTime = currentTime;
					getSuggestSchool(edtSearch.getText().toString());
				} else if (edtSearch.getText().toString().length() > 0) {
					edtSearch.postDelayed(suggestLastText, SUGGEST_REQUEST_INTERVAL);
				}
				// The adapter must exist before setList, so it is built first; pending sends were
				// removed above, and replies still in flight are dropped by the key check in
				// getSuggestSchool.
				if( edtSearch.getText().toString().length() == 0) {
					initListView();
					adapter.setList(null);
				}
				if(edtSearch.getText().toString().length() > 0) {
					edtSearch.showDeleteIcon(true);
				} else  {
					edtSearch.showDeleteIcon(false);
				}
			}
		});
		getNearBySchool();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending runnable so it cannot start a request after the activity is gone.
		edtSearch.removeCallbacks(suggestLastText);
		if(animator != null) {
			animator.cancel();
		}
		if(dotAnimator != null) {
			dotAnimator.cancel();
		}
	}
	/**
	 * Shows only the loading panel by hiding the empty and no-location panels. The plane and dot
	 * views are looked up once. Old animators are cancelled before new ones start, so repeated
	 * calls do not stack endless animations.
	 */
	private void showLoading(){
		hideEmpty();
		if(viewNoDistance.getVisibility() == View.VISIBLE) {
			viewNoDistance.setVisibility(View.GONE);
		}
		viewLoading.setVisibility(View.VISIBLE);
		if(ivPlane == null) {
			ivPlane = (ImageView)viewLoading.findViewById(R.id.ivPlane);
		}
		if(tvDot == null) {
			tvDot = (TextView)viewLoading.findViewById(R.id.tvDot);	
		}
		if(animator != null) {
			animator.cancel();
		}
		// The plane moves 20 px up and back, each leg taking 500 ms.
		animator = ObjectAnimator.ofFloat(ivPlane, "translationY", -20);
		animator.setDuration(500);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.setRepeatMode(ObjectAnimator.REVERSE);
		animator.start();
		
		if(dotAnimator != null) {
			dotAnimator.cancel();
		}
		// Over 1800 ms the int runs 1 to 4: 1 shows one dot, 2 shows two, and 3 and the final 4
		// both fall to the three-dot branch.
		dotAnimator = ValueAnimator.ofInt(1,4);
		dotAnimator.setDuration(1800);
		dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object value = animation.getAnimatedValue();
				int dots = Integer.parseInt(value.toString());
				if(dots == 1) {
					tvDot.setText(".");
				} else if( dots == 2) {
					tvDot.setText("..");
				} else {
					tvDot.setText("...");
				}
			}
		});
		dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
		dotAnimator.setRepeatMode(ObjectAnimator.RESTART);
		dotAnimator.start();
	}
	
	/**
	 * Only hides the panel; the animators keep running until the next showLoading or onDestroy
	 * cancels them.
	 */
	private void hideLoading(){
		viewLoading.setVisibility(View.GONE);
	}
	private void hideEmpty() {
		if(viewEmpty.getVisibility() != View.GONE) {
			viewEmpty.setVisibility(View.GONE);
		}
	}
	private void showNoDistance() {
		hideLoading();
		viewNoDistance.setVisibility(View.VISIBLE);
	}
	private void getNearBySchool() {
		showLoading();
		Location location = MeetInLocationManager.getLastLocation(this);
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// A latitude or longitude of exactly 0 counts as no location: the no-location panel
		// replaces loading and no request is sent.
		if(latitude == 0 || longitude == 0) {
			showNoDistance();
		} else {
			String url = UrlManager.getNearbySchool(latitude, longitude);
			Type type = new TypeToken<HDData<List<HDSchool>>>() {
			}.getType();
			request4NearbySchool = new MIGsonRequest<HDData<List<HDSchool>>>( url, type, new Response.Listener<HDData<List<HDSchool>>>() {
				@Override
				public void onResponse(HDData<List<HDSchool>> response) {
					hideLoading();
					initListView();
					// A non-zero code or null data leaves the list empty, so once the adapter
					// exists the empty view shows; the error path ends the same way.
					if(response.getCode() == 0 && response.getData() != null) {
						tvNearBy.setVisibility(View.VISIBLE);
						adapter.setList(response.getData());
					} 
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoading();
					initListView();
				}
			});
			MeetInApplication.getRequestQueue().add(request4NearbySchool);
		}
	}
	/**
	 * Creates the adapter once and attaches the empty view with it, so the empty panel cannot
	 * appear before the first reply; later calls do nothing.
	 */
	private final void initListView() {
		if(adapter == null) {
			lvMain.setEmptyView(viewEmpty);
			adapter = new SchoolAdapter(this);
			lvMain.setAdapter(adapter);
		}
	}
	
	/**
	 * Each call sends a new request without cancelling earlier ones, so replies can arrive out of
	 * order. Any reply still hides the loading panel, even one that is then dropped.
	 */
	private void getSuggestSchool(final String key) {
		showLoading();
		String url = UrlManager.getQuerySchool(key);
		Type type = new TypeToken<HDData<List<HDSchool>>>() {
		}.getType();
		MIGsonRequest<HDData<List<HDSchool>>> request = new MIGsonRequest<HDData<List<HDSchool>>>( url, type, new Response.Listener<HDData<List<HDSchool>>>() {
			@Override
			public void onResponse(HDData<List<HDSchool>> response) {
				initListView();
				hideLoading();
				// A reply for text no longer in the field (cleared, or a newer query sent) is
				// dropped.
				if(key.equals(edtSearch.getText().toString()) && response.getCode() == 0 && response.getData() != null) {
					// Search results replace the nearby list, so the nearby heading is hidden.
					if(tvNearBy.getVisibility() != View.GONE) {
						tvNearBy.setVisibility(View.GONE);
					}
					adapter.setList(response.getData());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				initListView();
				hideLoading();
			}
		});
		MeetInApplication.getRequestQueue().add(request);
	}
}
