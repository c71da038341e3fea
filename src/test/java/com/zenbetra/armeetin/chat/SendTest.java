/*
 * Sends from the chat screen to a peer socket and checks the result on both sides: text with a
 * static face, a gif face, a send failed offline and resent, a send refused because the receiver
 * blocked the user, and pictures uploaded through UploadService before their address is sent, also
 * when the screen is paused or recreated meanwhile. Peer.receive reads what the app sent since its
 * last call, so each check sees only the newest messages. Uploads are run by hand on the test
 * thread from the service start the app recorded.
 */
package com.zenbetra.armeetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Text, faces, gif faces and pictures sent from the chat screen and acked; a failed send resent. */
public class SendTest extends ChatTestBase {

	@Test
	public void textFaceAndGifFaceReachThePartnerAndTheAckRekeysTheMessage() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		final SingleChatActivity chat = openChat(bob.user);
		EditText input = (EditText) chat.findViewById(R.id.inputEditText);
		input.setText("hello ");
		input.setSelection(6);
		chat.findViewById(R.id.faceButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Face 5 goes in at the cursor after the space and is sent as its code.
		faceGrid(chat, "default").performItemClick(null, 5, 0);
		chat.findViewById(R.id.sendMessage).performClick();
		JsonObject sent = bob.receive().get(0).getAsJsonObject();
		assertEquals("hello \\::a5]", sent.get("body").getAsString());
		// The box is emptied once the message is sent.
		assertEquals("", input.getText().toString());

		// the ack gives the bubble and the stored row the server's id and time
		waitFor(() -> shown(chat).get(0).getStatus() == 1);
		MessageModel bubble = shown(chat).get(0);
		// The peer's copy carries the server's id and time, so matching them shows the ack rekeyed
		// the local bubble.
		assertEquals(sent.get("id").getAsLong(), bubble.getId());
		assertEquals(sent.get("createTime").getAsLong(), bubble.getCreateTime());
		List<MessageModel> rows = DataBaseManager.getMessage(bubble.getSessionId(), Long.MAX_VALUE, 0);
		// One row only: the ack updated the stored row rather than adding another.
		assertEquals(1, rows.size());
		assertEquals(bubble.getId(), rows.get(0).getId());
		assertEquals(1, rows.get(0).getStatus());

		// a gif face is sent as soon as it is picked
		FragmentTabHost tabs = (FragmentTabHost) chat.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("ali"); // Robolectric's TabHost keeps no tab views to click
		shadowOf(Looper.getMainLooper()).idle();
		// A gif face goes out at once as message type 4 with the item's code as its body; item 2
		// of this tab is b2.
		faceGrid(chat, "ali").performItemClick(null, 2, 0);
		JsonObject gif = bob.receive().get(0).getAsJsonObject();
		assertEquals("b2", gif.get("body").getAsString());
		assertEquals(4, gif.get("type").getAsInt());
	}

	@Test
	public void aSendThatFailsOfflineIsResentFromItsBubble() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		final SingleChatActivity chat = openChat(bob.user);
		// Offline before sending, so the send fails and the bubble gets status -1.
		MeetInApplication.getTcpConnectionManager().disconnect();
		waitFor(() -> !MeetInApplication.getTcpConnectionManager().isConnected());
		((EditText) chat.findViewById(R.id.inputEditText)).setText("are you there");
		chat.findViewById(R.id.sendMessage).performClick();
		waitFor(() -> shown(chat).get(0).getStatus() == -1);

