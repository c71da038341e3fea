/*
 * Event holding an area; BaseCampFragment posts it on the event bus once the server accepts a
 * base-camp change to that area.
 */
package com.zenbetra.armeetin.event;

import com.zenbetra.armeetin.http.model.HDArea;

public class ChangeMapCenter {
	
	private HDArea hdArea;

	public HDArea getHdArea() {
		return hdArea;
	}

	public void setHdArea(HDArea hdArea) {
		this.hdArea = hdArea;
	}

	public ChangeMapCenter(HDArea hdArea) {
		this.hdArea = hdArea;
	}
	
}
