package qsbk.app.remix.model;

import java.io.Serializable;

/** One recorded clip of a video: where it ends (ms), its speed rate and the camera used. */
public class VideoRecordData implements Serializable {
    public long endTime;
    public float rate;
    public String camera;
}
