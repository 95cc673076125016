/*
 * Live message whose content field m is a MicContent, returned as its generic payload.
 */
package qsbk.app.live.model;

public class AlertMessage extends LiveMessage {
    public MicContent m;

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

}
