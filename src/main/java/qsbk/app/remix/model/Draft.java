package qsbk.app.remix.model;

import java.io.Serializable;

/** The local file of a video kept as a draft until its upload succeeds. */
public class Draft implements Serializable {
    public String path;
    public long length;
}
