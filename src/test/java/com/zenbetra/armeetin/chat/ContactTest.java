/*
 * Checks, with the app connected as Ann, that a chat partner becomes a stored contact once the
 * chat reaches eleven rows, and that friend and profile changes made on the test server reach the
 * database, the stored data versions and the event bus. The test object itself subscribes to the
 * bus to count notifications by type.
 */
package com.zenbetra.armeetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.tcp.model.UINotifyCommand;
import com.zenbetra.armeetin.util.CommonMethod;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A chat partner saved as a contact after more than 10 rows; friend and profile changes from the server stored. */
public class ContactTest extends ChatTestBase {

	/**
	 * Event delivery may add to this list while waitFor iterates it on the test thread; a
	 * copy-on-write list lets both happen without a ConcurrentModificationException.
	 */
	private final List<UINotifyCommand.Type> commands = new CopyOnWriteArrayList<UINotifyCommand.Type>();

	/**
	 * Found by the bus by its name once the test registers; ChatTestBase clears the bus after each
	 * test, so the registration does not outlive it.
	 */
	public void onEvent(UINotifyCommand command) {
		commands.add(command.getType());
	}

	@Test
	public void aPartnerIsSavedAsAContactWithTheEleventhRow() throws Exception {
		connect("Ann");
		Peer carol = new Peer("Carol");
		final SingleChatActivity chat = openChat(carol.user);
		// Eleven messages: the eleventh row is the one that saves Carol, and it also adds a tip as
		// the last adapter item.
		for (int i = 0; i < 11; i++) {
			carol.say(me, "m" + i);
		}
		waitFor(() -> shown(chat).size() == 11);
		waitFor(() -> DataBaseManager.getFriendsModel(carol.id()) != null);
		assertEquals(FriendsModel.Type.CONTACT, DataBaseManager.getFriendsModel(carol.id()).getType());
		assertEquals("Carol", DataBaseManager.getContactsModel().get(0).getNickName());
		assertTrue(chat.getAdapter().getItem(chat.getAdapter().getCount() - 1).getData() instanceof ChatMessageTip);
	}

	@Test
	public void friendAndProfileChangesAreQueriedAndStored() throws Exception {
		connect("Ann");
		MeetInApplication.getEventBus().register(this);
		Peer bob = new Peer("Bob");
		Peer carol = new Peer("Carol");
		server.im.befriend(me.id, bob.user.id);
		// The friends list can be null before the first friend change arrives, hence the null
		// check.
		waitFor(() -> MeetInApplication.getFriendsList() != null && MeetInApplication.getFriendsList().contains(bob.id()));
		server.im.befriend(me.id, carol.user.id);
		waitFor(() -> MeetInApplication.getFriendsList().contains(carol.id()));
		waitFor(() -> Collections.frequency(commands, UINotifyCommand.Type.Friends) == 2);
		// Two befriends, two version steps: the friends version ends at 2.
		assertEquals(2, MeetInSharedPreferences.getDataVersion(app(), "fridsVersion"));

		// a friend's new name reaches the friend row and the session with them
		bob.say(me, "hi");
		waitFor(() -> DataBaseManager.getSession(CommonMethod.getSessionId(bob.id())) != null);
		bob.rename("Robert"); // on his own device
		waitFor(() -> "Robert".equals(DataBaseManager.getFriendsModel(bob.id()).getNickName()));
		assertEquals("Robert", DataBaseManager.getSession(CommonMethod.getSessionId(bob.id())).getTitle());
		waitFor(() -> commands.contains(UINotifyCommand.Type.Profile));
		// One rename, one step of the profile version.
		assertEquals(1, MeetInSharedPreferences.getDataVersion(app(), "fridProfileVersion"));
	}
}
