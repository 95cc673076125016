/*
 * Serializable topic: id, title, introduction text and picture.
 */
package qsbk.app.feed.model;

import java.io.Serializable;

public class Topic implements Serializable {
    public long id;
    public String title;
    public String introduce;
    public String pic;
}
