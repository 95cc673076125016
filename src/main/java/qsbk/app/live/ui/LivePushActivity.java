/*
 * Anchor side of a room, with two ways in chosen in initData. With a live that has rtmp_live_url
 * it goes on air at once. Without one it shows the start panel, prefills it from LIVE_COVER_DATA,
 * and requestNewLive uploads any picked cover before posting NEW_LIVE_PUSH, whose answer leads to
 * goOnAir. The camera feeds a MediaPublisher through CameraRenderer's sink. toStartLive builds the
 * publisher only when the push isn't paused and there is no publisher yet, a push URL and a ready
 * camera, and it is called from goOnAir, the texture callback, resume and the retry runnable, so
 * whichever comes last starts the push. Closing runs through doClose's confirmation, or the PK
 * dialog, into toCloseLive, which tells the room, stops the push with its stats and shows the
 * summary.
 */
package qsbk.app.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PicGetHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.AvatarEditBottomSheet;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.widget.pk.PkCloseDialog;
import qsbk.app.live.adapter.BeautyFilterAdapter;
import qsbk.app.live.model.BeautyFilter;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.presenter.LiveWebSocketPresenter;
import qsbk.app.live.render.BeautyAuthPack;
import qsbk.app.live.render.BeautyRenderer;
import qsbk.app.live.widget.live.BeautyPanel;
import qsbk.app.live.widget.live.LiveSummaryDialog;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.camera.CameraManager;
import qsbk.app.ye.videotools.camera.CameraRenderer;
import qsbk.app.ye.videotools.live.MediaPublisher;
import qsbk.app.ye.videotools.live.StatisticsInfo;

/**
 * The anchor's live room: the camera on the room's texture, pushed to the live's RTMP address
 * ("live": the live LiveStartActivity made, its rtmp_live_url the push address), and the room
 * itself (chat, gifts, PK, mic-connect … in {@link LiveBaseActivity}). Started with no live
 * (AppNavigator.toStartLive), it first shows the camera's preview under the start panel: the
 * cover (LIVE_COVER_DATA, or a photo picked and cropped, sent by LIVE_COVER_UPLOAD), a title, then
 * NEW_LIVE_PUSH makes the live and the room follows (LIVE_ROOM_CREATE and its socket). On air the anchor has beauty, the room's notice and pause.
 */
public class LivePushActivity extends LiveBaseActivity implements CameraRenderer.CameraStateListener {
    /**
     * Set only in goOnAir; while it is empty, toStartLive pushes nothing, which holds through the
     * start panel.
     */
    public String mLivePushUrl;

    private CameraRenderer mRenderer;
    private CameraManager mCameraManager;
    private MediaPublisher mPublisher;
    /**
     * The selected effect's path, or "none" when no effect is on.
     */
    private String mBeautyType = "none";
    /**
     * Output defaults of 540 x 960. toStartLive replaces them with the ConfigManager values for
     * "a", using these as fallbacks, and the result stays for later pushes.
     */
    private int mVideoOutputWidth = 540;
    private int mVideoOutputHeight = 960;
    /**
     * Request code that onActivityResult matches against the notice screen's answer.
     */
    private static final int REQUEST_CHANGE_NOTICE = 1701;

    private BeautyRenderer mBeautyRenderer;
    private BeautyPanel mBeautyPanel;
    private LiveSummaryDialog mSummary;
    private EditText etTitle;
    /**
     * Server URL of the cover, from LIVE_COVER_DATA or from an upload; requestNewLive needs this
     * or mCoverPath.
     */
    private String mCover;
    /** A picked cover not uploaded yet. */
    private String mCoverPath;
    private PicGetHelper mPicGetHelper;
    private AvatarEditBottomSheet mPicSheet;
    /**
     * The last notice the notice screen returned, handed back to it the next time it opens.
     */
    private String mNotice;
    /**
     * While true, toStartLive refuses to push; it changes only through setPaused.
     */
    private boolean mPaused;
    private TextView btnPause;

    @Override
    protected int getLayoutId() {
        return R.layout.live_push_activity;
    }

