package qsbk.app.remix.model;

import java.io.Serializable;

import qsbk.app.core.model.User;

/** A comment under a video, as the COMMENTS reply lists it. */
public class Comment implements Serializable {
    public long id;
    public long pic_id;
    public String content;
    public long created_at;
    public User author;
    public User reply_to;
    public String type;
}
