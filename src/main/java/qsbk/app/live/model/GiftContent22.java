/*
 * Jackson-mapped payload that renames the keys g, n and r to gift id, gift name and a user list.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GiftContent22 extends LiveBaseContent {
    @JsonProperty("g")
    public int giftId;

    @JsonProperty("n")
    public String giftName;

    @JsonProperty("r")
    public List<UserInfo> users;
}
