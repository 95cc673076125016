/*
 * Gift message used for both single gifts and send-to-all gifts, wrapping the payload m with
 * null-safe getters and setters. Getters return 0 or null when m, or the nested gift m.g, is
 * missing, and setters then do nothing, so a count or text written onto a payload-less message is
 * lost. The show time and display text are written back by the client onto the received message
 * and read later from the same object.
 */
package qsbk.app.live.model;

import java.util.List;

import qsbk.app.live.widget.doodle.DoodlePoint;

/**
 * 礼物消息（6 送礼，56 全麦送礼）：m.g 礼物，m.c 数量，m.a 连送次数，m.t 收礼人 id，
 * m.w 展示文案，m.gf 涂鸦，m.showTime 本地展示时间。
 */
public class GiftMessage4 extends LiveMessage {

    public LiveGiftContent m;

    @Override
    public LiveGiftContent getLiveMessageContent() {
        return m;
    }

    /**
     * Both m and m.g are checked, so a payload without a gift object yields id 0 rather than
     * throwing.
     */
    public long getGiftId() {
        return m != null && m.g != null ? m.g.i : 0;
    }

    public int getGiftCount() {
        return m != null ? m.c : 0;
    }

    /**
     * No-op when m is null; the count is not kept anywhere else.
     */
    public void setGiftCount(int count) {
        if (m != null) {
            m.c = count;
        }
    }

    public int getComboCount() {
        return m != null ? m.a : 0;
    }

    public long getToId() {
        return m != null ? m.t : 0;
    }

    /**
     * 全麦送礼（多选投喂）产生的礼物。
     */
    public boolean isGroupSend() {
        // Decided by the envelope type, not the payload: p=56 gives true, p=6 gives false.
        return p == TYPE_GIFT_SEND_ALL;
    }

    public String getGiftShowContent() {
        return m != null ? m.w : null;
    }

    public void setGiftShowContent(String showContent) {
        if (m != null) {
            m.w = showContent;
        }
    }

    public String getGiftContent() {
        return m != null ? m.m : null;
    }

    public void setGiftContent(String content) {
        if (m != null) {
            m.m = content;
        }
    }

    public long getShowTime() {
        return m != null ? m.showTime : 0;
    }

    public void setShowTime(long showTime) {
        if (m != null) {
            m.showTime = showTime;
        }
    }

    /**
     * Writes into the payload's user object, so getUserLevel on this same message then returns the
     * new level; nothing happens when there is no user.
     */
    public void setUserLevel(int level) {
        UserInfo user = getUser();
        if (user != null) {
            user.level = level;
        }
    }

    /**
     * 幸运礼物中奖倍数，0 为未中奖。
     */
    public int getLuckyReward() {
        return m != null && m.g != null ? m.g.lr : 0;
    }

    /**
     * Null when m or its doodle is absent, so callers must treat null as no doodle.
     */
    public List<DoodlePoint> getGiftDoodlePoints() {
        return m != null && m.gf != null ? m.gf.ps : null;
    }
}
