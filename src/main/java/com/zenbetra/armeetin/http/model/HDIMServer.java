package com.zenbetra.armeetin.http.model;

/**
 * IM (TCP) server entry of the route answer; pingInterval is in seconds.
 */
public class HDIMServer {

	private String ip;
	private int port;
	/**
	 * In seconds. UrlManager.setPingInterval takes milliseconds, so 60 becomes 60000.
	 */
	private int pingInterval;

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getPingInterval() {
		return pingInterval;
	}
}
