// Stand-in for the app's backend: an area's posts, their replies (floors), likes and reports, and the areas'
// activities (ads), in memory. Answers are shaped like the app's HDPosts, HDPostDetails, HDReplys, HDSendReply,
// HDUpUsers and HDActivitys (Gson field names). Lists are paged by idx = the offset of the next page's first item.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class PostCalls {

	public static final int PAGE = 10;
	/** A reply with at least this many likes is hot: the first reply page starts with up to 3 of them. */
	public static final int HOT_UPS = 3;
	/** Replies and likers shown with a post in the lists. */
	public static final int FEED_REPLIES = 2, FEED_LIKERS = 10;
	public static final int EMPTY = 4001, NOT_FOUND = 4004, NOT_YOURS = 4003;
	/** The user shown in place of an anonymous author to everyone else. */
	public static final String ANONYMOUS_ID = "0";
	public static final String DELETED_REPLY = "该评论已删除";

	public static class Post {
		public int id, userID, status;
		public String areaID, content, imgURL, addr, tagID;
		public boolean anms;
		public long createTime = System.currentTimeMillis();
		/** Likers, the latest first, with the time of each like. */
		public final List<Integer> ups = new ArrayList<Integer>();
		public final Map<Integer, Long> upTimes = new LinkedHashMap<Integer, Long>();
		public final List<Integer> reports = new ArrayList<Integer>();
		/** In floor order: floor n is replies.get(n - 1). */
		public final List<Reply> replies = new ArrayList<Reply>();
	}

	public static class Reply {
		public int id, postID, userID, floor, status;
		/** The floor replied to, or null for a reply to the post. */
		public Integer replyID;
		public String content;
		public boolean anms;
		public long createTime = System.currentTimeMillis();
		public final List<Integer> ups = new ArrayList<Integer>();
		public final List<Integer> reports = new ArrayList<Integer>();
	}

	public static class Activity {
		public String id, areaID, title, url, cardImgURL;
		public boolean closeable;
	}

	/** Told of likes and replies as they happen (e.g. to make feed notifies); called on the server thread. */
	public interface Watcher {
		void liked(Post post, int uid);

		void replied(Post post, Reply reply);
	}

	public final List<Post> posts = new ArrayList<Post>();
	public final List<Activity> activities = new ArrayList<Activity>();
	public final List<Watcher> watchers = new CopyOnWriteArrayList<Watcher>();
	private final StandInServer server;
	private int lastReplyId;

	PostCalls(final StandInServer server) {
		this.server = server;
		server.handle("/api/post/list/time", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				call.ok(page(call, false));
			}
		});
		server.handle("/api/post/list/hot", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				call.ok(page(call, true));
			}
		});
		server.handle("/api/post/detail", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				Integer uid = viewer(call);
				synchronized (PostCalls.this) {
					Post p = post(call, call.param("postID"));
					if (p == null) {
						return;
					}
					JsonObject users = new JsonObject(), d = new JsonObject();
					d.add("post", json(p, uid, users));
					d.add("count", counter(p, uid, users, null));
					d.add("likeUsers", likers(p, p.ups.size(), users));
					d.add("users", users);
					call.ok(d);
				}
			}
		});
		server.handle("/api/post/send", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				Integer uid = call.requireUser();
				if (uid == null) {
					return;
				}
				if (blank(call.param("content")) && blank(call.param("imgURL"))) {
					call.answer(EMPTY, "内容不能为空", null);
					return;
				}
				Post p = new Post();
				p.areaID = call.param("areaID");
				p.content = call.param("content");
				p.imgURL = call.param("imgURL");
				p.tagID = blank(call.param("tagID")) ? null : call.param("tagID");
				p.addr = call.param("addr");
				p.anms = "true".equals(call.param("anms"));
				add(uid, p);
				call.ok(null);
			}
		});
		server.handle("/api/post/up", new PostOp() {
			void run(Call call, int uid, Post p) throws IOException {
				like(p, uid);
				call.ok(null);
			}
		});
		server.handle("/api/post/unlike", new PostOp() {
			void run(Call call, int uid, Post p) throws IOException {
				p.ups.remove(Integer.valueOf(uid));
				p.upTimes.remove(uid);
				call.ok(null);
			}
		});
		server.handle("/api/post/report", new PostOp() {
			void run(Call call, int uid, Post p) throws IOException {
				p.reports.add(uid);
				call.ok(null);
			}
		});
		server.handle("/api/post/delete", new PostOp() {
			void run(Call call, int uid, Post p) throws IOException {
				if (p.userID != uid) {
					call.answer(NOT_YOURS, "不能删除别人的帖子", null);
					return;
				}
				p.status = 2;
				call.ok(null);
			}
		});
		server.handle("/api/post/upusers", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				synchronized (PostCalls.this) {
					Post p = post(call, call.param("postID"));
					if (p == null) {
						return;
					}
					int idx = number(call.param("idx")), end = Math.min(p.ups.size(), idx + PAGE);
					JsonArray list = new JsonArray();
					for (int uid : p.ups.subList(Math.min(idx, end), end)) {
						JsonObject o = new JsonObject();
						o.add("user", Users.user(server.users.byId(uid)));
						o.addProperty("time", p.upTimes.get(uid));
						list.add(o);
					}
					call.ok(paged(list, end, end < p.ups.size()));
				}
			}
		});
		server.handle("/api/reply/list", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				Integer uid = viewer(call);
				synchronized (PostCalls.this) {
					Post p = post(call, call.param("postID"));
					if (p == null) {
						return;
					}
					int idx = number(call.param("idx")), end = Math.min(p.replies.size(), idx + PAGE);
					List<Reply> hots = new ArrayList<Reply>();
					for (Reply r : p.replies) {
						if (idx == 0 && r.status == 0 && r.ups.size() >= HOT_UPS) {
							hots.add(r);
						}
					}
					Collections.sort(hots, new Comparator<Reply>() {
						public int compare(Reply a, Reply b) {
							return b.ups.size() - a.ups.size();
						}
					});
					JsonObject users = new JsonObject(), counts = new JsonObject(), refers = new JsonObject();
					JsonObject o = paged(replies(p.replies.subList(Math.min(idx, end), end), uid, users, counts, refers),
							end, end < p.replies.size());
					o.add("hots", replies(hots.subList(0, Math.min(3, hots.size())), uid, users, counts, refers));
					o.add("refers", refers);
					o.add("users", users);
					o.add("counts", counts);
					call.ok(o);
				}
			}
		});
		server.handle("/api/reply/send", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				Integer uid = call.requireUser();
				if (uid == null) {
					return;
				}
				synchronized (PostCalls.this) {
					Post p = post(call, call.param("postID"));
					if (p == null) {
						return;
					}
					String replyID = call.param("replyID");
					Reply to = blank(replyID) ? null : reply(replyID);
					if (blank(call.param("content"))) {
						call.answer(EMPTY, "内容不能为空", null);
						return;
					}
					if (!blank(replyID) && (to == null || to.postID != p.id)) {
						call.answer(NOT_FOUND, "评论不存在", null);
						return;
					}
					Reply r = addReply(uid, p, to, call.param("content"), "true".equals(call.param("anms")));
					JsonObject users = new JsonObject(), o = new JsonObject();
					o.add("reply", json(r, uid, users));
					o.add("user", Users.user(server.users.byId(uid)));
					call.ok(o);
				}
			}
		});
		server.handle("/api/reply/up", new ReplyOp() {
			void run(Call call, int uid, Reply r) throws IOException {
				if (!r.ups.contains(uid)) {
					r.ups.add(uid);
				}
				call.ok(null);
			}
		});
		server.handle("/api/reply/unlike", new ReplyOp() {
			void run(Call call, int uid, Reply r) throws IOException {
				r.ups.remove(Integer.valueOf(uid));
				call.ok(null);
			}
		});
		server.handle("/api/reply/report", new ReplyOp() {
			void run(Call call, int uid, Reply r) throws IOException {
				r.reports.add(uid);
				call.ok(null);
			}
		});
		server.handle("/api/reply/delete", new ReplyOp() {
			void run(Call call, int uid, Reply r) throws IOException {
				if (r.userID != uid) {
					call.answer(NOT_YOURS, "不能删除别人的评论", null);
					return;
				}
				r.status = 2;
				call.ok(null);
			}
		});
		server.handle("/api/activity/list", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				JsonArray list = new JsonArray();
				synchronized (PostCalls.this) {
					for (Activity a : activities) {
						if (a.areaID.equals(call.param("areaID"))) {
							JsonObject o = new JsonObject();
							o.addProperty("id", a.id);
							o.addProperty("title", a.title);
							o.addProperty("url", a.url);
							o.addProperty("cardImgURL", a.cardImgURL);
							o.addProperty("closeable", a.closeable);
							list.add(o);
						}
					}
				}
				JsonObject o = new JsonObject();
				o.add("list", list);
				call.ok(o);
			}
		});
	}

	/** A new post by the user: numbered, dated and listed first. */
	public synchronized Post add(int uid, Post p) {
		p.id = posts.size() + 1;
		p.userID = uid;
		posts.add(p);
		return p;
	}

	/** The user likes the post (once). */
	public synchronized void like(Post p, int uid) {
		if (!p.ups.contains(uid)) {
			p.ups.add(0, uid);
			p.upTimes.put(uid, System.currentTimeMillis());
			for (Watcher w : watchers) {
				w.liked(p, uid);
			}
		}
	}

	/** A new reply to the post, or to one of its floors (to), on the next floor. */
	public synchronized Reply addReply(int uid, Post p, Reply to, String content, boolean anms) {
		Reply r = new Reply();
		r.id = ++lastReplyId;
		r.postID = p.id;
		r.userID = uid;
		r.replyID = to == null ? null : to.id;
		r.content = content;
		r.anms = anms;
		r.floor = p.replies.size() + 1;
		p.replies.add(r);
		for (Watcher w : watchers) {
			w.replied(p, r);
		}
		return r;
	}

	/** An activity (ad) of an area, listed by /api/activity/list. */
	public synchronized Activity addActivity(String areaID, String title, String url, String cardImgURL, boolean closeable) {
		Activity a = new Activity();
		a.id = String.valueOf(activities.size() + 1);
		a.areaID = areaID;
		a.title = title;
		a.url = url;
		a.cardImgURL = cardImgURL;
		a.closeable = closeable;
		activities.add(a);
		return a;
	}

	public synchronized Post post(int id) {
		return id >= 1 && id <= posts.size() ? posts.get(id - 1) : null;
	}

	public synchronized Reply reply(String id) {
		for (Post p : posts) {
			for (Reply r : p.replies) {
				if (String.valueOf(r.id).equals(id)) {
					return r;
				}
			}
		}
		return null;
	}

	/** A call on one open post by a signed-in user. */
	private abstract class PostOp implements StandInServer.Handler {
		abstract void run(Call call, int uid, Post p) throws IOException;

		public void handle(Call call) throws IOException {
			Integer uid = call.requireUser();
			synchronized (PostCalls.this) {
				Post p = uid == null ? null : post(call, call.param("postID"));
				if (p != null) {
					run(call, uid, p);
				}
			}
		}
	}

	/** A call on one reply (not deleted) of an open post by a signed-in user. */
	private abstract class ReplyOp implements StandInServer.Handler {
		abstract void run(Call call, int uid, Reply r) throws IOException;

		public void handle(Call call) throws IOException {
			Integer uid = call.requireUser();
			if (uid == null) {
				return;
			}
			synchronized (PostCalls.this) {
				Reply r = reply(call.param("replyID"));
				if (r == null || r.status == 2 || post(r.postID).status != 0) {
					call.answer(NOT_FOUND, "评论已被删除", null);
				} else {
					run(call, uid, r);
				}
			}
		}
	}

	/** The open post the call names; otherwise answers NOT_FOUND and returns null. */
	private Post post(Call call, String id) throws IOException {
		Post p = post(number(id));
		if (p == null || p.status != 0) {
			call.answer(NOT_FOUND, "帖子已被删除", null);
			return null;
		}
		return p;
	}

	/** HDPosts: one page of an area's open posts (of one tag, if given), newest or hottest first. */
	private synchronized JsonObject page(Call call, final boolean hot) {
		Integer uid = viewer(call);
		String tag = call.param("tagID");
		List<Post> found = new ArrayList<Post>();
		for (Post p : posts) {
			if (p.status == 0 && Objects.equals(p.areaID, call.param("areaID")) && (blank(tag) || tag.equals(p.tagID))) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				int heat = hot ? b.ups.size() + b.replies.size() - a.ups.size() - a.replies.size() : 0;
				return heat != 0 ? heat : b.id - a.id;
			}
		});
		int idx = number(call.param("idx")), end = Math.min(found.size(), idx + PAGE);
		JsonObject users = new JsonObject(), counts = new JsonObject(), likeUsers = new JsonObject(), replies = new JsonObject();
		JsonArray list = new JsonArray();
		for (Post p : found.subList(Math.min(idx, end), end)) {
			list.add(json(p, uid, users));
			counts.add(String.valueOf(p.id), counter(p, uid, users, replies));
			likeUsers.add(String.valueOf(p.id), likers(p, FEED_LIKERS, users));
		}
		JsonObject o = paged(list, end, end < found.size());
		o.add("users", users);
		o.add("counts", counts);
		o.add("likeUsers", likeUsers);
		o.add("replies", replies);
		return o;
	}

	/** HDPostCounter; with a replies map, also the latest open replies shown under the post. */
	JsonObject counter(Post p, Integer uid, JsonObject users, JsonObject replies) {
		StringBuilder feed = new StringBuilder();
		int open = 0;
		for (int i = p.replies.size() - 1; i >= 0; i--) {
			Reply r = p.replies.get(i);
			if (r.status != 2 && open++ < FEED_REPLIES && replies != null) {
				feed.append(feed.length() > 0 ? "," : "").append(r.id);
				replies.add(String.valueOf(r.id), json(r, uid, users));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("up", p.ups.size());
		o.addProperty("reply", open);
		o.addProperty("feedReplies", feed.toString());
		return o;
	}

	private JsonArray likers(Post p, int max, JsonObject users) {
		JsonArray a = new JsonArray();
		for (int uid : p.ups.subList(0, Math.min(max, p.ups.size()))) {
			a.add(String.valueOf(uid));
			users.add(String.valueOf(uid), Users.user(server.users.byId(uid)));
		}
		return a;
	}

	private JsonArray replies(List<Reply> rs, Integer uid, JsonObject users, JsonObject counts, JsonObject refers) {
		JsonArray a = new JsonArray();
		for (Reply r : rs) {
			a.add(json(r, uid, users));
			JsonObject c = new JsonObject();
			c.addProperty("up", r.ups.size());
			counts.add(String.valueOf(r.id), c);
			if (r.replyID != null) {
				refers.add(String.valueOf(r.replyID), json(reply(String.valueOf(r.replyID)), uid, users));
			}
		}
		return a;
	}

	/** HDPost as the viewer sees it (their vote, whether it is theirs, its author unless anonymous). */
	JsonObject json(Post p, Integer uid, JsonObject users) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(p.id));
		o.addProperty("userID", author(p.userID, p.anms, uid, users));
		o.addProperty("areaID", p.areaID);
		o.addProperty("content", p.content);
		o.addProperty("imgURL", p.imgURL);
		o.addProperty("addr", p.addr);
		o.addProperty("tagID", p.tagID);
		o.addProperty("vote", uid != null && p.ups.contains(uid) ? "up" : "");
		o.addProperty("status", p.status);
		o.addProperty("anms", p.anms);
		o.addProperty("owner", uid != null && p.userID == uid);
		o.addProperty("createTime", p.createTime);
		return o;
	}

	/** HDReply as the viewer sees it; a deleted one has no text of its own. */
	JsonObject json(Reply r, Integer uid, JsonObject users) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(r.id));
		o.addProperty("postID", String.valueOf(r.postID));
		o.addProperty("userID", author(r.userID, r.anms, uid, users));
		o.addProperty("replyID", r.replyID == null ? "" : String.valueOf(r.replyID));
		o.addProperty("content", r.status == 2 ? DELETED_REPLY : r.content);
		o.addProperty("vote", uid != null && r.ups.contains(uid) ? "up" : "");
		o.addProperty("floor", r.floor);
		o.addProperty("status", r.status);
		o.addProperty("anms", r.anms);
		o.addProperty("owner", uid != null && r.userID == uid);
		o.addProperty("createTime", r.createTime);
		return o;
	}

	/** The author's id as the viewer may see it, with their MUser put in users. */
	private String author(int author, boolean anms, Integer uid, JsonObject users) {
		if (anms && (uid == null || uid != author)) {
			JsonObject a = new JsonObject();
			a.addProperty("id", ANONYMOUS_ID);
			a.addProperty("nickName", "匿名用户");
			a.addProperty("gender", -1);
			users.add(ANONYMOUS_ID, a);
			return ANONYMOUS_ID;
		}
		users.add(String.valueOf(author), Users.user(server.users.byId(author)));
		return String.valueOf(author);
	}

	static JsonObject paged(JsonArray list, int idx, boolean more) {
		JsonObject o = new JsonObject();
		o.add("list", list);
		o.addProperty("idx", idx);
		o.addProperty("more", more);
		return o;
	}

	/** The signed-in user of the call, or null: lists and details are open to everyone. */
	Integer viewer(Call call) {
		return call.ticket() == null ? null : server.sessions.uidForToken(call.ticket().token);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int number(String s) {
		try {
			return Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
