package com.zenbetra.armeetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.armeetin.AppTestBase;
import com.zenbetra.armeetin.BuildConfig;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.DataBaseHelper;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.tcp.TCPConnectionManager;
import com.zenbetra.armeetin.util.TicketBuilder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.Users;

/** The app signed in and connected to the stand-in IM server; the other user is a plain socket client. */
public abstract class ChatTestBase extends AppTestBase {

	protected Users.User me;

	/** Signs in and connects as the app does after a login, then waits for the first sync. */
	protected void connect(String nick) throws Exception {
		// Waiting for the server's sync count means authentication and the first sync are over
		// before the test acts.
		me = login(nick);
		MeetInApplication.getTcpConnectionManager().connect();
		waitFor(() -> server.im.syncs(me.id) > 0);
	}

	/**
	 * The event bus, the database helper, the open chat and the first-start flag (set by a launch that never
	 * connected) are static: each test starts with fresh ones (and this app's message centre on the bus), and leaves
	 * no connection and no subscriber behind.
	 */
	@Before
	public void freshStatics() throws Exception {
		DataBaseHelper.setDataBaseHelperNull();
		SingleChatActivity.currentSessionId = null;
		MeetInApplication.firstIn = false;
	}

	@After
	public void closeConnection() throws Exception {
		TCPConnectionManager tcp = MeetInApplication.getTcpConnectionManager();
		// Waits for the socket to close, so the next test's connect never meets this one's
		// connection.
		tcp.disconnect();
		waitFor(() -> !tcp.isConnected());
		// The bus is cleared through reflection, so getEventBus builds a new one and subscribers a
		// test registered are dropped.
		Field bus = MeetInApplication.class.getDeclaredField("eventBus");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	protected Users.User user(String nick) {
		Users.User u = server.users.create();
		u.nickName = nick;
		return u;
	}

	protected static MUser muser(Users.User u) {
		// The app's MUser is parsed from the JSON the server gives for that user.
		return new Gson().fromJson(Users.user(u), MUser.class);
	}

	/** The chat screen with that user, opened as the profile screen opens it. */
	protected static SingleChatActivity openChat(Users.User partner) throws Exception {
		return chat(partner).get();
	}

	/** The same, with its controller (to pause or recreate the screen as the system does). */
	protected static ActivityController<SingleChatActivity_> chat(Users.User partner) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startSingleChatActivity(from, muser(partner));
		// The intent the navigation helper started is taken (not peeked) and used to build the
		// generated SingleChatActivity_.
		return Robolectric.buildActivity(SingleChatActivity_.class, shadowOf(from).getNextStartedActivity()).setup();
	}

