package qsbk.app.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.presenter.LiveWebSocketPresenter;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.camera.CameraManager;
import qsbk.app.ye.videotools.camera.CameraRenderer;
import qsbk.app.ye.videotools.live.MediaPublisher;
import qsbk.app.ye.videotools.live.StatisticsInfo;

/**
 * The anchor's live room: the camera on the room's texture, pushed to the live's RTMP address
 * ("live": the live LiveStartActivity made, its rtmp_live_url the push address), and the room
 * itself (chat, gifts, PK, mic-connect … in {@link LiveBaseActivity}).
 */
public class LivePushActivity extends LiveBaseActivity implements CameraRenderer.CameraStateListener {
    public String mLivePushUrl;

    private CameraRenderer mRenderer;
    private CameraManager mCameraManager;
    private MediaPublisher mPublisher;
    private String mBeautyType = "none";
    private int mVideoOutputWidth = 540;
    private int mVideoOutputHeight = 960;

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    @Override
    protected void initWebSocketPresenter() {
        mWebSocketPresenter = new LiveWebSocketPresenter(this);
    }

    @Override
    protected void initData() {
        mLive = (CommonVideo) getIntent().getSerializableExtra("live");
        if (mLive == null || TextUtils.isEmpty(mLive.rtmp_live_url)) {
            finish();
            return;
        }
        mLivePushUrl = mLive.rtmp_live_url;
        mLiveStreamId = mLive.stream_id;
        super.initData();
        if (mLive.author == null) {
            mLive.author = mUser;
        }
        tvName.setText(mUser.getName());
        ivAvatar.setImageURI(mUser.getAvatar());
        btnFollowAnchor.setVisibility(View.GONE);

        mRenderer = new CameraRenderer(this);
        mRenderer.setTextureView(mCameraView, true, mVideoOutputWidth, mVideoOutputHeight);
        CameraHelper cameraHelper = new CameraHelper(this);
        int frontCamera = cameraHelper.hasFrontCamera();
        mCameraManager = new CameraManager(frontCamera >= 0 ? frontCamera : 0, cameraHelper, mRenderer, Looper.getMainLooper());
        mCameraManager.setLiveFlag();

        mLiving = true;
        showLiveStartLayout();
    }

    /**
     * The beauty effect bundle the anchor's camera uses ("none" without one).
     */
    public String getBeautyType() {
        return mBeautyType;
    }

    @Override
    public void onSurfaceTextureAvailable() {
        mCameraManager.setUpCamera();
        toStartLive();
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        stopPush(false);
        mCameraManager.releaseCamera();
    }

    /**
     * The mic connection has the camera now: its pictures go to the connection, not to the push.
     */
    public void onMicCameraReady() {
        if (mRenderer != null) {
            mRenderer.setSink(null);
        }
    }

    @Override
    public void toStartLive() {
        if (mPublisher != null || TextUtils.isEmpty(mLivePushUrl) || mCameraManager == null || !mCameraManager.isCameraEnable()) {
            return;
        }
        mPublisher = MediaPublisher.create();
        mPublisher.setOnConnectListener(new MediaPublisher.OnConnectedListener() {
            @Override
            public void onConnected(MediaPublisher publisher) {
                mLiveRetryCountOnError = 0;
                ivConnecting.setVisibility(View.GONE);
                publisher.start();
            }
        });
        mPublisher.setOnErrorListener(new MediaPublisher.OnErrorListener() {
            @Override
            public void onError(MediaPublisher publisher, int what, int extra) {
                Logger.e(TAG, "live push error " + what + ", " + extra);
                statEvent("live_push_error", Integer.toString(what), Long.toString(mUser.getOriginId()), Integer.toString(extra), "");
                showConnecting();
                stopPush(false);
                doReconnectLive(mRetryPushRunnable);
            }
        });
        mPublisher.setURL(mLivePushUrl);
        mVideoOutputWidth = ConfigManager.instance().getBitrateWidth("a", mVideoOutputWidth);
        mVideoOutputHeight = ConfigManager.instance().getBitrateHeight("a", mVideoOutputHeight);
        mPublisher.setDimension(mVideoOutputWidth, mVideoOutputHeight);
        mRenderer.resetOutSize(mVideoOutputWidth, mVideoOutputHeight);
        int[] bitrateLevel = ConfigManager.instance().getBitrateLevel("a");
        if (bitrateLevel != null && bitrateLevel.length > 1) {
            mPublisher.setBitrateLevels(bitrateLevel);
        }
        mRenderer.setSink(mPublisher);
        mPublisher.prepare();
    }

    private final Runnable mRetryPushRunnable = new Runnable() {
        @Override
        public void run() {
            toStartLive();
        }
    };

    /**
     * Stops pushing; finishStat reports what the push sent (the live is over).
     */
    public void stopPush(boolean finishStat) {
        if (mPublisher == null) {
            return;
        }
        if (finishStat) {
            StatisticsInfo info = new StatisticsInfo();
            mPublisher.getBitrateInfo(info);
            statEvent("live_push_stream", "stop", Long.toString(mUser.getOriginId()),
                    "audio send:" + info.mAudioSendDataSize + " video send:" + info.mVideoSendDataSize, "delay:" + info.mDelayMS);
        }
        mRenderer.setSink(null);
        mPublisher.stop();
        mPublisher = null;
    }

    @Override
    public void passiveCloseLive() {
        stopPush(false);
    }

    @Override
    public User getLiveUser() {
        return mUser;
    }

    @Override
    public void doClose(Boolean closeByUser) {
        if (onInterceptBackPressed()) {
            return;
        }
        if (closeByUser == null || !mLiving) {
            toCloseLive();
            return;
        }
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                toCloseLive();
            }
        };
        builder.message(getString(R.string.live_close_confirm))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, builder);
    }

    /**
     * Ends the live: the room hears it closed (type 12), the push stops, the screen closes.
     */
    private void toCloseLive() {
        if (mLiving) {
            mWebSocketPresenter.sendMessage(LiveMessage.createCloseMessage(mUser.getOriginId()));
        }
        mLiving = false;
        stopPush(true);
        doDisconnectLiveChatRoom();
        ToastUtils.Short(R.string.live_closed);
        setResult(Activity.RESULT_OK, new Intent().putExtra("liveStreamId", mLiveStreamId));
        finish();
    }

    @Override
    protected void doLiveClose() {
        toCloseLive();
    }

    @Override
    public void onCallOffHook() {
        if (mPublisher != null) {
            mPublisher.mute(true);
        }
    }

    @Override
    public void onCallIdle() {
        if (mPublisher != null) {
            mPublisher.mute(false);
        }
    }

    @Override
    protected void onDestroy() {
        stopPush(mLiving);
        if (mCameraManager != null) {
            mCameraManager.releaseCamera();
        }
        super.onDestroy();
    }
}
