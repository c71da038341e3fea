/*
 * Exercises the H5 screen's bridge handlers by calling them as the page would and collecting each
 * answer, in order, in a shared list. The cases cover reading and saving the user, asking for
 * sign-in, loading with a ticket header, opening links and sharing through a popup panel. A
 * further case picks a head picture, crops it and uploads it through the upload service, then
 * checks the URL answered. Screens started for a result are built from the started intent, and
 * their result is fed back to the H5 activity by hand.
 */
package com.zenbetra.armeetin.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zenbetra.armeetin.AppTestBase;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.login.CropActivity;
import com.zenbetra.armeetin.login.RegisterActivity_;
import com.zenbetra.armeetin.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.DeviceImages;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.server.Ticket;
import standin.server.Users;

/** An H5 page and the native handlers it calls through the bridge. */
public class Html5ActivityTest extends AppTestBase {

	/**
	 * Handler answers in the order they arrive; each test indexes it by how many calls have
	 * answered before.
	 */
	private final List<String> answers = new ArrayList<String>();

	private Html5Activity open(String title, String url) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startHtml5(from, title, url);
		return next(from);
	}

	/**
	 * Calls a handler the way the page would and asserts the bridge returned true; any answer is
	 * appended to answers.
	 */
	private void call(Activity h5, String handler, String data) {
		BridgeWebView web = (BridgeWebView) h5.findViewById(R.id.webView);
		assertTrue(web.callHandlerFromPage(handler, data, answers::add));
	}

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** The screen the page's activity started for a result, shown. */
	private static <T extends Activity> T runFor(Activity h5, Class<T> type) {
		// Takes the next started intent, checks it names the expected class, then builds and shows
		// that screen from it so its views can be used.
		Intent started = shadowOf(h5).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The finished screen's result, back to the page's activity. */
	private static void returnTo(Activity h5, Activity done) {
		// Hands the finished screen's result code and data to the H5 activity, with the screen's
		// own start intent as the request it answers.
		shadowOf(h5).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void pageHasTheUserSignInAndSaveTheUser() throws Exception {
		Html5Activity h5 = open("Event", "http://127.0.0.1:18080/h5/event");
		// Before sign-in the user info answer is an empty JSON object.
		call(h5, "nativeGetUserInfo", "");
		assertEquals("{}", answers.get(0));

		call(h5, "nativeRequestLogin", "");
		Intent register = shadowOf(h5).getNextStartedActivity();
		assertEquals(RegisterActivity_.class.getName(), register.getComponent().getClassName());
		// Sign-in is done directly here rather than through the register screen; the result is
		// then delivered as if that screen returned OK.
		Users.User ann = login("Ann"); // what a successful sign-in on that screen leaves
		shadowOf(h5).receiveResult(register, Activity.RESULT_OK, null);
		assertEquals("{\"login\":true}", answers.get(1));

		call(h5, "nativeGetUserInfo", "");
		JsonObject info = json(answers.get(2));
		assertEquals(String.valueOf(ann.id), info.getAsJsonObject("user").get("id").getAsString());
		assertEquals("Ann", info.getAsJsonObject("user").get("nickName").getAsString());
		assertTrue(info.has("userDatail") && info.has("latLng"));
		// The ticket given to the page must decode to the signed-in user's id.
		assertEquals(String.valueOf(ann.id), Ticket.parse(info.get("ticket").getAsString()).uid);

		// The getter's own answer is edited and sent back, so saving has to accept the same shape
		// the getter returns.
		info.getAsJsonObject("user").addProperty("nickName", "Anna");
		info.getAsJsonObject("userDatail").addProperty("city", "Hangzhou");
		call(h5, "nativeSaveUserInfo", info.toString());
		assertEquals("Anna", MeetInApplication.getMyInfo().getmUser().getNickName());
		assertEquals("Hangzhou", MeetInApplication.getMyInfo().getmDetil().getCity());
		assertEquals(String.valueOf(ann.id), MeetInApplication.getuId());
	}

	@Test
	public void pageLoadsWithTicketOpensLinksAndShares() throws Exception {
		login("Ann");
		Html5Activity h5 = open("Event", "http://127.0.0.1:18080/h5/event");
		BridgeWebView web = (BridgeWebView) h5.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:18080/h5/event", shadowOf(web).getLastLoadedUrl());
		// The ticket goes in an extra HTTP header on the load, not in the URL.
		assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("ticket"));

		call(h5, "nativeGotoURL", "{\"title\":\"More\",\"url\":\"http://127.0.0.1:18080/h5/more\"}");
		Html5Activity more = next(h5);
		assertEquals("More", more.getIntent().getStringExtra(Html5Activity.KEY_TITLE));
		assertEquals("http://127.0.0.1:18080/h5/more", shadowOf((BridgeWebView) more.findViewById(R.id.webView)).getLastLoadedUrl());

		// The top-right button and nativeShare both open the share panel with the page's items
		String items = "{\"wxFriend\":{\"title\":\"Come\",\"desc\":\"d\",\"url\":\"http://127.0.0.1:18080/h5/share\",\"icon\":\"http://127.0.0.1:18080/i.png\"}}";
		// The top-right button, shown with share items, must open a popup when clicked;
		// nativeShare with the same items opens a further panel, and that latest one is used.
		call(h5, "nativeShowTopRightButton", "{\"show\":true,\"items\":" + items + "}");
		assertTrue(h5.getButtonRight().performClick());
		assertTrue(shadowOf(h5.getApplication()).getLatestPopupWindow().isShowing());
		call(h5, "nativeShare", items);
		PopupWindow panel = shadowOf(h5.getApplication()).getLatestPopupWindow();
		panel.getContentView().findViewById(R.id.wx_friends).performClick();
		UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The share is not recorded at once, so the test polls until the share service holds the
		// WEIXIN target and the page's link.
		waitFor(() -> umeng.getSharedTo() == SHARE_MEDIA.WEIXIN && umeng.getShared() != null
				&& "http://127.0.0.1:18080/h5/share".equals(umeng.getShared().getTargetUrl()));
		assertEquals("Come", umeng.getShared().getTitle());
	}

	@Test
	public void chosenHeadPictureIsCroppedUploadedAndGivenToThePage() throws Exception {
		login("Ann");
		// One device image is put in the album so the picker's grid has an item at position 0.
		DeviceImages.install().add("me", 100);
		Html5Activity h5 = open("Avatar", "http://127.0.0.1:18080/h5/avatar");
		call(h5, "nativeChooseImage", "{\"type\":\"head\"}");
		shadowOf(h5.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnAlbum).performClick();
		MultiImageSelectorActivity picker = runFor(h5, MultiImageSelectorActivity.class);
		((GridView) picker.findViewById(me.nereo.multi_image_selector.R.id.mis_selector_grid)).performItemClick(null, 0, 0);
		returnTo(h5, picker);
		CropActivity crop = runFor(h5, CropActivity.class);
		crop.findViewById(R.id.tvCustomTitleRight).performClick();
		returnTo(h5, crop);
		// The cropper's result carries the path of the cropped file; its bytes are kept to compare
		// with what the server stores.
		byte[] cropped = Files.readAllBytes(Paths.get(shadowOf(crop).getResultIntent().getStringExtra("path")));

		// The crop makes the app start the upload service, which Robolectric only records, so the
		// service is created and started by hand with that intent.
		Intent upload = shadowOf(h5.getApplication()).getNextStartedService();
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
		waitFor(() -> !answers.isEmpty());
		String url = json(answers.get(0)).get("imgURL").getAsString();
		// The URL is the assertion message, so a wrong address shows in the failure.
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/files/head/"));
		// 7 is the length of /files/, so this leaves the key the server stored the file under;
		// e.g. .../files/head/x.jpg gives head/x.jpg.
		assertArrayEquals(cropped, server.uploads.files.get(url.substring(url.indexOf("/files/") + 7)));
	}
}