    @Override
    protected void initWebSocketPresenter() {
        // Replaces the base's presenter with a LiveWebSocketPresenter for this screen.
        mWebSocketPresenter = new LiveWebSocketPresenter(this);
    }

    @Override
    protected void initData() {
        mLive = (CommonVideo) getIntent().getSerializableExtra("live");
        boolean starting = mLive == null;
        if (starting) {
            // Filled in by NEW_LIVE_PUSH; until then the room has no stream and no socket.
            mLive = new CommonVideo();
        } else if (TextUtils.isEmpty(mLive.rtmp_live_url)) {
            finish();
            return;
        }
        super.initData();
        // A live without an author gets the current user as its anchor.
        if (mLive.author == null) {
            mLive.author = mUser;
        }
        tvName.setText(mUser.getName());
        ivAvatar.setImageURI(mUser.getAvatar());
        // The anchor never needs a follow button for themself.
        btnFollowAnchor.setVisibility(View.GONE);

        mRenderer = new CameraRenderer(this);
        // The texture renders at the current output size, 540 x 960 at this point.
        mRenderer.setTextureView(mCameraView, true, mVideoOutputWidth, mVideoOutputHeight);
        CameraHelper cameraHelper = new CameraHelper(this);
        int frontCamera = cameraHelper.hasFrontCamera();
        // hasFrontCamera gives a camera index or a negative number, and a negative number falls
        // back to camera 0.
        mCameraManager = new CameraManager(frontCamera >= 0 ? frontCamera : 0, cameraHelper, mRenderer, Looper.getMainLooper());
        mCameraManager.setLiveFlag();
        // Must come after mRenderer exists, because initBeauty binds the beauty renderer to it.
        initBeauty();

        etTitle = findViewById(R.id.et_push_title);
        btnPause = findViewById(R.id.btn_live_pause);
        mPicGetHelper = new PicGetHelper(this, null);
        // One listener serves all nine buttons, and onClick tells them apart by id.
        for (int id : new int[]{R.id.iv_push_cover, R.id.btn_push_change_cover, R.id.btn_push_start, R.id.btn_push_start_close, R.id.btn_push_beauty, R.id.btn_beauty, R.id.btn_live_notice, R.id.btn_live_pause, R.id.btn_live_pk}) {
            findViewById(id).setOnClickListener(this);
        }
        if (starting) {
            requestCover();
        } else {
            goOnAir();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_push_start) {
            requestNewLive();
        } else if (id == R.id.iv_push_cover || id == R.id.btn_push_change_cover) {
            if (mPicSheet == null) {
                mPicSheet = new AvatarEditBottomSheet(this, mPicGetHelper);
            }
            mPicSheet.show();
        } else if (id == R.id.btn_push_start_close) {
            finish();
        } else if (id == R.id.btn_push_beauty || id == R.id.btn_beauty) {
            showBeautyPanel();
        } else if (id == R.id.btn_live_notice) {
            // Opens the notice screen with the current notice and the live's content; its answer
            // comes back under REQUEST_CHANGE_NOTICE.
            LiveNoticeActivity.launch(this, getRoomId(), mNotice, mLive.content, 0, true, REQUEST_CHANGE_NOTICE);
        } else if (id == R.id.btn_live_pause) {
            setPaused(!mPaused);
        } else if (id == R.id.btn_live_pk) {
            mPkPresenter.showPkListDialog();
        } else {
            // Any other id is handled by the base room.
            super.onClick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANGE_NOTICE && resultCode == RESULT_OK && data != null) {
            mNotice = data.getStringExtra("content");
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            // The cropped picture is kept as a local path and shown at once; requestNewLive
            // uploads it before creating the live.
            mCoverPath = Crop.getOutput(data).getPath();
            ((SimpleDraweeView) findViewById(R.id.iv_push_cover)).setImageURI(Crop.getOutput(data));
        } else if (mPicGetHelper != null) {
            // Results other than the notice and the crop go to the picture helper.
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPicSheet != null) {
            // Permission answers also reach the sheet, which asked for them.
            mPicSheet.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /** LIVE_COVER_DATA: the cover and title of the anchor's last live prefill the start panel. */
    private void requestCover() {
        RequestManager.getInstance().get(ApiUrls.LIVE_COVER_DATA, new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                String url = response.getSimpleDataStr("cover_url");
                String title = response.getSimpleDataStr("caption");
                // An empty URL keeps whatever cover is already set.
                if (!TextUtils.isEmpty(url)) {
                    mCover = url;
                    ((SimpleDraweeView) findViewById(R.id.iv_push_cover)).setImageURI(url);
                }
                // The last title is filled in only if the anchor hasn't typed anything yet.
                if (!TextUtils.isEmpty(title) && etTitle.getText().length() == 0) {
                    etTitle.setText(title);
                }
            }
        });
    }

