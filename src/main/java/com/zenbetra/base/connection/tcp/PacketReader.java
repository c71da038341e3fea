package com.zenbetra.base.connection.tcp;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the connection's text stream on a daemon thread, one frame per line (a JSON object or a
 * "P_" ping), and hands each non-empty line to the connection as a Packet.
 */
class PacketReader {

	private TCPConnection connection;
	/**
	 * volatile: init() replaces it while the old thread may still read it in its loop check.
	 */
	private volatile Thread readerThread;
	volatile boolean done;

	PacketReader(TCPConnection connection) {
		this.connection = connection;
		init();
	}

	/**
	 * Prepares a new reader thread on the connection's current reader; also used after a reconnect.
	 */
	void init() {
		done = false;
		// Captured now, so this thread reads the stream current at init time, not one a later
		// reconnect puts in place.
		final BufferedReader reader = connection.getReader();
		readerThread = new Thread() {
			public void run() {
				parsePackets(this, reader);
			}
		};
		readerThread.setName("PacketReader");
		// Daemon, so a thread blocked in readLine never keeps the process alive.
		readerThread.setDaemon(true);
	}

	/**
	 * Starts the reader thread. The protocol has no greeting to wait for; the ConnectionExceptionType
	 * is part of the signature TCPConnection.initConnection catches.
	 */
	void startup() throws ConnectionExceptionType {
		readerThread.start();
	}

	void shutdown() {
		done = true;
	}

	private void parsePackets(Thread thread, BufferedReader reader) {
		try {
			// A thread left over from an earlier connection stops once init() has replaced it.
			while (!done && thread == readerThread) {
				String line = reader.readLine();
				if (line == null) {
					// A clean end of stream is raised as an error, so it reaches
					// notifyConnectionError like a broken socket.
					throw new EOFException("Connection closed by the server");
				}
				// Blank lines are skipped.
				if (line.length() > 0) {
					Packet packet = new Packet();
					packet.setMessage(line);
					connection.processPacket(packet);
				}
			}
		} catch (IOException e) {
			// Silent after a deliberate shutdown, after the socket was closed, or once a newer
			// thread has taken over.
			if (!(done || connection.isSocketClosed()) && thread == readerThread) {
				connection.notifyConnectionError(e);
			}
		}
	}
}
