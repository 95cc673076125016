/*
 * Payload with string c and longs o and a, which CouponMessage fills with the code, origin and
 * origin id.
 */
package qsbk.app.live.model;

public class WalletContent extends LiveEmptyPayload {
    public String c;
    public long o;
    public long a;
}
