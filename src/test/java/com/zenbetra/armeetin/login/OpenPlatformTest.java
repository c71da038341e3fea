/*
 * Signs in through QQ using an account set on UMServiceFactory: the first time, the login screen
 * offers registration, RegInfoActivity opens prefilled from the account, the avatar it fetches is
 * uploaded again and finishing registers the user. A second tap on QQ with the same account
 * finishes the login screen at once with a new token. The After method clears the account so later
 * tests start signed out of QQ.
 */
package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.server.Users;

/** Sign-in through QQ (Umeng stand-in): an unknown account registers via RegInfo, a known one logs in. */
public class OpenPlatformTest extends AccountTestBase {

	@After
	public void signOutOfQQ() {
		UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, null);
	}

	private LoginActivity tapQQ() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startLoginActivity(from);
		LoginActivity login = next(from);
		login.findViewById(R.id.tv_qq_login).performClick();
		return login;
	}

	@Test
	public void unknownAccountRegistersThroughRegInfoThenLogsInDirectly() throws Exception {
		// newPhone gives the openid a part no other test uses, so byOpenID finds only this
		// account.
		String openID = "qq" + newPhone();
		// A real JPEG is served at the platform's avatar URL, so RegInfoActivity can fetch it.
		server.uploads.files.put("head/" + openID + ".jpg", Files.readAllBytes(new File(jpeg()).toPath()));
		String platformHead = "http://127.0.0.1:" + server.httpPort() + "/files/head/" + openID + ".jpg";
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("openid", openID);
		account.put("screen_name", "Lily");
		account.put("profile_image_url", platformHead);
		account.put("gender", "女");
		UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, account);

		final LoginActivity login = tapQQ();
		confirm(login.getString(R.string.third_party_not_registered));
		final RegInfoActivity regInfo = next(login);
		// Prefilled from the platform; its avatar is fetched and uploaded again
		assertEquals("Lily", ((EditText) regInfo.findViewById(R.id.edtNickname)).getText().toString());
		assertTrue(((RadioButton) regInfo.findViewById(R.id.rbFemale)).isChecked());
		// Prefilling starts the avatar upload asynchronously; its service request must exist
		// before runUpload takes it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		runUpload();
		waitFor(() -> regInfo.findViewById(R.id.tv_finish_register).isEnabled());
		regInfo.findViewById(R.id.tv_finish_register).performClick();
		waitFor(regInfo::isFinishing);
		giveResult(login, regInfo);
		assertTrue(login.isFinishing());

		Users.User u = server.users.byOpenID("qq", openID);
		assertEquals("Lily", u.nickName);
		// 女 is stored as gender 0 on the server.
		assertEquals(0, u.gender);
		// The stored head is the uploaded copy, not the platform URL; the part after /files/ is
		// its key in the server's files.
		assertNotEquals(platformHead, u.headImgURL);
		assertTrue(server.uploads.files.containsKey(u.headImgURL.replaceFirst(".*/files/", "")));
		assertEquals(Integer.valueOf(u.id), server.sessions.uidForToken(MeetInApplication.getToken()));

		// Known now: signed in at once, with a new token
		String first = MeetInApplication.getToken();
		final LoginActivity again = tapQQ();
		waitFor(again::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		// Each sign-in makes a new session, so the token changes while still mapping to the same
		// user.
		assertNotEquals(first, MeetInApplication.getToken());
		assertEquals(Integer.valueOf(u.id), server.sessions.uidForToken(MeetInApplication.getToken()));
	}
}
