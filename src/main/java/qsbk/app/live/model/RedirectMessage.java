/*
 * Redirect message that returns the target address and type from its content. With a null m they
 * fall back to null and 0.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class RedirectMessage extends LiveMessage {
    public RedirectContent m;

    @Override
    @JsonIgnore
    public RedirectContent getLiveMessageContent() {
        return m;
    }

    public String getRedirectUrl() {
        return m != null ? m.ru : null;
    }

    public int getRedirectType() {
        return m != null ? m.rt : 0;
    }

}
