/*
 * Payload carrying a list of GiftItem read from JSON key "ei".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ItemListContent extends LiveBaseContent {
    @JsonProperty("ei")
    public List<GiftItem> items;
}
