/*
 * Holds a list of feed videos and a list of cover strings; the constructor sets only the feeds.
 */
package qsbk.app.remix.media.feed;

import java.util.List;

import qsbk.app.remix.model.Video;

public class VideoFeedGroup {
    public List<Video> feeds;
    public List<String> cover;

    public VideoFeedGroup(List<Video> data) {
        this.feeds = data;
    }

    public VideoFeedGroup() {

    }
}
