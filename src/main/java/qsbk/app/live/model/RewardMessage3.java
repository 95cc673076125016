/*
 * Reward message. The constructor sends type 116 with only the envelope id set. getRewardMoney
 * reads the amount and returns 0 when m is null.
 */
package qsbk.app.live.model;

/**
 * 红包奖励消息
 */
public class RewardMessage3 extends LiveMessage {

    public RewardContent m;

    public RewardMessage3(long sourceId, long id) {
        super(sourceId, 116);

        m = new RewardContent();
        m.id = id;
    }

    //jackson反序列化需要默认构造函数
    public RewardMessage3() {
    }

    public long getRewardMoney() {
        return m != null ? m.rewardMoney : 0;
    }
}
