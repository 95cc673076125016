// Stand-in for the Xiaomi MiPush SDK's push message (not served by any registry).
package com.xiaomi.mipush.sdk;

/**
 * Keeps four fields set once by the constructor; the SDK's message also carries a message id,
 * title and extras.
 */
public class MiPushMessage {
    private final String content;
    private final String topic;
    private final String alias;
    private final String description;

    public MiPushMessage(String content, String topic, String alias, String description) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }
}
