/*
 * Holds one hot count, used as map values keyed by string in area responses.
 */
package com.zenbetra.armeetin.http.model;

public class HDAreaCounter {
	
	private int hot;

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}
	
}
