package qsbk.app.core.model;

/**
 * Plain field holder; nothing here checks or defaults the values.
 */
public class BannerInfo {
    public String b;
    public String c;
    public String e;
    public String h;
    public String ic;
    public String n;
    public long p;
    public int s;
    public String t;
    public String type;
    /** Input hint shown while this barrage kind is on. */
    public String hint;
}
