/*
 * Drives the user side of a one-to-one video date: it shows a recommended anchor, plays that
 * anchor's stream on the camera view's surface, and counts down to load the next recommendation
 * automatically. loadData fetches a recommendation, moves it to the front of mRecentItems and
 * shows its info, then either starts a call through toStartCall or plays the stream through
 * toStartLive and schedules the date guide. The countdown is a ValueAnimator whose end calls
 * loadData again unless it was cancelled, the activity is not resumed, or the bottom bar is
 * hidden. The Surface built in the camera view's texture listener is shared with the VideoPlayer,
 * and destroying the texture also releases the player. Opened with a room id, the activity shows
 * the incoming-invite UI; with an anchor but no room id it starts a call; with neither it shows
 * the pick-anchor screen.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.DialMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.util.GuideManager;
import qsbk.app.live.util.GuideUtils;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.live.LivePermissionDialog;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * the activity to start call with a anchor.
 */
@Route(path = "/ovo/detail", extras = 1)
public class OneVsOneUserActivity extends OneVsOneActivity {
    private static final String TAG = "OneVsOneActivity";
    private TextureView mTextureView;

    private View mCountDownContainer;
    private CircleProgressView mProgressView;
    private TextView mCountDownTextView;
    /**
     * Runs from 0 to 100 over mShowNextAnchorDuration seconds. Its value drives both the countdown
     * text and the circle progress, and reaching the end loads the next anchor.
     */
    private ValueAnimator mShowNextAnchorAnimator;
    private OneVsOneUserHobbyLabelBreakLayout mUserHobbyLabels;
    private TextView mStartTv;
    private ImageView mStartIv;
    private LinearLayout mStartLayout;

    private VideoPlayer mVideoPlayer;
    /**
     * Wraps the camera view's SurfaceTexture and is handed to mVideoPlayer together with the
     * stored width and height. It is null until the texture is available and again after the
     * texture is destroyed.
     */
    private Surface mSurface;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Countdown length in seconds. Each recommendation response may replace it with its popup_ts
     * field, and loadData reapplies it to the animator every time it restarts the countdown.
     */
    private int mShowNextAnchorDuration = 10;

    /**
     * Recommended anchors, most recent first. loadData removes any entry equal to the new item
     * before inserting it at index 0, so a repeated anchor appears once, at the top. The
     * recent-visit dialog shows this list.
     */
    private List<OneVsOne> mRecentItems = new ArrayList<>();

    /**
     * A non-empty value means this user was invited into an existing room and is the acceptor. An
     * empty value means the user starts the call.
     */
    @Autowired(name = "id")
    public String mRoomId;

    /**
     * Non-null while a date guide is on screen. Both guide methods refuse to show another guide
     * until a click on the guide clears this field.
     */
    private Controller mGuideDateController;

    @Override
    protected void bindClickManually() {
        // mStartLayout is assigned only in bindViewManually, so that method must have run before
        // this one.
        super.bindClickManually();
        findViewById(R.id.btn_viewed).setOnClickListener(this);
        findViewById(R.id.btn_exchange).setOnClickListener(this);
        findViewById(R.id.btn_random).setOnClickListener(this);
        mStartLayout.setOnClickListener(this);
        findViewById(R.id.tv_live_tips).setOnClickListener(this);
    }

