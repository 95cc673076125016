/*
 * Serializable feed entry parsed from the list response, holding author, text, counters, media,
 * location and topic fields, plus helpers that format them for display. Identity is the id alone:
 * equals and hashCode ignore every other field, so a changed copy returned from another screen
 * still matches the older entry in a list. Video data has two sources: a non-empty video_urls list
 * wins, otherwise the flat video_url and thumbnail_url fields are used.
 */
package qsbk.app.feed.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import qsbk.app.core.model.User;
import qsbk.app.core.util.ReviewChecker;

public class FeedItem implements Serializable {
    /**
     * Values of community_type; the list fragment keeps a separate paging cursor for each of these
     * two types.
     */
    public static final String TYPE_COMM = "comm";
    public static final String TYPE_REMIX = "remix";

    public long id;
    public User author;
    public String content;
    public int comment_count;
    public String created_at;
    public int like_count;
    public int voted;
    public int choiceness;
    public int views_count;
    public int article_source;
    /**
     * Paging cursor for this item's community_type; list fragments compare it only against items
     * of the same type when building the next request.
     */
    public long position;
    public int width;
    public int height;
    public String city;
    public String district;

    public Topic topic;
    public String community_type;
    public String video_url;
    public String thumbnail_url;
    public ArrayList<String> pic_urls;

    public ArrayList<FeedItemVideo> video_urls;

    public static FeedItem newInstance(long id) {
        FeedItem item = new FeedItem();
        item.id = id;
        return item;
    }

    /**
     * Adds a delta to the like count; a negative value lowers it.
     */
    public void addLikeCount(int counts) {
        like_count += counts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || FeedItem.class != o.getClass()) {
            return false;
        }

        FeedItem feedItem = (FeedItem) o;

        return id == feedItem.id;
    }

    public String getAuthorAvatar() {
        return author != null ? author.headurl : null;
    }

    public String getAuthorName() {
        return author != null ? author.name : "";
    }

    public String getCommentCount() {
        return Integer.toString(comment_count);
    }

    public String getContent() {
        return content;
    }

    public String getLikeCount() {
        return Integer.toString(like_count);
    }

    /**
     * Joins city and district with a space, e.g. city A and district B give "A B"; returns an
     * empty string when both are null or empty.
     */
    public String getLocation() {
        String location = "";
        if (!TextUtils.isEmpty(city)) {
            location = city;
        }

        if (!TextUtils.isEmpty(district)) {
            location = location + " " + district;
        }

        return location;
    }

    public ArrayList<String> getPicUrls() {
        return pic_urls;
    }

    public String getVideoThumbnail() {
        // get(0) cannot fail here because isVideo has already confirmed the list is non-null and
        // non-empty.
        return isVideo() ? video_urls.get(0).thumbnail : thumbnail_url;
    }

    public String getVideoUrl() {
        return isVideo() ? video_urls.get(0).source : video_url;
    }

    public String getViewsCount() {
        // Caps the display text: 99 shows as 99, while 100 or more shows as 99+.
        return views_count > 99 ? "99+" : Integer.toString(views_count);
    }

    public boolean hasTopic() {
        // True only when the static flag checked first is off, a topic is set and its id is
        // positive, so an id of 0 counts as no topic.
        return !ReviewChecker.isInReview && topic != null && topic.id > 0;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, consistent with
        // equals comparing only the id.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isChoice() {
        // choiceness and voted are flags where only exactly 1 counts as true.
        return choiceness == 1;
    }

    public boolean isVideo() {
        return (video_urls != null && !video_urls.isEmpty());
    }

    public boolean isVoted() {
        return voted == 1;
    }

    public void reverseVote() {
        // XOR with 1 flips between 0 and 1, e.g. 0 becomes 1 and 1 becomes 0.
        voted = voted ^ 1;
    }
}
