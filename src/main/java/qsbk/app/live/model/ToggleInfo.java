package qsbk.app.live.model;

/**
 * 直播间开关信息对象
 *
 */
public class ToggleInfo extends LiveBaseContent {
    /**
     * Same fields as ToggleContent, but this one extends LiveBaseContent rather than
     * LiveEmptyPayload.
     */
    public boolean b;

    public String f;
}
