/*
 * Live message over a GiftCountContent; without a payload the gift id and count default to 0 and
 * hasNextRound to false, and the content getter is hidden from Jackson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class GiftCountMessage extends LiveMessage {
    public GiftCountContent m;

    public long getGiftId(){
        if (m != null) {
            return m.g;
        }

        return 0;
    }

    public int getGiftCount() {
        if (m != null) {
            return m.n;
        }

        return 0;
    }

    public boolean hasNextRound() {
        return m != null ? m.r : false;
    }

    @JsonIgnore
    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
