package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import standin.server.Users;

/** RegInfo takes an avatar (picked, cropped, uploaded), a nickname and a gender, and sends them. */
public class RegInfoTest extends AccountTestBase {

	@Test
	public void avatarNicknameAndGenderAreAllNeededThenSent() throws Exception {
		// Called with null, the user is signed in but has no nickname.
		Users.User u = signInIncomplete(null);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startRegisterInfoActivity(from, 5);
		final RegInfoActivity regInfo = next(from);
		TextView tips = (TextView) regInfo.findViewById(R.id.rlTips);
		View finish = regInfo.findViewById(R.id.tv_finish_register);

		// With nothing filled in, finishing only shows the tip. The tip hides itself within 3
		// seconds of main-looper time.
		finish.performClick();
		assertEquals(regInfo.getString(R.string.register_noinfo_tip), tips.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, tips.getVisibility());

		pickAvatar(regInfo);
		// Another screen's upload finishing is none of this screen's business
		regInfo.sendBroadcast(new Intent(UploadService.getActionBroadcast()).setPackage(regInfo.getPackageName())
				.putExtra("id", "another-screen").putExtra("status", 2).putExtra("serverResponseCode", 500));
		// The same extras carrying this screen's own upload id would show net_error. The tip
		// staying GONE shows that reports are matched by id.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tips.getVisibility());

		runUpload();
		((EditText) regInfo.findViewById(R.id.edtNickname)).setText("Dora");
		regInfo.findViewById(R.id.rbFemale).performClick();
		waitFor(finish::isEnabled);
		finish.performClick();
		waitFor(regInfo::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(regInfo).getResultCode());

		assertEquals("Dora", u.nickName);
		assertEquals(0, u.gender);
		MUser me = MeetInApplication.getMyInfo().getmUser();
		assertEquals(u.headImgURL, me.getHeadImgURL());
		// the server serves the uploaded JPEG at the address it gave
		InputStream in = new URL(u.headImgURL).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// Reads one byte at a time until -1, the end of the stream.
		for (int b; (b = in.read()) != -1;) {
			served.write(b);
		}
		in.close();
		assertArrayEquals(server.uploads.files.get(u.headImgURL.replaceFirst(".*/files/", "")), served.toByteArray());
		// 0xFF 0xD8 opens every JPEG, so the crop was stored as a JPEG.
		assertEquals(0xFF, served.toByteArray()[0] & 0xFF);
		assertEquals(0xD8, served.toByteArray()[1] & 0xFF);
	}

	/** Android 14 (the app targets 34) refuses a receiver that does not say whether other apps may reach it. */
	@Test
	public void theUploadIsHeardOnAndroid14() throws Exception {
		// With this property on, Robolectric rejects a receiver registered without an
		// exported/not-exported flag. It is cleared in finally because it holds for the whole JVM.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		try {
			RegInfoActivity regInfo = regInfoWithAvatarPicked("Dora");
			uploadedAndCompleted(regInfo);
		} finally {
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
	}

	/** Before Android 13 a report that another app sends under the upload's action and id is not taken for it. */
	@Test
	public void anUploadReportFromAnotherAppIsNotHeardBeforeAndroid13() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// S_V2 (API 32) comes just before Android 13. SDK_INT is static and shared, so it is
		// restored in finally.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		try {
			RegInfoActivity regInfo = regInfoWithAvatarPicked("Dora");
			PackageInfo otherApp = new PackageInfo();
			otherApp.packageName = "org.example.other";
			otherApp.applicationInfo = new ApplicationInfo();
			otherApp.applicationInfo.packageName = otherApp.packageName;
			// Installing the package lets createPackageContext succeed, so the report goes out as
			// coming from that app.
			shadowOf(regInfo.getPackageManager()).installPackage(otherApp);
			Context other = regInfo.createPackageContext(otherApp.packageName, 0);
			uploadReported(other, new Intent().putExtra("status", 2).putExtra("serverResponseCode", 500));
			// The dialog still showing and the tip hidden mean the report was ignored. The real
			// upload after it must still complete.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(View.GONE, regInfo.findViewById(R.id.rlTips).getVisibility());
			uploadedAndCompleted(regInfo);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/** The server answers the avatar's upload with an error code: the dialog closes and the network error shows. */
	@Test
	public void avatarUploadAnsweredWithAnError() throws Exception {
		RegInfoActivity regInfo = regInfoWithAvatarPicked(null);
		// Status 2 with code 500: the upload completed, but the server answered with an error.
		uploadReported(regInfo, new Intent().putExtra("status", 2).putExtra("serverResponseCode", 500));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(regInfo.getString(R.string.net_error), ((TextView) regInfo.findViewById(R.id.rlTips)).getText().toString());
	}

	/** RegInfo opened from another screen for a user signed in with that nickname, its avatar picked. */
	private RegInfoActivity regInfoWithAvatarPicked(String nickName) throws Exception {
		signInIncomplete(nickName);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startRegisterInfoActivity(from, 5);
		RegInfoActivity regInfo = next(from);
		pickAvatar(regInfo);
		return regInfo;
	}

	/** The avatar's upload run, then a nickname and a gender given: waits until the screen can finish. */
	private void uploadedAndCompleted(RegInfoActivity regInfo) throws Exception {
		runUpload();
		((EditText) regInfo.findViewById(R.id.edtNickname)).setText("Dora");
		regInfo.findViewById(R.id.rbFemale).performClick();
		waitFor(regInfo.findViewById(R.id.tv_finish_register)::isEnabled);
	}
}
