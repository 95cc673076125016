/*
 * Mic user entry that Jackson fills from short keys: ids, a nested UserInfo, mic status and
 * coupon; isMicOpen treats status 0 as open.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MicUserInfo {
    @JsonProperty("d")
    public long user_id;
    @JsonProperty("s")
    public long user_source;
    @JsonProperty("u")
    public UserInfo user;
    @JsonProperty("m")
    public int micStatus;
    @JsonProperty("c")
    public long coupon;

    public boolean isMicOpen(){
        return micStatus == 0;
    }
}
