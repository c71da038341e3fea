package com.zenbetra.armeetin.usercenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.tcp.TCPConnectionManager;

import org.junit.Test;

import standin.server.Users;

/** The user centre's tabs and their unread badges, lit by the server while the app runs. */
public class UserCenterTest extends UserCenterTestBase {

	/**
	 * Set by open and read by badge, so badge needs a screen opened first.
	 */
	private TabHost tabs;

	/**
	 * Both unread flags are raised after login and before the centre opens, as if pushes had come
	 * while it was closed.
	 */
	private void flagged() {
		login("Ann");
		MeetInSharedPreferences.setHasNewNotify4Message(true);
		MeetInSharedPreferences.setHasNewNotify4Posts(true);
	}

	/**
	 * A null tab starts the centre without a tab extra, which opens it on the sessions tab.
	 */
	private UserCenterActivity open(Integer tab) throws Exception {
		Activity from = from();
		if (tab == null) {
			MeetInActivityNavigation.startUserCenter(from); // as HomeActivity's btnMore does
		} else {
			MeetInActivityNavigation.startUserCenter(from, tab);
		}
		UserCenterActivity centre = next(from);
		tabs = (TabHost) centre.findViewById(android.R.id.tabhost);
		return centre;
	}

	private boolean badge(int tab) {
		// Robolectric's TabHost keeps the specs itself, not their indicators in the TabWidget
		View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tab == 0 ? "session" : "notify")).getIndicatorAsView();
		return indicator.findViewById(R.id.txtBadge).getVisibility() == View.VISIBLE;
	}

	/** Opened on the sessions tab: its badge and flag go at once; the notify badge goes when its tab opens. */
	@Test
	public void badgesClearedAsTabsOpen() throws Exception {
		flagged();
		UserCenterActivity centre = open(null);
		assertFalse(MeetInSharedPreferences.hasNewNotify4Message());
		assertFalse(badge(0));
		assertTrue(badge(1));
		assertTrue(MeetInSharedPreferences.hasNewNotify4Posts());

		tabs.setCurrentTab(1); // the tab tapped
		// The flag is cleared only once the notify fragment is there, so the test waits for it.
		waitFor(() -> centre.getSupportFragmentManager().findFragmentByTag("notify") != null);
		assertFalse(MeetInSharedPreferences.hasNewNotify4Posts());
		assertFalse(badge(1));
	}

	/** Bob likes Ann's post while her app runs: the server's notify (201) lights the notify badge. */
	@Test
	public void notifyPushedWhileRunning() throws Exception {
		Users.User ann = login("Ann");
		TCPConnectionManager tcp = MeetInApplication.getTcpConnectionManager();
		tcp.connect();
		// Bob likes the post only after the client has synced with the IM server, so the notify
		// goes to a live connection.
		waitFor(() -> server.im.syncs(ann.id) > 0);
		server.posts.like(post(ann, "mine", false), user("Bob").id);
		// The flag is raised while no user centre is open; the badge below comes from it.
		waitFor(MeetInSharedPreferences::hasNewNotify4Posts);
		open(null);
		assertTrue(badge(1));
		tcp.disconnect();
		// The test ends only once the connection is closed.
		waitFor(() -> !tcp.isConnected());
	}

	/** Opened on the notify tab (the extra): only that tab's flag is cleared, the sessions badge stays. */
	@Test
	public void startTabOnlyCleared() throws Exception {
		flagged();
		open(1);
		assertFalse(MeetInSharedPreferences.hasNewNotify4Posts());
		assertFalse(badge(1));
		assertTrue(MeetInSharedPreferences.hasNewNotify4Message());
		assertTrue(badge(0));
	}
}
