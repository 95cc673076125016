package qsbk.app.live.model;

/**
 * 直播间聊天信息
 *
 */
public class ContentInfo extends LiveBaseContent {

    /**
     * 聊天内容
     */
    public String c;

    /**
     * 聊天类型
     */
    public int t;
}
