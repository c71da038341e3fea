package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.zenbetra.armeetin.AppTestBase;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDCheckRegSms;
import com.zenbetra.armeetin.uploadservice.UploadRequest;
import com.zenbetra.armeetin.uploadservice.UploadService;
import com.zenbetra.armeetin.util.CommonMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.server.Users;

/** Helpers of the account tests: SMS codes read from the server's state, the avatar picked, cropped, uploaded. */
public abstract class AccountTestBase extends AppTestBase {

	private static final Random RANDOM = new Random();

	/** A phone number no other test uses. */
	protected static String newPhone() {
		// nextInt(90000000) gives 0 to 89999999. Adding 10000000 makes 8 digits, so every number
		// has 11 digits starting with 139.
		return "139" + (10000000 + RANDOM.nextInt(90000000));
	}

	/** Types the phone, asks for a code, types the code the server keeps for that phone, taps submit. */
	protected void enterCode(Activity screen, final String phone, int submit) throws Exception {
		((EditText) screen.findViewById(R.id.edtPhone)).setText(phone);
		screen.findViewById(R.id.tvGetCode).performClick();
		// The code is made while the request runs. Wait until the server holds it.
		waitFor(() -> server.account.smsCode(phone) != null);
		((EditText) screen.findViewById(R.id.edtCode)).setText(server.account.smsCode(phone));
		screen.findViewById(submit).performClick();
	}

	/** A user on the server with a phone and no avatar, signed in on the app as a phone login leaves it. */
	protected Users.User signInIncomplete(String nickName) {
		Users.User u = server.users.create();
		u.mobile = newPhone();
		u.nickName = nickName;
		HDCheckRegSms answer = new Gson().fromJson(server.users.signIn(u, true), HDCheckRegSms.class);
		// saveRegData needs a Context; a bare activity serves.
		CommonMethod.saveRegData(answer, Robolectric.buildActivity(Activity.class).get());
		return u;
	}

	/** The avatar through the app's popup (album): the picker answered with a real JPEG, then cropped; the upload is asked for. */
	protected void pickAvatar(Activity regInfo) throws Exception {
		pickAvatar(regInfo, R.id.rvHead);
	}

	/** The same, on a screen whose head view is head. */
	protected void pickAvatar(Activity regInfo, int head) throws Exception {
		regInfo.findViewById(head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnAlbum).performClick();
		Intent picker = shadowOf(regInfo).getNextStartedActivity();
		// The album button must open the multi-image selector.
		assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<String>();
		// A real JPEG, so the crop screen can decode the picked file.
		chosen.add(jpeg());
		shadowOf(regInfo).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

		CropActivity crop = next(regInfo);
		// The title's right button confirms the crop.
		crop.findViewById(R.id.tvCustomTitleRight).performClick();
		giveResult(regInfo, crop);
	}

	/** Runs the upload the app asked UploadService for (Robolectric only records startService). */
	protected static void runUpload() {
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand with flags 0 and start ID 1 delivers the recorded intent as the service's
		// first start.
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
	}

	/** A report (status 2 with the server's code and body, or 3) that sender broadcasts as UploadService would, of the upload the app asked for, not run. */
	protected static void uploadReported(Context sender, Intent report) throws Exception {
		// Peeked, not taken, so the request stays queued for a later runUpload.
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		Method id = UploadRequest.class.getDeclaredMethod("getUploadId");
		id.setAccessible(true);
		// The report carries the request's upload ID under "id". setPackage keeps the broadcast
		// within the app.
		sender.sendBroadcast(report.setAction(UploadService.getActionBroadcast()).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("id", (String) id.invoke(upload.getSerializableExtra("request"))));
		// Runs the receivers before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Avatar, nickname and gender on RegInfoActivity, then finish; waits until the screen is done. */
	protected void completeRegInfo(final Activity regInfo, String nickName) throws Exception {
		pickAvatar(regInfo);
		runUpload();
		((EditText) regInfo.findViewById(R.id.edtNickname)).setText(nickName);
		regInfo.findViewById(R.id.rbMale).performClick();
		// The click only counts once the finish button is enabled.
		waitFor(() -> regInfo.findViewById(R.id.tv_finish_register).isEnabled());
		regInfo.findViewById(R.id.tv_finish_register).performClick();
		waitFor(() -> regInfo.isFinishing());
	}

	/** Waits for the dialog saying this and taps its positive button. */
	protected static void confirm(final String message) throws Exception {
		// An earlier dialog may still be the latest one, so wait for the message to match.
		// getMessage gives a CharSequence, hence String.valueOf.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the button's handler before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void giveResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The device's last fix (the location proxy is kept per process: made anew for this test's application). */
	protected static void setLocation(double lat, double lng) {
		LocationManagerProxy.getInstance(app()).destroy();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** A small real JPEG in the app's files folder. */
	protected static String jpeg() throws Exception {
		BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		// A random suffix keeps successive avatars at different paths, though with 0 to 99999 a
		// repeat can happen.
		File file = new File(app().getFilesDir(), "avatar" + RANDOM.nextInt(100000) + ".jpg");
		// ImageIO writes the JPEG on the JVM, with no Android bitmap involved.
		ImageIO.write(image, "jpg", file);
		return file.getAbsolutePath();
	}
}
