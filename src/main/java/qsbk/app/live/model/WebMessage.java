/*
 * Live message over a WebContent that exposes its URL and show time, both read through
 * getLiveMessageContent.
 */
package qsbk.app.live.model;

public class WebMessage extends LiveMessage{

    public WebContent m;

    @Override
    public WebContent getLiveMessageContent() {
        return m;
    }

    public String getWebUrl(){
        WebContent liveMessageContent = getLiveMessageContent();
        if (liveMessageContent != null) {
            String url = liveMessageContent.e;
            // A null URL becomes an empty string, as does a missing payload, so callers always get
            // a non-null value.
            if (url != null) {
                return url;
            }
        }
        return "";
    }

    public int getShowTime() {
        WebContent liveMessageContent = getLiveMessageContent();
        if (liveMessageContent != null) {
            // The show time is passed through as stored; a missing payload gives 0.
            return liveMessageContent.t;
        }
        return 0;
    }
}
