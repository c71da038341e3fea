/*
 * Drives the settings screen and the block list as a user would, with the app signed in to the
 * test server. The first test opens settings from a plain activity and walks its items in turn,
 * checking each effect: the image caches emptied, the feedback chat opened and its message acked,
 * a WeChat share recorded by the Umeng service, a store intent, and the block list screen. The
 * second test checks that a reused block list row resets its head picture.
 */
package com.zenbetra.armeetin.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.chat.ChatTestBase;
import com.zenbetra.armeetin.chat.SingleChatActivity;
import com.zenbetra.armeetin.chat.SingleChatActivity_;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.util.CommonMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.server.Users;

/** Settings clear the image cache, open the feedback chat (its message taken), share the app, rate it, open the block list. */
public class SettingsTest extends ChatTestBase {

	@Test
	public void settingsItemsDoTheirWork() throws Exception {
		connect("Ann");
		// A plain activity to start from; the navigation helper starts the settings screen from
		// it, and the following line picks up the screen it started.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startConfig(from);
		ConfigActivity settings = next(from);

		// Clear cache: memory and disk, off the main thread, then the dialog closes
		ImageLoader loader = ImageLoader.getInstance();
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The memory key is built the way the loader builds it, from the address and a 4 by 4
		// size, so the later null check looks at the very entry put here.
		String key = MemoryCacheUtils.generateKey("http://127.0.0.1/pic.jpg", new ImageSize(4, 4));
		loader.getMemoryCache().put(key, picture);
		// The same address is saved on disk, and the file it maps to is kept so its deletion can
		// be checked after the clear.
		loader.getDiskCache().save("http://127.0.0.1/pic.jpg", picture);
		File onDisk = loader.getDiskCache().get("http://127.0.0.1/pic.jpg");
		assertTrue(onDisk.exists());
		settings.findViewById(R.id.config_item_clear_cache).performClick();
		// The dialog is open right after the click and closes only when the clearing, done off the
		// main thread, ends, so the checks below wait for it to close.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(loader.getMemoryCache().get(key));
		assertFalse(onDisk.exists());

		// Feedback: a chat with the built-in partner
		settings.findViewById(R.id.config_item_feedback).performClick();
		Intent chat = shadowOf(settings).getNextStartedActivity();
		assertEquals(SingleChatActivity_.class.getName(), chat.getComponent().getClassName());
		SessionModel session = chat.getParcelableExtra("session");
		// The session handed to the chat must be the one derived from the built-in partner's id.
		assertEquals(CommonMethod.getSessionId(FriendsModel.FLYING_BOY_ID), session.getSessionId());
		// The recorded intent is started by hand, since Robolectric only records the start.
		SingleChatActivity feedback = Robolectric.buildActivity(SingleChatActivity_.class, chat).setup().get();
		((EditText) feedback.findViewById(R.id.inputEditText)).setText("hello");
		feedback.findViewById(R.id.sendMessage).performClick();
		waitFor(() -> shown(feedback).size() == 1 && shown(feedback).get(0).getStatus() == 1); // the server took it

		// Share the app to a WeChat friend: the share completes with the app's title and link
		settings.findViewById(R.id.config_item_share_app).performClick();
		// The share item opens a popup, and clicking its WeChat entry must close it.
		PopupWindow popup = shadowOf(settings.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.sendToWX).performClick();
		assertFalse(popup.isShowing());
		UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The share is read back from the Umeng service under the same descriptor, which keeps the
		// last shared content and its target.
		waitFor(() -> umeng.getShared() instanceof WeiXinShareContent && umeng.getSharedTo() == SHARE_MEDIA.WEIXIN
				&& "http://m.app.example/m/share/app".equals(umeng.getShared().getTargetUrl()));
		assertEquals("遇见", umeng.getShared().getTitle());

		// Rate: the store page of this package, when a store is installed
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app().getPackageName()));
		// Registers one activity for exactly this market intent, so the package manager reports a
		// store as installed and the rate item has something to open.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, store);
		settings.findViewById(R.id.config_item_give_me_five).performClick();
		Intent rate = shadowOf(settings).getNextStartedActivity();
		// The rate intent must match the registered one in both action and data, the details
		// address of this package.
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(market.getData(), rate.getData());

		// Block list
		settings.findViewById(R.id.config_item_blockList).performClick();
		assertEquals(BlockUserListActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** Block list: a row that the list reuses for a user with no picture shows the default head, not the last one's. */
	@Test
	public void blockListRowOfAUserWithoutPictureShowsTheDefaultHead() throws Exception {
		Users.User ann = login("Ann"), bob = user("Bob"), cat = user("Cat");
		// Only Bob gets a picture address, Ann's own, so his row loads an image that a reused row
		// could carry over to Cat.
		bob.headImgURL = ann.headImgURL;
		// Blocked ids are passed as strings; both users are on Ann's block list before the screen
		// opens.
		server.im.block(ann.id, String.valueOf(bob.id), true);
		server.im.block(ann.id, String.valueOf(cat.id), true);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startBlockUserListActivity(from);
		Activity blocked = next(from);
		final SwipeMenuListView list = (SwipeMenuListView) blocked.findViewById(R.id.listView);
		// Both rows are laid out once the list has loaded from the server.
		waitFor(() -> list.getChildCount() == 2);
		list.performMenuItemClick(0, 0); // Bob unblocked: Cat is shown in his row
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The sleep and idle let background image work finish and post its result, so a late load
		// of Bob's picture into the reused row would show before the check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView head = (ImageView) list.getChildAt(0).findViewById(R.id.imgUserHead);
		// The head must come from the default avatar resource, not from Bob's bitmap.
		assertEquals(R.drawable.defaultavatar, shadowOf(head.getDrawable()).getCreatedFromResId());
	}
}
