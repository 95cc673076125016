/*
 * Live message over a GiftDetailContent that returns the gift id, rank, a URL and a gift URL;
 * without a payload the numbers default to 0 and the strings to empty.
 */
package qsbk.app.live.model;

public class GiftRankMessage extends LiveMessage{
    public GiftDetailContent m;

    public long getGiftId(){
        if (m != null)
            return m.i;

        return 0;
    }

    public int getRank(){
        if (m != null)
            return m.r;

        return 0;
    }

    public String getUrl(){
        if (m != null)
            return m.w;

        return "";
    }

    public String getGiftUrl(){
        if (m != null)
            return m.g;

        return "";
    }
}
