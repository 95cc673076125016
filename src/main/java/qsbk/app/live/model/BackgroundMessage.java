/*
 * Live message wrapping a BackgroundContent; getBackgroundImage returns its d field, or null when
 * no payload is present.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class BackgroundMessage extends LiveMessage{
    public BackgroundContent m;

    public String getBackgroundImage(){
        if (m != null)
            return m.d;

        return null;
    }

    /**
     * Hidden from Jackson, so the payload is not written out again as a separate property beside
     * m.
     */
    @JsonIgnore
    @Override
    public BackgroundContent getLiveMessageContent() {
        return m;
    }
}
