package com.zenbetra.armeetin.event;

/**
 * Posted after a chat session was deleted locally.
 */
public class DeleteSession {
	private String sessionID;

	/**
	 * Fixed at construction; there is no setter.
	 */
	public DeleteSession(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}
}
