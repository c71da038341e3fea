package com.zenbetra.armeetin.http.model;

/**
 * Envelope of every REST answer: code 0 is success, desc is shown to the user when not empty.
 */
public class HDData<T> {

	/**
	 * An answer without code leaves 0 here, which reads as success.
	 */
	private int code;
	private String desc;
	private T data;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public T getData() {
		return data;
	}
}
