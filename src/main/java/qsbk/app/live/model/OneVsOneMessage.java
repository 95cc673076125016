/*
 * Game-type message. The constructor tags it with the platform id and message type 123 and stores
 * the game type. TRUE_WORDS (1) and ONE_VS_ONE (2) are the codes that GameMessage compares
 * against.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;

public class OneVsOneMessage extends LiveMessageEnvelope {

    public GameTypeContent m;

    public static int TRUE_WORDS = 1;
    public static int ONE_VS_ONE = 2;
    //jackson反序列化需要默认构造函数

    public OneVsOneMessage() {
    }

    public OneVsOneMessage(int type) {
        super(AppHelper.getInstance().getUserInfoProvider().getPlatformId(), 123);
        m = new GameTypeContent();
        m.type = type;
    }


}
