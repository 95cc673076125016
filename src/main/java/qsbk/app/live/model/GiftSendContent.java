/*
 * Payload that GiftSendMessage fills with a gift name p and three longs.
 */
package qsbk.app.live.model;

/**
 * Gift Send
 */

public class GiftSendContent extends LiveEmptyPayload {

    public String p;
    public long ii;
    public long c;
    public long s;
}
