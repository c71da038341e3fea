/*
 * Fans each connection event out to the registered listeners in registration order; the connection
 * and ReconnectionManager call its on-methods instead of tracking listeners themselves.
 */
package com.zenbetra.base.connection.tcp;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each connection event to every registered listener. Called from the reader, writer,
 * reconnection and caller threads, so the list is copy-on-write.
 */
public class ConnectionListenerWrapper {

	private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();

	public void addConnectionListener(ConnectionListener listener) {
		// A listener added twice still gets each event once, and removing one that is absent does
		// nothing.
		listeners.addIfAbsent(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	public void onConnected(TCPConnection connection) {
		// Iterates a snapshot, so a listener added or removed during dispatch only affects later
		// events; an exception from one listener stops the remaining ones.
		for (ConnectionListener listener : listeners) {
			listener.connected(connection);
		}
	}

	public void onConnectionClosed() {
		for (ConnectionListener listener : listeners) {
			listener.connectionClosed();
		}
	}

	public void onConnectionClosedOnError(Exception e) {
		for (ConnectionListener listener : listeners) {
			listener.connectionClosedOnError(e);
		}
	}

	public void onReconnectingIn(int seconds) {
		for (ConnectionListener listener : listeners) {
			listener.reconnectingIn(seconds);
		}
	}

	public void onReconnectionFailed(Exception e) {
		for (ConnectionListener listener : listeners) {
			listener.reconnectionFailed(e);
		}
	}

	public void onReceivePacket(Packet packet) {
		for (ConnectionListener listener : listeners) {
			listener.onReceivePacket(packet);
		}
	}
}
