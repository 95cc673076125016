/*
 * Exchange envelope with three constructors. The empty one and the seq/cmd one leave m null. The
 * full one builds an ExchangeContent and wraps the gift id in a new IdHolder.
 */
package qsbk.app.live.model;

public class ExchangeMessage extends LiveMessageEnvelope {

    public ExchangeContent m;

    public ExchangeMessage() {
    }

    public ExchangeMessage(long seq, int cmd) {
        super(seq, cmd);
    }

    /**
     * Argument order differs from field order: source goes to s and timestamp to t.
     */
    public ExchangeMessage(long seq, int cmd, long source, long timestamp, long gid, long giftNum, long price) {
        super(seq, cmd);
        m = new ExchangeContent();
        m.t = timestamp;
        m.s = source;
        m.g = new IdHolder();
        m.g.i = gid;
        m.n = giftNum;
        m.p = price;
    }

}
