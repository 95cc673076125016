// Stand-in for the YouMe voice engine's API, under the name the code calls it by (`api`; not served
// by any registry). A plain engine with no audio and no network: it keeps the state the code reads
// back (initialised, joined channel, user role); init and joining succeed at once and no events
// are sent. Mutes, volume and pausing have no audio to act on.
package com.youme.voiceengine;

public class api {
    private static boolean sInited;
    private static String sChannelId;
    private static int sUserRole;

    public static int init(String appKey, String appSecret, int serverRegion, String extServerRegionName) {
        sInited = true;
        return 0;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static int joinChannelSingleMode(String userId, String channelId, int userRole) {
        if (!sInited) {
            return -1;
        }
        sChannelId = channelId;
        sUserRole = userRole;
        return 0;
    }

    public static int leaveChannelAll() {
        sChannelId = null;
        return 0;
    }

    public static boolean isJoined() {
        return sChannelId != null;
    }

    public static boolean isInChannel(String channelId) {
        return channelId != null && channelId.equals(sChannelId);
    }

    public static int getUserRole() {
        return sUserRole;
    }

    public static int setUserRole(int userRole) {
        sUserRole = userRole;
        return 0;
    }

    public static void SetCallback(YouMeCallBackInterface callback) {}
    public static void setUseMobileNetworkEnabled(boolean enabled) {}
    public static int setMicLevelCallback(int maxLevel) { return 0; }
    public static int setVadCallbackEnabled(boolean enabled) { return 0; }
    public static void setExternalSoundCardMode(boolean enabled) {}
    public static int pauseChannel() { return 0; }
    public static int resumeChannel() { return 0; }
    public static void setMicrophoneMute(boolean mute) {}
    public static void setSpeakerMute(boolean mute) {}
    public static void setOtherMicMute(String userId, boolean mute) {}
    public static void setOtherSpeakerMute(String userId, boolean mute) {}
    public static void setVolume(int volume) {}
}
