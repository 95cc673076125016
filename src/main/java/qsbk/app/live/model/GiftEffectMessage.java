/*
 * PK gift-effect message: the type and room id come from the payload with 0 standing for a missing
 * payload, and the gift user is the payload user converted through getConvertedUser.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

/**
 * PK 礼物特效（134）：m.s 特效类型（PkConstants.PK_EFFECT_*），m.tr 送礼用户所在房间，m.u 送礼用户。
 */
public class GiftEffectMessage extends LiveMessage {

    public LivePkStatusContent m;

    @Override
    public LivePkStatusContent getLiveMessageContent() {
        return m;
    }

    public int getType() {
        return m != null ? m.s : 0;
    }

    public long getRoomId() {
        return m != null ? m.tr : 0;
    }

    /**
     * Null when the payload or its user is absent.
     */
    public User getGiftUser() {
        return getConvertedUser();
    }
}
