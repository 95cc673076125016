/*
 * Live message over an ItemListContent; getRedEnvelopes returns the first GiftItem and getNum the
 * item count, giving null and 0 when the payload or list is missing.
 */
package qsbk.app.live.model;

public class RedEnvelopeMessage extends LiveMessage {
    public ItemListContent m;

    public GiftItem getRedEnvelopes() {
        // An empty list also yields null rather than reaching get(0).
        if (m != null && m.items != null && !m.items.isEmpty()) {
            return m.items.get(0);
        }

        return null;
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    public int getNum() {
        if (m != null && m.items != null) {
            return m.items.size();
        }

        return 0;
    }
}
