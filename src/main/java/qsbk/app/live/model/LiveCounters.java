package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 直播间计数信息对象
 *
 */
public class LiveCounters extends LiveBaseContent {
    /**
     * count (e) and level (l) keep their short wire keys; t is the love colour.
     */
    @JsonProperty("e")
    public int count;

    @JsonProperty("l")
    public int level;

    public int t;
}
