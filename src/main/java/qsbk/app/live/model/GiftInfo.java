/*
 * Gift payload: giftId read from JSON key i, plus a string p.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GiftInfo extends LiveBaseContent {
    @JsonProperty("i")
    public long giftId;

    public String p;
}
