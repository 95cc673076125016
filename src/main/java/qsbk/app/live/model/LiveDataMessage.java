/*
 * Room stats message that overrides the three counters LiveMessage fixes at 0, reading online
 * users, received gifts and weekly gifts from the payload, and still returning 0 when the payload
 * is missing.
 */
package qsbk.app.live.model;

/**
 * 直播间统计消息（19）。
 */
public class LiveDataMessage extends LiveMessage {

    public LiveDataContent m;

    @Override
    public LiveDataContent getLiveMessageContent() {
        return m;
    }

    @Override
    public long getOnlineUserCount() {
        return m != null ? m.i : 0;
    }

    @Override
    public long getReceivedGiftCount() {
        return m != null ? m.g : 0;
    }

    @Override
    public long getReceivedGiftWeekCount() {
        return m != null ? m.w : 0;
    }
}
