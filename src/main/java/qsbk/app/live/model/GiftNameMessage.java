/*
 * Live message that reads the gift id and name directly from its GiftContent22 payload m.
 */
package qsbk.app.live.model;

public class GiftNameMessage extends LiveMessage{

    public GiftContent22 m;

    public int getGiftId() {
        return m.giftId;
    }

    public String getGiftName() {
        return m.giftName;
    }

    @Override
    public GiftContent22 getLiveMessageContent() {
        return m;
    }
}
