package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;

import qsbk.app.core.util.PreferenceStore;

/**
 * A short video or a live room as lists and rooms pass it around. A live room has a room_id;
 * room_type 2 is a voice room, live_type 1 a room pushed from a PC.
 */
public class CommonVideo implements Serializable {
    public static final int ROOM_TYPE_AUDIO = 2;
    public static final int LIVE_TYPE_PC = 1;

    public long id;
    public User author;
    public Share share;
    public String content;
    public String location;
    public String thumbnail_url;
    public String pic_url;
    public String video_url;
    public int status;
    public long visitors_count;
    public int vote_count;

    public long room_id;
    public int room_type;
    public int live_type;
    public String stream_id;
    public String rtmp_live_url;
    public String hdl_live_url;
    public int pk_status;
    public long game_id;
    public String[] list_dec_url2;
    public int is1v1;
    public OneVsOneEntry oneVsOneEntry;

    public static CommonVideo newInstance(long id) {
        CommonVideo video = new CommonVideo();
        video.id = id;
        return video;
    }

    /** A room known only by its stream url (a preview). */
    public static CommonVideo newInstance(String liveUrl) {
        CommonVideo video = new CommonVideo();
        video.rtmp_live_url = liveUrl;
        video.hdl_live_url = liveUrl;
        return video;
    }

    /** The stream to play: the hdl url while the "live_play_protocol" setting is hdl (default) and it is set, else rtmp. */
    public String getLiveUrl() {
        String protocol = PreferenceStore.instance().getString("live_play_protocol", "hdl");
        return !TextUtils.isEmpty(hdl_live_url) && "hdl".equalsIgnoreCase(protocol) ? hdl_live_url : rtmp_live_url;
    }

    /** The cover: thumbnail, else picture, else the author's avatar. */
    public String getThumbUrl() {
        if (!TextUtils.isEmpty(thumbnail_url)) {
            return thumbnail_url;
        }
        if (!TextUtils.isEmpty(pic_url)) {
            return pic_url;
        }
        return getAuthorAvatar();
    }

    /** The picture a room's background is blurred from: the cover, else the author's full avatar. */
    public String getLiveBgUrl() {
        if (!TextUtils.isEmpty(thumbnail_url)) {
            return thumbnail_url;
        }
        return author != null ? author.getAvatarOriginUrl() : null;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public String getContent() {
        return content != null ? content : "";
    }

    public String getVisitorsCount() {
        return Long.toString(visitors_count);
    }

    public String getVoteCount() {
        return Integer.toString(vote_count);
    }

    public String getAuthorName() {
        return author != null ? author.getName() : "";
    }

    public String getAuthorAvatar() {
        return author != null ? author.getAvatar() : null;
    }

    public long getAuthorId() {
        return author != null ? author.getOriginId() : 0;
    }

    public boolean isAuthorLiving() {
        return author != null && author.isliving;
    }

    public boolean isLiveVideo() {
        return room_id > 0;
    }

    /** A live room that can be entered: it has a room and an anchor. */
    public boolean isValidLive() {
        return isLiveVideo() && author != null;
    }

    public boolean isAudioRoom() {
        return room_type == ROOM_TYPE_AUDIO;
    }

    public boolean isPCLive() {
        return live_type == LIVE_TYPE_PC;
    }

    public boolean isOneVsOneEntry() {
        return oneVsOneEntry != null;
    }

    public boolean is1v1Video() {
        return is1v1 == 1;
    }
}
