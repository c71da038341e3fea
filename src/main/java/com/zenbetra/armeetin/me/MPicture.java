package com.zenbetra.armeetin.me;

/**
 * One of my profile pictures as the server sends it.
 */
public class MPicture {
	/**
	 * Both stay null when the server leaves them out.
	 */
	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
