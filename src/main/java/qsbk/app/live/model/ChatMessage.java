/*
 * Chat message built from a coin name, text, point value and optional sender. A no-argument
 * constructor is kept for Jackson.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class ChatMessage extends LiveMessageEnvelope {
    public ChatContent m;

    //jackson反序列化需要默认构造函数
    public ChatMessage() {
    }


    public ChatMessage(long sourceId, int type, String coinName, String text, long point, User fromUser) {
        super(sourceId, type);

        m = new ChatContent();
        m.c = coinName;
        // Text equal to "on" leaves t and p at their defaults, so only the coin name and sender
        // fields are filled.
        if (!"on".equals(text)) {
            m.t = text;
            m.p = point;
        }

        // The sender is optional; without it, a and o are never assigned.
        if (fromUser != null) {
            m.a = fromUser.getOriginId();
            m.o = fromUser.getOrigin();
        }

    }
}
