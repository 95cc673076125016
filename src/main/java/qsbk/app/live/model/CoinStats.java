/*
 * Gson summary of coin statistics, paired with the coin record list in RecordList. Each annotated
 * field accepts a long name or a short alternate.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

public class CoinStats {
    @SerializedName(value = "coin", alternate = "c")
    public long coin;
    @SerializedName(value = "count", alternate = "n")
    public int count;
    @SerializedName(value = "foldCount", alternate = "dc")
    public int foldCount;
    /**
     * Only field here without an alternate, so it maps from "id" alone.
     */
    public long id;
    @SerializedName(value = "source", alternate = "s")
    public long source;
    @SerializedName(value = "shareCoin", alternate = "sc")
    public long shareCoin;
    /**
     * The alternate here is "u", whereas in CoinRecord "u" names the user object and the user id
     * is "ui".
     */
    @SerializedName(value = "userId", alternate = "u")
    public long userId;
    @SerializedName(value = "createAt", alternate = "ct")
    public long createAt;
}
