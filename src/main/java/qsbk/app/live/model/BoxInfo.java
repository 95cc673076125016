/*
 * Box entry that Jackson fills from single-letter JSON keys: two ids, name, description, image and
 * a count.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BoxInfo extends LiveBaseContent {
    @JsonProperty("r")
    public long id;
    @JsonProperty("i")
    public long boxId;
    @JsonProperty("n")
    public String name;
    @JsonProperty("d")
    public String desc;
    @JsonProperty("p")
    public String image;
    @JsonProperty("c")
    public int count;
}
