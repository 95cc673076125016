/*
 * User details for live messages. Jackson reads them through short keys, and Gson through long
 * names with short alternates; Jackson ignores unknown properties. Identifiable is implemented
 * from id, origin, avatar and name. convertToUser copies those fields plus the mystery flag into a
 * core User.
 */
package qsbk.app.live.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.Identifiable;
import qsbk.app.core.model.User;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Identifiable {

    @JsonProperty("i")
    @SerializedName(value = "id", alternate = "i")
    public long id;

    /**
     * Gson also accepts "nm" here and "av" for avatar, while Jackson reads only "n" and "a".
     */
    @JsonProperty("n")
    @SerializedName(value = "name", alternate = {"n", "nm"})
    public String name;

    @JsonProperty("a")
    @SerializedName(value = "avatar", alternate = {"a", "av"})
    public String avatar;

    @JsonProperty("l")
    @SerializedName(value = "level", alternate = "l")
    public int level;

    @JsonProperty("t")
    @SerializedName(value = "template", alternate = {"t", "tp"})
    public String template;

    /**
     * Mapped for Jackson only; Gson uses the field name guardLevel.
     */
    @JsonProperty("gl")
    public int guardLevel;

    @JsonProperty(value = "ms")
    @SerializedName(value = "mysteryMan", alternate = "ms")
    public int mysteryMan;

    @JsonProperty("or")
    @SerializedName(value = "origin", alternate = "or")
    public long origin;

    /**
     * Fields without annotations map by their own names in both libraries.
     */
    public int la;

    public int fl;

    public String b;
    public int ld;
    public int s;

    public String lb;

    public int lr;

    /**
     * 房管（1）
     */
    @JsonProperty("m")
    @SerializedName("m")
    public int admin;

    public int fe;

    public int e;

    public int nl;


    public List<String> pu;

    /**
     * Excluded from Jackson mapping and starts at -1.
     */
    @JsonIgnore
    public int pos = -1;

    /**
     * Valid only with a non-empty name and a level above 0, so level 0 or a null name fails.
     */
    @JsonIgnore
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && level > 0;
    }

    /**
     * True only when lr is exactly 1.
     */
    @JsonIgnore
    public boolean showFamilyEnterEffect() {
        return lr == 1;
    }

    @Override
    public long getOriginId() {
        return id;
    }

    @Override
    public long getOrigin() {
        return origin;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * fe and e give the maximum and the current level experience.
     */
    public int getLevelExpMax() {
        return fe;
    }

    public int getLevelExpProgress() {
        return e;
    }

    /**
     * True only when mysteryMan is exactly 1.
     */
    public boolean isMysteryMan() {
        return this.mysteryMan == 1;
    }

    /**
     * Builds a fresh User from name, avatar, id, origin and the mystery flag. Level, template,
     * admin and the other fields are not carried over.
     */
    public User convertToUser() {
        User user = new User();
        user.name = getName();
        user.headurl = getAvatar();
        user.origin_id = getOriginId();
        user.origin = getOrigin();
        user.mysteryer = mysteryMan;
        return user;
    }
}
