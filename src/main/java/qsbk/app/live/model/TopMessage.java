/*
 * Live message over a TopContent that gives the current rank, 0 without a payload, and the content
 * text; both read through getLiveMessageContent, which returns m.
 */
package qsbk.app.live.model;

public class TopMessage extends LiveMessage {
    public TopContent m;

    public int getTopNumber() {
        TopContent liveMessageContent = getLiveMessageContent();
        if (liveMessageContent != null) {
            return liveMessageContent.r;
        }

        return 0;
    }

    public String getProTopContent() {

        TopContent liveMessageContent = getLiveMessageContent();
        if (liveMessageContent != null) {
            String content = liveMessageContent.d;
            // A null d also becomes an empty string, so callers never receive null here.
            if (content != null) {
                return content;
            }
        }

        return "";
    }

    @Override
    public TopContent getLiveMessageContent() {
        return m;
    }
}
