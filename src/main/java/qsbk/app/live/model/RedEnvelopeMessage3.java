/*
 * Red envelope message whose coin and id getters return 0 when the RedEnvelope payload is missing.
 */
package qsbk.app.live.model;

public class RedEnvelopeMessage3 extends LiveMessage {

    public RedEnvelope m;

    public long getCoin() {
        return m != null ? m.coin : 0;
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    public long getRedEnvelopesId() {
        return m != null ? m.id : 0;
    }
}
