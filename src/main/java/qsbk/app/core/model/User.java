package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.util.AppHelper;

/**
 * A user or anchor as the server sends it. An account is known by its origin (the platform it signed
 * up on) together with its origin_id; two users are equal when both match.
 */
public class User implements Serializable, Identifiable {
    public long id;
    public long origin;
    public long origin_id;
    public long platform_id;
    public long source;
    public String name;
    public String nick_id;
    public String headurl;
    public String avatar;
    /** "m", "f", or empty while unset. */
    public String gender;
    public int age;
    public String birthday;
    public String location;
    public String intro;
    public String state;
    public String badge;
    public long register_at;

    public int level;
    public int level_anchor;
    /** Noble level, 0 for none. */
    public long nl;
    public int vip;
    public int family_level;
    public FamilyInfo family_info;

    public boolean is_follow;
    public boolean is_followed;
    public boolean is_block;
    public boolean isliving;
    public int is_admin;
    public int emcee;
    public int mysteryer;
    public int is_youngboys;
    public int official;
    public int auth_anchor;
    public int online;
    public int nice;

    public long follow_count;
    public long followed_count;
    public int community_count;
    public int pic_count;
    public long guard_count;
    public long coupon_receive;
    public long coupon_send;

    public long gid;
    public String gname;

    /** Real-name verification: code 1 not verified, 2 verified, 4 to redo; manual 3 in review, 6 refused. */
    public int code;
    public int manual;

    public List<Gallery> gallerie;
    public List<UserExtra> extra;

    @Override
    public long getOrigin() {
        return origin;
    }

    @Override
    /** A user built from a routed id alone (id, origin 2) is a user of this platform: that id is both. */
    public long getOriginId() {
        return origin_id == 0 && origin == 2 ? id : origin_id;
    }

    public long getPlatformId() {
        return platform_id == 0 && origin == 2 ? id : platform_id;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The avatar url: headurl, else avatar. */
    @Override
    public String getAvatar() {
        return !TextUtils.isEmpty(headurl) ? headurl : avatar;
    }

    /** The avatar without the image server's processing parameters (the part after '?'). */
    public String getAvatarOriginUrl() {
        String url = getAvatar();
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query >= 0 ? url.substring(0, query) : url;
    }

    public String getGender() {
        return gender;
    }

    public boolean isMan() {
        return "m".equalsIgnoreCase(gender);
    }

    public boolean isFemale() {
        return "f".equalsIgnoreCase(gender);
    }

    /** No gender chosen yet. */
    public boolean isUndefined() {
        return !isMan() && !isFemale();
    }

    public long getNobleLevel() {
        return nl;
    }

    public FamilyInfo getFamilyInfo() {
        return family_info;
    }

    /** Whether this is the logged-in user. */
    public boolean isMe() {
        UserInfoProvider provider = AppHelper.getInstance().getUserInfoProvider();
        return provider != null && provider.isLogin()
                && provider.getUserOrigin() == getOrigin() && provider.getUserId() == getOriginId();
    }

    public boolean isFollow() {
        return is_follow;
    }

    public boolean isVip() {
        return vip > 0;
    }

    public boolean isOfficial() {
        return official == 1;
    }

    public boolean isAuthAnchor() {
        return auth_anchor == 1;
    }

    public boolean isOnline() {
        return online == 1;
    }

    public boolean isNiceId() {
        return nice == 1;
    }

    public boolean isAdmin() {
        return is_admin == 1;
    }

    public boolean isEmcee() {
        return emcee == 1;
    }

    /** A noble in mystery mode: shown without identity. */
    public boolean isMysteryMan() {
        return mysteryer == 1;
    }

    /** Whether a tap may open this user's page; a mystery man's is hidden. */
    public boolean canJump() {
        return !isMysteryMan();
    }

    public void setVerifyCode(int code, int manual) {
        this.code = code;
        this.manual = manual;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        User user = (User) o;
        return getOrigin() == user.getOrigin() && getOriginId() == user.getOriginId();
    }

    @Override
    public int hashCode() {
        return 31 * Long.valueOf(getOrigin()).hashCode() + Long.valueOf(getOriginId()).hashCode();
    }

    @Override
    public String toString() {
        return "User{origin=" + origin + ", origin_id=" + origin_id + ", name='" + name + "'}";
    }
}
