/*
 * Invite payload: status under key ivt, target user id under u, and its source under s.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InviteContent extends LiveEmptyPayload {
    @JsonProperty("ivt")
    public int invite;
    @JsonProperty("u")
    public long user_id;
    @JsonProperty("s")
    public long user_source;
}
