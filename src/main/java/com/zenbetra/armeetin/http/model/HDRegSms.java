package com.zenbetra.armeetin.http.model;

/**
 * Answer to an SMS code request: the phone number and the seconds to wait before asking again.
 */
public class HDRegSms {

	private String mobile;
	/**
	 * Seconds to wait, e.g. 60 allows a new request after one minute.
	 */
	private int interval;

	public String getMobile() {
		return mobile;
	}

	public int getInterval() {
		return interval;
	}
}
