/*
 * Pairs the reply and the user record returned after sending a reply; both are null until they are
 * set.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.model.MUser;

/**
 * 回复帖子返回的值
 */
public class HDSendReply {
	
	/**
	 * 发布回复成功后 返回回复实体
	 */
	private HDReply reply;
	
	/**
	 * 发布回复成功后 返回用户实体
	 */
	private MUser user;

	public HDReply getReply() {
		return reply;
	}

	public void setReply(HDReply reply) {
		this.reply = reply;
	}

	public MUser getUser() {
		return user;
	}

	public void setUser(MUser user) {
		this.user = user;
	}
	
}
