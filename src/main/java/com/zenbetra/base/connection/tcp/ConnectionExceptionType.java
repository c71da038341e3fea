/*
 * Groups the checked errors of the TCP connection under one base type so callers can catch them
 * together; the base constructors are protected, so only the nested kinds are thrown.
 */
package com.zenbetra.base.connection.tcp;

import java.util.List;

/**
 * Base of the connection errors.
 */
public class ConnectionExceptionType extends Exception {

	protected ConnectionExceptionType() {
	}

	protected ConnectionExceptionType(String message) {
		super(message);
	}

	public static class NotConnectedException extends ConnectionExceptionType {

		public NotConnectedException() {
			super("Not connected");
		}
	}

	public static class ConnectionException extends ConnectionExceptionType {

		public ConnectionException() {
			super("No host address to connect to");
		}

		/**
		 * The message lists each HostAddress as host:port, plus the last exception recorded on it.
		 */
		public ConnectionException(List<HostAddress> failedAddresses) {
			super("Could not connect to " + failedAddresses);
		}
	}

	public static class NoResponseException extends ConnectionExceptionType {

		public NoResponseException() {
			super("No response from the server");
		}
	}
}
