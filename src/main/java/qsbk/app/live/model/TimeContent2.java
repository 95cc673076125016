/*
 * Time payload; TimerMessage stores the end time in t and the start time in s.
 */
package qsbk.app.live.model;

public class TimeContent2 extends LiveEmptyPayload {
    public long t;
    public long s;
}
