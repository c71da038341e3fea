/*
 * Runs LoginActivity against the in-process server: each test builds a user there, opens the
 * screen from a bare activity through the app's navigation, and checks both the screen and the
 * server's sessions. enterCode requests a code and types the one the server stored, so a wrong
 * code is made by altering that stored value.
 */
package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.Users;

/** Log in with phone + SMS code; and the rules it rests on: wrong code, empty phone, incomplete profile. */
public class LoginTest extends AccountTestBase {

	private LoginActivity open() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startLoginActivity(from);
		return next(from);
	}

	private Users.User user(String nickName, String headImgURL) {
		Users.User u = server.users.create();
		u.mobile = newPhone();
		u.nickName = nickName;
		u.headImgURL = headImgURL;
		// A user without an avatar also gets gender -1; that pair is the incomplete profile the
		// last test expects to be sent to RegInfoActivity.
		u.gender = headImgURL == null ? -1 : 0;
		return u;
	}

	@Test
	public void registeredPhoneLogsInWithItsCode() throws Exception {
		Users.User u = user("Ben", "http://127.0.0.1/files/head/ben.jpg");
		final LoginActivity login = open();
		enterCode(login, u.mobile, R.id.tv_login_now);

		// Success finishes the screen with RESULT_OK and fills the app's token, user id and
		// profile from the answer.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(Integer.valueOf(u.id), server.sessions.uidForToken(MeetInApplication.getToken()));
		assertEquals(String.valueOf(u.id), MeetInApplication.getuId());
		assertEquals("Ben", MeetInApplication.getMyInfo().getmUser().getNickName());
		assertNull("a code serves once", server.account.smsCode(u.mobile));
	}

	@Test
	public void wrongCodeIsRefusedWithTheServersReason() throws Exception {
		Users.User u = user("Ben", "http://127.0.0.1/files/head/ben.jpg");
		LoginActivity login = open();
		((EditText) login.findViewById(R.id.edtPhone)).setText(u.mobile);
		login.findViewById(R.id.tvGetCode).performClick();
		waitFor(() -> server.account.smsCode(u.mobile) != null);
		((EditText) login.findViewById(R.id.edtCode)).setText("0" + server.account.smsCode(u.mobile));
		// The typed code has an extra leading 0, so it differs from the stored one while the
		// phone's code request stays real.
		login.findViewById(R.id.tv_login_now).performClick();

		final TextView tips = (TextView) login.findViewById(R.id.top_Tips);
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals("验证码错误", tips.getText().toString());
		assertNull(MeetInApplication.getToken());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPhoneAsksForTheNumberAndSendsNothing() throws Exception {
		LoginActivity login = open();
		login.findViewById(R.id.tvGetCode).performClick();
		TextView tips = (TextView) login.findViewById(R.id.top_Tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(login.getString(R.string.input_phone_number), tips.getText().toString());
		// The server holds no code for an empty phone, showing none was issued.
		assertNull(server.account.smsCode(""));
	}

	@Test
	public void incompleteProfileIsSignedInAndSentToRegInfo() throws Exception {
		Users.User u = user("Cid", null);
		final LoginActivity login = open();
		enterCode(login, u.mobile, R.id.tv_login_now);

		// An incomplete profile first gets the not-registered dialog; its positive button leads to
		// RegInfoActivity opened in edit-profile mode.
		confirm(login.getString(R.string.not_registered));
		RegInfoActivity regInfo = next(login);
		assertTrue(regInfo.getIntent().getBooleanExtra("editProfile", false));
		// The session already exists at this point, yet the login screen stays open underneath.
		assertEquals(Integer.valueOf(u.id), server.sessions.uidForToken(MeetInApplication.getToken()));
		assertNotNull(MeetInApplication.getuId());
		assertFalse(login.isFinishing());
	}
}
