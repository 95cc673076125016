package qsbk.app.core.model;

import java.io.Serializable;

/** The description of a privilege at one level: title, text and picture. */
public class FrameInfo implements Serializable {
    public String title;
    public String des;
    public String pic;
}
