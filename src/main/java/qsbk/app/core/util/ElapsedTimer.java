/*
 * Measures wall-clock milliseconds since construction or the last renew call by comparing the
 * current time with the stored start.
 */
package qsbk.app.core.util;

/**
 * Elapsed timer in ms.
 *
 */
public class ElapsedTimer {

    /**
     * Public and writable, so callers can move the reference point directly.
     */
    public long start;

    public ElapsedTimer() {
        renew();
    }

    public long getDelta() {
        return System.currentTimeMillis() - start;
    }

    public void renew() {
        start = System.currentTimeMillis();
    }
}
