/*
 * Entry card data with title, subtitle and covers; the JSON key idx fills index.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OneVsOneEntry implements Serializable{
    @SerializedName("idx")
    public int index;
    public String title;
    public String subTitle;
    public List<String> covers;
}
