// Stand-in for the native video toolkit's RTMP publisher (the engine is not available): it keeps
// its settings, reports a connection once prepared with an address, and sends nothing.
package qsbk.app.ye.videotools.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * prepare() needs a non-empty URL, marks the publisher prepared and posts onConnected to the main
 * looper. start() throws unless prepare() came first, and stop() clears both flags and drops any
 * connect callback still pending.
 */
public class MediaPublisher {

    public interface OnConnectedListener {
        void onConnected(MediaPublisher publisher);
    }

    public interface OnInfoListener {
        void onInfo(MediaPublisher publisher, int what, int extra);
    }

    public interface OnErrorListener {
        void onError(MediaPublisher publisher, int what, int extra);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnConnectedListener mConnectedListener;
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;
    private String mUrl;
    private int mWidth, mHeight;
    private int[] mBitrateLevels;
    private boolean mMuted;
    private boolean mPrepared, mStarted;

    public static MediaPublisher create() {
        return new MediaPublisher();
    }

    public void setOnConnectListener(OnConnectedListener listener) {
        mConnectedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setURL(String url) {
        mUrl = url;
    }

    public void setDimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setBitrateLevels(int[] levels) {
        mBitrateLevels = levels;
    }

    public void prepare() {
        if (TextUtils.isEmpty(mUrl)) {
            throw new IllegalStateException("no publish url");
        }
        mPrepared = true;
        mHandler.post(() -> {
            if (mPrepared && mConnectedListener != null) {
                mConnectedListener.onConnected(this);
            }
        });
    }

    public void start() {
        if (!mPrepared) {
            throw new IllegalStateException("not prepared");
        }
        mStarted = true;
    }

    public void mute(boolean mute) {
        mMuted = mute;
    }

    public void stop() {
        mStarted = false;
        mPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Nothing is sent by this stand-in, so the counts stay at zero. */
    public void getBitrateInfo(StatisticsInfo info) {
        info.mAudioSendDataSize = 0;
        info.mVideoSendDataSize = 0;
        info.mDelayMS = 0;
    }
}
