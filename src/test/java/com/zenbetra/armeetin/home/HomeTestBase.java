package com.zenbetra.armeetin.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.zenbetra.armeetin.AppTestBase;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.model.CurrentArea;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

/** The home screen started as the app starts it, with location fixes through the system LocationManager. */
public abstract class HomeTestBase extends AppTestBase {

	/**
	 * Set by startHome, then used and closed in closeHome.
	 */
	protected ActivityController<HomeActivity> controller;
	protected HomeActivity home;

	/**
	 * The app keeps its location manager and current area for the process; Robolectric
	 * gives each test a new application, so they are made anew for it.
	 */
	@Before
	public void freshProcessState() throws Exception {
		// The map library's location proxy outlives the application; a destroyed one is made anew
		// for this test.
		LocationManagerProxy.getInstance(app()).destroy();
		// The constructor is private, and the holder keeps the instance in a static field, so both
		// are reached by reflection.
		Constructor<MeetInLocationManager> c = MeetInLocationManager.class.getDeclaredConstructor(Context.class);
		c.setAccessible(true);
		Field f = Class.forName(MeetInLocationManager.class.getName() + "$MeetInLocationManagerHolder")
				.getDeclaredField("locationManager");
		f.setAccessible(true);
		f.set(null, c.newInstance(app()));
		// The current area is static and would otherwise leak from the previous test.
		HomeActivity.setCurrentArea(null);
		enableNetworkLocation();
	}

	@After
	public void closeHome() {
		if (controller != null) {
			// Takes the home started by the test through its whole teardown.
			controller.pause().stop().destroy();
		}
	}

	protected HomeActivity startHome() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startHomeActivity(from);
		// Home is started from the intent the app's navigation builds, as in the app.
		controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		home = controller.get();
		return home;
	}

	/**
	 * Static and only incremented, so every fix has a later time than the last one, across tests
	 * too.
	 */
	private static long fixTime = System.currentTimeMillis();

	protected static void fix(double lat, double lng) {
		// Elapsed 0, so after the first fix the listener's 60 s gap turns down further fixes at 0.
		fix(lat, lng, 0);
	}

	/** A fix at that elapsed time: the app's listener takes none sooner than 60 s after the one it took. */
	protected static void fix(double lat, double lng, long elapsedNanos) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setElapsedRealtimeNanos(elapsedNanos);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		// Each fix gets a time later than any before it.
		l.setTime(++fixTime);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	protected AMap map() {
		return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** How many of the map's polygons hold the point. */
	protected int coverage(double lat, double lng) {
		int n = 0;
		for (Polygon p : map().getPolygons()) {
			if (p.contains(new LatLng(lat, lng))) {
				n++;
			}
		}
		return n;
	}

	/** Starts home (if not yet) and gives it a fix; waits for the current area and its outline. */
	protected HDArea areaFound(double lat, double lng) throws Exception {
		if (home == null) {
			startHome();
		}
		fix(lat, lng);
		// The outline arrives after the area, so both are waited for.
		waitFor(() -> {
			CurrentArea c = HomeActivity.getCurrentArea();
			return c != null && c.getArea().getMapPolygon() != null;
		});
		return HomeActivity.getCurrentArea().getArea();
	}

	/** A signed-in user's first run: the area of the fix is found and confirmed. */
	protected HDArea confirmed(double lat, double lng) throws Exception {
		areaFound(lat, lng);
		return confirm(0);
	}

	/** Picks the row of the confirm panel; closes the base camp guide if the collapse shows it. */
	protected HDArea confirm(int row) throws Exception {
		// Waits for the base camp button to be shown before the panel is taken.
		waitShown(R.id.ibBasecamp);
		panel(ConfirmCurrentAreaFragment.class);
		HDArea area = pick(R.id.lvMain, row);
		// The guide is only there when the collapse showed it.
		View close = home.findViewById(R.id.ivGuideClose);
		if (close != null) {
			close.performClick();
		}
		return area;
	}

	/** Waits until the panel shows the area's posts. */
	protected RegionPostsFragment postsOpenFor(final String areaId) throws Exception {
		waitFor(() -> {
			Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.dragContent);
			return f instanceof RegionPostsFragment && f.isResumed()
					&& areaId.equals(((HDArea) f.getArguments().getParcelable("key_area")).getId());
		});
		return (RegionPostsFragment) home.getSupportFragmentManager().findFragmentById(R.id.dragContent);
	}

	/** The fragment in the panel, once it is of the type and shown. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T panel(final Class<T> type) throws Exception {
		waitFor(() -> {
			Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.dragContent);
			return type.isInstance(f) && f.isResumed();
		});
		return (T) home.getSupportFragmentManager().findFragmentById(R.id.dragContent);
	}

	/** The panel's list once it has more rows than the given. */
	protected ListView panelList(final int id, final int rows) throws Exception {
		waitFor(() -> {
			ListView l = (ListView) home.findViewById(id);
			// Asks for more rows than given, so a pick of that position waits for the row to
			// exist; -1 waits only for an adapter.
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > rows;
		});
		return (ListView) home.findViewById(id);
	}

	/** Taps the row of the panel's list. */
	protected HDArea pick(int listId, int position) throws Exception {
		ListView l = panelList(listId, position);
		HDArea area = (HDArea) l.getAdapter().getItem(position);
		shadowOf(l).performItemClick(position);
		// the pick is announced after 500 ms, once the panel has closed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return area;
	}

	/** A tap on the map view at the place. */
	protected void tapMap(double lat, double lng) {
		Point p = map().getProjection().toScreenLocation(new LatLng(lat, lng));
		touchMap(MotionEvent.ACTION_DOWN, p.x, p.y);
		touchMap(MotionEvent.ACTION_UP, p.x, p.y);
		// Lets the map's tap handling run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void touchMap(int action, float x, float y) {
		View view = home.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// A down time of 0 is used for both the down and the up event.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		// Recycled after dispatch, as obtain takes it from a pool.
		e.recycle();
	}

	/** The area card over the map, once shown. */
	protected View card() throws Exception {
		waitShown(R.id.rlPopWindowRoot);
		return home.findViewById(R.id.rlPopWindowRoot);
	}

	protected void waitShown(final int id) throws Exception {
		waitFor(() -> {
			View v = home.findViewById(id);
			return v != null && v.isShown();
		});
	}
}
