/*
 * PK codes. Values 1 through 16 cover launch, reply, room stage, update and matching steps, and a
 * separate effect pair reuses 1 and 2.
 */
package qsbk.app.live.model;

public class PkConstants {

    /**
     * A mutable static, so one round id is shared process-wide by every reader and writer.
     */
    public static long mPkRoundId;

    public static final int PK_OPT_INIT_LAUNCH = 1; //发起
    public static final int PK_OPT_INIT_DIAL_CANCEL = 2; //发起取消对话框

    public static final int PK_OPT_INIT_DIAL_TIMEOUT = 3; //弹窗超时
    public static final int PK_OPT_RECE_ACCEPT = 4; //接受

    public static final int PK_OPT_RECE_REJECT = 5; //拒绝

    public static final int PK_ROOM_SHOW_BEGIN = 6; //pk开始

    public static final int PK_ROOM_LAST_GASP = 7; // 倒计时

    public static final int PK_ROOM_SHOW_END = 8; //pk结束

    public static final int PK_ROOM_PUNISH_BEGIN = 9; //惩罚开始

    public static final int PK_ROOM_PUNISH_END = 10; //惩罚结束

    public static final int PK_ROOM_KEEP_UI = 11;

    public static final int PK_OPT_CLOSE = 12; //finish

    public static final int PK_FOG_UPDATE = 13; //fog

    public static final int PK_BLOOD_UPDATE = 14; //update pk point

    public static final int PK_RANDOM_MATCH = 15; //随机匹配

    public static final int PK_RANDOM_MATCH_CANCEL = 16; //取消匹配

    /**
     * These reuse 1 and 2, so compare them only with effect values and never with the operation
     * codes above.
     */
    public static final int PK_EFFECT_FIRST_GIFT = 1;

    public static final int PK_EFFECT_MVP = 2;

}