		MeetInApplication.getTcpConnectionManager().connect();
		// A second sync shows the reconnect is complete before the resend.
		waitFor(() -> server.im.syncs(me.id) == 2);
		ListView list = chat.getPullToRefreshListView().getRefreshableView();
		int row = chat.getAdapter().getCount() - 1;
		// A fresh row for the failed message, on which the resend button must be visible.
		View bubble = chat.getAdapter().getView(row, null, list);
		View resend = bubble.findViewById(R.id.reSendButton);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		// The peer gets the original text, and the bubble then turns to status 1 on the ack.
		assertEquals("are you there", bob.receive().get(0).getAsJsonObject().get("body").getAsString());
		waitFor(() -> shown(chat).get(0).getStatus() == 1);
	}

	@Test
	public void aSendTheReceiverRefusesIsMarkedFailedWithTheServersReason() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		// Bob blocks Ann on the server, so her message to him is refused.
		server.im.block(bob.user.id, String.valueOf(me.id), true);
		final SingleChatActivity chat = openChat(bob.user);
		((EditText) chat.findViewById(R.id.inputEditText)).setText("hi");
		chat.findViewById(R.id.sendMessage).performClick();
		waitFor(() -> shown(chat).get(0).getStatus() == -1);
		Object tip = chat.getAdapter().getItem(chat.getAdapter().getCount() - 1).getData();
		// The server's reason is shown as a tip after the message.
		assertEquals("blocked by the receiver", ((ChatMessageTip) tip).getMessage());
		// A refused message keeps its local id, since no ack rekeys it, both in the bubble and in
		// the stored row.
		long localId = shown(chat).get(0).getId();
		waitFor(() -> DataBaseManager.getMessage(shown(chat).get(0).getSessionId(), Long.MAX_VALUE, 0).get(0).getStatus() == -1);
		assertEquals(localId, DataBaseManager.getMessage(shown(chat).get(0).getSessionId(), Long.MAX_VALUE, 0).get(0).getId());
	}

	/** Picks a 64 x 48 photo from the album, as the user does; its upload is left to run. */
	private static void pickPicture(SingleChatActivity chat) throws Exception {
		chat.findViewById(R.id.loadImage).performClick();
		// The picture popup's album button starts the picker for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnAlbum).performClick();
		// The picker's answer: a list of one path under select_result, pointing at a fresh 64 by
		// 48 JPEG.
		Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo(new File(app().getCacheDir(), "photo.jpg")))));
		// Answers the very intent the chat started, so the chat's result handler takes it.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
	}

	/**
	 * Writes a 64 by 48 JPEG to the file and returns its path; the stream is closed before the
	 * path is used.
	 */
	private static String photo(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	private static void runUpload() {
		// Takes the next service start the app recorded and runs its intent on this thread; each
		// call consumes one recorded start, so a pick must come first.
		Robolectric.buildIntentService(UploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).handleIntent();
	}

	@Test
	public void aPictureIsUploadedThenSentAsItsAddress() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		final SingleChatActivity chat = openChat(bob.user);
		pickPicture(chat);
		assertEquals(1, shown(chat).size());
		// The bubble is shown at progress 0 before any upload has run.
		assertEquals(0, shown(chat).get(0).getProgress());

		runUpload();
		JsonObject sent = bob.receive().get(0).getAsJsonObject();
		assertEquals(1, sent.get("type").getAsInt());
		// The body is the uploaded file's address; the part after files/ is the key the server
		// stored it under.
		String path = sent.get("body").getAsString().replaceFirst(".*/files/", "");
		assertTrue(server.uploads.files.containsKey(path));
		// After the ack the bubble shows as sent with full progress.
		waitFor(() -> shown(chat).get(0).getStatus() == 1 && shown(chat).get(0).getProgress() == 100);
	}

	@Test
	public void aPictureWhoseUploadEndsWhileTheChatIsPausedIsStillSent() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		ActivityController<SingleChatActivity_> chat = chat(bob.user);
		pickPicture(chat.get());
		// Paused and stopped before the upload finishes, the chat must still send the picture.
		chat.pause().stop(); // the user looks at another app meanwhile
		runUpload();
		assertEquals(1, bob.receive().get(0).getAsJsonObject().get("type").getAsInt());
	}

	@Test
	public void anUploadFromBeforeTheChatWasRecreatedIsLeftAndTheNextPictureSent() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		ActivityController<SingleChatActivity_> chat = chat(bob.user);
		pickPicture(chat.get());
		chat.recreate(); // the phone is turned while the picture uploads
		// The upload picked before recreation finishes now, and the recreated chat does not send
		// it.
		runUpload();
		pickPicture(chat.get());
		runUpload();
		// Only one message arrives, the second picture.
		assertEquals(1, bob.receive().size());
	}

	@Test
	public void aPhotoTakenWhileTheChatWasRecreatedIsTheOneSent() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		ActivityController<SingleChatActivity_> chat = chat(bob.user);
		chat.get().findViewById(R.id.loadImage).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCamera).performClick();
		// The camera intent names the file to write in EXTRA_OUTPUT.
		Intent camera = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		chat.recreate(); // the system drops the chat while the camera app is open
		// The photo is written to the path the old screen chose, after recreation, as a camera app
		// would write it.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Null data: the camera result carries no intent, only the written file.
		shadowOf(chat.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// Height 48 shows the bitmap was read from the file the camera wrote.
		assertEquals(48, shown(chat.get()).get(0).getBitmap().getHeight());
	}

	@Test
	public void ownMessagesOfAUserWithoutAvatarDoNotOpenThePartnersProfile() throws Exception {
		connect("Ann");
		// Own avatar cleared while Bob has one, so a click on an own bubble's head must not fall
		// back to Bob's profile.
		MeetInApplication.getMyInfo().getmUser().setHeadImgURL(null);
		Peer bob = new Peer("Bob");
		bob.user.headImgURL = "http://" + server.host() + ":" + server.httpPort() + "/files/head/bob.jpg";
		SingleChatActivity chat = openChat(bob.user);
		((EditText) chat.findViewById(R.id.inputEditText)).setText("hi");
		chat.findViewById(R.id.sendMessage).performClick();
		// A fresh row for the message just sent.
		View bubble = chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat.getPullToRefreshListView().getRefreshableView());
		bubble.findViewById(R.id.headImage).performClick();
		// No screen is started from the head of an own message.
		assertNull(shadowOf(chat).getNextStartedActivity());
	}
}
