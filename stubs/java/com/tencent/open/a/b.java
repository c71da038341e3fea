// Stand-in for the Tencent open SDK's log file settings (not served by any registry): what the file sink a uses.
package com.tencent.open.a;

import java.io.File;

public class b {
	final File dir;
	final int maxFileSize;
	final int bufferSize;
	final int backups;
	final String fileName;
	final long keepPeriod;
	final int writerPriority;
	final String fileExt;
	final long flushTime;

	public b(File dir, int maxFileSize, int bufferSize, int backups, String fileName, long keepPeriod,
			int writerPriority, String fileExt, long flushTime) {
		this.dir = dir;
		this.maxFileSize = maxFileSize;
		this.bufferSize = bufferSize;
		this.backups = backups;
		this.fileName = fileName;
		this.keepPeriod = keepPeriod;
		this.writerPriority = writerPriority;
		this.fileExt = fileExt;
		this.flushTime = flushTime;
	}
}
