// Stand-in for the AMap location SDK's AMapLocException (not served by any registry): the error code of a fix.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	// 0 means the fix is usable.
	public int getErrorCode() {
		return errorCode;
	}
}
