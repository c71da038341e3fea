/*
 * Checks the profile editor. A new avatar that is picked, cropped and uploaded first changes only
 * the app's copy of the user, and reaches the server when the screen pauses. Upload failures and
 * refusals close the progress dialog, and a camera shot survives the screen being destroyed and
 * restored. The nickname editor keeps to a 13-character limit. The editor is built from whatever
 * class navigation started, and its controller is kept so tests can pause, stop or recreate it.
 */
package com.zenbetra.armeetin.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.login.CropActivity;
import com.zenbetra.armeetin.usercenter.profile.ProfileEditorActivity;
import com.zenbetra.armeetin.usercenter.profile.ProfileNickNameEditorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Users;

/** Editing one's own profile. */
public class ProfileEditTest extends UserCenterTestBase {

	/**
	 * The controller of the last opened editor, kept so lifecycle steps can be driven after
	 * openEditor returns.
	 */
	private ActivityController<? extends Activity> editor;

	@SuppressWarnings("unchecked")
	private ProfileEditorActivity openEditor() throws Exception {
		Activity from = from();
		MeetInActivityNavigation.startProfileEditor(from);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is loaded by name from the started intent, so the test follows whichever
		// editor class navigation chose.
		editor = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		return (ProfileEditorActivity) editor.get();
	}

	/** A new avatar: picked from the album, cropped, uploaded, then sent with the profile when the screen pauses. */
	@Test
	public void avatarUploadedAndSavedOnPause() throws Exception {
		final Users.User ann = login("Ann");
		final String oldHead = ann.headImgURL;
		ProfileEditorActivity screen = openEditor();
		pickAvatar(screen, R.id.headItem);
		runUpload();
		// The upload's answer updates the in-memory user first; the server record is checked to be
		// unchanged just after.
		waitFor(() -> !oldHead.equals(MeetInApplication.getMyInfo().getmUser().getHeadImgURL()));
		final String head = MeetInApplication.getMyInfo().getmUser().getHeadImgURL();
		assertEquals(oldHead, ann.headImgURL);

		// Pausing the editor is what sends the profile, so the server's head URL is polled until
		// it matches.
		editor.pause();
		waitFor(() -> head.equals(ann.headImgURL));
	}

	/** The upload fails on its way: the dialog closes and says so. */
	@Test
	public void avatarUploadFailed() throws Exception {
		login("Ann");
		ProfileEditorActivity screen = openEditor();
		pickAvatar(screen, R.id.headItem);
		// A status of 3 stands for the upload failing on its way and must end in the upload_fail
		// toast.
		uploadReported(screen, new Intent().putExtra("status", 3));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
	}

	/** The server refuses the upload (an answer with no data): the dialog closes and the head stays. */
	@Test
	public void avatarUploadRefused() throws Exception {
		final Users.User ann = login("Ann");
		ProfileEditorActivity screen = openEditor();
		pickAvatar(screen, R.id.headItem);
		// A 200 answer whose body has code 1 and no data counts as refused, so the in-memory head
		// must stay the server's.
		uploadReported(screen, new Intent().putExtra("status", 2).putExtra("serverResponseCode", 200)
				.putExtra("serverResponseMessage", "{\"code\":1,\"desc\":\"no picture\"}"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ann.headImgURL, MeetInApplication.getMyInfo().getmUser().getHeadImgURL());
	}

	/** The app killed while the camera is open: the picture taken still goes to the cropper. */
	@Test
	public void cameraPictureCroppedAfterTheAppWasKilled() throws Exception {
		login("Ann");
		ProfileEditorActivity screen = openEditor();
		screen.findViewById(R.id.headItem).performClick();
		// The picture popup's camera button starts the camera with an output location in its
		// intent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		Bundle saved = new Bundle();
		// Saving state and destroying the controller stands for the app being killed while the
		// camera is open; a new instance is then set up from the saved bundle.
		editor.pause().stop().saveInstanceState(saved).destroy();
		Activity again = Robolectric.buildActivity(screen.getClass(), editor.getIntent()).setup(saved).get();
		// The result comes back under request code 312 with null data, so the cropper's input can
		// only come from the restored state.
		shadowOf(again).callOnActivityResult(312, Activity.RESULT_OK, null);
		Intent crop = shadowOf(again).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	/** A nickname over 13 characters is refused on the spot; 13 are saved on the server and the editor closes. */
	@Test
	public void nicknameOverLimitRefused() throws Exception {
		final Users.User ann = login("Ann");
		ProfileEditorActivity screen = openEditor();
		screen.findViewById(R.id.nick).performClick();
		final ProfileNickNameEditorActivity nick = next(screen);
		EditText field = (EditText) nick.findViewById(R.id.editView);
		shadowOf(nick).setCurrentFocus(field); // the keyboard is hidden from the focused view
		// Fourteen characters, one over the limit.
		field.setText("abcdefghijklmn");
		nick.findViewById(R.id.tvCustomTitleRight).performClick();
		// A refusal gives no signal to wait on, so the test sleeps briefly and runs the main
		// looper before checking that the screen stayed open and the server kept the old name.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(nick.isFinishing());
		assertEquals("Ann", ann.nickName);

		// Exactly thirteen characters are accepted and saved on the server.
		field.setText("abcdefghijklm");
		nick.findViewById(R.id.tvCustomTitleRight).performClick();
		waitFor(() -> nick.isFinishing());
		assertEquals("abcdefghijklm", ann.nickName);
		assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
	}
}
