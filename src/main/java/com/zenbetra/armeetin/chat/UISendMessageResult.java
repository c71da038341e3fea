package com.zenbetra.armeetin.chat;

import com.zenbetra.armeetin.database.model.MessageModel;

/**
 * Event with the outcome of sending a message: id is the local id of the bubble; status -1
 * failed, 0 sending, 1 sent, 2 rejected by the server (desc says why).
 */
public class UISendMessageResult {
	private long id;
	private MessageModel message;
	/**
	 * Stays 0 (sending) until setStatus is called. desc only matters for status 2.
	 */
	private int status;
	private String desc;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public MessageModel getMessage() {
		return message;
	}

	public void setMessage(MessageModel message) {
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
