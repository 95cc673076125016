/*
 * Extends the shared video model with counters, recording and draft state, location and display
 * helpers. getPath and checkPath pick a source in the same order: the reversed file, then
 * video_url, then an existing draft file; checkPath also compares the file length with the
 * expected size. getReversePath keeps reversePath in step with the requested rotation, deleting a
 * stale file and clearing reverse, and isReverseAndFileExist goes through it. equals and hashCode
 * use the id alone.
 */
package qsbk.app.remix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.OneVsOneEntry;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.FileUtils;
import qsbk.app.live.util.MediaFileUtils;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

public class Video extends CommonVideo {
    // --正式字段
    public boolean voted; // 是否顶过
    public int forward_count; // 转发数
    public int view_count; // 播放次数
    public int comment_count; // 评论数
    public long created_at;
    public long push_time;
    public long score;
    public int operator_right;
    public String loc;
    public long tag_id;
    public int recommend_flag;

    // --附加
    public boolean empty = false;
    public boolean reverse;
    public String recordDoneWay;
    public String reversePath;
    public String savePath;
    public long outFilesLength;
    public long videoDuration;
    public String localDispatch;
    public long weight;
    public ArrayList<VideoRecordData> recordDatas;
    public Draft draft;
    public String filter;
    public long coin_count;

    // ---- 其他
    public boolean recommend_video = false;
    public boolean beauty = true;
    public double volume_rate;
    public String compressed_video_url;

    public String district;
    public String city;
    public String latitude;
    public String longitude;
    public long coverTime;


    public String getCommentCount() {
        return Integer.toString(comment_count);
    }

    public boolean getEmpty() {
        return empty;
    }

    /**
     * Lazily fills filter from the last chosen filter and caches it, so later changes to that
     * choice no longer affect this video.
     */
    public String getFilter() {
        if (TextUtils.isEmpty(filter)) {
            filter = VideoFilterData.getLastChoosedFilter();
        }
        return filter;
    }

    /**
     * Returns an empty string, never null, when no source is found; a draft path is used only if
     * its file exists, while video_url is returned unchecked.
     */
    public String getPath() {
        if (reverse && FileUtils.isFileExist(reversePath)) {
            return reversePath;
        } else if (!TextUtils.isEmpty(video_url)) {
            return video_url;
        } else if(draft != null && FileUtils.isFileExist(draft.path)){
            return draft.path;
        }

        return "";
    }

    public ArrayList<VideoRecordData> getRecordDatas() {
        if (recordDatas == null) {
            recordDatas = new ArrayList<>();
        }
        return recordDatas;
    }

    /**
     * Asks StoragePaths for the path for this rotation; if a different path was stored before,
     * that old file is deleted and reverse is reset. The new path is then stored and returned.
     */
    public String getReversePath(int reverseRotate) {
        String reversePath;

        reversePath = StoragePaths.getRecordReversePath(reverseRotate);

        if (!TextUtils.isEmpty(this.reversePath) && !this.reversePath.equals(reversePath)) {
            FileUtils.deleteFileIfExist(this.reversePath);
            if (reverse) {
                reverse = false;
            }
        }

        return this.reversePath = reversePath;
    }

    /**
     * Returns compressed_video_url only when it is non-empty, isUseMobileTraffic returns true and
     * no local copy of video_url exists; otherwise the original url.
     */
    @Override
    public String getVideoUrl() {
        if(TextUtils.isEmpty(compressed_video_url)
                || !AppNavigator.isUseMobileTraffic()
                || FileUtils.isFileExist(MediaFileUtils.getLocalVideoFilePath(this.video_url))){
            return video_url;
        }else{
            return compressed_video_url;
        }
    }

    /**
     * Clamps the stored count up to 1 in place. From 10000 upward the count divided by 10000 goes
     * into a string resource, e.g. 25000 passes 2.5.
     */
    @Override
    public String getVisitorsCount() {
        if (visitors_count < 1) {
            visitors_count = 1;
        }
        String count = Long.toString(visitors_count);
        if (visitors_count >= 10000) {
            count = AppHelper.getString(R.string.recent_visitors_greater_than_ten_thousand, visitors_count / 10000d);
        }
        return count;
    }

    /**
     * Clamps negatives to 0 in place; from 1000 upward shows one decimal with a k suffix, e.g.
     * 1500 becomes 1.5k, using the default locale's decimal mark.
     */
    @Override
    public String getVoteCount() {
        if (vote_count < 0) {
            vote_count = 0;
        }
        String count = Integer.toString(vote_count);
        if (vote_count >= 1000) {
            count = String.format(Locale.getDefault(), "%.1fk", vote_count / 1000d);
        }
        return count;
    }

    public boolean hasCommentCount() {
        return comment_count > 0;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public boolean isBeauty() {
        return beauty;
    }

    /**
     * Judged from id and getVideoUrl, independent of the empty field behind getEmpty and setEmpty.
     */
    public boolean isEmpty() {
        return 0 == id && null == getVideoUrl();
    }

    public boolean isRecommendVideo() {
        return recommend_video;
    }

    /**
     * Calls getReversePath first, so it may delete an older reversed file and clear reverse before
     * checking.
     */
    public boolean isReverseAndFileExist(int reverseRotate) {
        String reversePath = getReversePath(reverseRotate);
        if (reverse && FileUtils.isFileExist(reversePath)) {
            return true;
        }
        return false;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    @Override
    public String toString() {
        return "Article{" +
                "voted=" + voted +
                ", forward_count=" + forward_count +
                ", vote_count=" + vote_count +
                ", author=" + author +
                ", id=" + id +
                ", pic_url='" + pic_url + '\'' +
                ", view_count=" + view_count +
                ", video_url='" + video_url + '\'' +
                ", compressed_video_url='" + compressed_video_url + '\'' +
                ", created_at=" + created_at +
                ", content='" + content + '\'' +
                ", comment_count=" + comment_count +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", push_time=" + push_time +
                ", score=" + score +
                ", share=" + share +
                ", operator_right=" + operator_right +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never equals a Video even with the same
        // id.
        if (o == null || Video.class != o.getClass()) return false;

        Video video = (Video) o;

        return id == video.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, matching equals.
        return (int) (id ^ (id >>> 32));
    }

    public static float getRatio() {
        return (3f / 4f);
    }

    public String getDistance() {

        return "0m";
    }

    public static Video fakeVideo(OneVsOneEntry oneVsOneEntry) {
        if (null == oneVsOneEntry) {
            // Throws on null; the blank User keeps author non-null for callers.
            throw new NullPointerException("OneVsOneEntry is null");
        }
        Video video = new Video();
        video.oneVsOneEntry = oneVsOneEntry;
        video.author = new User();
        return video;
    }

    public static Video newInstance(long id) {
        Video video = new Video();
        video.id = id;
        return video;
    }

    public boolean checkPath() {
        String path;
        long size;
        if (reverse && FileUtils.isFileExist(reversePath)) {
            path = reversePath;
            size = outFilesLength;
        } else if (!TextUtils.isEmpty(video_url)) {
            path = video_url;
            size = outFilesLength;
        } else if(draft != null && FileUtils.isFileExist(draft.path)){
            path = draft.path;
            size = draft.length;
        } else {
            path = "";
            size = outFilesLength;
        }

        // True only when the length is positive and equals the expected size: draft.length for a
        // draft, otherwise outFilesLength.
        long length = FileUtils.getPathLength(path);
        if(length > 0 && length == size){
            return true;
        }

        return false;
    }
}
