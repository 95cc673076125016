/*
 * Payload with a single game type code read from JSON key "p"; OneVsOneMessage sets it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GameTypeContent extends LiveBaseContent {

    @JsonProperty("p")
    public int type;
}
