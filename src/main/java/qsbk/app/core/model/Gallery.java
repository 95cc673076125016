package qsbk.app.core.model;

import java.io.Serializable;

/** One picture of a user's album or of a post. status 1: local, not uploaded yet; 0: stored on the server. */
public class Gallery implements Serializable {
    public long id;
    public String gallery_url;
    public int status;
    public boolean viewed;

    public Gallery() {
    }

    public Gallery(long id, String galleryUrl, int status) {
        this.id = id;
        this.gallery_url = galleryUrl;
        this.status = status;
    }
}
