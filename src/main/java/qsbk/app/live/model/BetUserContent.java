/*
 * Payload of the bet-user messages: Jackson maps the one-letter JSON keys i, c and w onto named
 * long fields.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 一个用户在某角色上的押注：u 押注用户，i 角色，c 该角色上的押注总额，w 结算所得。
 */
public class BetUserContent extends RoundStats {

    @JsonProperty("i")
    public long roleId;

    @JsonProperty("c")
    public long roleBetTotal;

    @JsonProperty("w")
    public long winNum;
}
