/*
 * Gson reads items from key items or jse, and template from key template or t, pairing NoticeItem
 * entries with a string map.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ItemTemplateList {

    @SerializedName(value = "items", alternate = {
            "jse"
    })
    public List<NoticeItem> items;

    @SerializedName(value = "template", alternate = {
            "t"
    })
    public Map<String, String> template;
}
