package qsbk.app.live.model;

/**
 * 直播间计数信息对象
 *
 */
public class LiveCounters extends LiveBaseContent {
    /**
     * These fields carry no JsonProperty, so renaming one may change its wire key.
     */
    public int e;

    public int l;

    public int t;
}