	/** The messages the chat screen shows, in order. */
	protected static List<MessageModel> shown(ChatActivityBase chat) {
		List<MessageModel> list = new ArrayList<MessageModel>();
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			// The adapter also holds non-message rows, such as ChatMessageTip; only MessageModel
			// data is kept.
			if (chat.getAdapter().getItem(i).getData() instanceof MessageModel) {
				list.add((MessageModel) chat.getAdapter().getItem(i).getData());
			}
		}
		return list;
	}

	protected static String bodies(ChatActivityBase chat) {
		StringBuilder sb = new StringBuilder();
		for (MessageModel m : shown(chat)) {
			// Comma-joined bodies with no leading comma, e.g. "m0,m1".
			sb.append(sb.length() == 0 ? "" : ",").append(m.getBody());
		}
		return sb.toString();
	}

	/** The first page of faces in the face panel's tab ("default": static faces, "ali": gif faces). */
	protected static GridView faceGrid(ChatActivityBase chat, String tab) {
		// The tab's fragment has a view only once the face panel is shown, so callers click the
		// face button first.
		return (GridView) chat.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.faceGridView);
	}

	/** The other user: a signed-in socket client speaking the app's JSON lines. */
	protected class Peer {
		final Users.User user;
		private final Writer out;
		private final BlockingQueue<JsonObject> in = new LinkedBlockingQueue<JsonObject>();
		/**
		 * Lines read but not yet asked for; used only on the test thread, while the reader thread
		 * fills the queue.
		 */
		private final List<JsonObject> early = new ArrayList<JsonObject>();
		/**
		 * The "to" of the last query reply; 0 before the first.
		 */
		private int version;

		Peer(String nick) throws Exception {
			this(user(nick));
		}

		/** The user signed in on another device. */
		Peer(Users.User user) throws Exception {
			this.user = user;
			String token = server.users.signIn(user, false).get("token").getAsString();
			Socket socket = new Socket(server.host(), server.imPort());
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			Thread t = new Thread() {
				public void run() {
					try {
						for (String line; (line = reader.readLine()) != null;) {
							in.add(JsonParser.parseString(line).getAsJsonObject());
						}
					} catch (Exception e) {
						// closed
					}
				}
			};
			// A daemon, so a reader blocked in readLine never keeps the JVM running; it ends when
			// the socket closes.
			t.setDaemon(true);
			t.start();
			// Type 0 is the auth line; it must be the first packet the server sees from this
			// socket.
			send("{'type':0,'uid':'" + user.id + "','token':'" + token + "'}");
			// The constructor fails unless the server accepts the sign-in.
			assertTrue(next(0).get("auth").getAsBoolean());
		}

		String id() {
			return String.valueOf(user.id);
		}

		/** The profile edit the user's app sends (/api/user/edit with its ticket). */
		void rename(String nickName) throws Exception {
			String token = server.users.signIn(user, false).get("token").getAsString();
			HttpURLConnection edit = (HttpURLConnection) new URL("http://" + server.host() + ":" + server.httpPort()
					+ "/api/user/edit").openConnection();
			edit.setRequestProperty("ticket", TicketBuilder.build("android", BuildConfig.VERSION_CODE, null, "CN", id(),
					token, null, null, null, null));
			edit.setDoOutput(true);
			edit.getOutputStream().write(("nickName=" + URLEncoder.encode(nickName, "UTF-8")).getBytes("UTF-8"));
			// Reading the response code sends the request; anything but 200 fails the test.
			assertEquals(200, edit.getResponseCode());
		}

		void send(String json) throws Exception {
			// Gson's parser is lenient, so the single-quoted JSON the callers write goes out as
			// standard double-quoted JSON.
			out.write(JsonParser.parseString(json).toString() + "\r\n");
			out.flush();
		}

		/** The next line of that type (lines of other types are kept), while the app runs. */
		JsonObject next(int type) throws Exception {
			// Ten seconds of real time, then the test fails.
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				for (JsonObject o : early) {
					if (o.get("type").getAsInt() == type) {
						// Removing during the for-each is allowed only because the method returns
						// at once.
						early.remove(o);
						return o;
					}
				}
				// The app's main-thread work, which may be what sends the awaited packet, runs
				// between polls.
				shadowOf(Looper.getMainLooper()).idle();
				JsonObject o = in.poll(20, TimeUnit.MILLISECONDS);
				if (o != null) {
					early.add(o);
				}
			}
			throw new AssertionError("no packet of type " + type);
		}

		/** Sends a chat message (type 0 text, 4 gif face...) to the user; the ack's message. */
		JsonObject say(Users.User to, String body) throws Exception {
			long now = System.currentTimeMillis();
			// The current millisecond is the packet id, the message id and the creation time.
			send("{'type':2,'id':'" + now + "','msg':{'id':" + now + ",'from':'" + id() + "','to':'" + to.id
					+ "','body':'" + body + "','type':0,'createTime':" + now + "}}");
			return next(2);
		}

		/** The messages the app sent since the last call: its notify, then the query. */
		JsonArray receive() throws Exception {
			// Type 101 is the app's notify with the session id, and type 102 is the query for what
			// came after version.
			String sid = next(101).get("sessionid").getAsString();
			send("{'type':102,'sessionid':'" + sid + "','version':" + version + "}");
			JsonObject list = next(102);
			// The next call asks only for messages after this reply's "to".
			version = list.get("to").getAsInt();
			return list.getAsJsonArray("msgs");
		}
	}
}
