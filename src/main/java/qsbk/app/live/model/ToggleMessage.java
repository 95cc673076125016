/*
 * Toggle message; the full constructor passes the user id and type up and then fills the label and
 * flag, while the empty one leaves m null.
 */
package qsbk.app.live.model;

/**
 * 直播间开关消息对象
 *
 */
public class ToggleMessage extends LiveMessageEnvelope {

    public ToggleContent m;

    public ToggleMessage() {
    }

    public ToggleMessage(long userId, int messageType, String label, boolean enabled) {
        super(userId, messageType);
        this.m = new ToggleContent();
        this.m.f = label;
        this.m.b = enabled;
    }
}
