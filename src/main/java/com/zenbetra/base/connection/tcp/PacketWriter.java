package com.zenbetra.base.connection.tcp;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes packets to the connection's writer. TCPConnection calls sendPacket from its one
 * handler thread, so writes never overlap and keep their order.
 */
class PacketWriter {

	private TCPConnection connection;
	/**
	 * volatile, as shutdown may run on a different thread from sendPacket.
	 */
	volatile boolean done;

	PacketWriter(TCPConnection connection) {
		this.connection = connection;
		init();
	}

	void init() {
		done = false;
	}

	void startup() {
		// No thread of its own to start: the connection's handler thread does the writes.
	}

	void shutdown() {
		done = true;
	}

	/**
	 * Writes the message as is (it already ends in "\r\n") and flushes. A write error closes the
	 * connection on error, unless it was shut down on purpose; the error is then thrown on.
	 */
	void sendPacket(Packet packet) throws IOException {
		// Fetched on every send, so it follows whatever writer the connection holds at that
		// moment.
		Writer writer = connection.getWriter();
		try {
			writer.write(packet.getMessage());
			writer.flush();
		} catch (IOException e) {
			if (!(done || connection.isSocketClosed())) {
				connection.notifyConnectionError(e);
			}
			// Rethrown after reporting, so the caller also sees that the send failed.
			throw e;
		}
	}
}
