/*
 * Live message whose RoomInfoContent payload m supplies the anchor id, anchor origin and room tag;
 * each getter falls back to 0 or an empty string when m is null.
 */
package qsbk.app.live.model;

public class AnchorMessage extends LiveMessage{
    public RoomInfoContent m;

    public long getAnchorId() {
        if (m != null) {
            return m.anchorId;
        }
        return 0;
    }

    public long getAnchorOrigin() {
        if (m != null) {
            return m.anchorOrigin;
        }
        return 0;
    }

    public String getRoomTag() {
        // Only tag 1 maps to "audio"; any other tag, or a missing payload, yields an empty string.
        if(m != null && m.tag == 1){
            return "audio";
        }
        return "";
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
