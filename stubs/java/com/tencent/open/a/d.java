// Stand-in for the Tencent open SDK's log helpers (not served by any registry).
package com.tencent.open.a;

import android.os.Environment;

// The level test and the external storage state.
public class d {

	public static class a {
		// true when the priority bit is in the level mask
		public static boolean a(int level, int priority) {
			return (level & priority) == priority;
		}
	}

	public static class c {
		// the external storage's state, or null when it is not mounted
		public static d_2 b() {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return null;
			}
			return new d_2(Environment.getExternalStorageDirectory().getUsableSpace());
		}
	}

	public static class d_2 {
		private final long freeBytes;

		d_2(long freeBytes) {
			this.freeBytes = freeBytes;
		}

		public long c() {
			return freeBytes;
		}
	}
}
