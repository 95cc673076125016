/*
 * Gson model of one coin record. Each annotated field accepts its long JSON name or a short
 * alternate, for example "coin" or "c".
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

public class CoinRecord {
    /**
     * Has no annotation, so it maps only from "id".
     */
    public long    id;
    @SerializedName(value = "coin", alternate = "c")
    public long    coin;
    @SerializedName(value = "userId", alternate = "ui")
    public long    userId;
    @SerializedName(value = "user", alternate = "u")
    public UserInfo user;
    @SerializedName(value = "createAt", alternate = "ct")
    public long createAt;
    @SerializedName(value = "source", alternate = "s")
    public long source;
}
