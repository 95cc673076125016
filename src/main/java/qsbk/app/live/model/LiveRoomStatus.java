/*
 * Plain holder of a room's state, read when a viewer leaves.
 */
package qsbk.app.live.model;

/**
 * 直播间状态：status 0 已结束，2 主播暂停；filter、beauty 为主播当前的滤镜和美颜。
 */
public class LiveRoomStatus {
    public int status;
    public String filter;
    public boolean beauty;
    public String message;
}
