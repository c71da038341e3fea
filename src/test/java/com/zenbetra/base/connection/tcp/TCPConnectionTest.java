/*
 * Opens a loopback server socket on a free port, points a TCPConnection at it and plays the far
 * end by hand. Received packets and close errors both go into one blocking queue, which each test
 * polls with a timeout in arrival order. The first test feeds two CRLF-ended lines and expects
 * each as one packet's message, then sends a packet and reads it back on the peer. The second
 * closes the accepted socket and expects an exception and a disconnected connection.
 */
package com.zenbetra.base.connection.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The IM client's TCP layer (TCPConnection with PacketReader/PacketWriter) against a socket on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TCPConnectionTest {

	/**
	 * Holds message Strings and Exceptions side by side, so one poll both waits for the next event
	 * and tells its kind.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	private TCPConnection connect(ServerSocket server) throws Exception {
		TCPConnection connection = new TCPConnection(new HostAddress("127.0.0.1", server.getLocalPort()));
		connection.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void onReceivePacket(Packet packet) {
				events.add(packet.getMessage());
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				events.add(e);
			}
		});
		connection.connect();
		return connection;
	}

	@Test
	public void linesInBecomePacketsAndPacketsGoOutAsTheyAre() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		TCPConnection connection = connect(server);
		// The client's socket waits in the backlog until accept takes it here, after connect has
		// returned.
		Socket peer = server.accept();
		Writer out = new OutputStreamWriter(peer.getOutputStream(), "UTF-8");
		out.write("{\"type\":101,\"sessionid\":\"1_2\"}\r\nP_7\r\n");
		out.flush();
		// poll gives null after five seconds, so a missing packet fails this equality instead of
		// hanging the test.
		assertEquals("{\"type\":101,\"sessionid\":\"1_2\"}", events.poll(5, TimeUnit.SECONDS));
		assertEquals("P_7", events.poll(5, TimeUnit.SECONDS));

		Packet packet = new Packet();
		// The message carries its own CRLF, and readLine on the peer strips it, so the check shows
		// the text, the non-ASCII part included, went out unchanged in UTF-8.
		packet.setMessage("{\"type\":2,\"text\":\"你好\"}\r\n");
		connection.sendPacket(packet);
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
		assertEquals("{\"type\":2,\"text\":\"你好\"}", in.readLine());
		connection.disconnect();
		server.close();
	}

	@Test
	public void aDroppedSocketIsReportedAsAnError() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		TCPConnection connection = connect(server);
		server.accept().close();
		// The first event must be an Exception from connectionClosedOnError rather than a packet,
		// and the connection must then count as not connected.
		assertTrue(events.poll(5, TimeUnit.SECONDS) instanceof Exception);
		assertTrue(!connection.isConnected());
		server.close();
	}
}