    /** NEW_LIVE_PUSH with the title (which may not be empty): the live, its push address and stream. */
    private void requestNewLive() {
        // Trimmed, so a title of spaces only counts as empty.
        final String title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.Short(R.string.live_notice_title_not_empty);
            return;
        }
        // Needs either an uploaded cover URL or a picked picture.
        if (TextUtils.isEmpty(mCover) && TextUtils.isEmpty(mCoverPath)) {
            ToastUtils.Short(R.string.live_push_choose_cover);
            return;
        }
        if (!TextUtils.isEmpty(mCoverPath)) {
            // The picked cover goes up first; the live is made once it is the anchor's cover.
            mPicGetHelper.submitPicture(ApiUrls.LIVE_COVER_UPLOAD, mCoverPath, getString(R.string.live_cover_uploading), url -> {
                mCover = url;
                mCoverPath = null;
                requestNewLive();
            });
            return;
        }
        final View start = findViewById(R.id.btn_push_start);
        // A disabled start button means a request is already running, so a double tap sends only
        // one.
        if (!start.isEnabled()) {
            return;
        }
        start.setEnabled(false);
        KeyboardUtils.hideSoftInput(this);
        RequestManager.getInstance().post(ApiUrls.NEW_LIVE_PUSH, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("content", title);
                // The source comes from preferences, and is "2" when nothing is stored.
                params.put("live_source", PreferenceStore.instance().getString("live_push_source", "2"));
                return params;
            }

            @Override
            public void onSuccess(JSONObject jo) {
                CommonVideo live = new BaseResponse(jo).getResponse(new TypeToken<CommonVideo>() {
                });
                // The answer is dropped if it holds no live or the screen is closing.
                if (live == null || isFinishing()) {
                    return;
                }
                live.room_type = 1;
                // Stream id and push address are read from the top level of the answer; optString
                // gives "" when a key is missing, and with an empty address toStartLive pushes
                // nothing.
                live.stream_id = jo.optString("stream_id");
                live.rtmp_live_url = jo.optString("rtmp_publish_url");
                if (live.author == null) {
                    live.author = mUser;
                }
                mLive = live;
                goOnAir();
            }

