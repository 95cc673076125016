package qsbk.app.live.model;

/**
 * 可使用的优惠券/礼物
 */

public class CouponItem {

    /**
     * Values for the type field below.
     */
    public static final int TYPE_ENTER = 0;
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_NOBLE = 3;

    public String c;//优惠券码（优惠券）
    public String n;//优惠券名称
    public long i;//礼物id（礼物）
    public String p;//图标（礼物）
    public String s;//优惠显示文案
    public long e;//过期时间
    public boolean a;//可用
    public int t;
    public long b;
    public int d;
    public String tp;//优惠类型（discount/coins）
    /**
     * transient, so Gson leaves it out; it stays TYPE_ENTER until set in code.
     */
    public transient int type = TYPE_ENTER;
}
