/*
 * Pairs an integer type tag with a list of videos.
 */
package qsbk.app.remix.model;

import java.util.List;

public class VideoGroup {

    public int type;
    public List<Video> list;

    public VideoGroup(int type, List<Video> list) {
        this.type = type;
        this.list = list;
    }

}
