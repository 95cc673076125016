/*
 * Gson model of guard purchase options and privilege badges. payItems binds from either the
 * payItems or the priceIts key.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.Badge;

public class GuardPayInfo {
    @SerializedName(value = "payItems", alternate = "priceIts")
    public List<GuardPayItem> payItems;

    public List<Badge> privileges;
}
