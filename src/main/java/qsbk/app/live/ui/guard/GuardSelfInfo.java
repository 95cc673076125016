/*
 * The user's guard status, level, expiry text and description. It also holds progress toward max,
 * which GuardTaskFragment shows as text and a bar.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

public class GuardSelfInfo {
    public boolean valid;// 是否处于开通状态

    @SerializedName(value = "level", alternate = "lev")
    public int level;

    @SerializedName(value = "expire", alternate = "ve")
    public String expire;// 有效期

    public String desc;

    public int progress;
    public int max;
}
