/*
 * Runs a one-to-one video call through the RtcEngine held by the hosting activity. It also moves
 * the local texture view, the remote renderer view and two avatar views between a full-screen
 * container and a small preview window that can be dragged. doMicConnect starts the worker,
 * installs a texture-based custom video source and joins the channel. Engine callbacks arrive
 * through MicEventListener and are handed to postDelayed, where they attach the remote surface,
 * publish the CDN stream on the anchor side and rebuild the transcoding layout. closeMicConnect
 * and detachActivity leave the channel and put the views back.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;

import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.mic.MicConfig2;
import qsbk.app.live.ui.mic.MicEvent;
import qsbk.app.live.ui.mic.MicEventListener;
import qsbk.app.live.ui.mic.MicWorker;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;

public class OneVsOneMicConnect extends LiveComponent implements MicEventListener, View.OnTouchListener {
    private static final String TAG = OneVsOneMicConnect.class.getSimpleName();

    private OneVsOneActivity mActivity;
    private int mUserId;
    private int mAnchorId;
    private String mChannel;

    /**
     * The plain pair (mAvatarIv, mTextureView) is first found in the full-screen container and the
     * Preview pair in the small window. onSwitchVideoView moves them between containers, so a
     * view's current parent, not its field name, tells where it shows.
     */
    private View mAvatarIv;
    private View mTextureView;
    private View mLocalTextureView;
    private FrameLayout mTextureViewContainer;
    private View mTextureViewPreview;
    private View mAvatarPreview;
    private FrameLayout mPreviewContainer;
    private SurfaceView mRemoteSurfaceView;

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * The small window's size in pixels is used only to clamp drags in onTouch, keeping the window
     * fully on screen.
     */
    private int mSmallVideoWidth;
    private int mSmallVideoHeight;
    private GestureDetectorCompat mGestureDetector;
    /**
     * This flag is fixed when the object is built. It decides which texture view counts as local
     * and is replaced by the remote picture, and which avatar isMyCameraViewInPreviewWindow
     * checks.
     */
    private boolean isAnchor;

    public OneVsOneMicConnect(Activity activity) {
        super(activity);
        mActivity = (OneVsOneActivity) activity;
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenExactHeight();
        mSmallVideoWidth = ScreenUtils.dp2Px(100);
        mSmallVideoHeight = ScreenUtils.dp2Px(150);
        isAnchor = mActivity instanceof OneVsOneAnchorActivity;
        // onTouch feeds every touch on the preview window to this detector, so a confirmed single
        // tap swaps the two pictures.
        mGestureDetector = new GestureDetectorCompat(mActivity, new TapGestureListener());
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Leaves the channel and drops the event handler when the activity detaches, so no later
        // engine callback touches stale views.
        releaseMicWorker();
    }

    /**
     * 关闭连麦
     */
    public void closeMicConnect() {
        Logger.d(TAG, "closeMicConnect");
        // The CDN push URL is removed only on the anchor side, with a non-empty URL and a live
        // engine. This happens before releaseMicWorker tears down the worker thread that owns the
        // engine.
        if (mActivity.isAnchor() && !TextUtils.isEmpty(mActivity.getLivePushUrl()) && rtcEngine() != null){
            rtcEngine().removePublishStreamUrl(mActivity.getLivePushUrl());
        }
        releaseMicWorker();
        resetVideoView();
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setVisibility(View.GONE);
        }
        if (mPreviewContainer != null) {
            mPreviewContainer.setVisibility(View.GONE);
        }
    }

    protected MicWorker worker() {
        return mActivity.worker();
    }

    protected MicConfig2 config() {
        return mActivity.config();
    }

    protected RtcEngine rtcEngine() {
        return mActivity.rtcEngine();
    }

    protected MicEvent event() {
        return mActivity.event();
    }

    /**
     * The worker thread must be started first, because worker() and event() come from the activity
     * and setVideoSource returns early when worker() is null.
     */
    protected void initMicConnect() {
        mActivity.initWorkerThread();
        event().addEventHandler(this);
        worker().configEngine(1, 30);
    }

    public void doMicConnect(String channel, int anchorId, int userId) {
        mActivity.statEvent("mic_one_vs_one_info", "doMicConnect", channel, String.valueOf(anchorId), String.valueOf(userId));
        // The fields are set before joinChannel because the join and user callbacks read mChannel,
        // and cdnLayout reads mUserId and mAnchorId.
        initMicConnect();
        setVideoSource();
        mChannel = channel;
        mAnchorId = anchorId;
        mUserId = userId;
        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);
        worker().joinChannel(mChannel, mUserId);

        Logger.d("MicConnect", "doMicConnect. channel:" + channel + " anchorId:" + anchorId + " userId:" + userId);

        // Takes effect only once the preview container has been found and laid out with a width
        // above zero.
        ensureSmallWindowLocation();
    }

    protected void releaseMicWorker() {
        //停止连麦
        if (worker() != null) {
            // Stops the preview, removes this listener and de-initialises the thread. mChannel is
            // then nulled, which also stops taps from swapping views.
            worker().leaveChannel(mChannel);
            worker().preview(false, null, 0);
            event().removeEventHandler(this);
            mActivity.deInitWorkerThread();
        }
        mChannel = null;
    }

    /**
     * Expects resetVideoView to have filled the view fields and mRemoteSurfaceView to exist. If
     * the local view is already detached, the parent falls back to the container it belongs to.
     */
    protected void addSmallSurface() {
        mLocalTextureView = isAnchor ? mTextureViewPreview : mTextureView;
        mLocalTextureView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) mLocalTextureView.getParent();
        if (parent == null) {
            parent = isAnchor ? mPreviewContainer : mTextureViewContainer;
        }
        parent.removeView(mLocalTextureView);

        // Lets this SurfaceView draw above another surface, which matters when the remote picture
        // lands in the small window over the full-screen video.
        mRemoteSurfaceView.setZOrderMediaOverlay(true);
        // 远端画面替换本地画面的位置
        parent.addView(mRemoteSurfaceView, 0, getAddLayoutParams());
    }

    /**
     * Becomes true on the first decoded remote frame and follows onUserMuteVideo; resetVideoView
     * clears it. While it is false, onSwitchVideoView treats the remote picture as absent.
     */
    public boolean mUserCameraOpen = false;
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        mActivity.statEvent("mic_one_vs_one_info", "onFirstRemoteVideoDecoded", mChannel, "uid: " + uid, "elapsed: " + elapsed);

        Logger.d("MicConnect", "onFirstRemoteVideoDecoded. uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mUserCameraOpen = true;

                // Only the first decoded frame after a reset creates and places the surface. Later
                // calls just rebind the same surface to the uid.
                if (mRemoteSurfaceView == null) {
                    mRemoteSurfaceView = RtcEngine.CreateRendererView(mActivity);

                    // 设置到小窗口
                    addSmallSurface();
                    // 切换视频大小窗口
                    if (!isMyCameraViewInPreviewWindow()) {
                        // When the avatar check finds the local avatar outside the small window,
                        // the pictures are swapped once.
                        onSwitchVideoView();
                    }
                }

                if (rtcEngine() != null) {

                    // Binds the remote uid to the surface. cdnLayout(true) then adds the second
                    // user to the transcoding layout.
                    rtcEngine().setupRemoteVideo(new VideoCanvas(mRemoteSurfaceView, 1, uid));
                    cdnLayout(true);
                }
            }
        });
    }

    @Override
    public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
        Logger.d("MicConnect", "onNetworkQuality uid:" + uid + ", txQuality:" + txQuality + ", rxQuality:" + rxQuality);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.onUpdateNetworkQuality(uid, txQuality, rxQuality);
            }
        });
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
        mActivity.statEvent("mic_one_vs_one_info", "onJoinChannelSuccess", channel, "uid: " + uid, "elapsed: " + elapsed);

        Logger.d("MicConnect", "onJoinChannelSuccess channel:" + channel + " uid:" + uid + " elapsed:" + elapsed);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the anchor publishes to the CDN. It first sets a one-user layout with
                // cdnLayout(false), then adds the URL with transcoding turned on.
                if (mActivity.isAnchor()) {
                    String pushUrl = mActivity.getLivePushUrl();

                    mActivity.statEvent("mic_one_vs_one_info", "addPublishStreamUrl", channel, String.valueOf(uid), pushUrl);

                    if (!TextUtils.isEmpty(pushUrl) && rtcEngine() != null){
                        cdnLayout(false);
                        rtcEngine().addPublishStreamUrl(pushUrl, true);
                    }
                }
            }
        });


        // After 5 seconds, ensureShowSmallWindow arranges the views if no remote video has arrived
        // by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureShowSmallWindow();
            }
        }, 5000);
    }

    @Override
    public void onStreamPublished(String url, int error) {
        mActivity.statEvent("mic_one_vs_one_info", "onStreamPublished", url, String.valueOf(error), mActivity.getLivePushUrl());

        // Codes 0 and 19 need no action. Codes 151 to 153 and 156 remove and then re-add the URL.
        // Every other code, listed or default, only re-adds it.
        switch (error) {
            case 0:
            case 19: {
                break;
            }
            case 151:
            case 152:
            case 153:
            case 156: {
                addPublishStreamUrl(true);
                break;
            }
            case 1:
            case 10:
            case 20:
            case 22:
            case 154: {
                addPublishStreamUrl(false);
                break;
            }
            default: {
                addPublishStreamUrl(false);
            }
        }
    }

    /**
     * The call runs later, when rtcEngine() may already be null after release. The catch absorbs
     * the resulting exception instead of crashing.
     */
    private void addPublishStreamUrl(final boolean remove) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (remove) {
                        rtcEngine().removePublishStreamUrl(mActivity.getLivePushUrl());
                    }
                    rtcEngine().addPublishStreamUrl(mActivity.getLivePushUrl(), true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        mActivity.statEvent("mic_one_vs_one_info", "onUserJoined", mChannel, "uid: " + uid, "elapsed: " + elapsed);
        // Once the peer joins, the anchor rebuilds the layout with both users.
        if (mActivity.isAnchor()) {
            cdnLayout(true);
        }

        Logger.d("MicConnect", "onUserJoined uid:" + uid + " elapsed:" + elapsed);
    }

    @Override
    public void onUserMuteVideo(int uid, final boolean mute) {
        Logger.d("MicConnect", "onUserMuteVideo. uid:" + uid + " mute:" + mute);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A mute of false means the peer's camera is on. The activity is told either way.
                mUserCameraOpen = !mute;
                mActivity.onCameraSwitchChanged(mUserCameraOpen);
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        mActivity.statEvent("mic_one_vs_one_info", "onUserOffline", mChannel, "uid: " + uid, "reason: " + reason);
        Logger.d("MicConnect", "onUserOffline uid:" + uid);
    }

    @Override
    public void onCameraReady() {

    }

    /**
     * 视图布局
     */
    public void resetVideoView() {
        Logger.d(TAG, "resetVideoView");
        // The views are looked up lazily on the first call and kept. The touch listener is
        // attached to the preview container only once.
        if (mTextureViewContainer == null) {
            mTextureViewContainer = (FrameLayout) findViewById(R.id.live_ovo_aty_fl_ttv_container);
            mTextureView = findViewById(R.id.live_ovo_aty_ttv);
            mAvatarIv = findViewById(R.id.iv_avatar);
        }
        if (mPreviewContainer == null) {
            mPreviewContainer = (FrameLayout) findViewById(R.id.live_ovo_aty_fl_preview_container);
            mTextureViewPreview = findViewById(R.id.live_ovo_aty_ttv_preview);
            mAvatarPreview = findViewById(R.id.iv_avatar_preview);
            mPreviewContainer.setOnTouchListener(this);
        }

        // Removes the remote surface from whichever container holds it. Nulling it makes the next
        // first decoded frame create a new one.
        if (mRemoteSurfaceView != null) {
            mTextureViewContainer.removeView(mRemoteSurfaceView);
            mPreviewContainer.removeView(mRemoteSurfaceView);
            mRemoteSurfaceView = null;
        }
        if (mAvatarIv.getParent() != mTextureViewContainer) {
            // Puts mAvatarIv back in the full-screen container. The remote surface is null by now,
            // so onSwitchVideoView takes its camera-off branch.
            onSwitchVideoView();
        }
        if (mLocalTextureView != null) {
            // Shows the local texture view that addSmallSurface had hidden and re-attaches it to
            // its own container if it was detached.
            mLocalTextureView.setVisibility(View.VISIBLE);
            if (mLocalTextureView.getParent() == null) {
                if (mLocalTextureView == mTextureView) {
                    mTextureViewContainer.addView(mTextureView, 0, getAddLayoutParams());
                } else {
                    mPreviewContainer.addView(mTextureViewPreview, 0, getAddLayoutParams());
                }
            }
            mLocalTextureView = null;
            mAvatarIv.setVisibility(View.GONE);
            mAvatarPreview.setVisibility(View.GONE);
        }
        mUserCameraOpen = false;
    }


    /**
     * CDN 转码布局
     */
    private void cdnLayout(boolean retweetFlag) {

        // For example, when this is true the canvas is 360x320: mUserId fills x 0 to 180 and
        // mAnchorId fills x 180 to 360, side by side. When false, the canvas is 180x320 with
        // mUserId filling it, and mAnchorId is a 1x1 tile with alpha 0.
        boolean retweetUserVideo = mActivity.isRetweetUserVideo();

        //直播流显示主画面的宽和高
        int width = !retweetUserVideo ? 180 : 360;
        int height = !retweetUserVideo ? 320 : 320;

        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.width = width;
        transcoding.height = height;
        transcoding.videoBitrate = 400;
        transcoding.videoFramerate = 15;
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;

        ArrayList<LiveTranscoding.TranscodingUser> transcodingUsers = new ArrayList<>();
        //设置主画面
        LiveTranscoding.TranscodingUser mainUser = new LiveTranscoding.TranscodingUser();
        // The main tile uses the uid this client joined the channel with.
        mainUser.uid = mUserId;
        mainUser.alpha = 1;
        mainUser.zOrder = 0;
        mainUser.audioChannel = 0;
        mainUser.x = 0;
        mainUser.y = 0;
        mainUser.width = !retweetUserVideo ? width : (int) (width * 0.5);
        mainUser.height = height;
        transcodingUsers.add(mainUser);

        // With false, only the joined user is in the layout. The join callback uses this before
        // the peer's video is available.
        if (retweetFlag) {
            LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
            user.uid = mAnchorId;
            user.alpha = !retweetUserVideo ? 0 : 1;
            user.zOrder = 1;
            user.audioChannel = 0;
            user.x = !retweetUserVideo ? 0 : (int) (width * 0.5);
            user.y = 0;
            user.width = !retweetUserVideo ? 1 : (int) (width * 0.5);
            user.height = !retweetUserVideo ? 1 : height;
            transcodingUsers.add(user);
        }

        //写入排版数据
        transcoding.setUsers(transcodingUsers);
        rtcEngine().setLiveTranscoding(transcoding);
    }

    /**
     * 填满父布局的布局参数
     */
    private ViewGroup.LayoutParams getAddLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // DOWN records the raw touch point. MOVE shifts the window by the finger's movement and
        // clamps x to 0 through screen width minus the small width, and y likewise.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = mPreviewContainer.getX() + (int) event.getRawX() - mTouchStartX;
                float y = mPreviewContainer.getY() + (int) event.getRawY() - mTouchStartY;
                if (x < 0) {
                    x = 0;
                } else {
                    if (x > mScreenWidth - mSmallVideoWidth) {
                        x = mScreenWidth - mSmallVideoWidth;
                    } else {
                        // The start point advances only when no clamp happened. For example, with
                        // the window at x 10 and start 100, moving the finger to 80 clamps x to 0
                        // and start stays 100. Back at 95, x is still clamped to 0. At 110, x
                        // becomes 10 and start becomes 110.
                        mTouchStartX = (int) event.getRawX();
                    }
                }
                if (y < 0) {
                    y = 0;
                } else {
                    if (y > mScreenHeight - mSmallVideoHeight) {
                        y = mScreenHeight - mSmallVideoHeight;
                    } else {
                        mTouchStartY = (int) event.getRawY();
                    }
                }
                mPreviewContainer.setX(x);
                mPreviewContainer.setY(y);

                break;
        }
        // Every event also reaches the gesture detector. Returning true keeps the whole gesture
        // for this view.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    protected class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Swaps only while a channel is joined; releaseMicWorker nulls mChannel.
            if(mChannel!=null){
                onSwitchVideoView();
            }

            return super.onSingleTapConfirmed(e);
        }
    }

    private boolean isMyCameraViewInPreviewWindow() {
        return (isAnchor ? mAvatarIv : mAvatarPreview).getParent() == mPreviewContainer;
    }

    public void onSwitchVideoView() {
        Logger.d(TAG, "onSwitchVideoView " + (mRemoteSurfaceView == null || !mUserCameraOpen) + "/" + (mAvatarIv.getParent() == mTextureViewContainer));
        // In this branch there is no remote picture, so the two containers just swap their avatar
        // and texture pairs. Whether mAvatarIv sits in the full-screen container picks the
        // direction.
        if (mRemoteSurfaceView == null || !mUserCameraOpen) {
            // 对方画面未打开
            boolean myCamera = mAvatarIv.getParent() == mTextureViewContainer;
            removeViews();
            mPreviewContainer.addView(myCamera ? mAvatarIv : mAvatarPreview, 0, getAddLayoutParams());
            // The texture view is added at index 0 after the avatar, so it ends up beneath the
            // avatar in the same container.
            mPreviewContainer.addView(myCamera ? mTextureView : mTextureViewPreview, 0, getAddLayoutParams());
            mTextureViewContainer.addView(myCamera ? mAvatarPreview : mAvatarIv, 0, getAddLayoutParams());
            mTextureViewContainer.addView(myCamera ? mTextureViewPreview : mTextureView, 0, getAddLayoutParams());
        } else {
            // 对方画面已打开
            boolean otherInPreview = mRemoteSurfaceView.getParent() == mTextureViewContainer;
            removeViews();

            boolean myCamera = mLocalTextureView == mTextureView;
            if (otherInPreview) {
                mPreviewContainer.addView(myCamera ? mAvatarIv : mAvatarPreview, 0, getAddLayoutParams());
                mPreviewContainer.addView(mRemoteSurfaceView, 0, getAddLayoutParams());
                mTextureViewContainer.addView(myCamera ? mAvatarPreview : mAvatarIv, 0, getAddLayoutParams());
                mTextureViewContainer.addView(myCamera ? mTextureViewPreview : mTextureView, 0, getAddLayoutParams());
            } else {
                mTextureViewContainer.addView(myCamera ? mAvatarIv : mAvatarPreview, 0, getAddLayoutParams());
                mTextureViewContainer.addView(mRemoteSurfaceView, 0, getAddLayoutParams());
                mPreviewContainer.addView(myCamera ? mAvatarPreview : mAvatarIv, 0, getAddLayoutParams());
                mPreviewContainer.addView(myCamera ? mTextureViewPreview : mTextureView, 0, getAddLayoutParams());
            }
        }
    }

    private void removeViews() {
        // 移除所有view
        mTextureViewContainer.removeView(mRemoteSurfaceView);
        mTextureViewContainer.removeView(mTextureView);
        mTextureViewContainer.removeView(mAvatarIv);
        mTextureViewContainer.removeView(mTextureViewPreview);
        mTextureViewContainer.removeView(mAvatarPreview);
        mPreviewContainer.removeView(mRemoteSurfaceView);
        mPreviewContainer.removeView(mTextureView);
        mPreviewContainer.removeView(mAvatarIv);
        mPreviewContainer.removeView(mTextureViewPreview);
        mPreviewContainer.removeView(mAvatarPreview);
    }

    private void ensureSmallWindowLocation() {
        if (mPreviewContainer != null && mPreviewContainer.getWidth() > 0) {
            // Places the window at the top right: screen width minus its width and the right
            // margin, and status bar height plus the top margin.
            mPreviewContainer.setX(ScreenUtils.getScreenWidth() - (mPreviewContainer.getWidth() + ScreenUtils.getDimen(R.dimen.live_ovo_preview_right)));
            mPreviewContainer.setY(ScreenUtils.getStatusBarHeight() + ScreenUtils.getDimen(R.dimen.live_ovo_preview_top));
        }
    }

    private void ensureShowSmallWindow() {
        if (mRemoteSurfaceView == null) {
            // Runs 5 seconds after joining. It acts only when no remote surface exists yet, and
            // swaps once if the avatar check fails.
            if (!isMyCameraViewInPreviewWindow()) {
                onSwitchVideoView();
            }
        }
    }

    private int mTouchStartX;
    private int mTouchStartY;

    /**
     * Set by the video source's onStart and cleared by onStop and onDispose. Frames are passed on
     * only while it is true.
     */
    private boolean mVideoFrameConsumerReady;
    private IVideoFrameConsumer mIVideoFrameConsumer;

    public void onDrawFrame(int texId, int width, int height, int rotation) {
        // Frames drawn before the engine has started the source, or after it stopped, are dropped.
        // The timestamp is the current wall-clock time in milliseconds.
        if (mVideoFrameConsumerReady && mIVideoFrameConsumer != null) {
            mIVideoFrameConsumer.consumeTextureFrame(texId, MediaIO.PixelFormat.TEXTURE_2D.intValue(), width, height,
                    rotation, System.currentTimeMillis(), transformMatrix);
        }
    }

    public void setVideoSource() {
        if (worker() == null) return;
        // The engine calls onInitialize to hand over its consumer and then onStart. The source
        // declares texture buffers, matching the TEXTURE_2D frames sent by onDrawFrame.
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
            public void onStop() {
                mVideoFrameConsumerReady = false;
            }

            @Override
            public void onDispose() {
                mVideoFrameConsumerReady = false;
            }

            @Override
            public int getBufferType() {
                return MediaIO.BufferType.TEXTURE.intValue();
            }
        });
    }

    /**
     * This 4x4 identity matrix is sent with every frame, so the engine applies no extra transform
     * to the texture.
     */
    private float[] transformMatrix = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
}
