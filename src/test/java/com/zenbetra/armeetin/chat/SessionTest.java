/*
 * Drives the chat session screens with Robolectric: peers send to the connected user, the tests
 * wait until DataBaseManager holds each session, then open the user center and act on its
 * SwipeMenuListView. Each outcome is checked in up to three places that must agree: the local
 * database, the list adapter (read through titles) and the server's block list. Changes are
 * awaited with waitFor rather than asserted at once. The last test also replaces the default
 * uncaught-exception handler, so a crash on another thread fails it.
 */
package com.zenbetra.armeetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonArray;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.util.CommonMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The sessions list (open, mark read, rename, delete, block); block from a chat (its row leaves the list), the block list, unblock. */
public class SessionTest extends ChatTestBase {

	/**
	 * Joins the adapter's session titles in row order with commas, so three rows compare as one
	 * string such as "Dan,Carol,Bob"; the cast assumes every item is a SessionModel.
	 */
	private static String titles(ListAdapter a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(((SessionModel) a.getItem(i)).getTitle());
		}
		return sb.toString();
	}

	@Test
	public void sessionsAreOpenedMarkedReadRenamedDeletedAndBlocked() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		Peer carol = new Peer("Carol");
		Peer dan = new Peer("Dan");
		// Waiting for each session before the next peer speaks fixes their creation order as Bob,
		// Carol, Dan.
		for (Peer p : Arrays.asList(bob, carol, dan)) {
			p.say(me, "from " + p.user.nickName);
			waitFor(() -> DataBaseManager.getSession(CommonMethod.getSessionId(p.id())) != null);
		}
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startUserCenter(from);
		Activity center = next(from);
		final SwipeMenuListView list = (SwipeMenuListView) center.findViewById(R.id.listView);
		// The list puts the newest session first, so Bob, created first, ends up in row 2.
		waitFor(() -> titles(list.getAdapter()).equals("Dan,Carol,Bob"));

		// open: read, and the chat shows the message
		String bobs = CommonMethod.getSessionId(bob.id());
		assertTrue(DataBaseManager.getSession(bobs).isHasNew());
		list.performItemClick(null, 2, 0);
		final SingleChatActivity chat = next(center);
		waitFor(() -> bodies(chat).equals("from Bob"));
		waitFor(() -> !DataBaseManager.getSession(bobs).isHasNew());

		// rename
		MeetInActivityNavigation.startRenameSessionActivity(chat, bobs);
		Activity rename = next(chat);
		((EditText) rename.findViewById(R.id.edtName)).setText("Bobby");
		rename.findViewById(R.id.btnCustomTitleRightFirst).performClick();
		assertEquals("Bobby", DataBaseManager.getSession(bobs).getTitle());
		waitFor(() -> titles(list.getAdapter()).equals("Dan,Carol,Bobby"));

		// delete, then block (the swipe menu of an ordinary session: block, delete)
		list.performMenuItemClick(1, 1);
		waitFor(() -> titles(list.getAdapter()).equals("Dan,Bobby"));
		assertNull(DataBaseManager.getSession(CommonMethod.getSessionId(carol.id())));
		list.performMenuItemClick(0, 0);
		waitFor(() -> titles(list.getAdapter()).equals("Bobby"));
		// Only Dan is on the server's block list, so deleting Carol did not block her.
		assertEquals(Collections.singletonList(dan.id()), server.im.blocked(me.id));
	}

	@Test
	public void aUserBlockedFromTheChatIsListedAndUnblocked() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		bob.say(me, "hi");
		final String bobs = CommonMethod.getSessionId(bob.id());
		waitFor(() -> DataBaseManager.getSession(bobs) != null);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startUserCenter(from);
		Activity center = next(from);
		final SwipeMenuListView sessions = (SwipeMenuListView) center.findViewById(R.id.listView);
		waitFor(() -> sessions.getAdapter().getCount() == 1);
		sessions.performItemClick(null, 0, 0);
		final SingleChatActivity chat = next(center);
		chat.findViewById(R.id.btnCustomTitleRightFirst).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.btnBlock).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog finishes the chat, and the blocked partner's session then leaves
		// both the database and the list.
		waitFor(() -> chat.isFinishing());
		assertEquals(Collections.singletonList(bob.id()), server.im.blocked(me.id));
		waitFor(() -> DataBaseManager.getSession(bobs) == null);
		waitFor(() -> sessions.getAdapter().getCount() == 0);
		// While Bob is blocked his send is answered with code 1; after the unblock below it must
		// not be.
		assertEquals(1, bob.say(me, "hello?").get("code").getAsInt());

		MeetInActivityNavigation.startBlockUserListActivity(chat);
		Activity blocked = next(chat);
		final SwipeMenuListView list = (SwipeMenuListView) blocked.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// In the block list, item 0 of the row's swipe menu unblocks that user.
		list.performMenuItemClick(0, 0);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(server.im.blocked(me.id).isEmpty());
		assertFalse(bob.say(me, "hello?").get("code").getAsInt() == 1);
	}

	@Test
	public void aChatWhoseSessionWasDeletedInASecondChatStillSends() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		bob.say(me, "hi");
		final String bobs = CommonMethod.getSessionId(bob.id());
		waitFor(() -> DataBaseManager.getSession(bobs) != null);
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions from any thread are collected instead of being lost; the finally block
		// restores the previous handler so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			SingleChatActivity chat = openChat(bob.user);
			// the partner's profile (from the chat's header) opens the chat again, and it is deleted there
			MeetInActivityNavigation.startSingleChatActivity(chat, muser(bob.user));
			// A second chat with Bob is stacked over the first, and its session is deleted there
			// while the first chat stays open.
			final SingleChatActivity again = next(chat);
			again.findViewById(R.id.btnCustomTitleRightFirst).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
			waitFor(() -> again.isFinishing());
			assertNull(DataBaseManager.getSession(bobs));

			((EditText) chat.findViewById(R.id.inputEditText)).setText("still there?");
			// The first chat still holds its partner even though its session row is gone.
			chat.findViewById(R.id.sendMessage).performClick();
			JsonArray got = bob.receive();
			assertEquals("still there?", got.get(got.size() - 1).getAsJsonObject().get("body").getAsString());
			// Two stored messages, Bob's "hi" and the one just sent, show that the send recreated
			// the session.
			waitFor(() -> DataBaseManager.getMessage(bobs, Long.MAX_VALUE, 0).size() == 2);
			assertEquals(Collections.emptyList(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
