/*
 * Gives every ConnectionListener callback an empty body, so a subclass such as ReconnectionManager
 * overrides only the events it reacts to and ignores the rest.
 */
package com.zenbetra.base.connection.tcp;

/**
 * Empty ConnectionListener; override only what you need.
 */
public class AbstractConnectionListener implements ConnectionListener {

	@Override
	public void connected(TCPConnection connection) {
	}

	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}

	@Override
	public void reconnectionSuccessful() {
	}

	@Override
	public void onReceivePacket(Packet packet) {
	}
}
