/*
 * Timer message. Its constructor takes the end time before the start time and stores them in t and
 * s.
 */
package qsbk.app.live.model;

public class TimerMessage extends LiveMessageEnvelope{

    public TimeContent2 m;

    public TimerMessage(long sourceId, int type, long enddtime, long startime) {
        super(sourceId, type);

        m = new TimeContent2();
        m.t = enddtime;
        m.s = startime;
    }

    //必须有一个默认构造函数
    public TimerMessage() {

    }
}
