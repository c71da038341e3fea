package com.zenbetra.armeetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.home.HomeActivity;
import com.zenbetra.armeetin.util.CommonMethod;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home screen connects, authenticates and syncs; after a drop the app reconnects and syncs again. */
public class ConnectTest extends ChatTestBase {

	@Test
	public void homeConnectsSyncsAndReconnectsAfterADrop() throws Exception {
		me = login("Ann");
		Peer bob = new Peer("Bob");
		server.im.befriend(me.id, bob.user.id);
		bob.say(me, "hi");
		final String session = CommonMethod.getSessionId(bob.id());

		// a first start: the sync brings the friends and the latest session
		MeetInApplication.firstIn = true;
		enableNetworkLocation();
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> DataBaseManager.getSession(session) != null);
		assertEquals("Bob", DataBaseManager.getFriendsModel(bob.id()).getNickName());
		// getMessage lists the newest first: after the reconnect, index 0 is "still there?".
		assertEquals("hi", DataBaseManager.getMessage(session, Long.MAX_VALUE, 0).get(0).getBody());
		assertFalse(MeetInApplication.firstIn);

		// a dropped socket: the app connects, authenticates and syncs again, and gets what was sent meanwhile
		server.im.drop(me.id);
		// Sent while Ann has no connection; it must arrive through the reconnect's sync.
		bob.say(me, "still there?");
		// Two syncs: the first connection's and the reconnect's.
		waitFor(() -> server.im.syncs(me.id) == 2);
		waitFor(() -> DataBaseManager.getMessage(session, Long.MAX_VALUE, 0).size() == 2);
		assertEquals("still there?", DataBaseManager.getMessage(session, Long.MAX_VALUE, 0).get(0).getBody());
	}

	@Test
	public void aDroppedConnectionLeavesNoSendingThreadBehind() throws Exception {
		connect("Ann");
		// The count while one connection is up, including threads outside the app.
		int connected = sendingThreads();
		server.im.drop(me.id);
		waitFor(() -> server.im.syncs(me.id) == 2);
		// the new connection's thread has replaced the dropped one's
		waitFor(() -> sendingThreads() <= connected);
	}

	/** The connection's threads that queue its packets out. */
	private static int sendingThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && "MessageHandler".equals(t.getName())) {
				n++;
			}
		}
		return n;
	}
}
