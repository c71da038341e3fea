package com.zenbetra.armeetin.http.model;

/**
 * Data of a code 8888 answer: where to get the new version and what it brings.
 */
public class HDUpdate {

	/**
	 * Both stay null when the answer leaves them out.
	 */
	private String url;
	private String feature;

	public String getUrl() {
		return url;
	}

	public String getFeature() {
		return feature;
	}
}
