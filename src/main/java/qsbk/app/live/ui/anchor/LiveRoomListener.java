/*
 * Declares the callbacks a live room offers for avatar and barrage clicks, gift, reward and
 * family-entry effects, and two boolean load checks, with no behaviour of its own.
 */
package qsbk.app.live.ui.anchor;

import android.graphics.Point;

import qsbk.app.core.model.User;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveMessage;

public interface LiveRoomListener {
    void onAnimAvatarClick(User user);
    void onGlobalBarrageClicked(LiveMessage message);
    void onShowSmallGiftAnim(GiftMessage4 message);
    void onShowLuckyReward(Point point, GiftMessage4 giftMessage);
    void onShowSpecialAnimWhenMeetACertainNumber(Point point, long number);
    void onFamilyEnterEffect(FamilyEnterEffect enterEffect);
    boolean isMessageOverload();
    boolean isMessageOverloadOrLowDevice();
}
