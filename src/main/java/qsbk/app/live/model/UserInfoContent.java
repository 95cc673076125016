/*
 * Jackson-mapped payload that renames the keys i, v and o to user id, member level and source
 * channel.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInfoContent extends LiveBaseContent {

    /**
     * 用户主键id
     */
    @JsonProperty("i")
    public long uid;

    /**
     * 用户会员等级
     */
    @JsonProperty("v")
    public int level;

    /** 来源渠道(用户来源) */
    @JsonProperty("o")
    public int source;
}
