/*
 * Envelope built from a gift name and a CoinItem; it copies the item's id, coin and size into the
 * GiftSendContent fields ii, c and s.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.CoinItem;

/**
 * Gift Send
 */
public class GiftSendMessage extends LiveMessageEnvelope {

    public GiftSendContent m;

    public GiftSendMessage() {
    }

    public GiftSendMessage(long uid, int p, String giftName, CoinItem giftMix) {
        super(uid, p);
        m = new GiftSendContent();
        m.p = giftName;
        m.ii = giftMix.id;
        m.c = giftMix.coin;
        m.s = giftMix.size;
    }
}
