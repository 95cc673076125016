/*
 * Gson-mapped shop configuration holding CouponItem lists for gifts, coupons, items and noble,
 * plus a string-to-string template map.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ShopConfig {

    /**
     * The alternate name lets Gson also accept the key giftdata for this list; the same applies to
     * chgcp, ujse and t below.
     */
    @SerializedName(value = "gifts", alternate = "giftdata")
    public List<CouponItem> gifts;
    @SerializedName(value = "coupons", alternate = "chgcp")
    public List<CouponItem> coupons;
    @SerializedName(value = "items", alternate = "ujse")
    public List<CouponItem> items;
    public List<CouponItem> noble;
    @SerializedName(value = "template", alternate = "t")
    public Map<String, String> template;
}
