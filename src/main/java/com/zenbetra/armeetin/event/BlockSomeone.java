package com.zenbetra.armeetin.event;

/**
 * Posted after a user was blocked; carries that user's id.
 */
public class BlockSomeone {
	private String uid;

	/**
	 * uid is fixed at construction; there is no setter.
	 */
	public BlockSomeone(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
