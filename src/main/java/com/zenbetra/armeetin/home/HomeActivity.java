/*
 * Runs the home screen: a world map fragment fills the main area, and a sliding-up panel shows a
 * content fragment chosen by uiState. The open* methods set uiState, show one of four headers, set
 * the anchor point and drag handle, and then change the panel state. The slide listener reacts to
 * that change: it builds and replaces the fragment in dragContent on expand or anchor, and removes
 * it on collapse. onCreate starts location updates and the TCP link and registers for events.
 * onDestroy always unregisters, but stops location and TCP only when no other live home screen is
 * tracked. The current area is held in a static cache shared by all instances.
 */
package com.zenbetra.armeetin.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.android.volley.Request;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.ChangeMapCenter;
import com.zenbetra.armeetin.event.LoginSuccess;
import com.zenbetra.armeetin.event.NewNotifyEvent;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.model.CurrentArea;
import com.zenbetra.armeetin.ui.MeetInBaseActivityNoTitle;
import com.zenbetra.armeetin.ui.view.SlidingUpPanelLayout;
import com.zenbetra.armeetin.ui.view.SlidingUpPanelLayout.PanelState;
import com.zenbetra.armeetin.util.ReworldAlertDialog;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.zenbetra.armeetin.util.map.MapUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HomeActivity extends MeetInBaseActivityNoTitle implements
		View.OnClickListener {

	private String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Panel content modes. onPanelAnchored builds the fragment for roaming, basecamp, current and
	 * confirm-current; onPanelExpanded builds it only for posts.
	 */
	private static final int UISTATE_ROAMING = 0;
	private static final int UISTATE_BASECAMP = 1;
	private static final int UISTATE_POSTS = 2;
	private static final int UISTATE_CURRENT = 3;
	private static final int UISTATE_CONFIRM_CURRENT = 4;

	private static Polygon currentPolygon;

	/**
	 * Starts as posts, so an expansion before any open* call asks RegionPostsFragment.getInstance
	 * for a null postArea.
	 */
	private int uiState = UISTATE_POSTS;

	/**
	 * Passed to the map fragment on the next collapse and then reset to true, so a false from
	 * closePanel lasts for one collapse only.
	 */
	private boolean showMapLocationCard = true;

	private WorldMapFragment worldMapFragment;
	/**
	 * The fragment now in dragContent, or null after a collapse has removed it.
	 */
	private Fragment currentFragment;
	
	/**
	 * Non-null while the basecamp guide overlay is shown; openPosts and openConfirmCurrentArea do
	 * nothing during that time.
	 */
	private View baseCampGuideView;
	private ViewGroup flBackContent;

	private ImageButton btnPosts;
	private ImageButton btnBaseCamp;
	private ImageButton btnRoaming;
	private ImageButton btnMore;

	private View headerPosts;
	private View headerBasecamp;
	private View headerRoaming;
	private View headerCurrent;
	private ImageView ivHeaderPostIcon;

	private TextView tvNew;
	private TextView tvTitle;

	private HDArea postArea;

    private static CurrentArea currentArea = null;

    /**
     * Loads from preferences on first use. If preferences also give null, the cache stays null and
     * the next call reads them again.
     */
    public static CurrentArea getCurrentArea() {
        if(currentArea == null) {
            currentArea = MeetInSharedPreferences.getCurrentArea();
        }
        return currentArea;
    }

    /**
     * Changes only the in-memory cache; preferences are not written here.
     */
    public static void setCurrentArea(CurrentArea currentArea) {
        HomeActivity.currentArea = currentArea;
    }

	/** Whether a home screen the application tracks is alive and not finishing. */
	public static boolean isRunning() {
		for (Activity activity : MeetInApplication.getActivities()) {
			if (activity instanceof HomeActivity && !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasToggleHome = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasToggleHome = true;
		Log.d(TAG, "onCreate");
		// Stopped again in onDestroy, but only when no other live home screen remains.
		MeetInLocationManager.getInstance().start();

		setContentView(R.layout.activity_home);

		slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingUpPanelLayout.setCoveredFadeColor(Color.parseColor("#00000000"));
		slidingUpPanelLayout.setShadowHeight(0);
		// An anchor of 1.0 makes anchoring the same as full expansion until an open* method lowers
		// it to 0.7; openPosts uses EXPANDED instead.
		slidingUpPanelLayout.setAnchorPoint(1.0f);
		slidingUpPanelLayout.setClipPanel(true);
		slidingUpPanelLayout.setDragView(R.id.tvNew);

		slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View view, float offset) {
				Log.i(TAG, "onPanelSlide, offset " + offset);

				if (worldMapFragment != null) {
					worldMapFragment.onPanelSlide(view, offset);
				}
			}

			@Override
			public void onPanelExpanded(View view) {
				Log.i(TAG, "onPanelExpanded");

				if (worldMapFragment != null) {
					worldMapFragment.onPanelExpanded(view);
				}

				// Posts mode builds its fragment on expand, while the other modes build theirs on
				// anchor.
				if (uiState == UISTATE_POSTS) {
					currentFragment = RegionPostsFragment.getInstance(postArea);
				}

				if (currentFragment != null) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.dragContent,
							currentFragment);
					// These callbacks can run after the state has been saved, where a plain commit
					// would throw IllegalStateException.
					fragmentTransaction.commitAllowingStateLoss();
				}

			}

			@Override
			public void onPanelCollapsed(View view) {

				Log.i(TAG, "onPanelCollapsed");
				if (worldMapFragment != null) {
					worldMapFragment.onPanelCollapsed(view,
							showMapLocationCard);
				}
				// Reset so the next collapse shows the location card unless closePanel passes
				// false again.
				showMapLocationCard = true;

				if (currentFragment != null) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					// Removed, not detached: a detached fragment stays attached (and on the event
					// bus), and anchoring later builds a new fragment anyway.
					fragmentTransaction.remove(currentFragment);
					fragmentTransaction.commitAllowingStateLoss();
					currentFragment = null;
				}
				
				// The guide is tried on each collapse while the basecamp button is visible;
				// showBaseCampGuide lets it appear only once.
				if(btnBaseCamp.getVisibility() == View.VISIBLE) {
					showBaseCampGuide();
				}
			}

			@Override
			public void onPanelAnchored(View view) {
				Log.i(TAG, "onPanelAnchored");

				if (worldMapFragment != null) {
					worldMapFragment.onPanelAnchored(view);
				}

				if (uiState == UISTATE_ROAMING) {
					currentFragment = new RoamingFragment();
				} else if (uiState == UISTATE_BASECAMP) {
					currentFragment = new BaseCampFragment();
				} else if (uiState == UISTATE_CURRENT) {
					currentFragment = new CorrectCurrentFragment();
				} else if(uiState == UISTATE_CONFIRM_CURRENT) {
					currentFragment = new ConfirmCurrentAreaFragment();
				}

				if (currentFragment != null) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.dragContent,
							currentFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
			}

			@Override
			public void onPanelHidden(View view) {
				Log.i(TAG, "onPanelHidden");
				if (worldMapFragment != null) {
					worldMapFragment.onPanelAnchored(view);
				}
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		worldMapFragment = new WorldMapFragment();
		fragmentTransaction.replace(R.id.mainContent, worldMapFragment);
		// A plain commit is fine here, because onCreate runs before any state is saved.
		fragmentTransaction.commit();
		
		flBackContent = (ViewGroup) findViewById(R.id.flBackContent);

		btnPosts = (ImageButton) findViewById(R.id.ibPosts);
		btnBaseCamp = (ImageButton) findViewById(R.id.ibBasecamp);
		btnRoaming = (ImageButton) findViewById(R.id.ibRoaming);

		btnPosts.setOnClickListener(this);
		btnRoaming.setOnClickListener(this);
		btnBaseCamp.setOnClickListener(this);

		headerPosts = findViewById(R.id.dragViewPost);
		headerPosts.setOnClickListener(this);
		headerPosts.findViewById(R.id.btnMap).setOnClickListener(this);
		ivHeaderPostIcon = (ImageView) headerPosts.findViewById(R.id.btnMap);
		headerBasecamp = findViewById(R.id.dragViewBaseCamp);
		headerRoaming = findViewById(R.id.dragViewRoaming);
		headerCurrent = findViewById(R.id.dragViewCurrent);

		tvNew = (TextView) findViewById(R.id.tvNew);
		btnMore = (ImageButton) findViewById(R.id.btnMore);

		btnMore.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// Resolved from preferences, or later from the server response, so the button may appear
		// after the screen is shown.
		isShowBaseCampButton();
		String strShowRoaming = ConfigManager.get().get(
                "ROAM_BUTTON_DISPLAY");
		// Any positive value shows the button; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(strShowRoaming)
				&& Integer.parseInt(strShowRoaming) > 0) {// 0-不显示“漫游”按钮，1-显示“漫游”按钮
			btnRoaming.setVisibility(View.VISIBLE);
		} else {
			btnRoaming.setVisibility(View.GONE);
		}

		// Connects only when a token is present; a later LoginSuccess event retries.
		connectTCPServer();

		MeetInApplication.getEventBus().register(this);
	}

	private void addBaseCampGuide() {
		// The parent is passed for layout params only; with attachToRoot false the view is added
		// explicitly on the next line.
		baseCampGuideView = getLayoutInflater().inflate(R.layout.guide_basecamp, flBackContent, false);
		flBackContent.addView(baseCampGuideView);
		
		baseCampGuideView.setOnClickListener(this);
		baseCampGuideView.findViewById(R.id.ivGuideClose).setOnClickListener(this);
		baseCampGuideView.findViewById(R.id.ibGuideBaseCamp).setOnClickListener(this);
	}
	
	private void removeBaseCampGuide() {
		if(baseCampGuideView != null) {
			flBackContent.removeView(baseCampGuideView);
		}
		// Cleared even when nothing was added, so the guards in openPosts and
		// openConfirmCurrentArea open again.
		baseCampGuideView = null;
	}
	
	/**
	 * Shows the button if the preference flag is set or a home area exists. Otherwise it hides the
	 * button, and for a user with a non-empty id it asks the server. A true answer shows the
	 * button and stores the flag, so later calls skip the request. A false answer leaves the
	 * button hidden.
	 */
	private void isShowBaseCampButton() {
		boolean isShow = MeetInSharedPreferences.isShowBasecampButton();
		if (!isShow && MeetInSharedPreferences.getHomeArea() == null) {
			btnBaseCamp.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(MeetInApplication.getuId())) {
				String url = UrlManager.getHomeButtonUrl();
				Type type = new TypeToken<HDData<Boolean>>() {
				}.getType();
				new SimpleRequest<HDData<Boolean>>(type, Request.Method.GET, url) {
					@Override
					public void onSuccess(HDData<Boolean> resp) {
						if (resp.getData()) {
							btnBaseCamp.setVisibility(View.VISIBLE);
							MeetInSharedPreferences.setBasecampButton(true);
						}
					}
				};
			}
		} else {
			btnBaseCamp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The flag is stored as soon as the guide is added, so it appears at most once, and only while
	 * no home area is saved.
	 */
	private void showBaseCampGuide() {
		boolean hasShowBaseCampGuide = MeetInSharedPreferences.hasShowBasecampButtonGuide();
		if(!hasShowBaseCampGuide && MeetInSharedPreferences.getHomeArea() == null) {
			addBaseCampGuide();
			MeetInSharedPreferences.setBasecampButtonGuide(true);
		}
	}
	
	/**
	 * Connects and disconnects only when a token exists at call time; a token cleared in between
	 * skips the disconnect.
	 */
	private void connectTCPServer() {
		if (!TextUtils.isEmpty(MeetInApplication.getToken())) {
			MeetInApplication.getTcpConnectionManager().connect();
		}
	}

	private void disconnectTCPServer() {
		if (!TextUtils.isEmpty(MeetInApplication.getToken())) {
			MeetInApplication.getTcpConnectionManager().disconnect();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Offers a restart when the user seems to have left the confirmed area. Longitude 0.0 is
		// treated as having no fix. Example with the default threshold of 500: a fix 800 from the
		// last confirmed location and outside the area polygon shows the dialog; a fix 300 away
		// shows nothing, even outside the polygon.
		Location lastConfirmCurrentAreaLocation = MeetInSharedPreferences.getLastConfirmCurrentAreaLocation();
		if(lastConfirmCurrentAreaLocation != null) {
			Location currentLocation = MeetInLocationManager.getLastLocation(MeetInApplication.getContext());
			if(currentLocation != null && currentLocation.getLongitude() != 0.0) {
				CurrentArea currentArea = HomeActivity.getCurrentArea();
				if(currentArea != null && currentArea.getArea() != null) {
					Polygon mapPolygon = currentArea.getArea().getMapPolygon();
					if(mapPolygon != null) {
						int distance = getOffsetDistance();
						int dis = MapUtil.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), 
								lastConfirmCurrentAreaLocation.getLatitude(), lastConfirmCurrentAreaLocation.getLongitude());
						if (dis > distance && !mapPolygon.contains(new LatLng(
								currentLocation.getLatitude(),currentLocation.getLongitude()))) {
							AlertDialog.Builder alertDialogBuilder = ReworldAlertDialog.getAlertDialogBuilder(this);
							alertDialogBuilder.setMessage(getString(R.string.note_area_changed));
							alertDialogBuilder.setTitle(R.string.dialog_default_title);
							alertDialogBuilder.setPositiveButton(
									R.string.change_now,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Restarting creates a new home screen before this one
											// is destroyed; onDestroy relies on that order.
											MeetInApplication.restart();
										}
									});
							// A null listener just dismisses the dialog and keeps the current
							// area.
							alertDialogBuilder.setNegativeButton(R.string.cancel, null);
							alertDialogBuilder.show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The threshold compared with MapUtil.getDistance, 500 by default. A non-numeric config value
	 * makes parseInt throw.
	 */
	private int getOffsetDistance() {
		String strDistance = ConfigManager.get().get(
                "MAPVIEW_FIXLOCATION_DISTANCEA");
		int distance = 500;
		if (!TextUtils.isEmpty(strDistance)) {
			distance = Integer.parseInt(strDistance);
		}
		return distance;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with onCreate: it stops location updates, closes TCP and unregisters the event bus
		// handlers.
		// After restart() the new home is created before this one is destroyed: the updates and
		// the link are then its own.
		if (!isRunning()) {
			MeetInLocationManager.getInstance().stop();
			disconnectTCPServer();
		}
		// Always unregisters, unlike the location and TCP shutdown above.
		MeetInApplication.getEventBus().unregister(this);
	}

	/**
	 * Assigned in onCreate; the getter lets fragments drive the panel.
	 */
	SlidingUpPanelLayout slidingUpPanelLayout;

	public SlidingUpPanelLayout getSlidingUpPanelLayout() {
		return slidingUpPanelLayout;
	}

	@Override
	public void onBackPressed() {
		// While the panel is expanded or anchored, Back is consumed. It collapses the panel only
		// once a current-area location has been confirmed; otherwise the press is swallowed and
		// the panel stays open.
		if (slidingUpPanelLayout != null
				&& (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED 
					|| slidingUpPanelLayout.getPanelState() == PanelState.ANCHORED)) {
			if (MeetInSharedPreferences.getLastConfirmCurrentAreaLocation() != null) {
				slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * With a saved home area it recentres the map through a ChangeMapCenter event; without one it
	 * opens the basecamp editing panel.
	 */
	private void openBaseCamp() {
		worldMapFragment.hidePopwindow();
		if (MeetInApplication.getHomeArea() != null) {
			MeetInApplication.getEventBus().post(
					new ChangeMapCenter(MeetInApplication.getHomeArea()
							.getArea()));
		} else {
			openBasecampModify();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibRoaming:
			worldMapFragment.hidePopwindow();
			uiState = UISTATE_ROAMING;
			headerRoaming.setVisibility(View.VISIBLE);
			headerBasecamp.setVisibility(View.GONE);
			headerPosts.setVisibility(View.GONE);
			headerCurrent.setVisibility(View.GONE);

			// 0.7 stops the panel partway up instead of at the full-height anchor set in onCreate.
			slidingUpPanelLayout.setAnchorPoint(0.7f);
			slidingUpPanelLayout.setDragView(R.id.dragViewRoaming);
			slidingUpPanelLayout.setPanelState(PanelState.ANCHORED);
			break;
		case R.id.ibBasecamp:
			openBaseCamp();
			break;
		case R.id.ibPosts:
			worldMapFragment.hidePopwindow();
			// The posts button only recentres the map on the current area; the second
			// getCurrentArea call reads the cached value.
			if(HomeActivity.getCurrentArea() != null) {
				MeetInApplication.getEventBus().post(
						new ChangeMapCenter(HomeActivity.getCurrentArea()
								.getArea()));
			}
			break;
		case R.id.btnMap:
			// Collapses the panel and keeps the location card shown.
			closePanel(true);
			break;
		case R.id.btnMore:
			if(ViewDisplayUtils.isLogin(this)) {
				// The new-item badge is cleared only when the login check passes and the user
				// center opens.
				tvNew.setVisibility(View.GONE);
				MeetInActivityNavigation.startUserCenter(this);
			}
			break;
		case R.id.ivGuideClose:
			removeBaseCampGuide();
			break;
		case R.id.ibGuideBaseCamp:
			removeBaseCampGuide();
			openBaseCamp();
			break;
		default:
			break;
		}
	}

	/**
	 * Ignored while the basecamp guide is shown. postArea and uiState must be set before the state
	 * change below, because onPanelExpanded reads both to build RegionPostsFragment.
	 */
	public void openPosts(HDArea area) {
		if(baseCampGuideView != null) {
			return;
		}
		
		this.postArea = area;

		uiState = UISTATE_POSTS;
		headerCurrent.setVisibility(View.GONE);
		headerRoaming.setVisibility(View.GONE);
		headerBasecamp.setVisibility(View.GONE);
		headerPosts.setVisibility(View.VISIBLE);

		// A status other than these three leaves the icon from the previous call.
		if (area.getStatus() == HDArea.STATE.CURRENT) {
			ivHeaderPostIcon.setImageResource(R.drawable.feed_back);
		} else if (area.getStatus() == HDArea.STATE.ROAMING) {
			ivHeaderPostIcon.setImageResource(R.drawable.home_roaming_gray);
		} else if (area.getStatus() == HDArea.STATE.BASECAMP) {
			ivHeaderPostIcon.setImageResource(R.drawable.home_basecamp_gray);
		}

		// The badge is recomputed from preferences each time, so a badge hidden in another mode
		// comes back here.
		if (MeetInSharedPreferences.hasNewNotify4All()) {
			tvNew.setVisibility(View.VISIBLE);
		} else {
			tvNew.setVisibility(View.GONE);
		}

		tvTitle.setText(area.getName());

		slidingUpPanelLayout.setDragView(R.id.tvNew);
		// Setting the state triggers the listener, so this step must come last.
		slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);

		Log.d(TAG, "openPosts");

	}

	public HDArea getPostArea() {
		return postArea;
	}

	/**
	 * Unlike openPosts, this runs even while the guide overlay is shown.
	 */
	public void openBasecampModify() {
		uiState = UISTATE_BASECAMP;
		headerCurrent.setVisibility(View.GONE);
		headerRoaming.setVisibility(View.GONE);
		headerBasecamp.setVisibility(View.VISIBLE);
		headerPosts.setVisibility(View.GONE);

		slidingUpPanelLayout.setAnchorPoint(0.7f);
		slidingUpPanelLayout.setDragView(R.id.dragViewBaseCamp);
		slidingUpPanelLayout.setPanelState(PanelState.ANCHORED);
	}

	public void openCurrentAreaModify() {
		uiState = UISTATE_CURRENT;
		headerCurrent.setVisibility(View.VISIBLE);
		headerRoaming.setVisibility(View.GONE);
		headerBasecamp.setVisibility(View.GONE);
		headerPosts.setVisibility(View.GONE);

		slidingUpPanelLayout.setAnchorPoint(0.7f);
		// Until a current-area location is confirmed, the drag handle stays on tvNew rather than
		// on the current-area header.
		if (MeetInSharedPreferences.getLastConfirmCurrentAreaLocation() == null) {
			slidingUpPanelLayout.setDragView(R.id.tvNew);
		} else {
			slidingUpPanelLayout.setDragView(R.id.dragViewCurrent);
		}
		slidingUpPanelLayout.setPanelState(PanelState.ANCHORED);
	}
	
	public void openConfirmCurrentArea() {
		if(baseCampGuideView != null) {
			return;
		}
		// The confirm mode sets the same anchor and header as correction, but onPanelAnchored
		// builds ConfirmCurrentAreaFragment for it.
		uiState = UISTATE_CONFIRM_CURRENT;
		headerCurrent.setVisibility(View.VISIBLE);
		headerRoaming.setVisibility(View.GONE);
		headerBasecamp.setVisibility(View.GONE);
		headerPosts.setVisibility(View.GONE);

		slidingUpPanelLayout.setAnchorPoint(0.7f);
		slidingUpPanelLayout.setDragView(R.id.tvNew);
		slidingUpPanelLayout.setPanelState(PanelState.ANCHORED);
	}

	/**
	 * The flag is stored only when a collapse will follow; otherwise a call made while collapsed
	 * would leave it false for a later, unrelated collapse.
	 */
	public void closePanel(boolean showMapLocationCard) {
		if (slidingUpPanelLayout.getPanelState() != PanelState.COLLAPSED) {
			this.showMapLocationCard = showMapLocationCard;
			slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
		}
	}

	/**
	 * Expansion goes through onPanelExpanded, which builds a new fragment only in posts mode.
	 */
	public void expandPanel() {
		if (slidingUpPanelLayout.getPanelState() != PanelState.EXPANDED) {
			slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
		}
	}

	/**
	 * Handled through the event bus registered in onCreate: login may supply the token, so the TCP
	 * link is tried again and the basecamp button is re-evaluated for the new user.
	 */
	public void onEventMainThread(LoginSuccess loginSuccess) {
		connectTCPServer();//connect to TCP after login
		isShowBaseCampButton();
	}
	
	/**
	 * Only posts mode shows the badge right away; in other modes openPosts picks it up later from
	 * preferences.
	 */
	public void onEventMainThread(NewNotifyEvent newNotifyEvent) {
		if (uiState == UISTATE_POSTS) {
			tvNew.setVisibility(View.VISIBLE);
		}
	}
}
