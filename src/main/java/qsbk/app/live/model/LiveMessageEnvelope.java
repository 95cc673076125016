/*
 * Header fields shared by live messages: client message id, type, source id, user origin and
 * creation time. The argument constructor fills them for an outgoing message. The no-arg
 * constructor leaves every field at zero.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import qsbk.app.core.util.AppHelper;

public class LiveMessageEnvelope {
    /**
     * 每一个消息都会携带一个clientID（getter 上的 JsonIgnore 不能把它从帧里去掉）
     */
    @JsonProperty
    public long clientMessageId;

    public int p;//消息类型

    public long i;

    public long o;//用户来源

    /**
     * 消息生成时间
     */
    public long t;

    @JsonIgnore
    public long getClientMessageId() {
        return clientMessageId;
    }

    /**
     * JsonIgnore keeps these getters from adding extra properties such as createdAt or messageType
     * beside t and p.
     */
    @JsonIgnore
    public long getCreatedAt() {
        return t;
    }

    @JsonIgnore
    public int getMessageType() {
        return p;
    }

    public LiveMessageEnvelope(long sourceId, int messageType) {
        // The creation time t is copied from this same reading, so t and clientMessageId are
        // always equal for locally built envelopes.
        clientMessageId = System.currentTimeMillis();
        this.i = sourceId;
        this.p = messageType;
        this.o = AppHelper.getInstance().getUserInfoProvider().getUserOrigin();
        t = clientMessageId;
    }

    public LiveMessageEnvelope() {

    }
}
