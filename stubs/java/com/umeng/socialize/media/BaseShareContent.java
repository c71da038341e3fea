// Stand-in for the Umeng social SDK's share content base (not served by any registry): what a share sends.
package com.umeng.socialize.media;

public class BaseShareContent {
	private String title;
	private String shareContent;
	private String targetUrl;
	private UMImage image;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
