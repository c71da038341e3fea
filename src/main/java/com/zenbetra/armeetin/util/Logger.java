/*
 * Forwards debug messages to android.util.Log.
 */
package com.zenbetra.armeetin.util;

import android.util.Log;

public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
