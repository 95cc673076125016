package qsbk.app.core.model;

import java.io.Serializable;

/** A decoration an anchor can put on the room (text or picture widget): id, picture, style, and whether it is chosen. */
public class LiveWidgetData implements Serializable {
    public long id;
    public String url;
    public String s;
    public boolean selected;
}
