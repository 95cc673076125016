/*
 * LiveBaseContent subclass holding mic status data; its five constants number the states 1 to 5,
 * from MIC_REQUEST to MIC_CLOSE.
 */
package qsbk.app.live.model;

public class MicStatusMessage extends LiveBaseContent {
    public static final int MIC_REQUEST = 1;
    public static final int MIC_AUDIO = 2;
    public static final int MIC_VIDEO = 3;
    public static final int MIC_REJECT = 4;
    public static final int MIC_CLOSE = 5;

    public long i;
    public String n;
    public String a;
    public String c;
    public int o;
    public long s;
    public int l;
    public boolean f;
    public String d;

}
