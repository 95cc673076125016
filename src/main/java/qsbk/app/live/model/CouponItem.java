/*
 * Gson-mapped entry for a usable coupon or gift; SerializedName maps the short JSON keys onto
 * readable field names, while e and b keep their raw names.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * 可使用的优惠券/礼物
 */

public class CouponItem {

    /**
     * Values for the transient type field below; TYPE_ENTER is its default.
     */
    public static final int TYPE_ENTER = 0;
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_NOBLE = 3;

    @SerializedName("c")
    public String code;//优惠券码（优惠券）
    @SerializedName("n")
    public String name;//优惠券名称
    @SerializedName("i")
    public long itemId;//礼物id（礼物）
    @SerializedName("p")
    public String picture;//图标（礼物）
    @SerializedName("s")
    public String subtitle;//优惠显示文案
    public long e;//过期时间
    @SerializedName("a")
    public boolean available;//可用
    @SerializedName("t")
    public int total;
    public long b;
    /**
     * 剩余天数，-1 为永久
     */
    @SerializedName("d")
    public int discount;
    @SerializedName("tp")
    public String couponType;//优惠类型（discount/coins）
    /**
     * Transient, so Gson neither reads nor writes it; it has to be set locally after parsing.
     */
    public transient int type = TYPE_ENTER;
}
