package com.zenbetra.base.connection.tcp;

/**
 * One whole text frame. Outgoing messages already carry their line end; incoming ones are a line
 * without it.
 */
public class Packet {

	private String message;

	public String getMessage() {
		return message;
	}

	/**
	 * Outgoing text must already end in "\r\n"; PacketWriter adds nothing.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
