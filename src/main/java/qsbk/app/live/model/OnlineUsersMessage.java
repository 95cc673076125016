/*
 * Online user list message; getOnlineUsers returns null when m is missing and is marked
 * @JsonIgnore so Jackson skips it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * 直播间在线用户列表消息对象
 *
 */
public class OnlineUsersMessage extends LiveMessage {

    public OnlineUsers m;

    @JsonIgnore
    public List<OnlineUser> getOnlineUsers() {
        return m != null ? m.r : null;
    }

    @Override
    public OnlineUsers getLiveMessageContent() {
        return m;
    }
}
