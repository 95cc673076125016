/*
 * Serializable pair of one video's source URL and thumbnail URL.
 */
package qsbk.app.feed.model;

import java.io.Serializable;

public class FeedItemVideo implements Serializable {
    public String source;
    public String thumbnail;
}
