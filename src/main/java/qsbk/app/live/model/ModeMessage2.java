/*
 * Mode message; the full constructor passes the user id and type up and fills l and t, while the
 * empty one leaves m null.
 */
package qsbk.app.live.model;

public class ModeMessage2 extends LiveMessageEnvelope {
    public ModeInfo m;

    public ModeMessage2() {
    }

    public ModeMessage2(long userId, int messageType, int level, int time) {
        super(userId, messageType);
        this.m = new ModeInfo();
        this.m.l = level;
        this.m.t = time;
    }
}
