// Stand-in for the Agora RTC engine (the served 3.4.0 build is native and its IVideoSource doesn't
// fit the code; see libs.md). A plain engine with no media and no RTC service: it keeps which
// channel it is in and drives a custom video source through its life (initialise on setting,
// start while in a channel, stop on leaving, dispose when replaced or destroyed), dropping the
// frames it is given. Other calls have nothing to act on and answer 0 (done); no events are sent.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static RtcEngine sInstance;

    private String mChannel;
    private IVideoSource mVideoSource;
    private boolean mSourceStarted;

    private RtcEngine() {
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine();
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.leaveChannel();
            sInstance.setVideoSource(null);
            sInstance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        mChannel = channelName;
        startSource();
        return 0;
    }

    public synchronized int leaveChannel() {
        mChannel = null;
        stopSource();
        return 0;
    }

    public synchronized boolean setVideoSource(IVideoSource source) {
        if (mVideoSource != null) {
            stopSource();
            mVideoSource.onDispose();
        }
        mVideoSource = source;
        if (source != null && source.onInitialize(DROPPING_CONSUMER) && mChannel != null) {
            startSource();
        }
        return true;
    }

    private void startSource() {
        if (mVideoSource != null && !mSourceStarted) {
            mSourceStarted = mVideoSource.onStart();
        }
    }

    private void stopSource() {
        if (mVideoSource != null && mSourceStarted) {
            mSourceStarted = false;
            mVideoSource.onStop();
        }
    }

    private static final IVideoFrameConsumer DROPPING_CONSUMER = new IVideoFrameConsumer() {
        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
        }
    };

    public int setChannelProfile(int profile) { return 0; }
    public int setClientRole(int role) { return 0; }
    public int enableVideo() { return 0; }
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return 0; }
    public int enableLocalVideo(boolean enabled) { return 0; }
    public int muteLocalVideoStream(boolean muted) { return 0; }
    public int muteLocalAudioStream(boolean muted) { return 0; }
    public int setEnableSpeakerphone(boolean enabled) { return 0; }
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) { return 0; }
    public int setupLocalVideo(VideoCanvas local) { return 0; }
    public int setupRemoteVideo(VideoCanvas remote) { return 0; }
    public int startPreview() { return 0; }
    public int stopPreview() { return 0; }
    public int addPublishStreamUrl(String url, boolean transcodingEnabled) { return 0; }
    public int removePublishStreamUrl(String url) { return 0; }
    public int setLiveTranscoding(LiveTranscoding transcoding) { return 0; }
}
