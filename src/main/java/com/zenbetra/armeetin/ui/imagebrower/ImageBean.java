package com.zenbetra.armeetin.ui.imagebrower;

import java.io.Serializable;

/**
 * One picture shown by ImageBrowserActivity: a local file path or an http url.
 */
public class ImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String path;

	public ImageBean(String path) {
		this.path = path;
	}
}
