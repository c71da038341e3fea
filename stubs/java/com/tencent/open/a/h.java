// Stand-in for the Tencent open SDK's log record formatter (not served by any registry).
package com.tencent.open.a;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class h {
	public static final h a = new h();

	private static final String LEVELS = "VDIWE";

	public String a(int priority, Thread thread, long timestamp, String subName, String msg, Throwable tr) {
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timestamp)))
				.append(' ').append(LEVELS.charAt(Integer.numberOfTrailingZeros(priority) % LEVELS.length()))
				.append('/').append(subName).append('(').append(thread.getName()).append("): ").append(msg).append('\n');
		if (tr != null) {
			sb.append(Log.getStackTraceString(tr)).append('\n');
		}
		return sb.toString();
	}
}
