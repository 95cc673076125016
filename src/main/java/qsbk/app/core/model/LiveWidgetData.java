package qsbk.app.core.model;

import java.io.Serializable;

/** A decoration an anchor can put on the room: id, picture, its kind s (1: a text widget, else a picture), and whether it is chosen. */
public class LiveWidgetData implements Serializable {
    public int id;
    public String url;
    public int s;
    public boolean selected;
}
