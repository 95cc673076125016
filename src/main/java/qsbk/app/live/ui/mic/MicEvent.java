/*
 * Relays each RTC engine callback it overrides to every registered listener, in no fixed order. On
 * a channel join it first stores the channel and uid in the MicConfig2 it was given, which the
 * activity also hands out through config(). A listener reading that config inside its callback
 * therefore already sees the new values. onCameraReady has no engine counterpart and fires only
 * when called directly.
 */
package qsbk.app.live.ui.mic;

import java.util.concurrent.CopyOnWriteArraySet;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The RTC engine's event handler: passes each event on to every listener added.
 */
public class MicEvent extends IRtcEngineEventHandler {
    private final MicConfig2 mConfig;
    /**
     * A copy-on-write set ignores a listener added twice, and each loop walks a snapshot, so a
     * listener may add or remove itself from inside a callback.
     */
    private final CopyOnWriteArraySet<MicEventListener> mHandlers = new CopyOnWriteArraySet<>();

    public MicEvent(MicConfig2 config) {
        mConfig = config;
    }

    public void addEventHandler(MicEventListener handler) {
        mHandlers.add(handler);
    }

    public void removeEventHandler(MicEventListener handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        mConfig.mChannel = channel;
        mConfig.mUid = uid;
        for (MicEventListener handler : mHandlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (MicEventListener handler : mHandlers) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (MicEventListener handler : mHandlers) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (MicEventListener handler : mHandlers) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        for (MicEventListener handler : mHandlers) {
            handler.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public void onStreamPublished(String url, int error) {
        for (MicEventListener handler : mHandlers) {
            handler.onStreamPublished(url, error);
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (MicEventListener handler : mHandlers) {
            handler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    public void onCameraReady() {
        for (MicEventListener handler : mHandlers) {
            handler.onCameraReady();
        }
    }
}
