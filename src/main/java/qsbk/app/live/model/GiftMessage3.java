/*
 * Gift message whose getters read the GiftInfo payload and return 0 or null when it is missing;
 * filter starts as true on every instance.
 */
package qsbk.app.live.model;

/**
 * 直播间赠送礼物信息对象
 *
 */
public class GiftMessage3 extends LiveMessage {
    public boolean filter = true;
    public GiftInfo m;

    public long getId() {
        return m != null ? m.giftId : 0;
    }

    public String getResultMsg() {
        return m != null ? m.m : null;
    }

    public String getResultPic() {
        return m != null ? m.p : null;
    }

    @Override
    public GiftInfo getLiveMessageContent() {
        return m;
    }
}
