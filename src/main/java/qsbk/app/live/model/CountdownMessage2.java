/*
 * Countdown message that stores only the round id, in a payload created when the object is built.
 */
package qsbk.app.live.model;

public class CountdownMessage2 extends LiveMessage {

    CountdownInfo m = new CountdownInfo();

    public CountdownMessage2(int message_type, long round_id, long id) {
        super(id, message_type);
        this.m.rd = round_id;
    }
}
