/*
 * Wraps PK content and splits its flat fields into two sides: getInitiator copies the i-prefixed
 * fields and getReceiver the r-prefixed ones, each into a new PkRoomInfo. When the content or the
 * nested fog object is null, the blood and fog getters return -1 and the other scalar getters
 * return 0. isInitiator matches a user on both id and origin, and setPkRankRefreshType writes back
 * into the content.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class PkMessage extends LiveMessage {

    public PkInfoMessage m;

    public String getChannel() {
        return m != null ? m.c : "";
    }

    /**
     * Returns a new object on every call; with null content its fields keep their defaults.
     */
    public PkRoomInfo getInitiator() {
        PkRoomInfo ret = new PkRoomInfo();

        if (m != null) {
            ret.AnchorSource = m.is;
            ret.AnchorId = m.ii;
            ret.Name = m.in;
            ret.Avatar = m.ia;
            ret.room_id = m.ir;
            ret.win_time = m.iw;
            ret.mic_id = m.im;
            ret.point = m.ip;
            ret.visitor = m.iv;
            ret.gift_rank = m.il;
        }

        return ret;
    }

    public int getInitiatorBloodTime() {
        return m != null ? m.ict : -1;
    }

    /**
     * Fog values come from the nested ift or rft object: ss backs the disable time and ms the fog
     * time.
     */
    public int getInitiatorFogDisableTime() {
        return m != null && m.ift != null ? m.ift.ss : -1;
    }

    public int getInitiatorFogTime() {
        return m != null && m.ift != null ? m.ift.ms : -1;
    }

    public long getMvpSource() {
        return m != null ? m.vs : 0;
    }

    public long getMvpUid() {
        return m != null ? m.vu : 0;
    }

    public int getPkLeftTime() {
        return m != null ? m.pl : 0;
    }

    public int getPkRankRefreshType() {
        return m != null ? m.ty : 0;
    }

    public int getPkResult() {
        return m != null ? m.pr : 0;
    }

    public int getPkStatus() {
        return m != null ? m.ps : 0;
    }

    public PkRoomInfo getReceiver() {
        PkRoomInfo ret = new PkRoomInfo();

        if (m != null) {
            ret.AnchorSource = m.rs;
            ret.AnchorId = m.ri;
            ret.Name = m.rn;
            ret.Avatar = m.ra;
            ret.room_id = m.rr;
            ret.win_time = m.rw;
            ret.mic_id = m.rm;
            ret.point = m.rp;
            ret.visitor = m.rv;
            ret.gift_rank = m.rl;
        }

        return ret;
    }

    public int getReceiverBloodTime() {
        return m != null ? m.rct : -1;
    }

    public int getReceiverFogDisableTime() {
        return m != null && m.rft != null ? m.rft.ss : -1;
    }

    public int getReceiverFogTime() {
        return m != null && m.rft != null ? m.rft.ms : -1;
    }

    public boolean isInitiator(User user) {
        // Both origin id and origin must match, and a null user or null content gives false.
        return m != null && user != null ? m.ii == user.getOriginId() && m.is == user.getOrigin() : false;
    }

    /**
     * Does nothing when the content is null, so a later getPkRankRefreshType still returns 0.
     */
    public void setPkRankRefreshType(int type) {
        if (m != null) {
            m.ty = type;
        }
    }

    /**
     * The covariant return type gives callers the concrete PkInfoMessage.
     */
    @Override
    public PkInfoMessage getLiveMessageContent() {
        return m;
    }
}