            @Override
            public void onFinished() {
                // The start button is enabled again here; after success goOnAir has already hidden
                // the start panel.
                start.setEnabled(true);
            }
        });
    }

    /** The live is made: the room opens (LIVE_ROOM_CREATE, socket) and the camera pushes. */
    private void goOnAir() {
        // The push address first becomes set here, which lets toStartLive push.
        mLivePushUrl = mLive.rtmp_live_url;
        mLiveStreamId = mLive.stream_id;
        findViewById(R.id.ll_push_start).setVisibility(View.GONE);
        findViewById(R.id.ll_anchor_tools).setVisibility(View.VISIBLE);
        // Pads the gift banners 56 dp from the left.
        mGiftAnimLayout.setPadding(ScreenUtils.dp2Px(56), 0, mGiftAnimLayout.getPaddingRight(), 0); // the gift banners begin right of the tools
        // mLiving is set before anything else can pause or close the live, since setPaused and
        // toCloseLive check it.
        mLiving = true;
        showLiveStartLayout();
        // Asks for the socket server address, which the room connection then uses.
        mWebSocketPresenter.getWebSocketServerIp();
        // Does nothing if the camera isn't ready yet, in which case onSurfaceTextureAvailable
        // starts the push later.
        toStartLive();
    }

    /** The camera's beauty, restored from the settings the panel keeps. */
    private void initBeauty() {
        mBeautyRenderer = new BeautyRenderer.BeautyRendererBuilder("v3.bundle", BeautyAuthPack.getAuthPack(), this)
                .maxFaces(1)
                .faceBeautyBundle("face_beautification.bundle")
                .inputTextureType(0)
                .createEGLContext(false)
                .needReadBackImage(false)
                .inputImageOrientation(0)
                .build();
        mBeautyRenderer.setBeautyRender(PreferenceStore.instance().getBoolean("live_push_beauty_mode", true));
        // Blur is stored from 0 to 1 but the renderer takes 0 to 6, so the default 0.5 becomes 3.
        mBeautyRenderer.setFaceBeautyBlurLevel(PreferenceStore.instance().getFloat("beauty_blur", 0.5F) * 6);
        mBeautyRenderer.setFaceBeautyColorLevel(PreferenceStore.instance().getFloat("beauty_color", 1F));
        mBeautyRenderer.setFaceBeautyEnlargeEye(PreferenceStore.instance().getFloat("beauty_eye", 0.5F));
        mBeautyRenderer.setFaceBeautyCheekThin(PreferenceStore.instance().getFloat("beauty_thin", 1F));
        mBeautyRenderer.setFilterName(PreferenceStore.instance().getString("beauty_filter", "ziran"));
        mRenderer.bindFuRender(mBeautyRenderer);
    }

    private void showBeautyPanel() {
        if (mBeautyPanel == null) {
            mBeautyPanel = new BeautyPanel(this, true);
            mBeautyPanel.setBeautySwitchListener(new BeautyPanel.BeautySwitchListener() {
                @Override
                public void onBeautySwitch(boolean open) {
                    // The switch takes effect at once and is kept for the next live.
                    mBeautyRenderer.setBeautyRender(open);
                    PreferenceStore.instance().putBoolean("live_push_beauty_mode", open);
                }
            });
            mBeautyPanel.setFilterListener(new BeautyFilterAdapter.OnFilterListener() {
                @Override
                public void setFilter(BeautyFilter filter) {
                    if (filter != null) {
                        mBeautyRenderer.setFilterName(filter.name());
                        saveBeauty();
                    }
                }
            });
            mBeautyPanel.setOnEffectActiviatedListener(path -> {
                // An empty path switches effects off as "none"; effect choices are not saved.
                mBeautyType = TextUtils.isEmpty(path) ? "none" : path;
                mBeautyRenderer.onEffectItemSelected(mBeautyType);
            });
            mBeautyPanel.setSeekBeautyListener(new BeautyPanel.BeautySeekListener() {
                @Override
                public void onFaceSeek(int progress) {
                    // Slider progress runs 0-100 and becomes 0-1, so 40 becomes 0.4.
                    mBeautyRenderer.setFaceBeautyCheekThin(progress / 100f);
                    saveBeauty();
                }

                @Override
                public void onEyeSeek(int progress) {
                    mBeautyRenderer.setFaceBeautyEnlargeEye(progress / 100f);
                    saveBeauty();
                }

                @Override
                public void onSkinSeek(int progress) {
                    mBeautyRenderer.setFaceBeautyColorLevel(progress / 100f);
                    saveBeauty();
                }

                @Override
                public void onGrindSeek(int progress) {
                    // Blur is scaled to 0-6, so progress 50 becomes 0.5 × 6 = 3.
                    mBeautyRenderer.setFaceBeautyBlurLevel(progress / 100f * 6);
                    saveBeauty();
                }
            });
        }
        mBeautyPanel.show();
    }

    /** Keeps the beauty levels (0-1; blur on its 0-6 scale divided by 6) for the next live. */
    private void saveBeauty() {
        // Reverses the scaling, so a blur level of 3 is stored as 0.5.
        PreferenceStore.instance().putFloat("beauty_blur", mBeautyRenderer.getFaceBeautyBlurLevel() / 6);
        PreferenceStore.instance().putFloat("beauty_thin", mBeautyRenderer.getFaceBeautyCheekThin());
        PreferenceStore.instance().putFloat("beauty_color", mBeautyRenderer.getFaceBeautyColorLevel());
        PreferenceStore.instance().putFloat("beauty_eye", mBeautyRenderer.getFaceBeautyEnlargeEye());
        PreferenceStore.instance().putString("beauty_filter", mBeautyRenderer.getFilterName());
    }

    /** Pauses the push and tells the room (17), or resumes it (18); the viewers wait meanwhile. */
    private void setPaused(boolean paused) {
        // Does nothing before going on air or when already in the requested state, so onStop and
        // onRestart on the start panel send nothing, and no message repeats.
        if (!mLiving || mPaused == paused) {
            return;
        }
        mPaused = paused;
        btnPause.setText(paused ? R.string.live_anchor_resume : R.string.live_anchor_pause);
        if (paused) {
            // Stops without stats first, then tells the room about the pause.
            stopPush(false);
            mWebSocketPresenter.sendMessage(LiveMessage.createAnchorSuspendMessage(mUser.getOriginId(), getString(R.string.live_anchor_suspend_tips)));
        } else {
            // The room hears the resume before the push restarts; toStartLive can still wait for
            // the camera.
            mWebSocketPresenter.sendMessage(LiveMessage.createAnchorResumeMessage(mUser.getOriginId(), getString(R.string.live_anchor_resume_tips)));
            toStartLive();
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen without finishing, for example to the home screen, pauses the push.
        if (!isFinishing()) {
            setPaused(true);
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes on return, and does nothing if the push wasn't paused.
        setPaused(false);
    }

    /**
     * The beauty effect bundle the anchor's camera uses ("none" without one).
     */
    public String getBeautyType() {
        return mBeautyType;
    }

    @Override
    public void onSurfaceTextureAvailable() {
        // The camera opens first, so toStartLive's camera check can pass.
        mCameraManager.setUpCamera();
        toStartLive();
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        // The push stops before the camera it draws from is released.
        stopPush(false);
        mCameraManager.releaseCamera();
    }

    /**
     * The mic connection has the camera now: its pictures go to the connection, not to the push.
     */
    public void onMicCameraReady() {
        if (mRenderer != null) {
            // Only the renderer's sink is cleared; mPublisher stays set, so toStartLive won't make
            // a new one until stopPush runs.
            mRenderer.setSink(null);
        }
    }

    @Override
    public void toStartLive() {
        // Each condition blocks the push: paused, a publisher already set, no address, or no ready
        // camera.
        if (mPaused || mPublisher != null || TextUtils.isEmpty(mLivePushUrl) || mCameraManager == null || !mCameraManager.isCameraEnable()) {
            return;
        }
        mPublisher = MediaPublisher.create();
        mPublisher.setOnConnectListener(new MediaPublisher.OnConnectedListener() {
            @Override
            public void onConnected(MediaPublisher publisher) {
                // A successful connection resets the retry count, and the push starts only here,
                // after connecting.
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
                // On error the publisher is dropped so that toStartLive's guard passes again, and
                // a retry of mRetryPushRunnable is scheduled.
                showConnecting();
                stopPush(false);
                doReconnectLive(mRetryPushRunnable);
            }
        });
        mPublisher.setURL(mLivePushUrl);
        // Config values for "a" take over, with the current size as fallback; the renderer's
        // output follows the same size.
        mVideoOutputWidth = ConfigManager.instance().getBitrateWidth("a", mVideoOutputWidth);
        mVideoOutputHeight = ConfigManager.instance().getBitrateHeight("a", mVideoOutputHeight);
        mPublisher.setDimension(mVideoOutputWidth, mVideoOutputHeight);
        mRenderer.resetOutSize(mVideoOutputWidth, mVideoOutputHeight);
        int[] bitrateLevel = ConfigManager.instance().getBitrateLevel("a");
        // Bitrate levels are set only when the config gives at least two.
        if (bitrateLevel != null && bitrateLevel.length > 1) {
            mPublisher.setBitrateLevels(bitrateLevel);
        }
        // The renderer feeds the publisher from now on; prepare then leads to onConnected or
        // onError.
        mRenderer.setSink(mPublisher);
        mPublisher.prepare();
    }

    private final Runnable mRetryPushRunnable = new Runnable() {
        @Override
        public void run() {
            // A retry passes through every guard again, so a pause or a missing camera still stops
            // it.
            toStartLive();
        }
    };

    /**
     * Stops pushing; finishStat reports what the push sent (the live is over).
     */
    public void stopPush(boolean finishStat) {
        if (mPublisher == null) {
            // With no publisher there is nothing to stop, so repeat calls do nothing.
            return;
        }
        if (finishStat) {
            // Only when the live is over is the amount of audio and video sent, plus the delay,
            // reported.
            StatisticsInfo info = new StatisticsInfo();
            mPublisher.getBitrateInfo(info);
            statEvent("live_push_stream", "stop", Long.toString(mUser.getOriginId()),
                    "audio send:" + info.mAudioSendDataSize + " video send:" + info.mVideoSendDataSize, "delay:" + info.mDelayMS);
        }
        // The renderer is detached before the publisher stops, so no frames go to a stopped
        // publisher.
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
        // A close that isn't by the user (null), or a close before going on air, ends at once
        // without asking.
        if (closeByUser == null || !mLiving) {
            toCloseLive();
            return;
        }
        if (isInPkMode()) {
            // During PK the dialog ends the PK instead, and the live stays on.
            new PkCloseDialog(this, PkCloseDialog.PK_CLOSE_INITIATOR_PK, () -> mPkPresenter.closePk()).show();
            return;
        }
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Only the confirm button ends the live.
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
        // The close message goes out only while live, so a second call doesn't send it again.
        if (mLiving) {
            mWebSocketPresenter.sendMessage(LiveMessage.createCloseMessage(mUser.getOriginId()));
        }
        mLiving = false;
        // Stops with stats, as the live is over; mLiving is already false, so a later onDestroy
        // reports nothing twice.
        stopPush(true);
        doDisconnectLiveChatRoom();
        setResult(Activity.RESULT_OK, new Intent().putExtra("liveStreamId", mLiveStreamId));
        // With no stream id the live never aired, so there is no summary and the screen just
        // closes.
        if (TextUtils.isEmpty(mLiveStreamId) || isFinishing()) {
            finish();
        } else if (mSummary == null) {
            ToastUtils.Short(R.string.live_closed);
            // The summary of what the room counted (type 19); its confirm button leaves.
            mSummary = new LiveSummaryDialog(this, mUser, v -> finish(), getRoomId(), mLiveStreamId);
            mSummary.setLiveData(mLiveDuration, mOnlineUserCount, mLiveLikeCount, mLiveGiftCount);
            mSummary.show();
        }
    }

    @Override
    protected void doLiveClose() {
        toCloseLive();
    }

    /** From a viewer's card: invites the viewer to connect (52, operation 1) on a channel of this room. */
    @Override
    public void doMicConnect(User user) {
        // Invites only while live, and not while a mic connection is already in progress.
        if (!mLiving || user == null || isMicConnecting()) {
            return;
        }
        // Room 123 and viewer origin id 456 give the channel "mic-123-456".
        String channel = "mic-" + getRoomId() + "-" + user.getOriginId();
        sendLiveMessageAndRefreshUI(LiveMessage.createMicMessage(mUser.getOriginId(), 1, channel, user.getOrigin(), user.getOriginId()));
    }

    @Override
    public void onCallOffHook() {
        if (mPublisher != null) {
            // Mutes the push during a call, and onCallIdle unmutes it; with no publisher both do
            // nothing.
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
        // Reports stats only if the live is still on, that is, if the screen went away without
        // toCloseLive.
        stopPush(mLiving);
        if (mCameraManager != null) {
            mCameraManager.releaseCamera();
        }
        super.onDestroy();
    }
}
