package qsbk.app.live.ui.anchor;

import android.graphics.Point;

import qsbk.app.core.model.User;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.GiftMessage;
import qsbk.app.live.model.LiveMessage;

/**
 * Implemented by the live room host. Room views report clicks and effect events through it and
 * query the message load state.
 */
public interface LiveRoomListener {
    void onAnimAvatarClick(User user);
    void onGlobalBarrageClicked(LiveMessage message);
    void onShowSmallGiftAnim(GiftMessage message);
    void onShowLuckyReward(Point point, GiftMessage giftMessage);
    void onShowSpecialAnimWhenMeetACertainNumber(Point point, long number);
    void onFamilyEnterEffect(FamilyEnterEffect enterEffect);
    boolean isMessageOverload();
    boolean isMessageOverloadOrLowDevice();
}
