/*
 * The callbacks MicEvent relays, one per engine event it overrides, plus onCameraReady, which
 * fires only when MicEvent's own method is called.
 */
package qsbk.app.live.ui.mic;

/**
 * RTC events a mic connection listens to.
 */
public interface MicEventListener {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserMuteVideo(int uid, boolean muted);

    void onStreamPublished(String url, int error);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onCameraReady();
}
