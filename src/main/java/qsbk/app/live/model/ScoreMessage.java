/*
 * Score message with a ScoreInfo payload; the empty constructor leaves m null.
 */
package qsbk.app.live.model;

/**
 * 直播间计分消息对象
 *
 */
public class ScoreMessage extends LiveMessage {

    public ScoreInfo m;

    public ScoreMessage() {
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    /**
     * Argument order differs from field order: count goes to i, level to k, rate to l, weight to t
     * and label to s.
     */
    public ScoreMessage(long userId, int messageType, int count, int level, double rate, double weight, String label) {
        super(userId, messageType);
        this.m = new ScoreInfo();
        this.m.i = count;
        this.m.k = level;
        this.m.l = rate;
        this.m.t = weight;
        this.m.s = label;
    }
}
