/*
 * Drives registration end to end. From a blank host activity it opens the register screen, enters
 * an SMS code for a new phone number, takes the RegInfo screen that is then started, completes it
 * and passes its result back. It then checks the server's user record and the stored avatar file.
 * It also checks that the app's token maps to that user's id and that the profile saved in shared
 * preferences matches the server.
 */
package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.model.MUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.Users;

/** A new phone registers with an SMS code, completes RegInfo and is signed in. */
public class RegisterTest extends AccountTestBase {

	@Test
	public void newPhoneRegistersThroughRegInfoAndIsSignedIn() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startRegisterActivity(from);
		final RegisterActivity register = next(from);
		String phone = newPhone();
		enterCode(register, phone, R.id.tv_register_now);

		// RegInfo is not started as soon as the code is entered, so the test polls until a started
		// activity is queued before taking it.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		RegInfoActivity regInfo = next(register);
		assertTrue(regInfo.getIntent().getBooleanExtra("editProfile", false));
		completeRegInfo(regInfo, "Amy");
		// The register screen is expected to finish once RegInfo's result reaches it, which the
		// next line checks.
		giveResult(register, regInfo);
		assertTrue(register.isFinishing());

		Users.User u = server.users.byMobile(phone);
		assertEquals("Amy", u.nickName);
		assertEquals(1, u.gender);
		assertTrue(server.uploads.files.containsKey(u.headImgURL.replaceFirst(".*/files/", "")));
		assertEquals(Integer.valueOf(u.id), server.sessions.uidForToken(MeetInApplication.getToken()));
		MUser me = MeetInSharedPreferences.getMyInfo(app()).getmUser();
		assertEquals(String.valueOf(u.id), me.getId());
		assertEquals("Amy", me.getNickName());
		assertEquals(u.headImgURL, me.getHeadImgURL());
	}
}
