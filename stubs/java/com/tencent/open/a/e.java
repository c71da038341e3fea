// Stand-in for the Tencent open SDK's logcat sink (not served by any registry).
package com.tencent.open.a;

import android.util.Log;

public class e extends i {
	public static final e a = new e();

	@Override
	protected void a(int priority, Thread thread, long timestamp, String subName, String msg, Throwable tr) {
		int level;
		switch (priority) {
		case 1:
			level = Log.VERBOSE;
			break;
		case 2:
			level = Log.DEBUG;
			break;
		case 4:
			level = Log.INFO;
			break;
		case 8:
			level = Log.WARN;
			break;
		default:
			level = Log.ERROR;
			break;
		}
		Log.println(level, c.a, subName + ": " + msg + (tr == null ? "" : '\n' + Log.getStackTraceString(tr)));
	}
}
