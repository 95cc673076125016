/*
 * Holds the room data that the room responses carry, as plain fields with no logic. The screens
 * read srvIP through getLiveRoomServerIp and room_status.status when leaving. switchLive makes one
 * with only roomID set, so every other field stays null or 0 until something fills it.
 */
package qsbk.app.live.model;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Activity;
import qsbk.app.core.model.CustomButton;

/**
 * 直播间 socket 服务器信息（LIVE_ROOM_SOURCE / LIVE_ROOM_CREATE / LIVE_ROOM_ONE_VS_ONE 的返回）。
 */
public class LiveRoom {

    public long roomID;

    /**
     * host[:port]，可带 ws:// 或 wss:// 前缀。
     */
    public String srvIP;

    /**
     * 图片模板
     */
    public Map<String, String> template;

    public long balance;

    public long package_coin;

    public LiveRoomStatus room_status;

    public String sys_msg;

    public List<Activity> activities;

    /**
     * 直播间装饰 id
     */
    public String decor;

    /**
     * 与主播的距离
     */
    public double distance;

    public AudioInfo audio_info;

    public List<CustomButton> livetab;

    public LiveRoom() {
    }

    /**
     * Sets only the room id, and every other field keeps its default.
     */
    public LiveRoom(long roomID) {
        this.roomID = roomID;
    }

    /**
     * 语音房信息
     */
    public static class AudioInfo {
        public String audio_room_id;
        public String intro;
    }
}
