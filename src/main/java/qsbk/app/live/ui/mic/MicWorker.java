package qsbk.app.live.ui.mic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * The RTC engine's worker thread: every engine call of a mic connection runs on it, in order.
 */
public class MicWorker extends HandlerThread {
    /**
     * The RTC service's app id; the engine only needs it to be set.
     */
    private static final String APP_ID = "live_mic";

    private final Context mContext;
    private final MicConfig2 mConfig;
    private final MicEvent mEvent;
    private Handler mWorkerHandler;
    private RtcEngine mRtcEngine;

    public MicWorker(Context context, MicConfig2 config, MicEvent event) {
        super("MicWorker");
        mContext = context.getApplicationContext();
        mConfig = config;
        mEvent = event;
    }

    /**
     * Starts the thread and makes the engine; returns once the engine is there.
     */
    public synchronized void waitForReady() {
        if (mWorkerHandler == null) {
            start();
            mWorkerHandler = new Handler(getLooper());
            mRtcEngine = RtcEngine.create(mContext, APP_ID, mEvent);
        }
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    private void run(Runnable runnable) {
        if (mWorkerHandler != null) {
            mWorkerHandler.post(runnable);
        }
    }

    /**
     * A live-broadcast channel in the given role (1 broadcaster, 2 audience), video at fps.
     */
    public void configEngine(final int role, final int fps) {
        run(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                mRtcEngine.enableVideo();
                VideoEncoderConfiguration videoConfig = new VideoEncoderConfiguration();
                videoConfig.frameRate = fps;
                mRtcEngine.setVideoEncoderConfiguration(videoConfig);
                mRtcEngine.setClientRole(role);
            }
        });
    }

    public void joinChannel(final String channel, final int uid) {
        run(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.joinChannel(null, channel, "", uid);
                mConfig.mChannel = channel;
            }
        });
    }

    public void leaveChannel(final String channel) {
        run(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null) {
                    mRtcEngine.leaveChannel();
                }
                mConfig.mChannel = null;
            }
        });
    }

    /**
     * Shows (start true) the local camera in view as uid, or stops the preview.
     */
    public void preview(final boolean start, final SurfaceView view, final int uid) {
        run(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    mRtcEngine.startPreview();
                } else {
                    mRtcEngine.stopPreview();
                }
            }
        });
    }

    public void setVideoSource(final IVideoSource source) {
        run(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.setVideoSource(source);
            }
        });
    }

    /**
     * Leaves the channel, drops the engine and ends the thread.
     */
    public synchronized void exit() {
        run(new Runnable() {
            @Override
            public void run() {
                RtcEngine.destroy();
                mRtcEngine = null;
                quit();
            }
        });
        mWorkerHandler = null;
    }
}
