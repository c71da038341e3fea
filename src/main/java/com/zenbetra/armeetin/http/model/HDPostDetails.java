/*
 * Details of one post: the post, its counter, a string-keyed user map and the liking users' ids as
 * strings.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.model.MUser;

import java.util.List;
import java.util.Map;

public class HDPostDetails {
    private HDPost post;
    private HDPostCounter count;
    private Map<String, MUser> users;
    private List<String> likeUsers;
    
    public HDPost getPost() {
		return post;
	}

	public void setPost(HDPost post) {
		this.post = post;
	}

	public HDPostCounter getCount() {
		return count;
	}

	public void setCount(HDPostCounter count) {
		this.count = count;
	}

	/**
	 * Looks up the post's author in users by post.getUserID(). Returns null if post or users is
	 * null or the id has no entry.
	 */
	public MUser getUser(){
		return post != null && users != null ? users.get(post.getUserID()) : null;
	}

	public Map<String, MUser> getUsers() {
		return users;
	}

	public void setUsers(Map<String, MUser> users) {
		this.users = users;
	}

	public List<String> getLikeUsers() {
		return likeUsers;
	}

	public void setLikeUsers(List<String> likeUsers) {
		this.likeUsers = likeUsers;
	}

}
