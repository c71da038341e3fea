package com.zenbetra.armeetin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.ui.view.SlidingUpPanelLayout;
import com.zenbetra.armeetin.util.map.MapUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


import standin.server.AreaCalls;
import standin.server.Users;

/** The base camp button, setting a base camp, going to it and back; the wait before it may change again (not roaming). */
public class BaseCampTest extends HomeTestBase {

	@Test
	public void aBaseCampIsSetThroughTheButtonTheServerShowsAndVisitedLikeMyArea() throws Exception {
		final Users.User user = login("ann");
		HDArea current = confirmed(39.9851, 116.3153);
		// After confirming, the base camp button is shown.
		assertTrue(MeetInSharedPreferences.isShowBasecampButton());

		// no base camp yet: the button opens its editor
		assertTrue(home.findViewById(R.id.ibBasecamp).performClick());
		panel(BaseCampFragment.class);
		// Row 1, which is asserted below not to be the current area.
		final HDArea chosen = pick(R.id.lvMain, 1);
		assertNotEquals(current.getId(), chosen.getId());
		// Confirms the new base camp.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> chosen.getId().equals(server.areas.homes.get(user.id)));
		postsOpenFor(chosen.getId());
		assertEquals(chosen.getId(), MeetInApplication.getHomeArea().getArea().getId());
		assertEquals(MapUtil.parse(chosen.getCenterPoint()), map().getCameraPosition().target);

		// my area, then the base camp again
		goBy(R.id.ibPosts, current);
		goBy(R.id.ibBasecamp, chosen);
	}

	@Test
	public void aBaseCampChangesAgainOnlyAfterTheWait() throws Exception {
		Users.User user = login("ann");
		// changed two hours ago, to the area north of the one of the fix
		server.areas.homes.put(user.id, "6_3999_11631");
		// Two hours in milliseconds.
		server.areas.homeChanged.put(user.id, System.currentTimeMillis() - 2 * 3600 * 1000);
		confirmed(39.9851, 116.3153);
		assertEquals("6_3999_11631", MeetInApplication.getHomeArea().getArea().getId());

		BaseCampFragment editor = editBaseCamp();
		waitShown(R.id.llNoAction);
		assertEquals("6天", ((TextView) editor.getView().findViewById(R.id.tvTime)).getText().toString());
		// While the wait runs, the editor lists no areas to pick.
		assertEquals(0, ((android.widget.ListView) editor.getView().findViewById(R.id.lvMain)).getCount());
		// roaming is not held by the wait
		home.onBackPressed();
		assertTrue(home.findViewById(R.id.ibRoaming).performClick());
		panel(RoamingFragment.class);
		// Roaming lists its 9 areas despite the wait.
		assertEquals(9, panelList(R.id.lvRoaming, 0).getCount());

		// Moves the last change back by the whole wait, so it has just ended.
		server.areas.homeChanged.put(user.id, System.currentTimeMillis() - AreaCalls.HOME_WAIT_SECONDS * 1000);
		editor = editBaseCamp();
		assertEquals(9, panelList(R.id.lvMain, 0).getCount());
		assertEquals(View.GONE, editor.getView().findViewById(R.id.llNoAction).getVisibility());
	}

	/** Back to the map; the base camp's card there, and its modify. */
	private BaseCampFragment editBaseCamp() throws Exception {
		// Closes the panel first when it is open, so the tap reaches the map.
		if (home.getSlidingUpPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
			home.onBackPressed();
		}
		// This point lies in the base camp's area, north of the fix.
		tapMap(39.995, 116.315);
		assertTrue(card().findViewById(R.id.tvModify).performClick());
		return panel(BaseCampFragment.class);
	}

	/** Back to the map, then the button: the map goes to the area and its posts open. */
	private void goBy(int button, HDArea area) throws Exception {
		assertTrue(home.findViewById(R.id.btnMap).performClick());
		assertTrue(home.findViewById(button).performClick());
		postsOpenFor(area.getId());
		assertEquals(MapUtil.parse(area.getCenterPoint()), map().getCameraPosition().target);
	}
}
