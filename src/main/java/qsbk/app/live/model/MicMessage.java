/*
 * Wraps a mic payload m and reads it through getters that accept a missing payload, returning 0 or
 * null when m is null. The second constructor builds m from its arguments for sending, and
 * getMicUser turns the payload into a new User.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;

/**
 * 连麦消息：52 主播与连麦用户之间，53 广播给全房间。m.o 为操作（MicStatusMessage 的 1 申请、
 * 2 语音、3 视频、4 拒绝/忙、5 关闭），m.c 频道，m.i/m.s/m.n/m.a/m.l 连麦用户。
 */
public class MicMessage extends LiveMessage {

    public MicStatusMessage m;

    public MicMessage() {
    }

    /**
     * origin is stored as the payload's s and id as its i, which getSource and getSourceId read
     * back.
     */
    public MicMessage(long sourceId, int type, int operation, String channel, long origin, long id) {
        super(sourceId, type);
        m = new MicStatusMessage();
        m.o = operation;
        m.c = channel;
        m.s = origin;
        m.i = id;
    }

    @Override
    public MicStatusMessage getLiveMessageContent() {
        return m;
    }

    public int getOperation() {
        return m != null ? m.o : 0;
    }

    public String getChannel() {
        return m != null ? m.c : null;
    }

    public long getSourceId() {
        return m != null ? m.i : 0;
    }

    public long getSource() {
        return m != null ? m.s : 0;
    }

    /**
     * 连麦用户；没有载荷时为 null。
     */
    public User getMicUser() {
        if (m == null) {
            return null;
        }
        User user = new User();
        // id and origin_id both take the same value, i.
        user.id = m.i;
        user.origin_id = m.i;
        user.origin = m.s;
        user.name = m.n;
        user.headurl = m.a;
        user.level = m.l;
        return user;
    }

    public boolean isMicMsgFromMe() {
        // True only when both inherited i and o equal the current user's id and origin.
        return i == AppHelper.getInstance().getUserInfoProvider().getUserId()
                && o == AppHelper.getInstance().getUserInfoProvider().getUserOrigin();
    }
}
