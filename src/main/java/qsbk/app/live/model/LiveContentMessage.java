/*
 * Generic message that holds any LiveBaseContent in m, set through the three-argument constructor.
 * JsonIgnore on the getter stops Jackson from mapping it as a separate property, so the content
 * travels only as m.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 有内容的消息
 */
public class LiveContentMessage extends LiveMessage {

    public LiveBaseContent m;

    @Override
    @JsonIgnore
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    public LiveContentMessage(){

    }
    public LiveContentMessage(long sourceId, int type, LiveBaseContent content) {
        super(sourceId, type);

        this.m = content;
    }
}
