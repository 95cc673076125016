/*
 * Base-content payload with two longs, s and t, used by UserNoticeMessage.
 */
package qsbk.app.live.model;

public class TimeRangeContent extends LiveBaseContent{
    public long s;
    public long t;
}
