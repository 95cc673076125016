/*
 * Payload naming a target user by id, key "t", and by source, key "s".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SetUserContent extends LiveEmptyPayload {

    @JsonProperty("t")
    public long user_id;

    @JsonProperty("s")
    public long user_source;

    /**
     * 1 设置 0 取消
     */
    public int set;
}
