/*
 * Receives messages from a peer socket and checks what the app does with them: bubbles in the open
 * chat, a system notification only when the app's screen is not on top, history paged first from
 * the database and then from the server, and a picture message bound again from the memory cache
 * without a second load or adapter change.
 */
package com.zenbetra.armeetin.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.thirdpartypush.MeetinNotification;
import com.zenbetra.armeetin.ui.view.LoadingImageView;
import com.zenbetra.armeetin.util.CommonMethod;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Messages received (shown, or a system notification in the background); history paged. */
public class ReceiveTest extends ChatTestBase {

	@Test
	public void aMessageIsShownInTheOpenChatAndNotifiedWhenTheAppIsInTheBackground() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		final SingleChatActivity chat = openChat(bob.user);
		// Makes the chat the top activity of the running tasks, so the app counts as in the
		// foreground and no notification is expected.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(chat, chat.getClass());
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(top));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A static on the notifier, reset so a value left by an earlier test cannot change this
		// one.
		MeetinNotification.lastNotifyTime = 0;

		bob.say(me, "hi Ann");
		waitFor(() -> bodies(chat).equals("hi Ann"));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// The received message is stored as well as shown.
		assertEquals(1, DataBaseManager.getMessage(CommonMethod.getSessionId(bob.id()), Long.MAX_VALUE, 0).size());

		// With no running tasks the app counts as in the background, so the next message notifies
		// while it is still added to the open chat.
		shadowOf(am).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		bob.say(me, "are you there?");
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		waitFor(() -> bodies(chat).equals("hi Ann,are you there?"));
	}

	/**
	 * The query after a sync brings the newest 30 of 45 messages; the chat pages 10 at a time through the database,
	 * then asks the server for the older ranges, counting only message rows (not the tip that the 11th message adds),
	 * and shows the user's own older messages too.
	 */
	@Test
	public void historyPagesThroughTheDatabaseThenTheServer() throws Exception {
		// Signed in but not yet connected, so all 45 messages wait on the server for the first
		// sync.
		me = login("Ann");
		Peer bob = new Peer("Bob");
		// Ann signed in on another device sends the first two messages to Bob, which puts her own
		// messages into the history.
		Peer annElsewhere = new Peer(me);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < 45; i++) {
			(i < 2 ? annElsewhere : bob).say(i < 2 ? bob.user : me, "m" + i);
			all.append(i == 0 ? "" : ",").append("m").append(i);
		}
		MeetInApplication.getTcpConnectionManager().connect();
		final String session = CommonMethod.getSessionId(bob.id());
		// The query after the sync stores only the newest 30, m15 to m44.
		waitFor(() -> DataBaseManager.getMessage(session, Long.MAX_VALUE, 0).size() == 30);

		final SingleChatActivity chat = openChat(bob.user);
		// 10 from the first load, 20 and 30 by two pulls from the database, 40 and 45 by two pulls
		// from the server, the last returning only the 5 left.
		for (final int n : new int[] { 10, 20, 30, 40, 45 }) {
			if (n > 10) {
				chat.onRefresh(chat.getPullToRefreshListView());
			}
			waitFor(() -> shown(chat).size() == n);
		}
		// Shown oldest first, all 45 in send order.
		assertEquals(all.toString(), bodies(chat));
		List<String> tips = new ArrayList<String>();
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			if (chat.getAdapter().getItem(i).getData() instanceof ChatMessageTip) {
				tips.add(((ChatMessageTip) chat.getAdapter().getItem(i).getData()).getMessage());
			}
		}
		// A single tip among the rows, the one the eleventh message adds.
		assertEquals(1, tips.size());
	}

	@Test
	public void aLoadedPictureIsBoundAgainWithoutLoadingItAgain() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 64 by 48 JPEG served by the test server under files/message/bob.jpg.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		server.uploads.files.put("message/bob.jpg", jpeg.toByteArray());
		final SingleChatActivity chat = openChat(bob.user);
		long now = System.currentTimeMillis();
		// Message type 1 is a picture whose body is its address.
		bob.send("{'type':2,'id':'" + now + "','msg':{'id':" + now + ",'from':'" + bob.id() + "','to':'" + me.id + "','body':'http://"
				+ server.host() + ":" + server.httpPort() + "/files/message/bob.jpg','type':1,'createTime':" + now + "}}");
		waitFor(() -> shown(chat).size() == 1);
		ListView list = chat.getPullToRefreshListView().getRefreshableView();
		int row = chat.getAdapter().getCount() - 1;
		// A fresh row for the picture message, built with no view to reuse.
		View bubble = chat.getAdapter().getView(row, null, list);
		final ImageView picture = ((LoadingImageView) bubble.findViewById(R.id.picView)).getImageView();
		// shown: from the memory cache at once when the list's own row loaded it first, else when its load ends
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
				shown(chat).get(0).getThumbnail(), ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) picture.getDrawable()).getBitmap()));

		// the list lays the row out again: no new load, so no new change that would lay it out again
		final int[] changes = { 0 };
		// Counts adapter change notifications from here on.
		chat.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		// Binding the same row into the same view again must take the cached bitmap; a new load
		// that ended in a change would be counted here.
		chat.getAdapter().getView(row, bubble, list);
		assertEquals(0, changes[0]);
	}
}
