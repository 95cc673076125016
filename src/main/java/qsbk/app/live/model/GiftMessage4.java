package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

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

    @JsonIgnore
    public long getGiftId() {
        return m != null && m.g != null ? m.g.i : 0;
    }

    @JsonIgnore
    public int getGiftCount() {
        return m != null ? m.c : 0;
    }

    @JsonIgnore
    public void setGiftCount(int count) {
        if (m != null) {
            m.c = count;
        }
    }

    @JsonIgnore
    public int getComboCount() {
        return m != null ? m.a : 0;
    }

    @JsonIgnore
    public long getToId() {
        return m != null ? m.t : 0;
    }

    /**
     * 全麦送礼（多选投喂）产生的礼物。
     */
    @JsonIgnore
    public boolean isGroupSend() {
        return p == TYPE_GIFT_SEND_ALL;
    }

    @JsonIgnore
    public String getGiftShowContent() {
        return m != null ? m.w : null;
    }

    @JsonIgnore
    public void setGiftShowContent(String showContent) {
        if (m != null) {
            m.w = showContent;
        }
    }

    @JsonIgnore
    public String getGiftContent() {
        return m != null ? m.m : null;
    }

    @JsonIgnore
    public void setGiftContent(String content) {
        if (m != null) {
            m.m = content;
        }
    }

    @JsonIgnore
    public long getShowTime() {
        return m != null ? m.showTime : 0;
    }

    @JsonIgnore
    public void setShowTime(long showTime) {
        if (m != null) {
            m.showTime = showTime;
        }
    }

    @JsonIgnore
    public void setUserLevel(int level) {
        UserInfo user = getUser();
        if (user != null) {
            user.level = level;
        }
    }

    /**
     * 幸运礼物中奖倍数，0 为未中奖。
     */
    @JsonIgnore
    public int getLuckyReward() {
        return m != null && m.g != null ? m.g.lr : 0;
    }

    @JsonIgnore
    public List<DoodlePoint> getGiftDoodlePoints() {
        return m != null && m.gf != null ? m.gf.ps : null;
    }
}
