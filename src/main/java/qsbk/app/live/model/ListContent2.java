package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ListContent2 extends LiveBaseContent{

    /**
     * Server reboot (11): r is the new room id, i the new server address (a string, unlike the
     * long ids elsewhere), c the reconnect delay in seconds.
     */
    @JsonProperty("i")
    public String title;
    @JsonProperty("c")
    public int count;
    @JsonProperty("r")
    public long rank;

}
