// Stand-in for the AMap search SDK's PoiItem (not served by any registry): a named place near the looked-up point.
package com.amap.api.services.core;

public class PoiItem {
	private final String title;

	public PoiItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
