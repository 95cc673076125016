/*
 * Gift message that wraps GiftContent and exposes its duration, count and image URL. Each getter
 * returns 0 or null when there is no content.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.util.ConfigManager;

public class GiftMessage extends LiveMessage {

    public GiftContent m;

    public long getDuration() {
        return m != null ? m.d : 0;
    }

    public long getGiftCount() {
        return m != null ? m.c : 0;
    }

    public String getGiftUrl() {
        // The URL comes from the shared ConfigManager lookup keyed by gift id g.
        return m != null ? ConfigManager.instance().getGiftUrlById(m.g) : null;
    }

    @Override
    @JsonIgnore
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
