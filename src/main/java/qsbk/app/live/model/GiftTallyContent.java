/*
 * RoundStats subclass that adds six numeric fields plus the three documented ones below.
 */
package qsbk.app.live.model;

public class GiftTallyContent extends RoundStats {
    public int s;
    public long o;
    public long i;
    public long p;
    public long c;
    public long pc;

    /**
     * 1：付费礼物    2：钻石付费礼物
     */
    public int st;

    /**
     * 是否享受充值优惠
     */
    public int rc;

    /**
     * 可计费钻石礼物个数
     */
    public long t;
}
