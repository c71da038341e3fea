package com.zenbetra.base.connection.tcp;

/**
 * A host and port to try, with the exception of the last failed attempt on it.
 */
public class HostAddress {

	private String fqdn;
	private int port;
	private Exception exception;

	public HostAddress(String fqdn, int port) {
		this.fqdn = fqdn;
		this.port = port;
	}

	public String getFQDN() {
		return fqdn;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Shown by toString, so a ConnectionException that lists the addresses carries each one's
	 * failure.
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public String toString() {
		String s = fqdn + ":" + port;
		if (exception != null) {
			s += " (" + exception + ")";
		}
		return s;
	}
}