    @Override
    protected void bindViewManually() {
        super.bindViewManually();
        mTextureView = findViewById(R.id.live_ovo_aty_ttv_preview);
        mCountDownContainer = findViewById(R.id.container_count_down);
        mProgressView = findViewById(R.id.progress_view);
        mCountDownTextView = findViewById(R.id.tv_count_down);
        mUserHobbyLabels = findViewById(R.id.labels);
        mStartTv = findViewById(R.id.tv_start);
        mStartIv = findViewById(R.id.iv_start);
        mStartLayout = findViewById(R.id.btn_start);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        // Must exist before any call to loadData, onStartBtnClicked or showStartCallUI, because
        // all of them use the animator without a null check.
        mShowNextAnchorAnimator = ValueAnimator.ofInt(0, 100).setDuration(mShowNextAnchorDuration * 1000L);
        mShowNextAnchorAnimator.setInterpolator(new LinearInterpolator());
        mShowNextAnchorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) animation.getAnimatedValue();
                // With a duration of 10: progress 0 gives 10, 10 gives 9, 99 gives 1 and 100
                // gives 0. The +99 rounds the remaining seconds up.
                mCountDownTextView.setText(String.valueOf(((100 - progress) * mShowNextAnchorDuration + 99) / 100));
                mProgressView.setProgress(progress);
            }
        });
        mShowNextAnchorAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel too, so this flag tells a
            // finished countdown from a cancelled one. onAnimationStart resets it for each run.
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCountDownContainer.setVisibility(View.GONE);
                // Auto-advance happens only after a full countdown, while the activity is resumed
                // and the pick screen is up. showStartCallUI hides the bottom bar, so a started
                // call is never replaced by a new recommendation.
                if (!mCanceled && isOnResume && mBottomBar.getVisibility() == View.VISIBLE) {
                    loadData();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }
        });
        super.initData();
    }

    @Override
    protected void initCamera() {
        mPreviewContainer.setVisibility(View.VISIBLE);
        super.initCamera();

        // The saved camera preference is read after super.initCamera. The stream container starts
        // transparent until onPrepared or onMicConnected makes it visible.
        mCameraOpen = OneVsOneConfig.isCameraOpen(this);
        mTextureViewContainer.setAlpha(0f);
        mCameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Only stores the surface and its size; playback begins later, when toStartLive
                // finds mSurface non-null.
                mSurface = new Surface(surfaceTexture);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Drops the Surface and the player so neither refers to the destroyed texture.
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                OneVsOneUserActivity.this.releaseVideoPlayer();
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // A resize rebuilds the Surface and, if a player exists, rebinds it at the new
                // size.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                mSurface = new Surface(surface);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (mVideoPlayer != null) {
                    mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * Joins the websocket room of mOneVsOne, so mOneVsOne must be non-null here. The acceptor flag
     * follows whether a room id arrived with the intent.
     */
    protected void initWebSocket() {
        LiveRoom liveRoom = new LiveRoom(mOneVsOne.room_id);
        mWebSocketPresenter.initWebSocket(liveRoom, false);
        mWebSocketPresenter.attachActivity(this);
        mWebSocketPresenter.setAnchor(getPeer());
        mWebSocketPresenter.setUser(mUser);

        mWebSocketPresenter.setAcceptor(!TextUtils.isEmpty(mRoomId));
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_one_vs_one_user_activity;
    }

    @Override
    protected TextureView getCameraView() {
        return mTextureView;
    }

    private void onUpdateCameraOpenStatus() {
        // Shows a blurred copy of the user's avatar over the preview only while the camera is off,
        // and sets the camera button's text from mCameraOpen.
        SimpleDraweeView previewImageView = findViewById(R.id.iv_avatar_preview);
        AppHelper.getInstance().getImageProvider().loadBlurImage(previewImageView, mUser.getAvatar(), 5, 10);
        previewImageView.setVisibility(mCameraOpen ? View.GONE : View.VISIBLE);
        mCloseCameraBtn.setText(mCameraOpen ? "关闭摄像头" : "打开摄像头");
    }

    @Override
    protected void onAcceptBtnClicked() {
        // Accepting needs the microphone. Without it, the permission dialog is shown with request
        // code 0, which onActivityResult does not act on, so no retry follows.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            LivePermissionDialog.show(this, "约会", false, 0);
            return;
        }
        super.onAcceptBtnClicked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 40001 is the code that onStartBtnClicked and the camera toggle pass. After an OK result,
        // the start flow runs again one second later.
        if (requestCode == 40001 && resultCode == Activity.RESULT_OK) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onStartBtnClicked();
                }
            }, 1000);
        }
    }

    @Override
    protected void onCameraSwitchChanged() {
        super.onCameraSwitchChanged();
        onUpdateCameraOpenStatus();
    }

    @Override
    protected User getPeer() {
        // The peer is the recommended or invited anchor, and it is null before any anchor has
        // loaded.
        return mOneVsOne == null ? null : mOneVsOne.author;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_viewed) {
            showRecentVisitAnchorsDialog();
        } else if (v.getId() == R.id.btn_exchange) {
            loadData();
        } else if (v.getId() == R.id.btn_random) {
            loadData(true);
        } else if (v.getId() == R.id.btn_start) {
            onStartBtnClicked();
        } else if (v.getId() == R.id.tv_live_tips) {
            // Saves the dismissal so that showPickAnchorUI keeps the tip hidden on later visits.
            PreferenceStore.instance().putBoolean("ovo_live_tips", false);
            v.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_close_camera) {
            // Without camera permission, this only requests camera and microphone and leaves the
            // camera state alone. Otherwise onCameraSwitchChanged runs and the resulting
            // mCameraOpen is saved. The preview is then started or stopped only when the camera's
            // actual state disagrees with it.
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                PermissionUtils.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                }, 40001);
            } else {
                onCameraSwitchChanged();
                OneVsOneConfig.setCameraOpen(mCameraOpen);
                if (mCameraOpen && !mCamera.isCameraEnable()) {
                    onSurfaceTextureAvailable();
                } else if (!mCameraOpen && mCamera.isCameraEnable()) {
                    onSurfaceTextureDestroyed();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Returning from a pause with no call ringing or in progress goes back to the pick-anchor
        // screen, which also fetches a new recommendation.
        if (isOnPause && !mWebSocketPresenter.isRingingOrCalling()) {
            showInitUIBeforeCall();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseVideoPlayer();
    }

    @Override
    protected void onHandOffBtnClicked() {
        // mStayAfterCallEnd is true only when the activity opened with neither an anchor nor a
        // room id. In that case, hanging up sends CLOSE and returns to the pick screen after one
        // second instead of using the base behaviour.
        if (mStayAfterCallEnd) {
            mWebSocketPresenter.sendDialRequest(DialMessage.CLOSE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInitUIBeforeCall();
                }
            }, 1000);
        } else {
            super.onHandOffBtnClicked();
        }
    }

    @Override
    public void onMicConnected() {
        // The preview stream stops once the mic link is up. The container is then made opaque and
        // the anchor labels are hidden for the call view.
        releaseVideoPlayer();
        hideConnecting();
        super.onMicConnected();

        mTextureViewContainer.setAlpha(1f);
        mUserHobbyLabels.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
    }

    @Override
    public void onMicDisconnected() {
        super.onMicDisconnected();
        onSurfaceTextureDestroyed();
    }

    @Override
    protected void showInitUIBeforeCall() {
        super.showInitUIBeforeCall();
        onUpdateCameraOpenStatus();
        // Brings the camera in line with the saved preference: starts it if wanted but off, and
        // stops it if unwanted but on.
        if (mCameraOpen && !mCamera.isCameraEnable()) {
            onSurfaceTextureAvailable();
        } else if (!mCameraOpen && mCamera.isCameraEnable()) {
            onSurfaceTextureDestroyed();
        }
        // Ends by leaving any websocket room and loading a recommendation, which restarts the
        // countdown.
        showPickAnchorUI();
    }

    @Override
    public void showCallRingUI() {
        super.showCallRingUI();
        mUserHobbyLabels.setVisibility(View.GONE);
        mCountDownContainer.setVisibility(View.GONE);
    }

    private void showRecentVisitAnchorsDialog() {
        OvoRecentVisitDialog dialog = new OvoRecentVisitDialog(this, mRecentItems, new BaseQuickAdapter.OnItemClickListener<OneVsOne>() {
            @Override
            public void onItemClick(BaseQuickAdapter<OneVsOne, BaseViewHolder> adapter, View view, int position) {
                // Picking a recent anchor makes it current and runs the start flow, which either
                // calls that anchor or opens its live room.
                mOneVsOne = mRecentItems.get(position);
                onStartBtnClicked();
            }
        });
        dialog.show();
    }

    private void showPickAnchorUI() {
        mTextureView.setVisibility(View.VISIBLE);
        // The tip shows by default until the user dismisses it once.
        boolean showTips = PreferenceStore.instance().getBoolean("ovo_live_tips", true);
        findViewById(R.id.tv_live_tips).setVisibility(showTips ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_viewed).setVisibility(View.VISIBLE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorInfoTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mAnchorInfoTextView.setTextSize(16);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setTypeface(Typeface.DEFAULT);
        mAnchorIntroTextView.setTextSize(14);

        disconnectWebSocket();
        loadData();
    }

    private void onStartBtnClicked() {
        // Missing microphone permission shows the dialog with code 40001, so a granted result
        // comes back through onActivityResult and retries this method.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            LivePermissionDialog.show(this, "约会", false, 40001);
            return;
        }

        mCountDownContainer.setVisibility(View.GONE);
        mShowNextAnchorAnimator.cancel();
        // When live is 1, the user is sent to the anchor's live room through toLive and this
        // activity finishes. Any other value starts a one-to-one call. Nothing happens while no
        // anchor is loaded.
        if (mOneVsOne != null && mOneVsOne.live != 1) {
            showStartCallUI();
        } else if (mOneVsOne != null) {
            AppHelper.getInstance().getUserInfoProvider().toLive(this, String.valueOf(mOneVsOne.author.getOriginId()), mOneVsOne.author.getOrigin());
            finish();
        }
    }

    private void loadData() {
        loadData(false);
    }

    private void loadData(final boolean startCall) {
        if (isFinishing()) {
            return;
        }

        // The blocking dialog appears only for the first load; later loads keep the current anchor
        // on screen until the new one arrives.
        if (mOneVsOne == null) {
            showSavingDialog();
        }

        // Stops the countdown so it cannot trigger another load while this request is pending.
        if (mShowNextAnchorAnimator.isRunning()) {
            mShowNextAnchorAnimator.cancel();
        }

        RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_RECOMMEND, new JsonResponseCallback() {
            @Override
            public void onFinished() {
                hideSavingDialog();
                // A normal load restarts the countdown from time zero with the current duration. A
                // load that starts a call keeps the countdown hidden.
                if (!startCall) {
                    mCountDownContainer.setVisibility(View.VISIBLE);
                    mShowNextAnchorAnimator.setCurrentPlayTime(0);
                    mShowNextAnchorAnimator.setDuration(mShowNextAnchorDuration * 1000L);
                    mShowNextAnchorAnimator.start();
                } else {
                    mCountDownContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                OneVsOne item = response.getResponse("recommend_list", new TypeToken<OneVsOne>() {
                });
                // The result is ignored while a call is ringing or in progress, so an active or
                // incoming call keeps its anchor.
                if (item != null && !mWebSocketPresenter.isRingingOrCalling()) {
                    mOneVsOne = item;
                    // Move-to-front: an existing equal entry is removed, then the item is inserted
                    // at index 0. For example, [A, B] followed by B becomes [B, A].
                    mRecentItems.remove(item);
                    mRecentItems.add(0, item);
                    showUserInfo();
                    if (startCall) {
                        toStartCall();
                    } else {
                        // Hides the previous stream before switching; onPrepared fades the new one
                        // in.
                        mTextureViewContainer.setAlpha(0f);
                        toStartLive();
                        postGuideDate(mStartLayout);
                    }
                }
                // Reads popup_ts from the response root. When the field is absent or not a number,
                // the current duration is kept; for example, 15 makes the next countdown last
                // 15000 ms.
                mShowNextAnchorDuration = response.parent.optInt("popup_ts", mShowNextAnchorDuration);
            }
        });
    }

    private void toStartCall() {
        // showStartCallUI runs only if checkBeforeCall invokes the callback.
        checkBeforeCall(new Runnable() {
            @Override
            public void run() {
                showStartCallUI();
            }
        });
    }

    protected void toStartLive() {
        // The connecting indicator is shown first and stays until onPrepared or an info event with
        // what 3 hides it.
        showConnectingDelayed();

        // One player is reused across anchors and created lazily. releaseVideoPlayer nulls it so
        // the next call makes a fresh one.
        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }

        // Playback needs a player, a surface, an anchor and a non-empty hdl_live_url. If any is
        // missing, nothing plays and the connecting indicator stays.
        if (mVideoPlayer != null && mSurface != null && mOneVsOne != null && !TextUtils.isEmpty(mOneVsOne.hdl_live_url)) {
            Logger.d(TAG, "toStartLive:" + mOneVsOne.hdl_live_url);
            mVideoPlayer.setDataSource(mOneVsOne.hdl_live_url);
            mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
            mVideoPlayer.prepareAsync();

            mVideoPlayer.setVolumeRate(0);
            mVideoPlayer.setLoop(-1);
            mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(VideoPlayer vp) {
                    Logger.d(TAG, "onPrepared");
                    vp.start();

                    // Fades the stream container from transparent to opaque over 200 ms.
                    ObjectAnimator.ofFloat(mTextureViewContainer, View.ALPHA, 0f, 1f).setDuration(200).start();
                    hideConnecting();
                }
            });

            mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
                @Override
                public void onInfo(VideoPlayer vp, int what, int extra) {
                    Logger.d(TAG, "onInfo");
                    // Only what 2 and what 3 change the connecting indicator; every other code is
                    // just logged.
                    switch (what) {
                        case 0:
                            break;
                        case 2:
                            showConnectingDelayed();
                            break;
                        case 3:
                            hideConnecting();
                            break;
                    }
                }
            });

            mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
                @Override
                public void onError(VideoPlayer vp, int what, int video) {
                    Logger.d(TAG, "onError what " + what + " video " + video);

                    // Every error shows the connecting indicator. If what is 3 and video is -110
                    // with no call active, a new anchor is fetched. Other what-3 errors, and codes
                    // 4 to 6, replay the same stream through toStartLive. Any other code leaves
                    // the indicator shown.
                    showConnecting();
                    switch (what) {
                        case 3:
                            if (video == -110 && !mWebSocketPresenter.isRingingOrCalling()) {
                                loadData();
                            } else {
                                toStartLive();
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                            toStartLive();
                    }
                }
            });

            mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(VideoPlayer mediaPlayer) {
                    Logger.d(TAG, "onCompletion");
                }
            });
        }
    }

    public void releaseVideoPlayer() {
        // Safe to call repeatedly; the null check makes later calls do nothing.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    @Override
    protected void showUserInfo() {
        super.showUserInfo();
        // A visible bottom bar means the pick screen, which gets the anchor's labels, state, intro
        // and start button. Otherwise the call screen shows the invite status and the price per
        // minute.
        if (mBottomBar.getVisibility() == View.VISIBLE) {
            List<UserExtraItem> infoList = new ArrayList<>();
            // Only items with a non-empty v, taken from extra groups whose n is 2, become labels.
            // For example, groups n=1 {a} and n=2 {b, ""} yield just [b].
            if (mOneVsOne.extra != null && !mOneVsOne.extra.isEmpty()) {
                for (UserExtra extra : mOneVsOne.extra) {
                    if (extra.items != null) {
                        for (UserExtraItem item : extra.items) {
                            if (item.v != null && !item.v.isEmpty() && extra.n == 2) {
                                infoList.add(item);
                            }
                        }
                    }
                }
            }

            mUserHobbyLabels.setVisibility(View.VISIBLE);
            mUserHobbyLabels.setColorLabels(infoList);

            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            mAnchorInfoTextView.setText(mOneVsOne.state);
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorInfoTextView.setTextSize(16);
            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            mAnchorIntroTextView.setText(mOneVsOne.author != null ? mOneVsOne.author.intro : null);
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT);
            mAnchorIntroTextView.setTextSize(14);

            // A free call count above zero selects the start button and switches it to the
            // free-call text; otherwise the icon and text follow live.
            final boolean isFreeCall = mOneVsOne.free_cnt > 0;

            mStartLayout.setSelected(isFreeCall);
            if (isFreeCall) {
                mStartIv.setImageResource(R.drawable.live_one_vs_one_call);
                mStartTv.setTypeface(Typeface.DEFAULT);
                SpannableStringBuilder spannable = new SpannableStringBuilder(String.format("免费约会\n(免费%s次)", mOneVsOne.free_cnt));
                // Characters 0 to 5 cover the four-character first line plus its newline and are
                // bold. The rest, which holds the count, is normal weight at 12sp.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.NORMAL), 5, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 12)), 5, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStartTv.setText(spannable);
            } else {
                mStartIv.setImageResource(mOneVsOne.live == 1 ? R.drawable.live_one_vs_one_live : R.drawable.live_one_vs_one_call);
                mStartTv.setText(mOneVsOne.live == 1 ? "观看直播" : "开始约会");
                mStartTv.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            mUserHobbyLabels.setVisibility(View.GONE);
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            mAnchorInfoTextView.setText(mWebSocketPresenter.isAcceptor() ? getString(R.string.live_one_vs_one_invite_accept_tips) : "等待对方接受邀请");
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT);
            mAnchorInfoTextView.setTextSize(14);
            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            mAnchorIntroTextView.setText(String.format("%d钻/分钟", mOneVsOne.price));
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorIntroTextView.setTextSize(16);
        }
    }

    private void postGuideDate(final View anchorView) {
        // The 200 ms delay gives the anchor view time to be laid out, because guideDate sizes the
        // highlight from its width and height.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideDate(anchorView);
            }
        }, 200);
    }

    private void guideDate(final View anchorView) {
        if (mOneVsOne == null) {
            Logger.d(TAG, "guideDate: mOneVsOne is not null, return");
            return;
        }

        // Only one guide at a time: a guide already on screen blocks a second one.
        if (mGuideDateController != null) {
            Logger.d(TAG, "guideDate: mGuideDateController is not null, return");
            return;
        }

        // Once GuideManager records the guide as done, it never shows again for this app context.
        if (GuideManager.isDateGuided(getApplicationContext())) {
            Logger.d(TAG, "guideDate: all actions have be done, return");
            return;
        }
        int anchorHeight = anchorView.getHeight();
        int anchorWidth = anchorView.getWidth();

        int guideHeight = ScreenUtils.dp2Px(154);
        int guideWidth = ScreenUtils.dp2Px(178);
        final int margin = ScreenUtils.dp2Px(70);

        // Half the anchor height rounds the highlight into a pill shape. For example, a height of
        // 48px gives a radius of 24px.
        final int radius = anchorHeight / 2;
        final int highlightRadius = ScreenUtils.dp2Px(2);

        HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_date, Gravity.BOTTOM, -(margin + anchorHeight)) {
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo params, ViewGroup parent, View view) {
                        // Centres the 178dp guide over the anchor and then moves it 9dp further
                        // left. At density 3 with a 300px anchor: (534 - 300) / 2 + 27 = 144px.
                        int offset = ((guideWidth - anchorWidth) / 2) + ScreenUtils.dp2Px(9);
                        params.leftMargin -= offset;
                    }
                })
                .setOnHighlightDrewListener(new com.app.hubert.guide.listener.OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        GuideUtils.drawHighlight(canvas, rectF, radius, highlightRadius);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap marks the guide as done, removes it, and forwards the tap to the
                        // anchor view so the highlighted button acts at once. The tap is also
                        // reported as "click".
                        GuideManager.setDateGuided(getApplicationContext());
                        if (mGuideDateController != null) {
                            mGuideDateController.remove();
                            mGuideDateController = null;
                        }

                        anchorView.performClick();
                        GuideUtils.stateDateGuide(mOneVsOne.free_cnt > 0, "click");
                    }
                })
                .build();
        // Taps outside the highlight do not dismiss the guide.
        GuidePage guidePage = GuidePage.newInstance().addHighLightWithOptions(anchorView, HighLight.Shape.ROUND_RECTANGLE,
                radius, 0, options).setEverywhereCancelable(false);

        // alwaysShow(true) leaves the show-once decision to GuideManager.isDateGuided above.
        mGuideDateController = com.app.hubert.guide.NewbieGuide.with(this).setLabel("guide_date")
                .alwaysShow(true)
                .anchor(getWindow().getDecorView())
                .addGuidePage(guidePage)
                .show();

        GuideUtils.stateDateGuide(mOneVsOne.free_cnt > 0, "show");
    }

    private void guideAcceptDate(final View anchorView) {
        if (mGuideDateController != null) {
            Logger.d(TAG, "guideAcceptDate: mGuideDateController is not null, return");
            return;
        }

        if (GuideManager.isDateGuided(getApplicationContext())) {
            Logger.d(TAG, "guideAcceptDate: all actions have be done, return");
            return;
        }
        int targetWidth = ScreenUtils.dp2Px(70);

        // At density 1: bleedW = max(70, 99) = 99, space = (99 - 70) / 2 = 14, deltaY = (140 - 99)
        // / 2 = 20, translationY = 34, and radius = 70.
        int bleedW = Math.max(targetWidth, ScreenUtils.dp2Px(99));
        final int bleedSize = ScreenUtils.dp2Px(140);

        int radius = bleedSize / 2;
        int space = (bleedW - targetWidth) / 2;
        int deltaY = (bleedSize - bleedW) / 2;
        int translationY = deltaY + space;

        int guideHeight = ScreenUtils.dp2Px(70);
        final int margin = ScreenUtils.dp2Px(191);

        int guideWidth = ScreenUtils.dp2Px(163);
        // The unary minus applies before the division. At density 1, -(163 - 70) / 2 = -93 / 2 =
        // -46, which centres the 163dp guide over the 70dp target.
        final int deltaX = -(guideWidth - targetWidth) / 2;

        HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_date, Gravity.TOP,
                        -(margin - guideHeight + translationY)) {
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo params, ViewGroup parent, View view) {
                        params.leftMargin += deltaX;
                    }
                })
                .setOnHighlightDrewListener(new com.app.hubert.guide.listener.OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        // Pads the drawn circle out to bleedSize. For example, a 70 by 70 rect at
                        // density 1 gives (140 - 70) / 2 = 35.
                        int min = (int) Math.min(rectF.width(), rectF.height());
                        int deltaWidth = (bleedSize - min) / 2;
                        GuideUtils.drawCircleHighlight(canvas, rectF, deltaWidth);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike guideDate, this click does not forward a tap to the anchor view;
                        // it only records the guide as done and removes it.
                        GuideManager.setDateGuided(getApplicationContext());
                        if (mGuideDateController != null) {
                            mGuideDateController.remove();
                            mGuideDateController = null;
                        }
                        GuideUtils.stateDateGuide(mOneVsOne.free_cnt > 0, "click");
                    }
                })
                .build();
        GuidePage guidePage = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.CIRCLE, radius, deltaY, options,
                        -deltaY, translationY - deltaY, -deltaY, deltaY - space - deltaY).setEverywhereCancelable(false);

        mGuideDateController = com.app.hubert.guide.NewbieGuide.with(this).setLabel("guide_date")
                .alwaysShow(true)
                .anchor(getWindow().getDecorView())
                .addGuidePage(guidePage)
                .show();

        GuideUtils.stateDateGuide(mOneVsOne.free_cnt > 0, "show");
    }

    @Override
    protected void initData(Intent intent) {
        // Injection runs first, so mRoomId is set from the intent before super.initData and the
        // checks below read it.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        super.initData(intent);

        // Starts with no websocket connection; only the call paths below reconnect, through
        // initWebSocket.
        disconnectWebSocket();

        // A digits-only room id with no anchor object builds a placeholder OneVsOne that holds
        // just the room id and an empty User. For example, "12345" gives room_id 12345, while a
        // non-numeric id leaves mOneVsOne null.
        if (mOneVsOne == null && !TextUtils.isEmpty(mRoomId) && TextUtils.isDigitsOnly(mRoomId)) {
            mOneVsOne = new OneVsOne();
            mOneVsOne.room_id = Long.parseLong(mRoomId);
            mOneVsOne.author = new User();
        }

        // With an anchor, a room id means waiting to accept an invite; no room id means calling
        // the anchor. With no anchor at all, the pick screen opens.
        if (mOneVsOne != null) {
            showUserInfo();
            if (!TextUtils.isEmpty(mRoomId)) {
                showWaitingAcceptCallUI();
            } else {
                toStartCall();
            }
        } else {
            showInitUIBeforeCall();
        }

        // Computed after the branches, so it is true only for the pick-anchor entry, where hanging
        // up should return to picking.
        mStayAfterCallEnd = mOneVsOne == null && TextUtils.isEmpty(mRoomId);
    }

    private void showWaitingAcceptCallUI() {
        showStartCallUI();
        mAcceptBtn.setVisibility(View.VISIBLE);
        // The free-card count comes from the websocket presenter and switches the accept button
        // between its free and normal text and icon.
        if (mWebSocketPresenter.mFreeCardCount > 0) {
            mFreeCardCountTv.setVisibility(View.VISIBLE);
            mFreeCardCountTv.setText(String.format("免费约会%s次", mWebSocketPresenter.mFreeCardCount));
            mAcceptBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_one_vs_one_free_btn, 0, 0);
            mAcceptBtn.setText("免费约会");
        } else {
            mFreeCardCountTv.setVisibility(View.GONE);
            mAcceptBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_one_vs_one_connect_btn, 0, 0);
            mAcceptBtn.setText("接听");
        }
    }

    private void showStartCallUI() {
        // Joins the anchor's room first, then switches to the calling layout: pick controls and
        // countdown hidden, hang-up shown, accept hidden. showWaitingAcceptCallUI shows accept
        // again afterwards.
        initWebSocket();
        mCloseBtn.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        findViewById(R.id.tv_live_tips).setVisibility(View.GONE);
        findViewById(R.id.btn_viewed).setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mCountDownContainer.setVisibility(View.GONE);
        mShowNextAnchorAnimator.cancel();

        // This runs after the bottom bar is hidden, so showUserInfo takes its call-screen branch
        // and shows the invite status and price.
        showUserInfo();
        mUserHobbyLabels.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        mCallInfoLinearLayout.setVisibility(View.GONE);
        mCallLineView.setVisibility(View.GONE);
        onUpdateTipsContent();

        mCallActionLayout.setVisibility(View.VISIBLE);
        mHandOffBtn.setVisibility(View.VISIBLE);
        mAcceptBtn.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        setBalanceAlertVisible(false);
        mMicPresenter.resetVideoView();
        onUpdateCameraOpenStatus();
    }
}
