package com.tencent.open.a;

/**
 * Base for log sinks. It holds a level mask, an enabled flag and a formatter, all of which can be
 * changed at runtime.
 */
public abstract class i {
    private volatile int a_6;
    private volatile boolean b;
    private h c_2;

    /**
     * The fields are set to defaults before the setters run, so they hold usable values even if a
     * subclass overrides a setter.
     */
    public i(int level, boolean enabled, h formatter) {
        this.a_6 = c.b;
        this.b = true;
        this.c_2 = h.a;

        this.a(level);
        this.a(enabled);
        this.a(formatter);
    }

    public i() {
        this(c.b, true, h.a);
    }

    // Writes one record; only called when enabled and the level passes the filter.
    protected abstract void a(int priority, Thread thread, long timestamp, String subName, String msg,
            Throwable tr);

    /**
     * The enabled check and the level check are done here, so subclasses never see filtered-out
     * records. Both fields are volatile, so changes take effect across threads without locking.
     */
    public void b(int priority, Thread thread, long timestamp, String subName, String msg, Throwable tr) {
        if (!d()) {
            return;
        }
        if (d.a.a(a_6, priority)) {
            a(priority, thread, timestamp, subName, msg, tr);
        }
    }

    public void a(int level) {
        this.a_6 = level;
    }

    public boolean d() {
        return b;
    }

    public void a(boolean enabled) {
        this.b = enabled;
    }

    public h e() {
        return c_2;
    }

    public void a(h formatter) {
        this.c_2 = formatter;
    }

}
