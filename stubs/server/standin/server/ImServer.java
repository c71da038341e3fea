// Stand-in for the app's IM server: a plain TCP socket on loopback, one thread a client, one JSON object (or a
// "P_<id>" ping) a UTF-8 line, the type codes of the app's TCPMessageCommand. Keeps the chat sessions (messages in
// order: a message's index is its version), friends, profile changes and blocks in memory; also the HTTP block calls.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImServer {

	/** Block list page size. */
	static final int PAGE = 20;
	/** The most messages a query answer carries (the app's SingleChatActivity.SERVER_MAX_COUNT_ONETIME). */
	static final int MAX_ONE_TIME = 30;

	/** A chat session: its messages, and how many of them each member has been given. */
	static class Conv {
		final List<JsonObject> msgs = new ArrayList<JsonObject>();
		final Map<Integer, Integer> seen = new HashMap<Integer, Integer>();
	}

	private final StandInServer server;
	private final ServerSocket listener;
	private final Map<Integer, Client> online = new HashMap<Integer, Client>();
	private final Map<String, Conv> convs = new HashMap<String, Conv>();
	private final Map<Integer, List<Integer>> friends = new HashMap<Integer, List<Integer>>();
	private final List<Integer> profileLog = new ArrayList<Integer>();
	private final Map<Integer, List<String>> blocks = new HashMap<Integer, List<String>>();
	private final Map<Integer, Integer> syncs = new HashMap<Integer, Integer>();
	private long nextId = 1;
	private long lastTime;

	ImServer(final StandInServer server, int port) throws IOException {
		this.server = server;
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread("ImServer") {
			public void run() {
				try {
					while (true) {
						new Client(listener.accept()).start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		accept.setDaemon(true);
		accept.start();

		server.handle("/api/block/add", new StandInServer.Handler() {
			public void handle(Call call) throws Exception {
				Integer me = call.requireUser();
				if (me != null) {
					block(me, call.param("blockUser"), true);
					call.ok(null);
				}
			}
		});
		server.handle("/api/block/cancel", new StandInServer.Handler() {
			public void handle(Call call) throws Exception {
				Integer me = call.requireUser();
				if (me != null) {
					block(me, call.param("blockUser"), false);
					call.ok(null);
				}
			}
		});
		// HDBlockList {idx (of the next page), more, list of MUser}
		server.handle("/api/block/list", new StandInServer.Handler() {
			public void handle(Call call) throws Exception {
				Integer me = call.requireUser();
				if (me == null) {
					return;
				}
				int idx = Integer.parseInt(call.param("idx"));
				JsonObject page = new JsonObject();
				JsonArray users = new JsonArray();
				synchronized (ImServer.this) {
					List<String> list = list(blocks, me);
					for (int i = idx; i < Math.min(idx + PAGE, list.size()); i++) {
						users.add(Users.user(server.users.byId(Integer.valueOf(list.get(i)))));
					}
					page.addProperty("more", idx + PAGE < list.size());
				}
				page.addProperty("idx", idx + users.size());
				page.add("list", users);
				call.ok(page);
			}
		});
	}

	void stop() {
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The session id the app makes: the two uids ordered by String.compareTo, joined with "_". */
	static String sessionId(String a, String b) {
		return a.compareTo(b) <= 0 ? a + "_" + b : b + "_" + a;
	}

	private static <T> List<T> list(Map<Integer, List<T>> map, Integer key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		return list;
	}

	// ---- state changes made outside a client's requests

	/** Blocks (or unblocks) other for uid: other's messages to uid are refused. */
	public synchronized void block(int uid, String other, boolean on) {
		list(blocks, uid).remove(other);
		if (on) {
			list(blocks, uid).add(other);
		}
	}

	public synchronized List<String> blocked(int uid) {
		return new ArrayList<String>(list(blocks, uid));
	}

	/** Makes two users friends and tells them (141). */
	public synchronized void befriend(int a, int b) {
		list(friends, a).add(b);
		list(friends, b).add(a);
		notify(a, 141, null);
		notify(b, 141, null);
	}

	/** A user's profile changed: logged, and their friends are told (161). */
	public synchronized void profileChanged(int uid) {
		profileLog.add(uid);
		for (int f : list(friends, uid)) {
			notify(f, 161, null);
		}
	}

	/** A feed notify was made or refreshed for the user: their app is told (201). */
	public synchronized void postNotify(int uid) {
		notify(uid, 201, null);
	}

	/** Closes the user's socket, as a lost connection would. */
	public synchronized void drop(int uid) throws IOException {
		Client c = online.remove(uid);
		if (c != null) {
			c.socket.close();
		}
	}

	/** How many syncs the user's authenticated connections asked for. */
	public synchronized int syncs(int uid) {
		Integer n = syncs.get(uid);
		return n == null ? 0 : n;
	}

	private void notify(int uid, int type, String sessionId) {
		Client c = online.get(uid);
		if (c != null) {
			JsonObject o = typed(type);
			if (sessionId != null) {
				o.addProperty("sessionid", sessionId);
			}
			c.send(o);
		}
	}

	private static JsonObject typed(int type) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		return o;
	}

	// ---- one client's requests

	private synchronized void handle(Client c, JsonObject req) {
		int type = req.get("type").getAsInt();
		if (type == 0) {
			Integer uid = server.sessions.uidForToken(req.has("token") ? req.get("token").getAsString() : null);
			boolean ok = uid != null && String.valueOf(uid).equals(req.get("uid").getAsString());
			if (ok) {
				c.uid = uid;
				online.put(uid, c);
			}
			JsonObject res = typed(0);
			res.addProperty("auth", ok);
			res.addProperty("time", System.currentTimeMillis());
			c.send(res);
			return;
		}
		if (c.uid == null) {
			return;
		}
		String me = String.valueOf(c.uid);
		if (type == 1) { // quit
			drop(c);
		} else if (type == 2) {
			send(c, req);
		} else if (type == 102 || type == 103) {
			String sid = req.get("sessionid").getAsString();
			Conv conv = convs.get(sid);
			if (conv == null || !partOf(sid, me)) {
				return;
			}
			// 102: the newest messages after the version; 103: from..to-1, a to of 0 (a session whose
			// version the app does not know yet) meaning up to the newest
			int n = conv.msgs.size();
			int to = type == 102 || req.get("to").getAsInt() <= 0 ? n : Math.min(req.get("to").getAsInt(), n);
			int from = type == 102 ? Math.max(req.get("version").getAsInt(), n - MAX_ONE_TIME) : req.get("from").getAsInt();
			if (type == 102 && from >= to) {
				return; // nothing newer: the app stores and shows only non-empty lists
			}
			c.send(messageList(type, sid, me, conv, Math.max(from, 0), to));
			if (type == 102) {
				conv.seen.put(c.uid, to);
			}
		} else if (type == 142) {
			List<Integer> mine = list(friends, c.uid);
			JsonObject res = friendChange(142, mine.subList(Math.min(req.get("version").getAsInt(), mine.size()), mine.size()));
			res.addProperty("version", mine.size());
			c.send(res);
		} else if (type == 162) {
			List<Integer> changed = new ArrayList<Integer>();
			for (int i = Math.max(req.get("version").getAsInt(), 0); i < profileLog.size(); i++) {
				if (list(friends, c.uid).contains(profileLog.get(i)) && !changed.contains(profileLog.get(i))) {
					changed.add(profileLog.get(i));
				}
			}
			JsonObject res = friendChange(162, changed);
			res.addProperty("version", profileLog.size());
			c.send(res);
		} else if (type == 998 || type == 999) {
			sync(c, type == 998);
		}
	}

	private static boolean partOf(String sid, String uid) {
		return sid.startsWith(uid + "_") || sid.endsWith("_" + uid);
	}

	/** TDReqSendMessage: stored with a server id and time, acked (TDResSendMessage), the receiver told (101). */
	private void send(Client c, JsonObject req) {
		JsonObject msg = req.getAsJsonObject("msg");
		String to = msg.get("to").getAsString();
		JsonObject res = typed(2);
		res.addProperty("id", Long.parseLong(req.get("id").getAsString()));
		Users.User receiver = server.users.byId(parse(to));
		if (receiver == null || list(blocks, receiver.id).contains(String.valueOf(c.uid))) {
			res.addProperty("code", 1);
			res.add("msg", msg);
			res.addProperty("desc", receiver == null ? "no such user" : "blocked by the receiver");
			c.send(res);
			return;
		}
		JsonObject stored = new JsonObject();
		stored.addProperty("id", nextId++);
		stored.addProperty("from", String.valueOf(c.uid));
		stored.addProperty("to", to);
		stored.add("body", msg.get("body"));
		stored.add("type", msg.get("type"));
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1); // the app pages by time
		stored.addProperty("createTime", lastTime);
		String sid = sessionId(String.valueOf(c.uid), to);
		Conv conv = convs.get(sid);
		if (conv == null) {
			conv = new Conv();
			convs.put(sid, conv);
		}
		conv.msgs.add(stored);
		res.addProperty("code", 0);
		res.add("msg", stored);
		res.addProperty("desc", "");
		c.send(res);
		notify(receiver.id, 101, sid);
	}

	/** TDResSync (type 999): friends, their profiles and, on a first start (998), the latest session. */
	private void sync(Client c, boolean firstIn) {
		List<Integer> mine = list(friends, c.uid);
		JsonObject res = typed(999);
		JsonObject frids = friendChange(142, mine);
		frids.addProperty("version", mine.size());
		res.add("frids", frids);
		JsonObject profiles = friendChange(162, mine);
		profiles.addProperty("version", profileLog.size());
		res.add("fridProfile", profiles);
		String me = String.valueOf(c.uid);
		String latest = null;
		for (Map.Entry<String, Conv> e : convs.entrySet()) {
			if (partOf(e.getKey(), me) && (latest == null || lastTime(e.getValue()) > lastTime(convs.get(latest)))) {
				latest = e.getKey();
			}
		}
		if (firstIn && latest != null) {
			Conv conv = convs.get(latest);
			res.add("session", messageList(102, latest, me, conv, 0, conv.msgs.size()));
			conv.seen.put(c.uid, conv.msgs.size());
		}
		syncs.put(c.uid, syncs(c.uid) + 1);
		c.send(res);
		// sessions with messages from others that this user has not been given
		for (Map.Entry<String, Conv> e : convs.entrySet()) {
			Conv conv = e.getValue();
			Integer seen = conv.seen.get(c.uid);
			for (int i = seen == null ? 0 : seen; partOf(e.getKey(), me) && i < conv.msgs.size(); i++) {
				if (!conv.msgs.get(i).get("from").getAsString().equals(me)) {
					notify(c.uid, 101, e.getKey());
					break;
				}
			}
		}
	}

	private static long lastTime(Conv conv) {
		return conv.msgs.get(conv.msgs.size() - 1).get("createTime").getAsLong();
	}

	/** TDResMessageList(Range): the session's messages from..to-1, and the other party (frid). */
	private JsonObject messageList(int type, String sid, String me, Conv conv, int from, int to) {
		JsonObject res = typed(type);
		res.addProperty("sessionid", sid);
		JsonArray msgs = new JsonArray();
		for (int i = from; i < to; i++) {
			msgs.add(conv.msgs.get(i));
		}
		res.add("msgs", msgs);
		res.addProperty("from", from);
		res.addProperty("to", to);
		String other = sid.startsWith(me + "_") ? sid.substring(me.length() + 1) : sid.substring(0, sid.indexOf('_'));
		res.add("frid", Users.user(server.users.byId(parse(other))));
		return res;
	}

	/** TDResFriendChange / TDResUserInfoChange: {frids: MUser list}. */
	private JsonObject friendChange(int type, List<Integer> uids) {
		JsonObject res = typed(type);
		JsonArray list = new JsonArray();
		for (int uid : uids) {
			list.add(Users.user(server.users.byId(uid)));
		}
		res.add("frids", list);
		return res;
	}

	private static Integer parse(String uid) {
		try {
			return Integer.valueOf(uid);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void drop(Client c) {
		if (c.uid != null && online.get(c.uid) == c) {
			online.remove(c.uid);
		}
		try {
			c.socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private class Client extends Thread {
		final Socket socket;
		final Writer out;
		Integer uid;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			setDaemon(true);
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("P_")) {
						send(line); // pings are echoed
					} else if (!line.trim().isEmpty()) {
						handle(this, JsonParser.parseString(line).getAsJsonObject());
					}
				}
			} catch (Exception e) {
				// a dropped or broken connection
			}
			synchronized (ImServer.this) {
				drop(this);
			}
		}

		void send(Object line) {
			synchronized (out) {
				try {
					out.write(line + "\r\n");
					out.flush();
				} catch (IOException e) {
					// the reader sees the closed socket
				}
			}
		}
	}
}
