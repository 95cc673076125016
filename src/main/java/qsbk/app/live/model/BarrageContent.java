/*
 * Barrage payload that adds a type, read from JSON key "t", to CouponContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BarrageContent extends CouponContent {

    /**
     * 弹幕类型
     */
    @JsonProperty("t")
    public String type;

    /**
     * Key that BarrageMessage passes to ConfigManager to look up decoration data.
     */
    public String b;
}
