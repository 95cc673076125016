/*
 * Gift content with a LiveRecord, DoodleData, several numeric fields and one text field.
 */
package qsbk.app.live.model;

public class LiveGiftContent extends LiveBaseContent {
    public LiveRecord g;
    public DoodleData gf;
    public int a;
    public int c;
    public long s;
    public long showTime;
    public String w;
    public long t;
}
