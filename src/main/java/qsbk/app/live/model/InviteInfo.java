/*
 * Mirrors InviteContent field for field, with the same ivt, u and s keys.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InviteInfo extends LiveEmptyPayload {
    @JsonProperty("ivt")
    public int invite;
    @JsonProperty("u")
    public long user_id;
    @JsonProperty("s")
    public long user_source;
}
