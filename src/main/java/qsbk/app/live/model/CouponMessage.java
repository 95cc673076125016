/*
 * Envelope message carrying a code in a WalletContent; the constructor copies the user's origin id
 * into a and the origin into o only when a user is given.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class CouponMessage extends LiveMessageEnvelope {
    public WalletContent m;

    public CouponMessage(){
    }

    public CouponMessage(long uid, int p, String code, User user) {
        super(uid, p);
        m = new WalletContent();
        m.c = code;
        if (user != null) {
            m.a = user.getOriginId();
            m.o = user.getOrigin();
        }
    }
}
