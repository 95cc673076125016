/*
 * Task message whose getters turn the TaskContent fields into an icon type, a countdown, menu tips
 * and a red dot state. Each getter has a fallback for when m is null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 任务消息
 */
public class TaskMessage extends LiveMessage {

    public TaskContent m;

    @JsonIgnore
    @Override
    public TaskContent getLiveMessageContent() {
        return m;
    }

    public String getIconType() {
        return m != null ? m.p : null;
    }

    public long getCountDownTime() {
        // A countdown of zero or less, or a null m, collapses to 0.
        return m != null && m.t > 0? m.t : 0;
    }

    public String getTaskMenuTips() {
        return m != null ? m.d : null;
    }

    public int getRedDotState() {
        // Falls back to 2 rather than 0 when m is null.
        return m != null ? m.r : 2;
    }
}
