package com.zenbetra.base.connection.tcp;

import java.util.List;

/**
 * Finds the server addresses to connect to; null when there are none.
 */
public interface ServerAddressResolver {

	/**
	 * Null makes ReconnectionManager report a failed attempt and wait again.
	 */
	List<HostAddress> resolverAddress();
}
