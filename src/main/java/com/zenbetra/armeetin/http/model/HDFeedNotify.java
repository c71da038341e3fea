package com.zenbetra.armeetin.http.model;

/**
 * One notification about posts. type: 1 likes on my post, 2 replies on my post, 3 replies on a
 * post I joined, 4 a reply to my reply. status 1 unread, 0 read. upUsers is a comma list of ids.
 */
public class HDFeedNotify {

	private String id;
	private String postID;
	private int type;
	/**
	 * Only setStatus changes it locally, e.g. to 0 once the notification is read.
	 */
	private int status;
	/**
	 * Comma list, e.g. "u1,u2" names two users. Split it before use.
	 */
	private String upUsers;
	private int upCount;
	private int replyCount;
	private String replyUserID;
	private String replyID;

	public String getId() {
		return id;
	}

	public String getPostID() {
		return postID;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUpUsers() {
		return upUsers;
	}

	public int getUpCount() {
		return upCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public String getReplyUserID() {
		return replyUserID;
	}

	public String getReplyID() {
		return replyID;
	}
}
