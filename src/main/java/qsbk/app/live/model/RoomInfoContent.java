/*
 * Room payload with id, anchor, password and tag, mapped from short keys.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RoomInfoContent extends LiveBaseContent {
    @JsonProperty("i")
    public long id;

    @JsonProperty("c")
    public long anchorId;

    /**
     * Starts at 2, so this value stays when the JSON has no "cs" key.
     */
    @JsonProperty("cs")
    public long anchorOrigin = 2;

    @JsonProperty("w")
    public String pwd;

    @JsonProperty("g")
    public int tag;
}
