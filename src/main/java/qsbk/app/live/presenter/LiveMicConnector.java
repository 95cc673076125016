/*
 * Manages the video co-hosting (mic connection) session of a live room on top of an RTC engine, as
 * a base for presenters that drive the connect flow. initMicConnect starts the worker thread and
 * registers this object for engine callbacks, and closeMicConnect resets the connection state,
 * leaves the channel, tears the worker down and schedules removal of the remote video views
 * followed by recovery of the live screen. Most engine callbacks only log: a decoded remote frame
 * cancels a pending view removal, and poor local network quality raises a throttled toast. Camera
 * textures reach the engine through a custom video source, so setVideoSource must run before
 * onDrawFrame can pass frames on.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.mic.MicConfig2;
import qsbk.app.live.ui.mic.MicEvent;
import qsbk.app.live.ui.mic.MicEventListener;
import qsbk.app.live.ui.mic.MicWorker;

public abstract class LiveMicConnector extends LivePresenter implements MicEventListener{
    /**
     * Set only when the hosting activity is a LivePushActivity; its presence makes isAnchor true
     * and enables publish-URL removal and camera-ready forwarding.
     */
    protected LivePushActivity mLivePushActivity = null;
    protected boolean           isInPkMode = false;

    protected String mMicChannel = "";                      //麦频道号
    protected User mMicUser = null;                         //连麦的用户
    protected int                 mMicConnectType = 0;      //连麦类型, 0:无连麦
    /**
     * Cleared by releaseMicWorker so that views from a finished session are not kept.
     */
    protected final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>(); // Keep the remote uids and surfaceviews mapping

    /**
     * Starts at construction time, so the first poor-network toast can appear no sooner than 10
     * seconds after this presenter is created.
     */
    private long lastToastNetworkTime = System.currentTimeMillis();
    /**
     * Handed over by the video source's onInitialize callback; onDrawFrame needs it non-null and
     * mVideoFrameConsumerReady true before any frame is pushed.
     */
    private IVideoFrameConsumer mIVideoFrameConsumer;
    private boolean mVideoFrameConsumerReady;
    /**
     * Identity 4x4 matrix sent with every texture frame, so frames reach the engine without an
     * extra transform.
     */
    private float[] transformMatrix = new float[]{1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    /**
     * Posted by closeMicConnect and cancelled by onFirstRemoteVideoDecoded, so remote video
     * decoded within the delay keeps the container's views in place.
     */
    private Runnable mRunnableRemoveSurface = new Runnable() {
        @Override
        public void run() {
            mSurfaceViewContainer1.removeAllViews();
        }
    };
    protected FrameLayout mSurfaceViewContainer1;

    //直播后台混流自定义布局
    protected int canvasWidth = 450;
    /**
     * Defaults for the mixed-stream layout; updateLiveTranscoding replaces each value only when
     * its key is present.
     */
    protected int canvasHeight = 400;
    protected int videoBitrate = 800;
    protected int videoFrameRate = 15;

    protected LiveMicConnector(Activity activity){
        super(activity);
        if(activity instanceof LivePushActivity){
            mLivePushActivity = (LivePushActivity)activity;
        }
        mSurfaceViewContainer1 = (FrameLayout) findViewById(R.id.surfaceViewContainer1);
    }

    @Override
    protected boolean isAnchor(){
        return mLivePushActivity != null;
    }

    protected MicEvent event() {
        return mActivity.event();
    }

    protected MicConfig2 config() {
        return mActivity.config();
    }

    protected MicWorker worker() {
        return mActivity.worker();
    }

    protected RtcEngine rtcEngine() {
        return mActivity.rtcEngine();
    }

    /**
     * 连麦是否已经建立：连麦用户不为空且麦频道号不为空
     */
    public boolean isMicConnecting(){
        return mMicUser != null && !TextUtils.isEmpty(mMicChannel);
    }

    /**
     * Registers this connector for engine events; releaseMicWorker undoes both this registration
     * and the worker thread.
     */
    protected void initMicConnect() {
        mActivity.initWorkerThread();

        event().addEventHandler(this);

        worker().configEngine(1, 30);
    }

    /**
     * With delay set, view removal waits 1000 ms, leaving time for a fresh remote frame to cancel
     * it; otherwise it is posted with no delay, and live-screen recovery is queued after it.
     */
    public void closeMicConnect(boolean delay) {
        if(mLivePushActivity != null && rtcEngine() != null) {
            rtcEngine().removePublishStreamUrl(mLivePushActivity.mLivePushUrl);
        }

        // Clearing the channel and user first makes isMicConnecting return false from here on.
        mMicChannel = "";
        mMicConnectType = 0;
        mMicUser = null;
        releaseMicWorker();

        if(delay) {
            postDelayed(mRunnableRemoveSurface, 1000);
        }else{
            postDelayed(mRunnableRemoveSurface, 0);
        }

        //恢复LiveActivity
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.recoverLiveFromMic();
            }
        });
    }

    /**
     * When worker() is null only the uid map is cleared; otherwise the channel named in the config
     * is left, the preview is stopped, and the handler is removed before the worker thread is torn
     * down.
     */
    protected void releaseMicWorker() {
        mUidsList.clear();
        if (worker() != null) {
            worker().leaveChannel(config().mChannel);
            worker().preview(false, null, 0);

            event().removeEventHandler(this);
            mActivity.deInitWorkerThread();
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Logger.d("MicConnect", "onFirstRemoteVideoDecoded. uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
        // Cancels the removal queued by closeMicConnect so the new remote video keeps its
        // container.
        removeDelayed(mRunnableRemoveSurface);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Logger.d("MicConnect", "onJoinChannelSuccess channel:"+channel+ " uid:"+uid + " elapsed:"+elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Logger.d("MicConnect", "onUserOffline uid:" + uid);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        Logger.d("MicConnect", "onUserMuteVideo. uid:" + uid + " mute:" + muted);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Logger.d("MicConnect", "onUserJoined uid:" + uid + " elapsed:" + elapsed);
    }

    @Override
    public void onCameraReady() {
        if(mLivePushActivity != null) {
            mLivePushActivity.onMicCameraReady();
        }
    }

    @Override
    public void onStreamPublished(String url, int error) {
        Logger.d("MicConnect", "onStreamPublished url:" + url + ", error:" + error);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        Logger.d("MicConnect", "onNetworkQuality uid:" + uid + ", txQuality:" + txQuality + ", rxQuality:" + rxQuality);
        // Only the local report (uid 0) counts, and either direction at QUALITY_POOR or worse
        // qualifies, at most once per 10 seconds; e.g. a poor report 7000 ms after the last toast
        // is skipped because 7000 is not above 10000.
        if (uid == 0 && (txQuality >= Constants.QUALITY_POOR || rxQuality >= Constants.QUALITY_POOR)
                && System.currentTimeMillis() - lastToastNetworkTime > 10000L) {
            lastToastNetworkTime = System.currentTimeMillis();
            final int finalTxQuality = txQuality;
            final int finalRxQuality = rxQuality;
            // The toast is posted rather than shown here, and the quality values are captured in
            // finals for the Runnable.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Short(mActivity.getString(R.string.live_network_not_well) + "(" + finalTxQuality + ", " + finalRxQuality + ")");
                }
            });
        }
    }

    /**
     * Does nothing without a worker; the source's lifecycle callbacks are what store the consumer
     * and flip the ready flag that onDrawFrame checks.
     */
    public void setVideoSource(){
        if(worker() == null){
            return;
        }

        worker().setVideoSource(new IVideoSource() {
            @Override
            public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {
                mIVideoFrameConsumer = iVideoFrameConsumer;
                return true;
            }

            @Override
            public boolean onStart() {
                mVideoFrameConsumerReady = true;
                return true;
            }

            @Override
            public void onDispose() {
                mVideoFrameConsumerReady = false;
            }

            @Override
            public void onStop() {
                mVideoFrameConsumerReady = false;
            }

            @Override
            public int getBufferType() {
                return MediaIO.BufferType.TEXTURE.intValue();
            }
        });
    }

    /**
     * Frames are dropped silently until the source has been initialised and started, and after it
     * is stopped or disposed; the timestamp is wall-clock milliseconds.
     */
    public void onDrawFrame(int textureId, int width, int height, int rotation){
        if(mVideoFrameConsumerReady && mIVideoFrameConsumer != null) {
            mIVideoFrameConsumer.consumeTextureFrame(textureId,
                    MediaIO.PixelFormat.TEXTURE_2D.intValue(),
                    width,
                    height,
                    rotation,
                    System.currentTimeMillis(),
                    transformMatrix);
        }
    }

    //---------  连麦混流begin ---------
    public void updateLiveTranscoding(JSONObject extra){
        // extra must be non-null; a missing pkConf object leaves all four values unchanged, and
        // any missing key keeps its current value.
        JSONObject json = extra.optJSONObject("pkConf");
        if(json != null) {
            canvasWidth = json.optInt("w", canvasWidth);
            canvasHeight = json.optInt("h", canvasHeight);

            videoBitrate = json.optInt("vbr", videoBitrate);
            videoFrameRate = json.optInt("vfr", videoFrameRate);
        }
    }
    //---------  连麦混流end ---------
}
