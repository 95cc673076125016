/*
 * Toggle payload: ToggleMessage stores the enabled flag in b and the label in f.
 */
package qsbk.app.live.model;

/**
 * 直播间开关消息内容对象
 *
 */
public class ToggleContent extends LiveEmptyPayload {
    public boolean b;

    public String f;
}
