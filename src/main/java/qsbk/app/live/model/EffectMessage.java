/*
 * Live message exposing the effect URL from its payload; it returns null when either the content
 * or its nested EffectInfo is absent.
 */
package qsbk.app.live.model;

public class EffectMessage extends LiveMessage {
    public EffectContent m;

    public String getEffectUrl() {
        if (m != null) {
            if (m.g != null) {
                return m.g.r;
            }
        }

        return null;
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
