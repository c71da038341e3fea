package com.zenbetra.base.connection.tcp;

import java.util.List;

/**
 * Reconnects after the connection closes on an error, on a background thread: it waits (1 s,
 * doubling up to the maximum delay), resolves the addresses and connects, until a connect succeeds
 * or the connection is closed on purpose. A successful connect is announced by the connection
 * itself (connected), so reconnectionSuccessful is not fired as well.
 */
public class ReconnectionManager extends AbstractConnectionListener {

	/**
	 * Static, so shared by every manager. It caps the doubling: 1, 2, 4, then 5, 5, ...
	 */
	private static int maxReconnectDelay = 5; // seconds

	private TCPConnection connection;
	private ServerAddressResolver addressResolver;
	private boolean done = false;
	private Thread reconnectionThread;

	public ReconnectionManager(TCPConnection connection) {
		this.connection = connection;
		// Registers itself, so a close on error starts reconnecting and a deliberate close stops
		// it.
		connection.addConnectionListener(this);
	}

	public static void setMaxReconnectDelay(int seconds) {
		maxReconnectDelay = seconds;
	}

	public void setAddressResolver(ServerAddressResolver addressResolver) {
		this.addressResolver = addressResolver;
	}

	/**
	 * Starts the reconnection thread unless one is already running.
	 */
	public synchronized void startReconnect() {
		// Reset even while a thread runs, so a start just after a close keeps that thread going.
		done = false;
		if (reconnectionThread != null) {
			return;
		}
		reconnectionThread = new Thread() {
			public void run() {
				reconnect();
			}
		};
		reconnectionThread.setName("Reconnection");
		reconnectionThread.setDaemon(true);
		reconnectionThread.start();
	}

	/**
	 * The connection was closed on purpose: stop reconnecting.
	 */
	@Override
	public synchronized void connectionClosed() {
		done = true;
		if (reconnectionThread != null) {
			// Wakes a sleeping thread; its next keepReconnecting sees done and ends it.
			reconnectionThread.interrupt();
		}
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		startReconnect();
	}

	/**
	 * Checked under the lock startReconnect takes, so a thread that decides to stop is never
	 * counted on by a later startReconnect.
	 */
	private synchronized boolean keepReconnecting() {
		if (!done && !connection.isConnected()) {
			return true;
		}
		// Cleared only here, so a later startReconnect starts a new thread once the old one has
		// committed to stop.
		reconnectionThread = null;
		return false;
	}

	private void reconnect() {
		int delay = 1;
		while (keepReconnecting()) {
			connection.listenerWrapper.onReconnectingIn(delay);
			try {
				Thread.sleep(delay * 1000L);
			} catch (InterruptedException e) {
				// Skips this attempt; the loop check decides whether to go on.
				continue;
			}
			delay = Math.min(delay * 2, maxReconnectDelay);
			// Checked again after the wait, as a close or a successful connect may have happened
			// during the sleep.
			if (!keepReconnecting()) {
				return;
			}
			try {
				List<HostAddress> hosts = addressResolver.resolverAddress();
				// No addresses counts as a failed attempt: it is reported, then retried after the
				// next wait.
				if (hosts == null) {
					throw new ConnectionExceptionType.ConnectionException();
				}
				connection.connect(hosts);
			} catch (Exception e) {
				connection.notifyReconnectionFailed(e);
			}
		}
	}
}
