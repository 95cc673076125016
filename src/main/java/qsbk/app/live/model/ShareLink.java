/*
 * Share link that Jackson fills from keys t, d, a and u.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareLink {
    @JsonProperty("t")
    public int type;
    @JsonProperty("d")
    public String text;
    @JsonProperty("a")
    public String data;
    @JsonProperty("u")
    public String uri;
}
