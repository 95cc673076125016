/*
 * Red envelope payload holding the id, the seconds already stayed and the seconds to wait, read
 * from keys "i", "s" and "w".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RedEnvelopeContent extends LiveEmptyPayload {
    /**
     * 红包 id
     */
    @JsonProperty("i")
    public long id;

    /**
     * 已停留时长
     */
    @JsonProperty("s")
    public long staySeconds;

    /**
     * 等待时长
     */
    @JsonProperty("w")
    public long waitingSeconds;

}
