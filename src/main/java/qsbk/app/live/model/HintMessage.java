/*
 * Live message exposing hint text and type from a HintContent; each returns an empty string
 * without a payload, but passes through null if the payload's own field is null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class HintMessage extends LiveMessage{

    public HintContent m;

    @JsonIgnore
    @Override
    public HintContent getLiveMessageContent() {
        return m;
    }

    public String getHint(){
        if (m != null)
            return m.desc;
        return "";
    }

    public String getType() {
        if (m != null)
            return m.type;

        return "";
    }

}
