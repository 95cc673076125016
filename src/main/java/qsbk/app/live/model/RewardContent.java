/*
 * Reward payload that pairs an envelope id, key "i", with an amount, key "r".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RewardContent extends LiveEmptyPayload {
    /**
     * 红包的id
     */
    @JsonProperty("i")
    public long id;

    /**
     * 奖励金额
     */
    @JsonProperty("r")
    public long rewardMoney;
}
