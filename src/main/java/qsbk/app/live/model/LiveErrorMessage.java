/*
 * Live message carrying error content; getErrorCode returns 0 when the content m is null.
 */
package qsbk.app.live.model;

public class LiveErrorMessage extends LiveMessage {
    public LiveErrorContent m;

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    public int getErrorCode() {
        return m != null ? m.getErrorCode() : 0;
    }
}
