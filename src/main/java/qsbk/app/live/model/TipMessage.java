/*
 * Live message exposing tip text and display time; without a payload these default to an empty
 * string and 10000.
 */
package qsbk.app.live.model;

public class TipMessage extends LiveMessage{
    public TipContent m;

    public String getHint(){
        if (m != null)
            return m.m;
        return "";
    }

    public long getShowTime(){
        if (m != null)
            return m.t;
        return 10000;
    }
}
