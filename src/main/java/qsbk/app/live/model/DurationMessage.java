/*
 * Live message over a DurationContent; its getters return the count and duration, each 0 without a
 * payload, and resolve the gift id g to a URL through the ConfigManager singleton, or null without
 * a payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.util.ConfigManager;

public class DurationMessage extends LiveMessage {
    public DurationContent m;

    public long getCount() {
        if (m != null) {
            return m.c;
        }

        return 0;
    }

    public long getDuration() {
        if (m != null) {
            return m.d;
        }

        return 0;
    }

    public String getGiftUrl() {
        if (m != null) {
            return ConfigManager.instance().getGiftUrlById(m.g);
        }

        return null;
    }

    @JsonIgnore
    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
