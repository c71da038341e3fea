// Stand-in for the Tencent open SDK's Global (not served by any registry): the context the SDK was given.
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

public class Global {
	private static Context context;

	public static void setContext(Context c) {
		context = c == null ? null : c.getApplicationContext();
	}

	public static String getPackageName() {
		return context == null ? null : context.getPackageName();
	}

	public static File getFilesDir() {
		return context == null ? null : context.getFilesDir();
	}
}
