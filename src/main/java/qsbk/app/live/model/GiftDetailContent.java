/*
 * Payload read by GiftRankMessage: an id i, a rank r and two strings, w and g.
 */
package qsbk.app.live.model;

public class GiftDetailContent extends LiveEmptyPayload {
    public long i;
    public int r;
    public String w;
    public String g;
}
