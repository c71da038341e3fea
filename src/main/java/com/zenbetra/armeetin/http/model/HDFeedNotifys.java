/*
 * One page of feed notifications. It holds the list with idx and a more flag, plus string-keyed
 * maps of users, posts and replies for looking up related objects.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.model.MUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDFeedNotifys {
    private int idx;
    private boolean more;
    private List<HDFeedNotify> list;
    private Map<String, MUser> users;
    private Map<String, HDPost> posts;
    private Map<String, HDReply> replies;


    /**
     * Builds a starting page in which every collection is non-null and mutable, so callers can
     * merge into it without null checks. Unlike HDBlockList.empty, more is true here, so the page
     * does not signal that there is nothing further.
     */
    public static HDFeedNotifys empty() {
        HDFeedNotifys result = new HDFeedNotifys();
        result.idx = 0;
        result.more = true;
        result.list = new ArrayList<HDFeedNotify>();
        result.users = new HashMap<String, MUser>();
        result.posts = new HashMap<String, HDPost>();
        result.replies = new HashMap<String, HDReply>();
        return result;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public List<HDFeedNotify> getList() {
        return list;
    }

    public void setList(List<HDFeedNotify> list) {
        this.list = list;
    }

    public Map<String, HDPost> getPosts() {
        return posts;
    }

    public void setPosts(Map<String, HDPost> posts) {
        this.posts = posts;
    }

	/**
	 * @return the replies
	 */
	public Map<String, HDReply> getReplies() {
		return replies;
	}

	/**
	 * @param replies the replies to set
	 */
	public void setReplies(Map<String, HDReply> replies) {
		this.replies = replies;
	}

    public Map<String, MUser> getUsers() {
        return users;
    }

    public void setUsers(Map<String, MUser> users) {
        this.users = users;
    }
}
