/*
 * Pairs a type code, TYPE_CUSTOM or TYPE_ALL, with count and description strings; Gson reads count
 * from count or c, and desc from desc or d.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

public class TypeDescriptor {
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_ALL = 2;
    public int type;
    @SerializedName(value = "count", alternate = "c")
    public String count;
    @SerializedName(value = "desc", alternate = "d")
    public String desc;

    public TypeDescriptor() {
    }

    public TypeDescriptor(int type, String count, String desc) {
        this.type = type;
        this.count = count;
        this.desc = desc;
    }
}
