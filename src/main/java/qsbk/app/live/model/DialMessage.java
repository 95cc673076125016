/*
 * Call-signalling message. The full constructor tags it with the platform id from the user info
 * provider and message type 121, then fills a DialContent with the action type, round, anchor,
 * user and call type. The static ints such as DIAL and CLOSE give names to the action codes. A
 * default constructor is kept for deserialization.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;

/**
 * 呼叫的消息封装类
 */
public class DialMessage extends LiveMessageEnvelope {

    /**
     * These codes are public static but not final, so any code can reassign them.
     */
    public static int HEART_BEAT = 999;
    public static int DIAL = 1;
    public static int CLOSE = 2;
    public static int ACCEPT = 3;
    public static int RECONNECT = 4;
    /**
     * 主播呼叫用户
     */
    public static int ANCHOR_DIAL = 5;

    public static int USER_ACCEPT = 6;
    public static int CHARGE_SUCCESS = 7;
    public DialContent m;

    /**
     * The action type is stored in m.type, which maps to JSON key "p".
     */
    public DialMessage(int type, long roundId, long anchorId, long anchorSource, long userId, long userSource, int call_type) {
        super(AppHelper.getInstance().getUserInfoProvider().getPlatformId(), 121);

        m = new DialContent();
        m.type = type;
        m.roundId = roundId;
        m.anchorId = anchorId;
        m.anchorSource = anchorSource;

        m.userId = userId;
        m.userSource = userSource;

        m.callType = call_type;
    }

    //必须有一个默认构造函数
    public DialMessage() {
    }
}
