/*
 * Mic request payload mapped by Jackson from short keys: position pos, the request flag, user id,
 * source and info, and a time that stays 20 when "t" is absent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MicRequestContent extends LiveBaseContent {

    @JsonProperty("i")
    public int pos;

    @JsonProperty("r")
    public boolean request;

    @JsonProperty("u")
    public long user_id;
    @JsonProperty("s")
    public long user_source;

    @JsonProperty("us")
    public UserInfo user;

    @JsonProperty("t")
    public int time = 20;
}
