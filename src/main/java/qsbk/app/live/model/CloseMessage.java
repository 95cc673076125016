/*
 * Close-room envelope; both constructors only pass through to ExtraMessage and add no fields.
 */
package qsbk.app.live.model;

/**
 * 关闭房间（12），语音房房主发出。
 */
public class CloseMessage extends ExtraMessage {

    public CloseMessage() {
    }

    public CloseMessage(long uid, int p) {
        super(uid, p);
    }
}
