/*
 * Jackson maps key b to the beauty flag and key f to the filter string.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 直播间开关信息对象
 *
 */
public class ToggleInfo extends LiveBaseContent {
    @JsonProperty("b")
    public boolean beauty;

    @JsonProperty("f")
    public String filter;
}
