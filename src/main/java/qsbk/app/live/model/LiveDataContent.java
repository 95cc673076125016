package qsbk.app.live.model;

/**
 * 直播间统计（19）：i 在线人数，c 本场礼物数，d 直播时长，v 点赞数，p 礼物总值，
 * g 主播收到的礼物总数，w 本周礼物数。
 */
public class LiveDataContent extends LiveBaseContent {
    public long i;
    public long c;
    public long d;
    public long v;
    public long p;
    public long g;
    public long w;
}
