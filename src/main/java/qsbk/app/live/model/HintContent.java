/*
 * Jackson-mapped hint payload that translates the short keys e, d, dt, c and s into user id, text,
 * type, count and source fields.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HintContent extends LiveBaseContent {

    /**
     * 用户主键id
     */
    @JsonProperty("e")
    public long uid;

    /**
     * 提示文本
     */
    @JsonProperty("d")
    public String desc;

    /**
     * 提示类型
     */
    @JsonProperty("dt")
    public String type;

    /** 数量 */
    @JsonProperty("c")
    public int count;

    /** 来源 */
    @JsonProperty("s")
    public long source;
}
