/*
 * Models a one-to-one call anchor read from JSON, whose int codes (status, privilege_on, isnew,
 * show_status, isfree, is1v1, privilege) become boolean checks. getLiveUrl picks the play URL from
 * a stored preference, and equality and hashing depend only on author.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.util.PreferenceStore;

public class OneVsOne implements Serializable {

    public static final int STATUS_OFFLINE      = 0;
    public static final int STATUS_ONLINE       = 1;
    public static final int STATUS_ON_CALL      = 2;
    public static final int STATUS_ANCHOR_ON_CALL = 3;

    public int status; //0:离线; 1:在线; 2:通话中; 3:主播通话中

    public String label;
    public long room_id;
    public long creator_id;
    public User author;
    //封面
    public String cover_url;
    public String access;
    public String content;
    //价格
    public int price;
    public String state;
    //rtmp直播地址
    public String rtmp_url;
    //hdl直播地址
    public String hdl_live_url;
    public int score;
    public List<UserExtra> extra;
    public int pick;
    public int live;
    public int free_cnt;
    //是否新主播
    public int isnew;
    public String default_msg;
    public String default_reply;
    //1-仅视频 2-仅音频
    public int privilege_on;
    public int show_status;
    public int source;
    public int is1v1;//是否为1v1主播 1--是 0--否

    public int isfree;//是否免费
    public int audio_price;
    public int privilege;

    public OneVsOne(long room_id) {
        this.room_id = room_id;
    }

    public OneVsOne() {
    }

    public boolean isBusy() {
        // Codes 2 and 3 count as busy; 0 and 1 do not.
        return status == STATUS_ON_CALL || status == STATUS_ANCHOR_ON_CALL;
    }

    public boolean isAudioAnchor() {
        // True for 2 and any higher code, while isAudioOnly matches 2 alone.
        return privilege_on >= 2;
    }

    public boolean isVideoOnly() {
        return privilege_on == 1;
    }

    public boolean isAudioOnly() {
        return privilege_on == 2;
    }

    public boolean isNewAnchor() {
        return isnew == 1;
    }

    public boolean showStatus() {
        return show_status == 1;
    }

    public boolean isFree() {
        return isfree == 1;
    }

    public String getLiveUrl(){
        // The preference defaults to hdl when nothing is stored.
        String protocol = PreferenceStore.instance().getString("live_play_protocol", "hdl");
        // hdl_live_url is used only if it is non-empty and the protocol equals hdl ignoring case;
        // e.g. protocol rtmp, or an empty hdl URL, returns rtmp_url, which may itself be null.
        return !TextUtils.isEmpty(hdl_live_url) && "hdl".equalsIgnoreCase(protocol) ? hdl_live_url : rtmp_url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || OneVsOne.class != o.getClass()) return false;

        OneVsOne oneVsOne = (OneVsOne) o;

        // An instance with a null author equals only itself.
        return author != null && author.equals(oneVsOne.author);

    }

    @Override
    public int hashCode() {
        return author != null ? author.hashCode() : 0;
    }

    public boolean isOVOAnchor() {
        // Any one of the three flags is enough, e.g. is1v1 0 with privilege_on 1 still yields
        // true.
        return is1v1 == 1 || privilege > 0 || privilege_on > 0;
    }
}
