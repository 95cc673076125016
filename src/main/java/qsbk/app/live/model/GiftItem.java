/*
 * One red-packet entry as read from JSON, mapping keys i and l to named fields.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 直播间可抢的一个红包。
 */
public class GiftItem {

    @JsonProperty("i")
    public long id;

    /**
     * 距可抢还剩的秒数，0 表示已可抢。
     */
    @JsonProperty("l")
    public long leftSeconds;
}
