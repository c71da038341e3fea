/*
 * Abstract log sink with a level filter, an on/off switch and a formatter; b() drops records when
 * disabled or when the check d.a.a(level, priority) fails, and otherwise passes them to the
 * subclass's a(). Level and enabled are volatile, so a change from one thread is seen by logging
 * threads.
 */
package com.tencent.open.a;

public abstract class i {
    private volatile int level;
    private volatile boolean enabled;
    private h formatter;

    public i(int level, boolean enabled, h formatter) {
        // Defaults are assigned first and then overwritten by the setters, so a subclass that
        // overrides a setter sees it called during construction.
        this.level = c.b;
        this.enabled = true;
        this.formatter = h.a;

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

    public void b(int priority, Thread thread, long timestamp, String subName, String msg, Throwable tr) {
        if (!d()) {
            return;
        }
        if (d.a.a(level, priority)) {
            a(priority, thread, timestamp, subName, msg, tr);
        }
    }

    public void a(int level) {
        this.level = level;
    }

    public boolean d() {
        return enabled;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public h e() {
        return formatter;
    }

    public void a(h formatter) {
        this.formatter = formatter;
    }

}
