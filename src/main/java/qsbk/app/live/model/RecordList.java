/*
 * Gson page of coin records, with a stats summary and a string template map. Each field also
 * accepts a short key, for example "rrec" for items.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class RecordList {
    @SerializedName(value = "items", alternate = "rrec")
    public List<CoinRecord> items;
    @SerializedName(value = "info", alternate = "srec")
    public CoinStats info;
    @SerializedName(value = "template", alternate = "t")
    public Map<String, String> template; //模板
}
