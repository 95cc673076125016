/*
 * Noble message whose getters read the NobleDetail payload and return null or level 0 when it is
 * missing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 直播间爵位对象
 *
 */
public class NobleInfo extends LiveMessage {

    public NobleDetail m;

    public String getBackgroundImage() {
        return m != null ? m.b : null;
    }

    public int getNobleLv() {
        return m != null ? m.nl : 0;
    }

    public String getRedirectType() {
        return m != null ? m.rt : null;
    }

    public String getRedirectUrl() {
        return m != null ? m.ru : null;
    }

    @Override
    @JsonIgnore
    public NobleDetail getLiveMessageContent() {
        return m;
    }
}
