/*
 * Noble message. Its getters give c as count, cv as level, cs as source and ci as uid. Each one
 * returns 0 when m is null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 贵族消息
 */
public class NobleMessage extends LiveMessage {

    public NobleContent m;

    @Override
    @JsonIgnore
    public NobleContent getLiveMessageContent() {
        return m;
    }

    public long getNobleCount(){
        return m != null ? m.c : 0;
    }

    /**
     * Overrides the parent's level getter with the payload's cv.
     */
    @Override
    public long getNobleLevel() {
        return m != null ? m.cv : 0;
    }

    public long getNobleSource() {
        return m != null ? m.cs : 0;
    }

    public long getNobleUid() {
        return m != null ? m.ci : 0;
    }
}
