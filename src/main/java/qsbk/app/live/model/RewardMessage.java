/*
 * Reward envelope: the three-argument constructor stores timestamp in the i of a new ImageInfo2,
 * and the no-arg one leaves m null.
 */
package qsbk.app.live.model;

public class RewardMessage extends LiveMessageEnvelope {

    public ImageInfo2 m;

    public RewardMessage() {
    }

    public RewardMessage(long seq, int cmd, long timestamp) {
        super(seq, cmd);
        m = new ImageInfo2();
        m.i = timestamp;
    }

}
