package com.zenbetra.armeetin.chat;

import com.zenbetra.armeetin.database.model.MessageModel;

import java.util.List;

/**
 * Event with the older messages of a session fetched by a range query; to is the upper end
 * the server answered with.
 */
public class UIMessageListRange {
	private List<MessageModel> list;
	private String sessionId;
	/**
	 * Stays 0 until setTo is called. list stays null until setList is called.
	 */
	private int to;

	public List<MessageModel> getList() {
		return list;
	}

	public void setList(List<MessageModel> list) {
		this.list = list;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}
}
