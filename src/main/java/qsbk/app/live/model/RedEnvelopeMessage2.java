/*
 * Red envelope message whose getters return the payload's id, waiting seconds and stay seconds,
 * each 0 when m is null.
 */
package qsbk.app.live.model;

/**
 * 红包信息
 */
public class RedEnvelopeMessage2 extends LiveMessage {

    public RedEnvelopeContent m;

    public long getRedEnvelopesId() {
        return m != null ? m.id : 0;
    }

    public long getWaitingSeconds() {
        return m != null ? m.waitingSeconds : 0;
    }

    public long getStaySeconds(){
        return m != null ? m.staySeconds : 0;
    }
}
