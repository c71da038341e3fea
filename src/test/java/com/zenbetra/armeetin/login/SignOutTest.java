/*
 * Checks how a session ends. One case signs out through the settings screen's quit item and its
 * confirm dialog. The other opens the schools screen under server refusals: 450 and 403 lead to
 * the register screen, and 8888 leads to the upgrade notice. Helpers read the shared-preferences
 * file directly and drain the application's queue of started activities, so each check only sees
 * screens started since the last drain.
 */
package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenbetra.armeetin.BuildConfig;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.cfg.ConfigActivity;
import com.zenbetra.armeetin.home.UpgradeNoticeActivity;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDAreaCounter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Log out from the settings; forced sign-in again on 403 and 450; the upgrade notice on 8888. */
public class SignOutTest extends AccountTestBase {

	/**
	 * True if the key is present in the preferences file at all, whatever its value; used to show
	 * the stored uid was removed, not just blanked.
	 */
	private static boolean stored(String key) {
		return app().getSharedPreferences(MeetInSharedPreferences.FILE_NAME, 0).contains(key);
	}

	/** Whether the app (not a screen) started this screen; returns its intent or null. */
	private static Intent startedByApp(Class<?> screen) {
		// Each getNextStartedActivity call removes an intent from the queue, so intents for other
		// screens are dropped on the way and a later call will not see the same start; null once
		// the queue is empty.
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent().getClassName().equals(screen.getName())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Opens the schools screen for id 7 from a blank host; its request to the server meets
	 * whichever refusal the test has set up.
	 */
	private static void openSchools() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startSchoolActivity(from, 7);
		next(from);
	}

	@Test
	public void logoutClosesTheTokenAndForgetsTheAccount() throws Exception {
		login("Gil");
		// The token is read before logout because the app clears it; the server is then polled
		// until that token maps to no user.
		final String token = MeetInApplication.getToken();
		MeetInApplication.setFriendsList(Arrays.asList("10001"));
		HDArea home = new HDArea();
		home.setId("7");
		MeetInSharedPreferences.saveHomeArea(home, new HDAreaCounter());
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startConfig(from);
		ConfigActivity settings = next(from);

		settings.findViewById(R.id.config_item_quit).performClick();
		confirm(settings.getString(R.string.config_sure_to_quit));
		waitFor(() -> server.sessions.uidForToken(token) == null);
		assertNull(MeetInApplication.getToken());
		assertNull(MeetInApplication.getuId());
		assertNull(MeetInApplication.getHomeArea());
		assertNull(MeetInApplication.getFriendsList());
		assertFalse(stored("uid"));
		assertNull(MeetInSharedPreferences.getHomeArea());
		assertTrue(settings.isFinishing());
		assertEquals(IndexActivity.class.getName(), startedByApp(IndexActivity.class).getComponent().getClassName());
	}

	@Test
	public void serverRefusalsSendToSignInOrToTheUpgradeNotice() throws Exception {
		setLocation(39.99, 116.31);
		// 450: no one signed in
		openSchools();
		// With no one signed in the request is refused, and the app must start RegisterActivity_,
		// the sign-in screen.
		waitFor(() -> startedByApp(RegisterActivity_.class) != null);

		// 403: the token was closed on the server; the account is forgotten
		login("Hal");
		server.sessions.close(MeetInApplication.getToken());
		openSchools();
		waitFor(() -> startedByApp(RegisterActivity_.class) != null);
		assertNull(MeetInApplication.getToken());
		assertNull(MeetInApplication.getuId());
		assertFalse(stored("uid"));

		// 8888: this version is too old
		login("Ivy");
		// A minimum one above this build's version code makes the server refuse with 8888; the
		// finally block resets it so the raised minimum does not outlive this case.
		server.minVersionCode = BuildConfig.VERSION_CODE + 1;
		server.upgradeUrl = "http://127.0.0.1/download/app.apk";
		server.upgradeFeature = "新版本：更快更稳定";
		// A one-element array lets the polling lambda keep the found intent, since a lambda cannot
		// assign a local variable.
		final Intent[] notice = new Intent[1];
		try {
			openSchools();
			waitFor(() -> (notice[0] = startedByApp(UpgradeNoticeActivity.class)) != null);
		} finally {
			server.minVersionCode = 0;
		}
		// The notice is built from the intent the app started, so its text and its button's link
		// come from the server's upgrade answer.
		Activity upgrade = Robolectric.buildActivity(UpgradeNoticeActivity.class, notice[0]).setup().get();
		assertEquals("新版本：更快更稳定", ((TextView) upgrade.findViewById(R.id.content)).getText().toString());
		upgrade.findViewById(R.id.ok).performClick();
		assertEquals(server.upgradeUrl, shadowOf(upgrade).getNextStartedActivity().getDataString());
	}
}
