// Stand-in for the Tencent open SDK's log file sink (not served by any registry).
package com.tencent.open.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Records are buffered and appended to b's file; a() flushes, b() flushes and releases. A full file is moved to
// name.1 (and older ones shifted).
public class a extends i {
	private final b cfg;
	private final StringBuilder buffer = new StringBuilder();
	private long lastFlush = System.currentTimeMillis();
	private boolean released;

	public a(b cfg) {
		this.cfg = cfg;
	}

	@Override
	protected synchronized void a(int priority, Thread thread, long timestamp, String subName, String msg, Throwable tr) {
		if (released) {
			return;
		}
		buffer.append(e().a(priority, thread, timestamp, subName, msg, tr));
		if (buffer.length() >= cfg.bufferSize || timestamp - lastFlush >= cfg.flushTime) {
			a();
		}
	}

	public synchronized void a() {
		lastFlush = System.currentTimeMillis();
		if (buffer.length() == 0) {
			return;
		}
		File file = new File(cfg.dir, cfg.fileName + cfg.fileExt);
		try {
			cfg.dir.mkdirs();
			if (file.length() >= cfg.maxFileSize) {
				for (int n = cfg.backups; n > 1; n--) {
					new File(cfg.dir, cfg.fileName + "." + (n - 1) + cfg.fileExt).renameTo(new File(cfg.dir, cfg.fileName + "." + n + cfg.fileExt));
				}
				file.renameTo(new File(cfg.dir, cfg.fileName + ".1" + cfg.fileExt));
			}
			FileOutputStream out = new FileOutputStream(file, true);
			try {
				out.write(buffer.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException ignored) {
			// a log that cannot be written is dropped
		}
		buffer.setLength(0);
	}

	public synchronized void b() {
		a();
		released = true;
	}
}
