/*
 * Alert message wrapping a CallAlertContent. Each getter returns one field of m: the alert text
 * and type, the call round, status and duration, anchor and user identity, coupon and gift counts,
 * and mic and push details. No getter checks m for null, so each one needs a payload that has been
 * deserialized.
 */
package qsbk.app.live.model;

/**
 * 直播间提醒类型
 */
public class LiveAlertMessage extends LiveMessage {
    public CallAlertContent m;

    public String getAlert() {
        return m.content;
    }

    public int getAlertType() {
        return m.alertType;
    }

    public long getRoundId() {
        return m.roundId;
    }

    public String getAnchorName() {
        return m.anchorName;
    }

    public long getAnchorId() {
        return m.anchorId;
    }

    public long getAnchorSource() {
        return m.anchorSource;
    }

    public int getAnchorVip() {
        return m.anchorVip;
    }

    public String getAnchorAvatar() {
        return m.anchorAvatar;
    }

    /**
     * The user name, id and avatar getters read userName, userId and userAvatar, while
     * getUserSource reads userSource.
     */
    public String getUserSourceName() {
        return m.userName;
    }

    public long getUserSourceId() {
        return m.userId;
    }

    public long getUserSource() {
        return m.userSource;
    }

    public int getUserVip() {
        return m.userVip;
    }

    public String getUserSourceAvatar() {
        return m.userAvatar;
    }

    public long getDuration() {
        return m.duration;
    }

    public long getCouponCount() {
        return m.couponCount;
    }

    public long getGiftCount() {
        return m.giftCount;
    }

    /**
     * 用户心跳包状态
     */
    public int getHeartBeatStatus() {
        // Returns m.status.
        return m.status;
    }

    public int getRetweetUserVideo() {
        return m.retweetUserVideo;
    }

    public int getCallType() {
        return m.callType;
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    /**
     * The dial status is read from m.type.
     */
    public int getDialStatus() {
        return m.type;
    }

    /**
     * Mic channel and push URL are strings taken as they are from the payload.
     */
    public String getMicChannel() {
        return m.micChannel;
    }

    public String getLivePushUrl() {
        return m.push;
    }

    /**
     * The mic user and mic anchor ids are ints, unlike the long anchor and user ids above.
     */
    public int getMicUserId() {
        return m.micUserId;
    }

    public int getMicAnchorId() {
        return m.micAnchorId;
    }
}
