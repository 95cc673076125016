/*
 * Call payload whose fields each map from a one-letter JSON key; DialMessage's constructor fills
 * every one of them.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DialContent extends LiveBaseContent {
    @JsonProperty("p")
    public int type;

    @JsonProperty("c")
    public long anchorId;

    @JsonProperty("s")
    public long anchorSource;

    @JsonProperty("a")
    public long userId;

    @JsonProperty("o")
    public long userSource;

    @JsonProperty("i")
    public long roundId;

    /**
     * Stored as a long, although DialMessage's constructor passes in an int.
     */
    @JsonProperty("t")
    public long callType;

}
