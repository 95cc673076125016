/*
 * Winner record with short JSON field names. The @JsonIgnore accessors read and write those fields
 * without adding extra keys to Jackson output, and getUser builds a new User from id, name, avatar
 * and source.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.model.User;

public class WinnerInfo {
    public long u;//用户ID
    public String a;//头像
    public long s;//用户来源
    public String t;//头像模板
    public String n;//昵称
    public int l;
    public int p;
    public int r;//排名

    public long w;//获胜次数

    public WinnerInfo() {
    }

    @JsonIgnore
    public String getAvatar() {
        return a;
    }

    @JsonIgnore
    public String getAvatarTemplate() {
        return t;
    }

    @JsonIgnore
    public String getName() {
        return n;
    }

    @JsonIgnore
    public int getRank() {
        return r;
    }

    @JsonIgnore
    public User getUser() {
        // Rank r, win count w, template t, l and p are not copied into the User.
        User user = new User();
        user.id = u;
        user.name = getName();
        user.headurl = getAvatar();
        user.origin = s;
        return user;
    }

    @JsonIgnore
    public long getWinNum() {
        return w;
    }

    /**
     * Writes a directly, so the next getAvatar and getUser call see the new value.
     */
    @JsonIgnore
    public void setAvatar(String avatar) {
        this.a = avatar;
    }
}
