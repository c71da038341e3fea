package com.zenbetra.armeetin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.login.RegisterActivity_;
import com.zenbetra.armeetin.util.map.MapUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import standin.server.AreaCalls;

/**
 * The home map. The stand-in server's areas are 0.01 degree cells; the fixes below fall in the cell
 * 39.98..39.99 N, 116.31..116.32 E. The current area's shadow halves cover everything outside it once, so a point
 * of another drawn area is held by two of the map's polygons.
 */
public class MapTest extends HomeTestBase {

	@Test
	public void aFixFindsTheCurrentAreaAndDrawsItWithItsShadowAndNeighbours() throws Exception {
		login("ann");
		startHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlTips).getVisibility());

		HDArea area = areaFound(39.9851, 116.3153);
		assertEquals(AreaCalls.cellAt(AreaCalls.LEVEL, 39.9851, 116.3153), area.getId());
		assertEquals(888, area.getStatus());
		assertEquals(View.GONE, home.findViewById(R.id.rlTips).getVisibility());
		// A delta of 0: the map gets the location's latitude unchanged.
		assertEquals(39.9851, map().getMyLocation().getLatitude(), 0);
		assertEquals(MapUtil.parse(area.getCenterPoint()), map().getCameraPosition().target);
		// 39.995, 116.325 is one cell north and one east of the current cell, so a count of 2
		// there means the neighbours are drawn.
		waitDrawn(39.995, 116.325);
		// Each point here lies in exactly one polygon. Inside the current cell that is the area
		// itself. At 60 N and 10 N it is one shadow half. At 116.345, two cells east and not
		// drawn, it is again one shadow half.
		assertEquals(1, coverage(39.9851, 116.3153));
		assertEquals(1, coverage(60, 116.3));
		assertEquals(1, coverage(10, 116.3));
		assertEquals(1, coverage(39.985, 116.345));
		panel(ConfirmCurrentAreaFragment.class);
	}

	@Test
	public void draggingTheMapDrawsTheAreasAroundTheNewCentre() throws Exception {
		login("ann");
		areaFound(39.9851, 116.3153);
		waitDrawn(39.985, 116.305);
		assertEquals(1, coverage(39.985, 116.345));

		// a drag in the strip of map above the open panel, 280 px to the left: the map looks 0.024 degree east
		touchMap(MotionEvent.ACTION_DOWN, 300, 40);
		touchMap(MotionEvent.ACTION_MOVE, 20, 40);
		touchMap(MotionEvent.ACTION_UP, 20, 40);
		// The camera started at the centre 116.315; 280 px moves it 0.024 degree, to 116.339.
		assertEquals(116.339, map().getCameraPosition().target.longitude, 0.001);
		waitDrawn(39.985, 116.345);
		// The west neighbour drawn before the drag is gone after the redraw, so only a shadow half
		// covers it.
		assertEquals(1, coverage(39.985, 116.305));
	}

	@Test
	public void tappingAnAreaShowsItsCardWhichOpensItsPostsOrTheModifyPanel() throws Exception {
		login("ann");
		confirmed(39.9851, 116.3153);
		waitDrawn(39.995, 116.315);

		tapMap(39.995, 116.315);
		View card = card();
		// The title carries the cell's south-west corner times 100: 39.995, 116.315 gives
		// 3999-11631.
		assertEquals("区域3999-11631", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.GONE, card.findViewById(R.id.tvModify).getVisibility());
		assertTrue(card.findViewById(R.id.rlPopWindow).performClick());
		RegionPostsFragment posts = postsOpenFor("6_3999_11631");

		// back to the map: the posts leave the panel and the event bus
		assertTrue(home.findViewById(R.id.btnMap).performClick());
		// Let the panel's removal run before checking the bus.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MeetInApplication.getEventBus().isRegistered(posts));

		tapMap(39.9851, 116.3153);
		card = card();
		assertEquals("区域3998-11631", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(card.findViewById(R.id.tvModify).performClick());
		panel(CorrectCurrentFragment.class);
		// its choices come in before the test ends, so no late answer reaches the next test
		panelList(R.id.lvMain, 0);
	}

	@Test
	public void pickingARoamableAreaMovesTheMapThereAndOpensItsPosts() throws Exception {
		login("ann");
		HDArea current = confirmed(39.9851, 116.3153);

		assertTrue(home.findViewById(R.id.ibRoaming).performClick());
		panel(RoamingFragment.class);
		assertEquals(9, panelList(R.id.lvRoaming, 0).getCount());
		HDArea picked = pick(R.id.lvRoaming, 1);
		// Row 1 is some area other than the current one.
		assertNotEquals(current.getId(), picked.getId());
		LatLng centre = MapUtil.parse(picked.getCenterPoint());
		assertEquals(centre, map().getCameraPosition().target);
		postsOpenFor(picked.getId());
	}

	/** A visitor's roaming list is answered 450, which opens the registration screen. */
	@Test
	public void aVisitorsRoamingTapOpensRegistration() throws Exception {
		areaFound(39.9851, 116.3153);
		pick(R.id.lvMain, 0); // the area confirmed
		assertTrue(home.findViewById(R.id.ibRoaming).performClick());
		panel(RoamingFragment.class);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The refusal comes back asynchronously, so wait until an activity is started.
		waitFor(() -> app.peekNextStartedActivity() != null);
		assertEquals(RegisterActivity_.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	/** A current area kept from an earlier run whose outline is not drawn (no polygon): taps and a new pick go on. */
	@Test
	public void anUndrawnCurrentAreaTakesTapsOnTheMapAndGivesWayToANewPick() throws Exception {
		login("ann");
		HDArea stored = new HDArea();
		stored.setId(AreaCalls.cellAt(AreaCalls.LEVEL, 39.9851, 116.3153));
		stored.setLevel(AreaCalls.LEVEL);
		// The centre is "lat,lng" text, the form MapUtil.parse reads.
		stored.setCenterPoint("39.985,116.315");
		stored.setStatus(888);
		// Built by hand, this area has no map polygon.
		MeetInSharedPreferences.saveCurrentArea(stored, null);
		Location confirmedAt = new Location("");
		confirmedAt.setLatitude(39.9851);
		confirmedAt.setLongitude(116.3153);
		MeetInSharedPreferences.saveLastConfirmCurrentAreaLocation(confirmedAt);
		startHome();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the posts open after 500 ms
		postsOpenFor(stored.getId());
		home.closePanel(false);
		shadowOf(Looper.getMainLooper()).idle();
		View close = home.findViewById(R.id.ivGuideClose);
		// The guide may not be on screen; close it only if it is.
		if (close != null) {
			close.performClick();
		}
		tapMap(39.9851, 116.3153);
		// No card shows for the undrawn area, and the tap must not fail.
		assertFalse(home.findViewById(R.id.rlPopWindowRoot).isShown());

		home.openConfirmCurrentArea();
		panel(ConfirmCurrentAreaFragment.class);
		HDArea picked = pick(R.id.lvMain, 1);
		// The picked area's polygon appearing shows that the undrawn one gave way.
		waitFor(() -> HomeActivity.getCurrentArea().getArea().getMapPolygon() != null);
		assertEquals(picked.getId(), HomeActivity.getCurrentArea().getArea().getId());
	}

	/** Waits until an area besides the current one is drawn at the point. */
	private void waitDrawn(final double lat, final double lng) throws Exception {
		// 2 is a shadow half plus the other area's own polygon; a point in an undrawn cell counts
		// 1.
		waitFor(() -> coverage(lat, lng) == 2);
	}
}
