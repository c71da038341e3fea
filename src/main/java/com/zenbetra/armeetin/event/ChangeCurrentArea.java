/*
 * Event holding the area that ConfirmCurrentAreaFragment posts on the application event bus after
 * the user taps a row.
 */
package com.zenbetra.armeetin.event;

import com.zenbetra.armeetin.http.model.HDArea;

public class ChangeCurrentArea {
	
	private HDArea hdArea;

	public HDArea getHdArea() {
		return hdArea;
	}

	public void setHdArea(HDArea hdArea) {
		this.hdArea = hdArea;
	}

	public ChangeCurrentArea(HDArea hdArea) {
		this.hdArea = hdArea;
	}
}
