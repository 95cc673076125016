/*
 * Live message over a GiftContent2 that exposes its gift id and count, each 0 when the payload is
 * absent.
 */
package qsbk.app.live.model;

public class GiftMessage2 extends LiveMessage {
    public GiftContent2 m;

    public long getGiftId(){
        if (m != null) {
            return m.g;
        }

        return 0;
    }

    public long getGiftCount() {
        if (m != null) {
            return m.n;
        }

        return 0;
    }

    @Override
    public GiftContent2 getLiveMessageContent() {
        return m;
    }
}
