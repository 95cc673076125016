/*
 * Gson model of one guard purchase option: id, months, per-month price, bonus months, description
 * and price. Each field with @SerializedName also binds from its short alternate key.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

public class GuardPayItem {

    @SerializedName(value = "payId", alternate = "pid")
    public int payId;

    @SerializedName(value = "month", alternate = "m")
    public int month;

    /**
     * 折合价格 (每个月的价格)
     */
    @SerializedName(value = "monthAverage", alternate = "pm")
    public int monthAverage;

    /**
     * 赠送周期(赠送月)
     */
    @SerializedName(value = "rewardMonth", alternate = "rm")
    public int rewardMonth;

    public int rd;

    public int d;

    @SerializedName(value = "desc", alternate = "des")
    public String desc;

    @SerializedName(value = "price", alternate = "p")
    public int price;
}
