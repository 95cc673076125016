/*
 * Live message carrying a notice title; the three-argument constructor wraps it in a new
 * NoticeContent, while the no-argument one leaves m null.
 */
package qsbk.app.live.model;

public class NoticeMessage extends LiveMessage{
    public NoticeContent m;

    public NoticeMessage(){
    }

    public NoticeMessage(long uid, int p, String title) {
        super(uid, p);
        m = new NoticeContent();
        m.t = title;
    }

    @Override
    public NoticeContent getLiveMessageContent() {
        return m;
    }
}
