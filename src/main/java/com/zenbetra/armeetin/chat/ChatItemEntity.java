package com.zenbetra.armeetin.chat;

/**
 * One row of the chat list: type 0-10 message rows (data is a MessageModel), 2 a time tip
 * (ChatTimeTip), 11 a system tip (ChatMessageTip). time orders the rows, in ms.
 */
public class ChatItemEntity {
	private int type;
	private Object data;
	/**
	 * Stays 0 until setTime is called; the constructor does not set it.
	 */
	private long time;

	/**
	 * data must be of the class that type names in the class comment.
	 */
	public ChatItemEntity(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
