package com.zenbetra.armeetin.http.model;

/**
 * Answer to a picture upload: the address of the stored picture.
 */
public class HDResUploadResult {

	/**
	 * No setter, so only the parsed answer sets the address.
	 */
	private String imgURL;

	public String getImgURL() {
		return imgURL;
	}
}
