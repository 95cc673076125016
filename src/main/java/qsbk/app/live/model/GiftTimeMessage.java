/*
 * Live message carrying a TimeContent; its constructor sets s to the start time and t to the until
 * time.
 */
package qsbk.app.live.model;

public class GiftTimeMessage extends LiveMessage {
    public TimeContent m;

    public GiftTimeMessage(){
    }

    public GiftTimeMessage(long uid, int p, long start, long until) {
        super(uid, p);
        m = new TimeContent();
        m.t = until;
        m.s = start;
    }
}
