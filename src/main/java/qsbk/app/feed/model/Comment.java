/*
 * Serializable record of one comment: its id, author, text, creation time, and the target, reply
 * and creator ids with their source fields.
 */
package qsbk.app.feed.model;

import java.io.Serializable;

import qsbk.app.core.model.User;

public class Comment implements Serializable {
    public long comment_id;
    public User author;
    public String content;
    public String created_at;
    public long target_id;
    public long reply_uid;
    public long reply_source;
    public long creator_id;
    public long creator_source;
}
