/*
 * Message that wraps MicRequestContent and returns it as its generic content.
 */
package qsbk.app.live.model;

public class MicRequestMessage extends LiveMessage {

    public MicRequestContent m;

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
