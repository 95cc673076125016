/*
 * Envelope whose EmptyContent payload is created only by the two-argument constructor.
 */
package qsbk.app.live.model;

public class ExtraMessage extends LiveMessageEnvelope {
    public EmptyContent m;

    public ExtraMessage() {
    }

    public ExtraMessage(long uid, int p) {
        super(uid, p);
        m = new EmptyContent();
    }
}
