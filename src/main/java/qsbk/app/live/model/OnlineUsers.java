/*
 * Payload holding the online user list in r.
 */
package qsbk.app.live.model;

import java.util.List;

/**
 * 直播间在线用户对象
 *
 */
public class OnlineUsers extends LiveBaseContent {

    public List<OnlineUser> r;
}
