// Stand-in for the Agora RTC SDK's event handler (the served 3.4.0 build doesn't fit the code; see
// libs.md). Override the events wanted; the stand-in engine has no RTC service behind it and
// sends none.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
    public void onUserMuteVideo(int uid, boolean muted) {}
    public void onStreamPublished(String url, int error) {}
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
    public void onError(int err) {}
}
