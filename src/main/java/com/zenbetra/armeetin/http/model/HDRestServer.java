package com.zenbetra.armeetin.http.model;

/**
 * REST server entry of the route answer.
 */
public class HDRestServer {

	/**
	 * Both are read-only here, with no setters.
	 */
	private String ip;
	/**
	 * 0 when the answer leaves the port out, as an unset int.
	 */
	private int port;

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
