/*
 * Live message carrying a coupon code; the three-argument constructor builds the CouponContent
 * payload, while the no-argument one leaves m null.
 */
package qsbk.app.live.model;

public class CommentMessage extends LiveMessage {
    public CouponContent m;

    public CommentMessage(){
    }

    public CommentMessage(long uid, int p, String couponCode) {
        super(uid, p);
        m = new CouponContent();
        m.c = couponCode;
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
