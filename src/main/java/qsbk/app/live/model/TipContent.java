/*
 * Payload holding the tip text m and the display time t for TipMessage.
 */
package qsbk.app.live.model;

public class TipContent extends LiveEmptyPayload {
    public String m;
    public long t;//毫秒
}
