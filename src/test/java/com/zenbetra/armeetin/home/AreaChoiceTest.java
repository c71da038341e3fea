package com.zenbetra.armeetin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.login.IndexActivity;
import com.zenbetra.armeetin.tcp.TCPConnectionManager;
import com.zenbetra.armeetin.util.map.MapUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.server.Users;

/** Confirming and correcting the current area, and the prompt after moving away from it. */
public class AreaChoiceTest extends HomeTestBase {

	@Test
	public void theFirstRunConfirmsTheCurrentAreaAndALaterCorrectionIsLogged() throws Exception {
		final Users.User user = login("ann");
		HDArea found = areaFound(39.9851, 116.3153);
		panel(ConfirmCurrentAreaFragment.class);
		// The first row of the confirm panel is the area of the fix.
		assertEquals(found.getId(), ((HDArea) panelList(R.id.lvMain, 8).getAdapter().getItem(0)).getId());

		// the nearest other area
		HDArea picked = confirm(1);
		assertCurrent(picked);
		Location confirmedAt = MeetInSharedPreferences.getLastConfirmCurrentAreaLocation();
		// The confirmation stores the location of the fix, not the picked area's.
		assertEquals(39.9851, confirmedAt.getLatitude(), 0);

		// later: its card's modify opens the correction, whose nearest choice is the area of the fix again
		LatLng centre = MapUtil.parse(picked.getCenterPoint());
		// Tapping the picked area's centre brings up its card.
		tapMap(centre.latitude, centre.longitude);
		assertTrue(card().findViewById(R.id.tvModify).performClick());
		panel(CorrectCurrentFragment.class);
		HDArea corrected = pick(R.id.lvMain, 1);
		assertEquals(found.getId(), corrected.getId());
		assertCurrent(corrected);
		// Waits for the newest log to be this user's; earlier entries may already be there.
		waitFor(() -> server.areas.fixLogs.size() > 0
						&& server.areas.fixLogs.get(server.areas.fixLogs.size() - 1).get("uid").equals("" + user.id));
		Map<String, String> log = server.areas.fixLogs.get(server.areas.fixLogs.size() - 1);
		assertEquals(picked.getId(), log.get("currentAreaID"));
		assertEquals(corrected.getId(), log.get("newAreaID"));
		assertEquals("6", log.get("level"));
	}

	@Test
	public void movingAwayFromTheConfirmedAreaOffersARestartAfterWhichFixesAndTheImLinkGoOn() throws Exception {
		login("ann");
		confirmed(39.9851, 116.3153);
		fix(39.9651, 116.3153);
		AlertDialog prompt = promptOnResume();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted restart, which finishes home and starts the launcher.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), restart.getComponent().getClassName());

		// as a device runs it (not a first install): the old home paused, the launcher and a new home up, then
		// the old home destroyed
		MeetInSharedPreferences.setFirstInstallFalse(app());
		// Only paused here; it is stopped and destroyed after the new home has connected, in the
		// order a device uses.
		ActivityController<HomeActivity> old = controller.pause();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, restart).setup().get();
		controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(index).getNextStartedActivity()).setup();
		TCPConnectionManager tcp = MeetInApplication.getTcpConnectionManager();
		waitFor(tcp::isConnected);
		old.stop().destroy();
		// Two minutes after the first fix (elapsed 0), so the listener's 60 s gap lets this one
		// through.
		fix(39.9551, 116.3153, TimeUnit.MINUTES.toNanos(2));
		waitFor(() -> MeetInSharedPreferences.getLocation().getLatitude() == 39.9551);
		// Destroying the old home did not close the connection the new one uses.
		assertTrue(tcp.isConnected());
	}

	/** The prompt needs both: farther than MAPVIEW_FIXLOCATION_DISTANCEA (500) and outside the area. */
	@Test
	public void thePromptWantsBothTheDistanceAndLeavingTheArea() throws Exception {
		login("ann");
		// near the area's south-west corner (39.98 N, 116.31 E)
		confirmed(39.9805, 116.3105);
		fix(39.9795, 116.3105); // outside, 110 away
		assertEquals(null, promptOnResume());
		fix(39.9895, 116.3195); // inside, 1400 away
		assertEquals(null, promptOnResume());
		fix(39.9750, 116.3105); // outside, 605 away
		assertTrue(promptOnResume() != null);
	}

	/** The confirm panel, as the map opens it once an area is found, opened while none is: it lists none. */
	@Test
	public void theConfirmPanelOpenedBeforeAnAreaIsFoundListsNone() throws Exception {
		login("ann");
		startHome();
		home.openConfirmCurrentArea();
		panel(ConfirmCurrentAreaFragment.class);
		// -1 waits only for an adapter, so an empty list passes.
		assertEquals(0, panelList(R.id.lvMain, -1).getCount());
	}

	private void assertCurrent(final HDArea area) throws Exception {
		waitFor(() -> {
			HDArea now = HomeActivity.getCurrentArea().getArea();
			return now.getId().equals(area.getId()) && now.getMapPolygon() != null;
		});
		HDArea now = HomeActivity.getCurrentArea().getArea();
		assertEquals(888, now.getStatus());
		assertEquals(area.getId(), MeetInSharedPreferences.getCurrentArea().getArea().getId());
		assertTrue(map().getPolygons().contains(now.getMapPolygon()));
		assertTrue(now.getMapPolygon().contains(MapUtil.parse(area.getCenterPoint())));
		// A point south of the area is outside its outline.
		assertFalse(now.getMapPolygon().contains(new LatLng(39.9751, 116.3153)));
	}

	/** The moved-away prompt shown when home is resumed, or null. */
	private AlertDialog promptOnResume() {
		// The prompt is shown when home resumes, so it is paused and resumed.
		controller.pause().resume();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()
				|| !home.getString(R.string.note_area_changed).equals(shadowOf(d).getMessage().toString())) {
			return null;
		}
		return d;
	}
}
