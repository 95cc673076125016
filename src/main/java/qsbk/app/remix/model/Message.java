/*
 * Carries one notification message as public fields, with its kind held in the type string. Each
 * is*Type predicate compares type against one constant, with the constant on the left, so a null
 * type yields false rather than throwing. getUser takes the sender as the first entry of from, and
 * every per-user accessor goes through it, returning a fixed default when from is null or empty.
 * getArticle builds a minimal Video from the message's own fields.
 */
package qsbk.app.remix.model;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.model.User;

public class Message implements Serializable {

    /**
     * Values matched against type; names and strings do not line up one to one, e.g. isLikeType
     * checks ARTICLE_VOTE while FEED_LIKE backs isFeedLikeType.
     */
    public static final String FEED_LIKE = "community_vote";
    public static final String FEED_COMMENT = "community_reply";
    public static final String SYSTEM_UPGRADE = "system_upgrade";
    public static final String SYSTEM_NOTICE = "system_notice";
    public static final String SYSTEM_LOGOUT = "system_logout";
    public static final String ARTICLE_REWARD = "article_reward";
    public static final String USER_FOLLOW = "user_follow";
    public static final String ARTICLE_REPLY = "article_reply";
    public static final String ARTICLE_VOTE = "article_vote";
    public static final String COMMENT_REPLY = "comment_reply";
    public static final String EDIT_RECOMMEND = "system_index_recommend";
    public static final String ONE_VS_ONE_NOTICE = "onevone_notice";

    public static final String MESSAGE_FAMILY = "family_notice";

    /**
     * Candidate values for redirect_type; nothing in this class compares against them.
     */
    public static final String REDIRECT_TYPE_NONE = "none";
    public static final String REDIRECT_TYPE_FEEDBACK = "feedback";
    public static final String REDIRECT_TYPE_GUARD = "guard";
    public static final String REDIRECT_TYPE_BAG = "bag";
    public static final String REDIRECT_TYPE_CHARGE = "charge";
    public static final String REDIRECT_TYPE_NOBLE = "noble";
    public static final String REDIRECT_TYPE_AUDIO = "audio";
    public static final String REDIRECT_TYPE_WEB = "web";
    public static final String REDIRECT_TYPE_LIVE = "live";
    public static final String REDIRECT_TYPE_INVITE_PAGE = "invite_page";
    public static final String REDIRECT_TYPE_1V1 = "1v1";
    public static final String REDIRECT_TYPE_VIDEO = "video";
    public static final String REDIRECT_TYPE_AUTH_DONE="realname_done";
    public static final String REDIRECT_TYPE_AUTH_FAIL_2="realname_failed_2";
    public static final String REDIRECT_TYPE_AUTH_FAIL_3="realname_failed_3";
    public static final String REDIRECT_TYPE_LIVERULE="liverule";
    public static final String REDIRECT_TYPE_WITHDRAW_RECORD="wd_rec";

    public boolean read_status = false;

    public String reply;
    public String type;
    public String icon;
    public long video_id;
    public long comment_id;
    public long time;
    public String cont;
    public String video_url;
    public List<User> from;
    public int unread;

    public String redirect_id;
    public String redirect_title;
    public String redirect_type;

    public boolean isRewardType() {
        return ARTICLE_REWARD.equals(type);
    }

    public boolean isOVOType() {
        return ONE_VS_ONE_NOTICE.equals(type);
    }

    public boolean isFollowType() {
        return USER_FOLLOW.equals(type);
    }

    public boolean isLikeType() {
        return ARTICLE_VOTE.equals(type);
    }

    public boolean isCommentType() {
        return ARTICLE_REPLY.equals(type);
    }

    public boolean isSystemNotice() {
        return SYSTEM_NOTICE.equals(type);
    }

    public boolean isCommentReplyType() {
        return COMMENT_REPLY.equals(type);
    }

    public boolean isEditRecommendType() {
        return EDIT_RECOMMEND.equals(type);
    }

    public boolean isFamilyType() {
        return MESSAGE_FAMILY.equals(type);
    }

    public boolean isFeedLikeType() {
        return FEED_LIKE.equals(type);
    }

    public boolean isFeedCommentType() {
        return FEED_COMMENT.equals(type);
    }

    /**
     * Builds a new Video on each call holding only id, creation time and cover picture; edits to
     * it do not flow back into this message.
     */
    public Video getArticle() {
        Video video = new Video();
        video.id = video_id;
        video.created_at = time;
        video.pic_url = icon;
        return video;
    }

    /**
     * Returns the first sender or null. On every call it also copies avatar into headurl on that
     * shared User object, so getUserAvatar reports the avatar value rather than any headurl set
     * earlier.
     */
    public User getUser() {
        User user = null;
        if (from != null && from.size() > 0) {
            user = from.get(0);
        }
        if (user != null) {
            user.headurl = user.avatar;
        }
        return user;
    }

    /**
     * These level getters resolve the sender through getUser, which also rewrites headurl, and
     * fall back to 0 when there is no sender.
     */
    public int getAnchorLevel(){
        User user = getUser();
        if (user != null){
            return user.level_anchor;
        }
        return 0;
    }

    public int getUserFamilyLevel() {
        User user = getUser();
        if (user != null) {
            return user.family_level;
        }
        return 0;
    }

    public int getUserLevel() {
        User user = getUser();
        if (user != null) {
            return user.level;
        }
        return 0;
    }

    public String getUserName() {
        User user = getUser();
        if (user != null) {
            return user.name;
        }
        return null;
    }

    public String getUserAvatar() {
        User user = getUser();
        if (user != null) {
            return user.headurl;
        }
        return null;
    }

    /**
     * Falls back to an empty string, unlike getUserName and getUserAvatar, which return null.
     */
    public String getUserBadge() {
        User user = getUser();
        if (user != null) {
            return user.badge;
        }
        return "";
    }

    public boolean isFollowUser() {
        User user = getUser();
        if (user != null) {
            return user.is_follow;
        }
        return false;
    }

    /**
     * Writes is_follow onto the User stored inside from, so later isFollowUser calls see it; with
     * no sender it does nothing.
     */
    public void setFollowUser(boolean followUser) {
        User user = getUser();
        if (user != null) {
            user.is_follow = followUser;
        }
    }
}
