/*
 * Live message over a LiveCountContent that exposes the free gift count, gift id, package coin and
 * balance; the first three default to 0 without a payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class FreeGiftMessage extends LiveMessage {
    public LiveCountContent m;

    public int getFreeGiftCount(){
        if (m != null) {
            return m.n;
        }

        return 0;
    }

    public long getFreeGiftId(){
        if (m != null) {
            return m.g;
        }

        return 0;
    }

    @JsonIgnore
    public long getPackageCoin(){
        if (m != null) {
            return m.p;
        }

        return 0;
    }

    @JsonIgnore
    public long getBalance(){
        // When p is 14 the balance comes from m.c; any other p reads m.cn instead.
        if (p == 14) {
            return m.c;
        } else {
            return m.cn;
        }
    }

    @Override
    public LiveCountContent getLiveMessageContent() {
        return m;
    }
}
