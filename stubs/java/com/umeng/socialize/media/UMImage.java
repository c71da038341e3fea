// Stand-in for the Umeng social SDK's UMImage (not served by any registry): a shared picture, a resource or a url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final int resId;
	private final String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.resId = 0;
		this.url = url;
	}
}
