/*
 * Live message carrying a TypeContent whose t selects the display mode; getType returns 0 without
 * a payload, so a missing payload counts as the normal mode.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ModeMessage extends LiveMessage {
    public TypeContent m;

    public ModeMessage(){}

    public ModeMessage(long uid, int p, TypeContent content) {
        super(uid, p);
        this.m = content;
    }

    /**
     * 0-普通模式
     * 1-打开某个页面的中间弹窗模式
     */
    public int getType() {
        if (m != null) {
            return m.t;
        }

        return 0;
    }

    public boolean isNormalType() {
        return getType() == 0;
    }

    /**
     * Only t equal to 1 selects the popup mode; any other non-zero value is neither normal nor
     * popup.
     */
    public boolean isPopupWindowType() {
        return getType() == 1;
    }

    @JsonIgnore
    @Override
    public TypeContent getLiveMessageContent() {
        return m;
    }
}
