// Stand-in for the Tencent open SDK's log settings (not served by any registry): the values f and i read.
package com.tencent.open.a;

public class c {
	public static final String a = "OpenSdk";
	// level masks over the priorities 1, 2, 4, 8, 16: sinks take all, the file takes 4 and up
	public static final int b = 31;
	public static final int c = 28;
	public static final String h = "OpenSdkLog";
	public static final String i = "opensdk_logs";
	public static final String k = ".log";
	// external storage is used for the file when it has more free bytes than this
	public static final long l = 8L * 1024 * 1024;
	public static final int m = 8 * 1024;
	public static final int n = 2;
	public static final long o = 7L * 24 * 60 * 60 * 1000;
	public static final int s = 1024 * 1024;
	public static final long t = 10 * 1000;
}
