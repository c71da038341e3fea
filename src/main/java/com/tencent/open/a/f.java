package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

/**
 * Process-wide logger singleton. Each record goes to the e.a sink, and is also written to the file
 * appender when level c.c allows it.
 */
public class f {
    public final static String TAG = c.a;

    protected static final b fileConfig;

    public static f instance = null;
    protected a appender = null;

    static {
        int logMaxSize = c.s;
        long forceFlushTime = c.t;
        File f = c();
        fileConfig = new b(f, logMaxSize, c.m, c.n, c.h, c.o,
                10, c.k, forceFlushTime);
    }

    public static f a() {
        // Double-checked lazy init. instance is not volatile, so another thread could in principle see
        // a partly built instance.
        if (instance == null) {
            synchronized (f.class) {
                if (instance == null) {
                    instance = new f();
                }
            }
        }
        return instance;
    }

    private f() {
        appender = new a(fileConfig);
    }

    /**
     * e.a always receives the record. The file appender only receives it when level c.c passes
     * priority and appender hasn't been released by d().
     */
    protected void a(int priority, String subName, String msg, Throwable tr) {
        e.a.b(priority, Thread.currentThread(), System.currentTimeMillis(), subName, msg, tr);

        // 是否写入文件
        if (!d.a.a(c.c, priority)) {
            return;
        }

        // Read once: the static release b() may null the field from another thread.
        a appender = this.appender;
        if (appender != null) {
            appender.b(priority, Thread.currentThread(), System.currentTimeMillis(), subName, msg, tr);
        }
    }

    /**
     * Priorities are single bits: 1, 2, 4, 8, 16. That way d.a.a can test each one against a level
     * mask.
     */
    public final static void a(String subModule, String msg) {
        a().a(1, subModule, msg, null);
    }

    public final static void b(String subModule, String msg) {
        a().a(2, subModule, msg, null);
    }

    public final static void a(String subModule, String msg, Throwable tr) {
        a().a(2, subModule, msg, tr);
    }

    public final static void c(String subModule, String msg) {
        a().a(4, subModule, msg, null);
    }

    public final static void d(String subModule, String msg) {
        a().a(8, subModule, msg, null);
    }

    public final static void e(String subModule, String msg) {
        a().a(16, subModule, msg, null);
    }

    public final static void b(String subModule, String msg, Throwable tr) {
        a().a(16, subModule, msg, tr);
    }

    /**
     * Releases the appender and drops the singleton instance.
     */
    public static void b() {
        synchronized (f.class) {
            // a() makes a fresh instance if none exists, so calling this twice builds one just to
            // release it.
            a().d();
            if (instance != null) {
                instance = null;
            }
        }
    }

    protected static File c() {
        String packageName = Global.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            packageName = "default";
        }
        String subPath = c.i + File.separator + packageName;
        File f;
        d.d_2 cfg = d.c.b();
        // External storage is used only when the d.c config exists and its c() value is above c.l.
        // Otherwise the app's private files directory is used.
        if (cfg != null && cfg.c() > c.l) {
            f = new File(Environment.getExternalStorageDirectory(), subPath);
        } else {
            f = new File(Global.getFilesDir(), subPath);
        }

        return f;
    }

    /**
     * Releases the appender and nulls it. Later calls to a(int, ...) on this instance then skip
     * the file write.
     */
    protected void d() {
        if (appender != null) {
            appender.a();
            appender.b();
            appender = null;
        }
    }
}
