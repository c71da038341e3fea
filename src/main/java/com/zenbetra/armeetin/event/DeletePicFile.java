package com.zenbetra.armeetin.event;

/**
 * Posted after one of my profile pictures was deleted; id is the picture's id.
 */
public class DeletePicFile {
	/**
	 * Stays null until setId is called.
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
