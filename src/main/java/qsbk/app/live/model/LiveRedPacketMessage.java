/*
 * Live message carrying TimedContent m. The argument constructor sets source, type and the
 * content's time t. The no-arg constructor leaves m null.
 */
package qsbk.app.live.model;

public class LiveRedPacketMessage extends LiveMessage {
    public TimedContent m;

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    public LiveRedPacketMessage(long sourceId,int messageType, long time) {
        super(sourceId, messageType);
        m = new TimedContent();
        m.t = time;
    }

    public LiveRedPacketMessage() {

    }
}
