/*
 * Callbacks that a TCPConnection's observers receive through ConnectionListenerWrapper, for
 * connect, close, reconnection progress and each incoming packet.
 */
package com.zenbetra.base.connection.tcp;

/**
 * Connection state changes and incoming packets.
 */
public interface ConnectionListener {

	void connected(TCPConnection connection);

	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionFailed(Exception e);

	void reconnectionSuccessful();

	void onReceivePacket(Packet packet);
}
