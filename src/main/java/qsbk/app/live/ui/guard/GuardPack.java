/*
 * Gson model for a group-gift pack's description and sponsor list. Each field is readable under a
 * long or a short JSON key.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.User;

public class GuardPack {
    @SerializedName(value = "desc", alternate = "de")
    public String desc;

    @SerializedName(value = "sponsors", alternate = "sp")
    public List<User> sponsors;
}
