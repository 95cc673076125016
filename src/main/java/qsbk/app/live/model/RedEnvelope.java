/*
 * Jackson maps the short keys i and c onto id and coin, and the class has no logic.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 抢红包结果：红包 id 和抢到的钻石数。
 */
public class RedEnvelope extends LiveBaseContent {

    @JsonProperty("i")
    public long id;

    @JsonProperty("c")
    public long coin;
}
