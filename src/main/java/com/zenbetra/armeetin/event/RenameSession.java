package com.zenbetra.armeetin.event;

/**
 * Posted after a chat session got a new display name.
 */
public class RenameSession {
	private String sessionID;
	private String name;

	/**
	 * name is the new display name; both fields are fixed at construction.
	 */
	public RenameSession(String sessionID, String name) {
		this.sessionID = sessionID;
		this.name = name;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getName() {
		return name;
	}
}
