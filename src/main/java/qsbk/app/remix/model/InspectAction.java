package qsbk.app.remix.model;

/** An inspector action on a video from INSPECT_LIST: its menu title and the path it posts to. */
public class InspectAction {
    public String title;
    public String url;
}
