/*
 * PK message whose content is PkInfo m. Its accessors return "" or 0 when m is null. getReceiver
 * and getInitiator copy fields from m into a new PkRoomInfo on each call, and return an empty one
 * when m is null. The full constructor builds an outgoing message with the current user id as its
 * source.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;

public class LivePkMessage extends LiveMessage {

    public PkInfo m;

    public String getChannel() {
        return m != null ? m.c : "";
    }

    public int getPkLeftTime() {
        return m != null ? m.pl : 0;
    }

    public long getRoundId() {
        return m != null ? m.r : 0;
    }

    public int getPkStatus() {
        return m != null ? m.ps : 0;
    }

    @Override
    public PkInfo getLiveMessageContent() {
        return m;
    }

    public PkRoomInfo getReceiver() {
        // Only the receiver's source, id, room and mic are copied; Name and Avatar stay unset,
        // unlike in getInitiator.
        PkRoomInfo roomInfo = new PkRoomInfo();

        if (m != null) {
            roomInfo.AnchorSource = m.rs;
            roomInfo.AnchorId = m.ri;
            roomInfo.room_id = m.rr;
            roomInfo.mic_id = m.rm;
        }

        return roomInfo;
    }

    public boolean isInitiator() {
        // Both the initiator id and the source must match the current user's id and origin; a
        // match on the id alone returns false.
        return m != null && m.ii == AppHelper.getInstance().getUserInfoProvider().getUserId() && m.is == AppHelper.getInstance().getUserInfoProvider().getUserOrigin() ;
    }

    public PkRoomInfo getInitiator() {
        PkRoomInfo roomInfo = new PkRoomInfo();
        if (m != null) {
            roomInfo.AnchorSource = m.is;
            roomInfo.AnchorId = m.ii;
            roomInfo.Name = m.in;
            roomInfo.Avatar = m.ia;
            roomInfo.room_id = m.ir;
            roomInfo.mic_id = m.im;
        }
        return roomInfo;
    }

    public LivePkMessage() {

    }

    public LivePkMessage(int messageType, int status, long initiatorId, long initiatorSource, long initiatorRoomId, long receiverId, long receiverSource, long receiverRoomId) {
        super(AppHelper.getInstance().getUserInfoProvider().getUserId(), messageType);

        m = new PkInfo();
        m.ps = status;
        m.ii = initiatorId;
        m.is = initiatorSource;
        m.ir = initiatorRoomId;
        m.ri = receiverId;
        m.rs = receiverSource;
        m.rr = receiverRoomId;


        // The round id is read from shared static state when the message is built, so the message
        // carries whatever round is current at that moment.
        m.r = PkConstants.mPkRoundId;

    }
}
