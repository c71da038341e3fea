/*
 * Walks phone sign-up across two screens: InputPhoneActivity sends the number, and once the server
 * has issued a code it starts CheckCodeActivity with the phone and the server's resend interval as
 * extras. The code the server stored is typed there, and CheckCodeActivity's result is handed back
 * by giveResult before input is checked as finished and the app's token as mapping to the user.
 */
package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.AccountCalls;
import standin.server.Users;

/** Phone sign-up, the number on InputPhoneActivity, the code on CheckCodeActivity. */
public class InputPhoneTest extends AccountTestBase {

	@Test
	public void numberThenCodeOnItsOwnScreenSignsIn() throws Exception {
		Users.User u = server.users.create();
		u.mobile = newPhone();
		u.nickName = "Eli";
		u.gender = 1;
		u.headImgURL = "http://127.0.0.1/files/head/eli.jpg";
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startInputPhoneActivity(from);
		final InputPhoneActivity input = next(from);
		((EditText) input.findViewById(R.id.etPhone)).setText(u.mobile);
		input.findViewById(R.id.btnGetCode).performClick();

		// CheckCodeActivity starts only after the code request answers, so it is waited for.
		waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
		final CheckCodeActivity check = next(input);
		assertEquals(u.mobile, check.getIntent().getStringExtra("key_phone"));
		assertEquals(AccountCalls.SMS_INTERVAL, check.getIntent().getIntExtra("key_internal", 0));
		((EditText) check.findViewById(R.id.edtCheckCode)).setText(server.account.smsCode(u.mobile));
		check.findViewById(R.id.btnCheckCodeSubmit).performClick();
		waitFor(check::isFinishing);
		// Robolectric delivers no activity results by itself; without this, input would never see
		// the success and finish.
		giveResult(input, check);
		assertTrue(input.isFinishing());
		assertEquals(Integer.valueOf(u.id), server.sessions.uidForToken(MeetInApplication.getToken()));

		// The title's back button closes the screen
		Activity again = Robolectric.buildActivity(InputPhoneActivity_.class).setup().get();
		again.findViewById(R.id.btnCustomTitleLeft).performClick();
		assertTrue(again.isFinishing());
	}
}
