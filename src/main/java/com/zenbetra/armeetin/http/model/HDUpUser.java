/*
 * Pairs a liking user with a long time value; it has no setters, so its fields are filled without
 * calling its methods.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.model.MUser;

public class HDUpUser {

	private MUser user;
	
	private long time;

	/**
	 * 点赞用户
	 * @return
	 */
	public MUser getUser() {
		return user;
	}

	/**
	 * 点赞时间
	 * @return
	 */
	public long getTime() {
		return time;
	}
}
