/*
 * Chat message with a ContentInfo payload; when m is missing the getters fall back to null text or
 * type 0.
 */
package qsbk.app.live.model;

public class ContentMessage extends LiveMessage {
    public ContentInfo m;

    public static ContentMessage create(int type, String content) {
        ContentMessage message = new ContentMessage();
        // Every message built here gets p 105; the type argument goes into the payload instead.
        message.p = 105;
        message.m = new ContentInfo();
        message.m.t = type;
        message.m.c = content;
        return message;
    }

    @Override
    public String getContent() {
        return m != null ? m.c : null;
    }

    public int getType() {
        return m != null ? m.t : 0;
    }

    @Override
    public ContentInfo getLiveMessageContent() {
        return m;
    }
}
