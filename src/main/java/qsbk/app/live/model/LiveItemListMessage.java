/*
 * Payload whose list of LiveItem entries Jackson maps from the JSON key "bi".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LiveItemListMessage extends LiveEmptyPayload {
    @JsonProperty("bi")
    public List<LiveItem> items;
}
