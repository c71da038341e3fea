// Stand-in for the app's backend: feed notifies (made as others like or reply, through PostCalls.Watcher), profiles,
// a user's posts and profile pictures, in memory. Answers are shaped like the app's HDFeedNotifys, HDProfile and
// HDProfilePosts (Gson field names); lists are paged by idx = the offset of the next page's first item.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileCalls implements PostCalls.Watcher {

	/** HDFeedNotify types: likes of my post, replies to my post, to a post I replied to, to my reply. */
	public static final int LIKED = 1, REPLIED = 2, JOINED = 3, ANSWERED = 4;

	public static class Notify {
		public int id, uid, type, status = 1, postID, replyID;
	}

	/** Newest (or latest changed) first. */
	public final List<Notify> notifies = new ArrayList<Notify>();
	/** Each user's profile pictures: MPicture {id, url}. */
	public final Map<Integer, List<Map<String, String>>> pictures = new HashMap<Integer, List<Map<String, String>>>();
	private final StandInServer server;
	private int lastId;

	ProfileCalls(final StandInServer server) {
		this.server = server;
		server.posts.watchers.add(this);
		server.handle("/api/notify/list", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				Integer uid = call.requireUser();
				if (uid != null) {
					synchronized (server.posts) { // the posts' lock first, as the watcher calls come
						call.ok(notifies(uid, PostCalls.number(call.param("idx"))));
					}
				}
			}
		});
		server.handle("/api/notify/check", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				Integer uid = call.requireUser();
				if (uid == null) {
					return;
				}
				synchronized (ProfileCalls.this) {
					for (Notify n : notifies) {
						if (n.uid == uid && String.valueOf(n.id).equals(call.param("notifyID"))) {
							n.status = 0;
							call.ok(null);
							return;
						}
					}
				}
				call.answer(PostCalls.NOT_FOUND, "通知不存在", null);
			}
		});
		server.handle("/api/profile/my", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				Integer uid = call.requireUser();
				if (uid != null) {
					profile(call, uid);
				}
			}
		});
		server.handle("/api/profile/other", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				if (call.requireUser() != null) {
					profile(call, PostCalls.number(call.param("uid")));
				}
			}
		});
		server.handle("/api/profile/posts", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				call.ok(posts(PostCalls.number(call.param("uid")), server.posts.viewer(call), PostCalls.number(call.param("idx"))));
			}
		});
		server.handle("/api/profile/picture/delete", new StandInServer.Handler() {
			public void handle(Call call) throws IOException {
				Integer uid = call.requireUser();
				if (uid == null) {
					return;
				}
				synchronized (ProfileCalls.this) {
					List<Map<String, String>> mine = pictures(uid);
					for (Map<String, String> pic : new ArrayList<Map<String, String>>(mine)) {
						if (pic.get("id").equals(call.param("images"))) {
							mine.remove(pic);
						}
					}
					call.ok(new Gson().toJsonTree(mine));
				}
			}
		});
	}

	public void liked(PostCalls.Post post, int uid) {
		if (post.userID != uid) {
			notify(post.userID, LIKED, post, null);
		}
	}

	public void replied(PostCalls.Post post, PostCalls.Reply reply) {
		Set<Integer> told = new HashSet<Integer>();
		told.add(reply.userID);
		PostCalls.Reply to = reply.replyID == null ? null : server.posts.reply(String.valueOf(reply.replyID));
		if (to != null && told.add(to.userID)) {
			notify(to.userID, ANSWERED, post, reply);
		}
		if (told.add(post.userID)) {
			notify(post.userID, REPLIED, post, null);
		}
		for (PostCalls.Reply r : post.replies) {
			if (told.add(r.userID)) {
				notify(r.userID, JOINED, post, null);
			}
		}
	}

	/**
	 * A new unread notify, or (likes and replies of one post) the user's one of that post made unread and moved first;
	 * the user's app is told.
	 */
	private synchronized void notify(int uid, int type, PostCalls.Post post, PostCalls.Reply reply) {
		Notify n = null;
		for (Notify each : notifies) {
			if (type != ANSWERED && each.uid == uid && each.type == type && each.postID == post.id) {
				n = each;
			}
		}
		if (n == null) {
			n = new Notify();
			n.id = ++lastId;
			n.uid = uid;
			n.type = type;
			n.postID = post.id;
		}
		notifies.remove(n);
		notifies.add(0, n);
		n.status = 1;
		n.replyID = reply == null ? 0 : reply.id;
		server.im.postNotify(uid);
	}

	/** HDFeedNotifys: one page of the user's notifies with the posts, replies and users they name. */
	private synchronized JsonObject notifies(int uid, int idx) {
		List<Notify> mine = new ArrayList<Notify>();
		for (Notify n : notifies) {
			if (n.uid == uid) {
				mine.add(n);
			}
		}
		int end = Math.min(mine.size(), idx + PostCalls.PAGE);
		JsonObject users = new JsonObject(), posts = new JsonObject(), replies = new JsonObject();
		JsonArray list = new JsonArray();
		for (Notify n : mine.subList(Math.min(idx, end), end)) {
			PostCalls.Post p = server.posts.post(n.postID);
			posts.add(String.valueOf(p.id), server.posts.json(p, uid, users));
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(n.id));
			o.addProperty("postID", String.valueOf(p.id));
			o.addProperty("type", n.type);
			o.addProperty("status", n.status);
			if (n.type == LIKED) {
				StringBuilder ups = new StringBuilder();
				for (int liker : p.ups.subList(0, Math.min(PostCalls.FEED_LIKERS, p.ups.size()))) {
					ups.append(ups.length() > 0 ? "," : "").append(liker);
					users.add(String.valueOf(liker), Users.user(server.users.byId(liker)));
				}
				o.addProperty("upUsers", ups.toString());
				o.addProperty("upCount", p.ups.size());
			} else if (n.type == ANSWERED) {
				JsonObject r = server.posts.json(server.posts.reply(String.valueOf(n.replyID)), uid, users);
				replies.add(String.valueOf(n.replyID), r);
				o.addProperty("replyID", String.valueOf(n.replyID));
				o.addProperty("replyUserID", r.get("userID").getAsString());
			} else {
				o.addProperty("replyCount", server.posts.counter(p, uid, users, null).get("reply").getAsInt());
			}
			list.add(o);
		}
		JsonObject o = PostCalls.paged(list, end, end < mine.size());
		o.add("users", users);
		o.add("posts", posts);
		o.add("replies", replies);
		return o;
	}

	/** HDProfile of the user, or 4004 if there is none. */
	private void profile(Call call, int uid) throws IOException {
		Users.User u = server.users.byId(uid);
		if (u == null) {
			call.answer(PostCalls.NOT_FOUND, "用户不存在", null);
			return;
		}
		JsonObject o = new JsonObject();
		o.add("user", Users.user(u));
		o.add("userDetail", Users.detail(u));
		synchronized (this) {
			o.add("jsonUserImage", new Gson().toJsonTree(pictures(uid)));
		}
		call.ok(o);
	}

	/** HDProfilePosts: one page of the user's open posts, newest first; others don't see the anonymous ones. */
	private JsonObject posts(int uid, Integer viewer, int idx) {
		synchronized (server.posts) {
			List<PostCalls.Post> found = new ArrayList<PostCalls.Post>();
			for (PostCalls.Post p : server.posts.posts) {
				if (p.userID == uid && p.status == 0 && (!p.anms || viewer != null && viewer == uid)) {
					found.add(0, p);
				}
			}
			int end = Math.min(found.size(), idx + PostCalls.PAGE);
			JsonObject users = new JsonObject(), counts = new JsonObject(), areas = new JsonObject();
			JsonArray list = new JsonArray();
			for (PostCalls.Post p : found.subList(Math.min(idx, end), end)) {
				list.add(server.posts.json(p, viewer, users));
				counts.add(String.valueOf(p.id), server.posts.counter(p, viewer, users, null));
				if (p.areaID != null && p.areaID.matches("\\d+_-?\\d+_-?\\d+")) {
					areas.add(p.areaID, new Gson().toJsonTree(AreaCalls.area(p.areaID)));
				}
			}
			JsonObject o = PostCalls.paged(list, end, end < found.size());
			o.add("users", users);
			o.add("counts", counts);
			o.add("areas", areas);
			return o;
		}
	}

	private List<Map<String, String>> pictures(int uid) {
		if (!pictures.containsKey(uid)) {
			pictures.put(uid, new ArrayList<Map<String, String>>());
		}
		return pictures.get(uid);
	}
}
