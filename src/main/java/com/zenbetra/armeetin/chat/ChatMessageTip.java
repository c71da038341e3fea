package com.zenbetra.armeetin.chat;

/**
 * A system line in the chat list, e.g. why the server rejected a message.
 */
public class ChatMessageTip {
	private String message;

	/**
	 * The text is shown as it is given, with no formatting added.
	 */
	public ChatMessageTip(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
