/*
 * Payload with a single string c, which CommentMessage sets to the coupon code.
 */
package qsbk.app.live.model;

public class CouponContent extends LiveBaseContent {
    public String c;
}
