/*
 * Outgoing mic emoji envelope: the sending constructor stamps the current user's id and type 208,
 * and carries the emoji id in the gift id of a new GiftInfo payload.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;

/**
 * 语音房麦上表情（208）：m.i 表情 id；服务器以 GiftMessage3 回给全房间。
 */
public class EmojjMessage extends LiveMessageEnvelope {

    public GiftInfo m;

    public EmojjMessage() {
    }

    /**
     * The sender is read from the app's user provider at construction time, so build this only
     * after a user is available.
     */
    public EmojjMessage(long emojjId) {
        super(AppHelper.getInstance().getUserInfoProvider().getUserId(), 208);
        m = new GiftInfo();
        m.giftId = emojjId;
    }
}
