/*
 * Box message whose name, description and image getters return an empty string instead of null
 * when the BoxInfo payload m is missing.
 */
package qsbk.app.live.model;

/**
 * 直播间宝箱消息对象
 *
 */
public class BoxMessage extends LiveMessage {

    public BoxInfo m;

    public String getDesc() {
        return m != null ? m.desc : "";
    }

    public String getImage() {
        return m != null ? m.image : "";
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    public String getName() {
        return m != null ? m.name : "";
    }
}
