/*
 * Round message built on GameIdMessage that returns its RoundDetail payload; neither constructor
 * creates m.
 */
package qsbk.app.live.model;

/**
 * 直播间回合消息对象
 *
 */
public class RoundMessage extends GameIdMessage {
    public RoundDetail m;

    public RoundMessage() {
    }

    public RoundMessage(long userId, int messageType) {
        super(userId, messageType);
    }

    @Override
    public RoundDetail getLiveMessageContent() {
        return m;
    }
}
