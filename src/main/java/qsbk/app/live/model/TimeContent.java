/*
 * Empty-payload subclass with start s and until t, both longs, set by GiftTimeMessage.
 */
package qsbk.app.live.model;

public class TimeContent extends LiveEmptyPayload {
    public long s;
    public long t;
}
