/*
 * Message that carries a level and a time in LiveCounters. The love color accessors read and write
 * that time field t.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class LoveColorMessage extends LiveMessage {

    public LiveCounters m;

    public LoveColorMessage(long sourceId, int type, int level, int time) {
        super(sourceId, type);

        m = new LiveCounters();
        m.level = level;
        m.t = time;
    }

    //jackson反序列化需要默认构造函数
    public LoveColorMessage() {
    }

    /**
     * JsonIgnore keeps both accessors off the wire. A null m gives 0.
     */
    @JsonIgnore
    public int getLoveColor() {
        return m != null ? m.t : 0;
    }

    /**
     * Does nothing when the message has no content.
     */
    @JsonIgnore
    public void setLoveColor(int time) {
        if (m != null) {
            m.t = time;
        }
    }

    @Override
    public LiveCounters getLiveMessageContent() {
        return m;
    }
}
