/*
 * Runs the anchor-versus-anchor PK battle in a live room, on both the anchor (push) side and the
 * viewer (pull) side. filterMessage is the entry point. It routes anchor-only invite and match
 * messages (type 111) to dialogs and the status pill, routes room-state messages (type 112) to
 * begin, countdown, result, punishment, fog and blood updates, and routes gift-effect messages
 * (type 134) to overlay animations. inflatePkView builds the split-screen PK UI from a ViewStub
 * and must run before any refresh or countdown method, because those methods dereference its
 * views. Anchors join an RTC channel and publish a CDN transcoding layout, while viewers poll the
 * pulled stream's dimensions to choose the camera layout. State shared across these paths includes
 * mPkAnchorOwner/mPkAnchorOther, mPkChannel, hadInflatePkView, isInPkMode and
 * mActivity.mLive.pk_status; doPkPunishEnd resets them so the next round starts clean.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.AudioPlayer;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.TimeUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.GiftEffectMessage;
import qsbk.app.live.model.GlobalGift;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LivePkMessage;
import qsbk.app.live.model.OnlineUser;
import qsbk.app.live.model.PkConstants;
import qsbk.app.live.model.PkMessage;
import qsbk.app.live.model.PkRoomInfo;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.pk.PkCloseDialog;
import qsbk.app.live.widget.pk.PkCountDownView;
import qsbk.app.live.widget.pk.PkFogView;
import qsbk.app.live.widget.pk.PkInviteDialog;
import qsbk.app.live.widget.pk.PkListDialog;
import qsbk.app.live.widget.pk.PkMatchMissDialog;
import qsbk.app.live.widget.pk.PkPropView;
import qsbk.app.live.widget.pk.PkRejectDialog;
import qsbk.app.live.widget.pk.PkValueView;
import qsbk.app.live.widget.pk.PkWaitingDialog;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * PK 逻辑
 */
public class LivePkPresenter extends LiveMicConnector {

    // 动画
    private SimpleDraweeView mAnimPkAvatar;
    /**
     * Frame animation for the first-gift and MVP effects; it is shown together with mAnimPkAvatar
     * and mAnimPkName, and mStopAnimGiftUserRunnable hides all three.
     */
    private FrameAnimationView mAnimPkGiftUser;
    private TextView mAnimPkName;
    // PK
    protected PkRoomInfo mPkAnchorOwner;
    /**
     * The "Owner" side is always this room and is drawn on the left; "Other" is the opponent.
     * inflatePkView swaps the message's initiator and receiver so this holds whichever anchor
     * started the PK. On the viewer side the opponent can be null when the message carries no
     * opponent.
     */
    protected PkRoomInfo mPkAnchorOther;
    protected FrameLayout mPkView;
    protected TextView tvNobleCountPk;
    private PkListDialog mPkListDialog;
    /**
     * Set once doPkRefreshData has applied names and avatars for both sides; cleared in the
     * first-time block of inflatePkView so each round fills them again.
     */
    private boolean hadRefreshAnchorInfo = false;
    /**
     * True from the first inflatePkView of a round until doPkPunishEnd. filterMessage uses it to
     * drop countdown, result, punish-end, refresh, fog and blood messages that arrive before the
     * PK views exist, and it guards the one-time reset block in inflatePkView.
     */
    private boolean hadInflatePkView = false;
    /**
     * RTC channel name for the current round. It is taken from the accept message, or from a
     * begin/punish message when empty, and set to "" at punish end; the two retryPkMicConnect
     * overloads test opposite emptiness.
     */
    private String mPkChannel;
    /**
     * closePk reads this to keep the initiator in the sender slot regardless of which side closes.
     */
    private boolean mIsInitiator; // 是否是主播发起pk
    protected PkCountDownView mPkCountDownView;
    /**
     * Ticks every 200 ms to update mPkTimeLeft; it is cancelled and replaced whenever the server
     * sends a new remaining time.
     */
    protected CountDownTimer mPkCountDownTimer;
    /**
     * Holds the last applied points for both sides; doPkRefreshData subtracts these from incoming
     * points to size the floating "+N" labels.
     */
    protected PkValueView mPkValueView;
    protected ImageView mPkFirstGift;
    protected ImageView mPkStatus;
    protected TextView mPkTimeLeft;
    /**
     * Fog overlay container; while it is visible the point bar mPkValueView is hidden, and
     * setPkFogViewVisibleTime switches between the two.
     */
    protected FrameLayout mPkFogView;
    protected TextView mPkFogOwnerValueTv;
    protected TextView mPkFogOtherValueTv;
    protected PkPropView mViewOwnerBlood;
    protected PkPropView mViewOtherBlood;
    protected PkPropView mViewOwnerFog;
    protected PkPropView mViewOtherFog;
    protected FrameLayout mPkSurfaceContainerOwner;
    protected FrameLayout mPkSurfaceContainerOther;
    /**
     * Renderer for the opponent's remote video, created lazily on its first decoded frame and
     * nulled at punish end so the next round creates a new one.
     */
    protected SurfaceView mPkSurfaceOther;
    protected ImageView mPkResultOwner;
    protected ImageView mPkResultOther;
    /**
     * Holds the four punishment icons; animatePunishBegin drops them in one by one and then
     * shrinks the whole group.
     */
    protected LinearLayout mPkPublish;
    protected ImageView mPkPublishIcon1;
    protected ImageView mPkPublishIcon2;
    protected ImageView mPkPublishIcon3;
    protected ImageView mPkPublishIcon4;
    private TextView mPkWinTimeOwner;
    private TextView mPkWinTimeOther;
    // 底部区域
    protected SimpleDraweeView mPkAvatarOwner;
    protected TextView mPkNameOwner;
    protected SimpleDraweeView mPkAvatarOther;
    protected TextView mPkNameOther;
    protected ImageView mPkFollowOwner;
    protected ImageView mPkFollowOther;
    protected TextView mPkOnlineUserCountOwner;
    protected TextView mPkOnlineUserCountOther;
    protected CustomFadingEdgeRecyclerView mPkOnlineUserRecyclerViewOwner;
    protected CustomFadingEdgeRecyclerView mPkOnlineUserRecyclerViewOther;
    protected GlobalGiftView mPkGlobalGiftView;
    protected LinearLayoutManager mPkOnlineUserLayoutManagerOwner;
    protected LinearLayoutManager mPkOnlineUserLayoutManagerOther;
    protected LiveOnlineUserAdapter mPkOnlineUserAdapterOwner;
    protected LiveOnlineUserAdapter mPkOnlineUserAdapterOther;
    /**
     * Backing lists handed to the two gift-rank adapters at inflation; doPkRefreshData clears and
     * refills them in place, so they must not be reassigned or the adapters would keep stale
     * lists.
     */
    protected List<OnlineUser> mPkOnlineUserDataOwner = new ArrayList<>();
    protected List<OnlineUser> mPkOnlineUserDataOther = new ArrayList<>();
    protected TextView mPkNickIdOwner;

    /**
     * Countdown for the anchor's status pill (matching or waiting); its ticks keep
     * mSecondUntilFinished current.
     */
    private CountDownTimer mPkStatusCountDownTimer;
    private FrameAnimationView mPkStatusLoading;
    private TextView mPkStatusText;
    private FrameLayout mPkStatusLayout;
    /**
     * Non-null while the pill represents a wait on one specific anchor, and null while it
     * represents random matching; clickPkStatusLayout uses this to choose which dialog to reopen.
     */
    private PkRoomInfo mPkStatusWaitingAnchor;
    private PkWaitingDialog mPkWaitingDialog;
    private PkInviteDialog mPkInviteDialog;
    /**
     * Whole seconds left on the pill timer, handed to the reopened dialog so its countdown resumes
     * instead of restarting.
     */
    private long mSecondUntilFinished;

    /**
     * 调整摄像头高度
     */
    public int mPkCameraHeight = ScreenUtils.dp2Px(300);
    /**
     * Resizes the camera view to sit below the PK surface container. Right after inflation the
     * container may not be laid out yet and report a top of 0, so the runnable reposts itself
     * until getTop() is positive.
     */
    private Runnable mRunnableAdjustCameraView = new Runnable() {
        @Override
        public void run() {
            View surfaceContainer = findViewById(R.id.pk_surface_container);
            if (surfaceContainer != null && surfaceContainer.getTop() > 0) {
                resizeCameraViewSize(surfaceContainer.getTop());
            } else {
                LivePkPresenter.this.postDelayed(this);
            }
        }
    };

    /**
     * Viewer-only stream monitor. It prepares a separate player on the same live URL just to read
     * the video size; a landscape frame is treated as the side-by-side PK composite and a portrait
     * frame as a normal stream, and the camera view is resized to match.
     */
    private Runnable mPKStreamSizeMonitorRunnable = new Runnable() {

        @Override
        public void run() {
            start();
        }

        private void start() {
            // Does nothing on the anchor side or before the live object exists, so
            // checkPKStreamSize has no effect there.
            if (mActivity instanceof LivePullActivity && mActivity.mLive != null) {
                // The player is created once and reused; later runs only stop it before the data
                // source is set again.
                if (mMonitorPlayer == null) {
                    mMonitorPlayer = VideoPlayer.create();
                    mMonitorPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(VideoPlayer mp) {
                            int width = mp.getVideoWidth();
                            int height = mp.getVideoHeight();

                            Logger.d("PkMicConnect", "pk stream size monitor, pk mode: " + isInPkMode() + ", width:" + width + ", height:" + height);
                            // A zero size means no frame has arrived yet, so the check is retried
                            // one second later.
                            if (width <= 0 || height <= 0) { //数据异常，可能是不是真正填充了数据
                                checkPKStreamSizeWithDelay();
                            } else {
                                // Landscape, e.g. 720x360: apply the PK layout. Outside PK mode,
                                // polling continues until the stream turns portrait again.
                                if (width > height) {
                                    resizePKCameraViewSize();
                                    if (!isInPkMode()) {
                                        checkPKStreamSizeWithDelay();  //继续监控，有旧的不会起效
                                    }
                                } else {
                                    // Portrait during PK mode: the server may not have switched
                                    // the stream yet, so polling continues for up to 20 s after
                                    // mStartMonitorTime. Example: 5 s after the start it polls
                                    // again; at 21 s, if the PK view is still visible, PK is ended
                                    // locally without restarting the monitor.
                                    resizeNormalCameraViewSize();
                                    if (isInPkMode() && System.currentTimeMillis() - LivePkPresenter.this.mStartMonitorTime <= 20 * 1000) {
                                        checkPKStreamSizeWithDelay(); //继续监控，有旧的不会起效
                                    } else if (mPkView != null && mPkView.getVisibility() == View.VISIBLE) {
                                        doPkPunishEnd(false);
                                    }
                                }
                            }
                            // Only the dimensions were needed, so playback stops as soon as they
                            // are read.
                            mp.stop();
                        }
                    });
                    mMonitorPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
                        @Override
                        public void onError(VideoPlayer mp, int what, int extra) {
                            Logger.d("PkMicConnect", "pk stream size monitor, onError what:" + what + ", extra:" + extra);
                            // Any player error is treated like an unreadable size and retried
                            // after one second.
                            checkPKStreamSizeWithDelay();
                        }
                    });
                } else {
                    mMonitorPlayer.stop();
                }
                mMonitorPlayer.setDataSource(mActivity.mLive.getLiveUrl());
                mMonitorPlayer.prepareAsync();
                Logger.d("PkMicConnect", "pk stream " + mActivity.mLiveStreamId + " size monitor, start checking " + mActivity.mLive.getLiveUrl());
            }
        }

    };

    /**
     * Created by the monitor runnable and freed only in releaseMonitorPlayer, which detachActivity
     * calls.
     */
    private VideoPlayer mMonitorPlayer;
    /**
     * Start of the current monitoring window; checkPKStreamSize sets it and the prepared callback
     * compares it against 20 s.
     */
    private long mStartMonitorTime;
    /**
     * Posted 5 s after the fight countdown ends while a result is shown. It checks isInPkMode
     * again because a server punish-end message may already have closed the PK.
     */
    private Runnable mAutoPunishEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInPkMode) {
                doPkPunishEnd();
            }
        }
    };
    /**
     * Posted for the longest fog countdown; when it runs it hides the fog and brings back the
     * point bar.
     */
    private Runnable mPkFogGoneRunnable = new Runnable() {
        @Override
        public void run() {
            setPkFogViewVisibleTime(0);
        }
    };
    /**
     * Hides the gift-user effect and its avatar and name after the loop phase; animPkMVP removes
     * it first so an earlier first-gift timer cannot cut the MVP effect short.
     */
    private Runnable mStopAnimGiftUserRunnable = new Runnable() {
        @Override
        public void run() {
            mAnimPkGiftUser.setVisibility(View.GONE);
            mAnimPkAvatar.setVisibility(View.GONE);
            mAnimPkName.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mAnimPkName, View.GONE);
        }
    };

    /**
     * The status pill exists only when mLivePushActivity is set. On the viewer side these fields
     * stay null, so showPkMatching and showPkWaiting depend on this anchor-only setup.
     */
    public LivePkPresenter(Activity activity) {
        super(activity);

        if (mLivePushActivity != null) {
            mPkStatusLoading = (FrameAnimationView) findViewById(R.id.pk_status_loading);
            mPkStatusText = (TextView) findViewById(R.id.tv_pk_status);
            mPkStatusLayout = (FrameLayout) findViewById(R.id.fl_pk_status);

            mPkStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    clickPkStatusLayout();
                }
            });
        }
    }

    /**
     * Floats a "+N" label over one side's video. Example: value 30 shows "+30", fades in over 40
     * ms, then rises 60 dp while fading out over 960 ms. After the animation ends the label is
     * removed through a posted runnable, not inside the callback.
     */
    private void addPkValueAnimation(final FrameLayout container, long value, String color) {
        final TextView textView = new TextView(mActivity);
        textView.setText(String.format(Locale.getDefault(), "+%d", value));
        textView.setTextColor(Color.parseColor(color));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtils.dp2Px(60);
        container.addView(textView, lp);

        Animator a1 = ObjectAnimator.ofFloat(textView, View.ALPHA, 0f, 1f);
        a1.setDuration(40);
        Animator a2 = ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, 0f, -ScreenUtils.dp2Px(60));
        Animator a3 = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f, 0f);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(a2, a3);
        set2.setDuration(960);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(a1, set2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LivePkPresenter.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(textView);
                    }
                });
            }
        });
        set.start();
    }

    /**
     * 重新添加CDN推流地址
     */
    private void addPublishStreamUrl() {
        // Retry path used by onStreamPublished after a failed publish. Any throwable from the
        // engine is printed and swallowed, so a failed retry does not propagate.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    rtcEngine().addPublishStreamUrl(mLivePushActivity.mLivePushUrl, true);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Only runs while pk_status is 6 (fighting). The message's room id picks the owner or other
     * asset pair; a mismatch, or a null owner, selects the opponent's assets. The effect is sized
     * 133 dp and its loop is kept for 3200 ms.
     */
    private void animPkFirstGift(GiftEffectMessage message) {
        User giftUser = message.getGiftUser();
        // pk_status 6：PK进行中
        if (giftUser != null && mAnimPkGiftUser != null && mActivity.mLive.pk_status == 6) {
            boolean isOwner = mPkAnchorOwner != null && message.getRoomId() == mPkAnchorOwner.room_id;
            String startAnim = isOwner ? "pk_first_gift_owner_start" : "pk_first_gift_other_start";
            String loopAnim = isOwner ? "pk_first_gift_owner_loop" : "pk_first_gift_other_loop";
            ((FrameLayout.LayoutParams) mAnimPkAvatar.getLayoutParams()).topMargin = ScreenUtils.dp2Px(36);
            ((FrameLayout.LayoutParams) mAnimPkName.getLayoutParams()).topMargin = ScreenUtils.dp2Px(98);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAnimPkGiftUser.getLayoutParams();
            lp.width = ScreenUtils.dp2Px(133);
            lp.height = ScreenUtils.dp2Px(133);

            animPkGiftUser(giftUser, startAnim, loopAnim, 3200);
        }
    }

    /**
     * Two-phase effect. The start asset plays once, and its onStart pops in the avatar and name
     * with a 250 ms scale and fade. onEnd clears the listener before switching to the looping
     * asset, so the loop does not re-enter this chain, and then schedules the hide after
     * `duration` ms.
     */
    private void animPkGiftUser(final User giftUser, final String startAnim, final String loopAnim, final long duration) {
        mAnimPkGiftUser.setFramesInAssets(startAnim);
        mAnimPkGiftUser.loop(false);
        mAnimPkGiftUser.setFillAfter(true);
        mAnimPkGiftUser.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public void onStart() {
                mAnimPkAvatar.setVisibility(View.VISIBLE);
                mAnimPkAvatar.setImageURI(giftUser.getAvatar());
                mAnimPkName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mAnimPkName, View.VISIBLE);
                mAnimPkName.setText(giftUser.getName());
                Animator a1 = ObjectAnimator.ofFloat(mAnimPkAvatar, View.SCALE_X, 0f, 1f);
                Animator a2 = ObjectAnimator.ofFloat(mAnimPkAvatar, View.SCALE_Y, 0f, 1f);
                Animator a3 = ObjectAnimator.ofFloat(mAnimPkName, View.ALPHA, 0f, 1f);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(a1, a2, a3);
                set.setDuration(250);
                set.start();
                mAnimPkGiftUser.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd() {
                mAnimPkGiftUser.setAnimationListener(null);
                mAnimPkGiftUser.setFramesInAssets(loopAnim);
                mAnimPkGiftUser.loop(true);
                mAnimPkGiftUser.play();
                postDelayed(mStopAnimGiftUserRunnable, duration);
            }

        });
        mAnimPkGiftUser.play();

        // Tapping the effect passes the gift user to the activity's onUserNameClicked.
        mAnimPkGiftUser.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                mActivity.onUserNameClicked(giftUser);
            }
        });
    }

    /**
     * Unlike the first-gift effect, this is not gated on pk_status. It cancels any pending hide,
     * enlarges the frame to 167 dp with lower avatar and name offsets, and keeps the loop for 4160
     * ms.
     */
    private void animPkMVP(GiftEffectMessage message) {
        User giftUser = message.getGiftUser();
        if (giftUser != null && mAnimPkGiftUser != null) {
            removeDelayed(mStopAnimGiftUserRunnable);
            ((FrameLayout.LayoutParams) mAnimPkAvatar.getLayoutParams()).topMargin = ScreenUtils.dp2Px(52);
            ((FrameLayout.LayoutParams) mAnimPkName.getLayoutParams()).topMargin = ScreenUtils.dp2Px(120);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAnimPkGiftUser.getLayoutParams();
            lp.width = ScreenUtils.dp2Px(167);
            lp.height = ScreenUtils.dp2Px(167);

            animPkGiftUser(giftUser, "pk_mvp_start", "pk_mvp_loop", 4160);
        }
    }

    /**
     * Result badge sequence: jump 120 dp up instantly, then scale 2.8→2 while fading in over 280
     * ms. a5 animates alpha 1→1 for 800 ms, which works as a timed hold, and the badge then
     * shrinks to 1 while dropping back to its place.
     */
    private void animatePkResult(View pkResult) {
        Animator a1 = ObjectAnimator.ofFloat(pkResult, View.TRANSLATION_Y, 0f, -ScreenUtils.dp2Px(120));
        a1.setDuration(0);

        Animator a2 = ObjectAnimator.ofFloat(pkResult, View.SCALE_X, 2.8f, 2f);
        Animator a3 = ObjectAnimator.ofFloat(pkResult, View.SCALE_Y, 2.8f, 2f);
        Animator a4 = ObjectAnimator.ofFloat(pkResult, View.ALPHA, 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(a2, a3, a4);
        set.setDuration(280);

        Animator a5 = ObjectAnimator.ofFloat(pkResult, View.ALPHA, 1f, 1f);
        a5.setDuration(800);

        Animator a6 = ObjectAnimator.ofFloat(pkResult, View.SCALE_X, 2f, 1f);
        Animator a7 = ObjectAnimator.ofFloat(pkResult, View.SCALE_Y, 2f, 1f);
        Animator a8 = ObjectAnimator.ofFloat(pkResult, View.TRANSLATION_Y, -ScreenUtils.dp2Px(120), 0);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(a6, a7, a8);
        a8.setDuration(320);

        AnimatorSet set3 = new AnimatorSet();
        set3.playSequentially(a1, set, a5, set2);
        set3.start();
    }

    /**
     * The transforms are reset first because the previous round left the group shrunk and moved.
     * Icons drop in at 0, 140, 420 and 700 ms; at 1500 ms the whole group shrinks to 15% while
     * moving 22 dp left and 134 dp up.
     */
    private void animatePunishBegin() {
        mPkPublish.setScaleX(1);
        mPkPublish.setScaleY(1);
        mPkPublish.setTranslationX(0);
        mPkPublish.setTranslationY(0);
        mPkStatus.setVisibility(View.INVISIBLE);

        animatePunishIcon(mPkPublishIcon1);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePunishIcon(mPkPublishIcon2);
            }
        }, 140);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePunishIcon(mPkPublishIcon3);
            }
        }, 420);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePunishIcon(mPkPublishIcon4);
            }
        }, 700);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Animator a1 = ObjectAnimator.ofFloat(mPkPublish, View.TRANSLATION_X, 0f, -ScreenUtils.dp2Px(22));
                Animator a2 = ObjectAnimator.ofFloat(mPkPublish, View.TRANSLATION_Y, 0f, -ScreenUtils.dp2Px(134));
                Animator a3 = ObjectAnimator.ofFloat(mPkPublish, View.SCALE_X, 1f, 0.15f);
                Animator a4 = ObjectAnimator.ofFloat(mPkPublish, View.SCALE_Y, 1f, 0.15f);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(a1, a2, a3, a4);
                set.setDuration(280);
                set.start();
            }
        }, 1500);
    }

    /**
     * Each icon slides down 60 dp while fading in over 280 ms; it is made visible right after the
     * animation starts, since it begins from alpha 0.
     */
    private void animatePunishIcon(View pkPublishIcon) {
        Animator a1 = ObjectAnimator.ofFloat(pkPublishIcon, View.TRANSLATION_Y, -ScreenUtils.dp2Px(60), 0);
        Animator a2 = ObjectAnimator.ofFloat(pkPublishIcon, View.ALPHA, 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(a1, a2);
        set.setDuration(280);
        set.start();

        pkPublishIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Nulling the field lets later callers tell that no pill timer is active.
     */
    private void cancelPkStatusCountDownTimer() {
        if (mPkStatusCountDownTimer != null) {
            mPkStatusCountDownTimer.cancel();
            mPkStatusCountDownTimer = null;
        }
    }

    /**
     * CDN推流的布局设定
     *
     * @param isPkStream 是否PK流
     */
    private void cdnLayout(boolean isPkStream) {
        // Builds the CDN composite. The owner's mic uid fills the left half at full height. The
        // opponent is added on the right half, above the owner in z-order, only when isPkStream is
        // true. Example canvasWidth 720: owner x=0, w=360; opponent x=360, w=360.
        // onJoinChannelSuccess passes false and the first decoded opponent frame passes true.
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.width = canvasWidth;
        transcoding.height = canvasHeight;
        transcoding.videoBitrate = videoBitrate;
        transcoding.videoFramerate = videoFrameRate;
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;

        ArrayList<LiveTranscoding.TranscodingUser> users = new ArrayList<>();
        if (mPkAnchorOwner != null) {
            LiveTranscoding.TranscodingUser transcodingUserAnchor = new LiveTranscoding.TranscodingUser();
            transcodingUserAnchor.uid = mPkAnchorOwner.mic_id;
            transcodingUserAnchor.alpha = 1.0f;
            transcodingUserAnchor.zOrder = 0;
            transcodingUserAnchor.audioChannel = 0;
            transcodingUserAnchor.x = 0;
            transcodingUserAnchor.y = 0;
            transcodingUserAnchor.width = (int) (canvasWidth * 0.5);
            transcodingUserAnchor.height = canvasHeight;
            users.add(transcodingUserAnchor);
        }
        if (isPkStream && mPkAnchorOther != null) {
            LiveTranscoding.TranscodingUser transcodingUserGuest = new LiveTranscoding.TranscodingUser();
            transcodingUserGuest.uid = mPkAnchorOther.mic_id;
            transcodingUserGuest.alpha = 1.0f;
            transcodingUserGuest.zOrder = 1;
            transcodingUserGuest.audioChannel = 0;
            transcodingUserGuest.x = (int) (canvasWidth * 0.5);
            transcodingUserGuest.y = 0;
            transcodingUserGuest.width = (int) (canvasWidth * 0.5);
            transcodingUserGuest.height = canvasHeight;
            users.add(transcodingUserGuest);
        }
        transcoding.setUsers(users);

        rtcEngine().setLiveTranscoding(transcoding);
    }

    /**
     * Opens a new 20-second window, then posts the monitor runnable.
     */
    private void checkPKStreamSize() {
        mStartMonitorTime = System.currentTimeMillis();
        postDelayed(mPKStreamSizeMonitorRunnable);
    }

    /**
     * Retries the size check one second later using the same runnable instance.
     */
    private void checkPKStreamSizeWithDelay() {
        postDelayed(mPKStreamSizeMonitorRunnable, 1000L);
    }

    /**
     * Reopens the dialog behind the pill with the seconds still left. A known waiting anchor
     * reopens the waiting dialog; otherwise the list dialog opens in its matching state.
     */
    private void clickPkStatusLayout() {
        hidePkStatusLayout();
        if (mPkStatusWaitingAnchor != null) {
            mPkWaitingDialog = new PkWaitingDialog(mLivePushActivity, mPkStatusWaitingAnchor, mSecondUntilFinished);
            mPkWaitingDialog.show();
            VdsAgent.showDialog(mPkWaitingDialog);
        } else {
            mPkListDialog = new PkListDialog(mLivePushActivity, mSecondUntilFinished);
            mPkListDialog.show();
            VdsAgent.showDialog(mPkListDialog);
        }
    }

    /**
     * Only dismisses the dialog; the reference is kept.
     */
    private void dismissPkInviteDialog() {
        if (mPkInviteDialog != null && mPkInviteDialog.isShowing()) {
            mPkInviteDialog.dismiss();
        }
    }

    /**
     * Covers two states. If the invite dialog is showing, it is dismissed and dropped. Otherwise,
     * if the pill is waiting on an anchor, that wait is cleared and the pill hidden.
     */
    private void dismissPkWaitingDialog() {
        // 邀请对方界面
        if (mPkWaitingDialog != null && mPkWaitingDialog.isShowing()) {
            mPkWaitingDialog.dismiss();
            mPkWaitingDialog = null;
        } else if (mPkStatusWaitingAnchor != null) {
            // 被邀请中界面
            mPkStatusWaitingAnchor = null;
            hidePkStatusLayout();
        }
    }

    /**
     * Cancels any pending auto-end and the previous timer first, so a newer server countdown fully
     * replaces the old one. Zero or negative shows 0 and hides the big countdown. Example
     * second=65: the timer runs 65000 ms, ticking every 200 ms; once 9.8 s remain, seconds=9 feeds
     * the big countdown, but only while pk_status is 6.
     */
    private void doPkCountDown(int second) {
        removeDelayed(mAutoPunishEndRunnable);
        if (mPkCountDownTimer != null) {
            mPkCountDownTimer.cancel();
        }
        if (second <= 0) {
            mPkTimeLeft.setText(TimeUtils.secToHour(0));
            mPkCountDownView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mPkCountDownView, View.GONE);
        } else {
            mPkCountDownTimer = new CountDownTimer(second * 1000, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mPkTimeLeft != null) {
                        mPkTimeLeft.setText(TimeUtils.secToHour(millisUntilFinished / 1000L));
                    }

                    long seconds = millisUntilFinished / 1000L;
                    if (seconds <= 10 && mPkCountDownView != null && mActivity.mLive.pk_status == 6) {
                        mPkCountDownView.setCurrentTime(seconds);
                    }
                }

                @Override
                public void onFinish() {
                    mPkTimeLeft.setText(TimeUtils.secToHour(0));
                    mPkCountDownView.setCurrentTime(0);

                    // 此时还处于PK状态
                    if (mPkResultOwner != null && mPkResultOwner.getVisibility() == View.VISIBLE && isInPkMode) {
                        // 自动关闭pk
                        postDelayed(mAutoPunishEndRunnable, 5000);
                    }
                }
            };
            mPkCountDownTimer.start();
        }
    }

    /**
     * mPkAnchorOwner must be non-null, since the stat call dereferences it. The engine is
     * initialised before the video source is set, audio is routed to the speakerphone, and the
     * channel is joined with the owner's mic id; otherUid is only logged and recorded.
     */
    private void doPkMicConnect(int ownerUid, int otherUid) {
        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "doPkMicConnect: " + mPkChannel, "ownerUid: " + ownerUid, "otherUid: " + otherUid);
        // 初始化连麦引擎
        initMicConnect();

        setVideoSource();
        //启用扬声器
        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);

        worker().joinChannel(mPkChannel, ownerUid);

        Logger.d("PkMicConnect", "doPkMicConnect channel:" + mPkChannel + ", ownerUid:" + ownerUid + ", otherUid:" + otherUid);
    }

    /**
     * Re-inflating here lets a viewer who arrives during punishment still build the PK UI. Fog and
     * blood are cleared, the result is shown, pk_status becomes 9, the punishment countdown
     * starts, and both rank lists mark the MVP.
     */
    private void doPkPunishBegin(PkMessage pkMessage) {
        Logger.d("PkMicConnect", "doPkPunishBegin");
        if (pkMessage.isInitiator(mActivity.getLiveUser())) {
            inflatePkView(pkMessage.getInitiator(), pkMessage.getReceiver());
        } else {
            inflatePkView(pkMessage.getReceiver(), pkMessage.getInitiator());
        }

        doPkRefreshFogTime(0, 0);
        doPkRefreshBloodTime(0, 0);
        showPkResult(pkMessage);
        mPkStatus.setImageResource(R.drawable.live_pk_status_punish);
        // 惩罚阶段
        mActivity.mLive.pk_status = 9;
        doPkCountDown(pkMessage.getPkLeftTime());
        animatePunishBegin();
        // An anchor who re-entered without a channel reconnects to the mic here.
        if (isAnchor()) {
            retryPkMicConnect(pkMessage);
        }

        mPkOnlineUserAdapterOwner.setMvpUser(pkMessage.getMvpUid(), pkMessage.getMvpSource());
        mPkOnlineUserAdapterOwner.notifyDataSetChanged();
        mPkOnlineUserAdapterOther.setMvpUser(pkMessage.getMvpUid(), pkMessage.getMvpSource());
        mPkOnlineUserAdapterOther.notifyDataSetChanged();
    }

    /**
     * The same seconds-to-owner/other mapping as the fog refresh; 0 clears both timers.
     */
    private void doPkRefreshBloodTime(int ownerSecond, int otherSecond) {
        mViewOwnerBlood.setCountDown(ownerSecond);
        mViewOtherBlood.setCountDown(otherSecond);
    }

    /**
     * pk过程中刷新数据
     */
    private void doPkRefreshData(PkMessage pkMessage) {
        // Maps initiator and receiver to owner and other by whether the live user is the
        // initiator, so this room always refreshes the left side.
        if (pkMessage.isInitiator(mActivity.getLiveUser())) {
            doPkRefreshData(pkMessage.getInitiator(), pkMessage.getReceiver(), pkMessage.getPkRankRefreshType());
        } else {
            doPkRefreshData(pkMessage.getReceiver(), pkMessage.getInitiator(), pkMessage.getPkRankRefreshType());
        }
    }

    /**
     * Passes the per-side disable times to the fog prop views in owner/other order.
     */
    private void doPkRefreshFogDisableTime(int ownerSecond, int otherSecond) {
        mViewOwnerFog.setFogDisableTime(ownerSecond);
        mViewOtherFog.setFogDisableTime(otherSecond);
    }

    /**
     * The fog stays visible for the longer of the two countdowns. Example: owner 20 s, other 35 s
     * keeps the fog for 35 s.
     */
    private void doPkRefreshFogTime(int ownerSecond, int otherSecond) {
        mViewOwnerFog.setCountDown(ownerSecond, mPkFogOwnerValueTv);
        mViewOtherFog.setCountDown(otherSecond, mPkFogOtherValueTv);
        setPkFogViewVisibleTime(Math.max(ownerSecond, otherSecond));
    }

    /**
     * 映射角色刷新结果
     */
    private void doPkResult(PkMessage pkMessage) {
        // Unlike doPkPunishBegin, this also animates both badges.
        showPkResult(pkMessage);
        animatePkResult(mPkResultOwner);
        animatePkResult(mPkResultOther);
    }

    /**
     * Stops and closes an open list dialog, then hides the pill in either case.
     */
    private void hidePkMatching() {
        if (mPkListDialog != null) {
            mPkListDialog.cancelMatch();
            mPkListDialog.dismiss();
            mPkListDialog = null;
        }
        hidePkStatusLayout();
    }

    /**
     * Always stops the pill timer, even when the layout itself is absent.
     */
    private void hidePkStatusLayout() {
        cancelPkStatusCountDownTimer();
        if (mPkStatusLayout != null) {
            mPkStatusLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mPkStatusLayout, View.GONE);
        }
    }

    /**
     * Skipped for a null anchor or when the anchor is the current user (same origin id and
     * origin). The request tag is keyed per anchor id. optBoolean returns false for a missing key,
     * so an absent is_follow shows the follow button.
     */
    private void loadPkAnchorFollowStatus(final PkRoomInfo anchor, final ImageView followBtn) {
        if (anchor != null && (anchor.AnchorId != mActivity.mUser.getOriginId() || anchor.AnchorSource != mActivity.mUser.getOrigin())) {
            RequestManager.getInstance().get(ApiUrls.LIVE_USER_INFO, new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("query_source", String.valueOf(anchor.AnchorSource));
                    params.put("query_source_id", String.valueOf(anchor.AnchorId));
                    return params;
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (!response.optBoolean("is_follow")) {
                        followBtn.setVisibility(View.VISIBLE);
                    } else {
                        followBtn.setVisibility(View.GONE);
                    }
                }
            }, ("load_follow_status_" + anchor.AnchorId), true);
        }
    }

    /**
     * An anchor who reloaded mid-PK has no channel, so it is taken from the message. The reconnect
     * happens only if both anchors are known; with a channel already set, nothing happens.
     */
    private void retryPkMicConnect(PkMessage pkMessage) {
        // 用户刷新后需要引入连麦
        if (TextUtils.isEmpty(mPkChannel)) {
            mPkChannel = pkMessage.getChannel();
            if (mPkAnchorOwner != null && mPkAnchorOther != null) {
                // 重连麦
                mLivePushActivity.stopPush(false);
                mLivePushActivity.showConnecting();
                doPkMicConnect(mPkAnchorOwner.mic_id, mPkAnchorOther.mic_id);
            }
        }
    }

    /**
     * Positive seconds schedule the fog to hide, e.g. 30 → 30000 ms, and swap the fog in for the
     * point bar. Zero or less reverses the swap immediately.
     */
    private void setPkFogViewVisibleTime(long second) {
        if (second > 0) {
            postDelayed(mPkFogGoneRunnable, second * 1000);
            mPkFogView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mPkFogView, View.VISIBLE);
            mPkValueView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mPkValueView, View.GONE);
        } else {
            mPkFogView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mPkFogView, View.GONE);
            mPkValueView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mPkValueView, View.VISIBLE);
        }
    }

    /**
     * 显示pk结果
     */
    private void showPkResult(PkMessage pkMessage) {
        // Example: the live user is the receiver and pkResult is 1, so the left (owner) badge
        // shows a loss and the right a win. Any other value shows draw on both.
        int pkResult = pkMessage.getPkResult();
        // 1：发起方胜，2：发起方负，其他：平局
        if (pkResult == 1) {
            if (pkMessage.isInitiator(mActivity.getLiveUser())) {
                mPkResultOwner.setImageResource(R.drawable.icon_pk_win);
                mPkResultOther.setImageResource(R.drawable.icon_pk_lost);
            } else {
                mPkResultOwner.setImageResource(R.drawable.icon_pk_lost);
                mPkResultOther.setImageResource(R.drawable.icon_pk_win);
            }
        } else if (pkResult == 2) {
            if (pkMessage.isInitiator(mActivity.getLiveUser())) {
                mPkResultOwner.setImageResource(R.drawable.icon_pk_lost);
                mPkResultOther.setImageResource(R.drawable.icon_pk_win);
            } else {
                mPkResultOwner.setImageResource(R.drawable.icon_pk_win);
                mPkResultOther.setImageResource(R.drawable.icon_pk_lost);
            }
        } else {
            mPkResultOwner.setImageResource(R.drawable.icon_pk_draw);
            mPkResultOther.setImageResource(R.drawable.icon_pk_draw);
        }
        mPkResultOwner.setVisibility(View.VISIBLE);
        mPkResultOther.setVisibility(View.VISIBLE);

    }

    private void stopPkAnim() {
        // Timer cancellations and resource releases only; the views keep their visibility.
        cancelPkStatusCountDownTimer();

        if (mPkCountDownTimer != null) {
            mPkCountDownTimer.cancel();
            mPkCountDownTimer = null;
        }
        if (mPkStatusLoading != null) {
            mPkStatusLoading.release();
        }

        if (mAnimPkGiftUser != null) {
            mAnimPkGiftUser.release();
        }

        if (mPkValueView != null) {
            mPkValueView.stop();
        }
        if (mViewOwnerBlood != null) {
            mViewOwnerBlood.releaseResource();
        }
        if (mViewOwnerFog != null) {
            mViewOwnerFog.releaseResource();
        }
        if (mViewOtherBlood != null) {
            mViewOtherBlood.releaseResource();
        }
        if (mViewOtherFog != null) {
            mViewOtherFog.releaseResource();
        }
    }

    private void updatePkPoint(long ownerPoint, long otherPoint) {
        // The first-gift prompt shows only while both scores are zero. The fog labels read the
        // points back from the value view rather than the arguments.
        mPkValueView.setPoint(ownerPoint, otherPoint);
        mPkFirstGift.setVisibility(ownerPoint == 0 && otherPoint == 0 ? View.VISIBLE : View.GONE);
        mPkFogOwnerValueTv.setText(AppHelper.getString(R.string.live_pk_value_owner, mPkValueView.getOwnerPoint()));
        mPkFogOtherValueTv.setText(AppHelper.getString(R.string.live_pk_value_other, mPkValueView.getOtherPoint()));
    }

    public void addGlobalGift(GlobalGift globalGift) {
        // Ignored until the PK view has been inflated.
        if (mPkGlobalGiftView != null) {
            mPkGlobalGiftView.addGlobalGift(globalGift);
        }
    }

    /**
     * 取消pk请求
     */
    public void cancelPk(PkRoomInfo anchor) {
        // Action 2 (cancel). This room is the sender and the invited anchor the receiver,
        // mirroring requestPk.
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(2, mActivity.mUser.getOriginId(), mActivity.mUser.getOrigin(), mActivity.getRoomId(),
                anchor.AnchorId, anchor.AnchorSource, anchor.room_id));
    }

    /**
     * 取消匹配
     */
    public void cancelPkMatch(PkListDialog dialog) {
        // Action 16 (cancel match) carries zero receiver fields because a match has no target yet;
        // the dialog is kept so the server's echo can call cancelMatch on it.
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(16, mActivity.mUser.getOriginId(), mActivity.mUser.getOrigin(), mActivity.getRoomId(),
                0, 0, 0));
        mPkListDialog = dialog;
    }

    /**
     * 结束pk
     */
    public void closePk() {
        // Action 12 (close). Both anchors must be set. mIsInitiator keeps the initiator in the
        // sender slot whichever side closes.
        PkRoomInfo sender = mIsInitiator ? mPkAnchorOwner : mPkAnchorOther;
        PkRoomInfo receiver = mIsInitiator ? mPkAnchorOther : mPkAnchorOwner;
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(12, sender.AnchorId, sender.AnchorSource, sender.room_id,
                receiver.AnchorId, receiver.AnchorSource, receiver.room_id));
    }

    /**
     * 同意/拒绝pk
     */
    public void dealPk(int action, PkRoomInfo anchor) {
        // The caller supplies the action, e.g. 4 to agree or 3 to reject. The inviter is placed in
        // the sender fields and this room in the receiver fields, the reverse of requestPk.
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(action, anchor.AnchorId, anchor.AnchorSource, anchor.room_id,
                mActivity.mUser.getOriginId(), mActivity.mUser.getOrigin(), mActivity.getRoomId()));
    }

    @Override
    public void detachActivity() {
        // Teardown after the parent's detach: dialogs, timers, animations, custom view resources,
        // the PK view's children and the monitor player. isInPkMode is cleared first so a pending
        // auto-end runnable does nothing.
        super.detachActivity();
        dismissPkInviteDialog();
        dismissPkWaitingDialog();
        isInPkMode = false;
        stopPkAnim();
        if (mPkGlobalGiftView != null) {
            mPkGlobalGiftView.releaseResource();
        }

        if (mPkValueView != null) {
            mPkValueView.releaseResource();
        }

        if (mPkFogView != null && mPkFogView.getChildAt(0) instanceof PkFogView) {
            ((PkFogView) mPkFogView.getChildAt(0)).releaseResource();
        }

        if (mPkView != null) {
            mPkView.removeAllViews();
        }
        releaseMonitorPlayer();
    }

    /**
     * pk开始
     */
    protected void doPkBegin(PkMessage pkMessage) {
        // Sets pk_status to 6 and starts the fight countdown; anchors without a channel reconnect
        // through retryPkMicConnect.
        Logger.d("PkMicConnect", "doPkBegin");
        if (pkMessage.isInitiator(mActivity.getLiveUser())) {
            inflatePkView(pkMessage.getInitiator(), pkMessage.getReceiver());
        } else {
            inflatePkView(pkMessage.getReceiver(), pkMessage.getInitiator());
        }
        mPkStatus.setVisibility(View.VISIBLE);
        mPkStatus.setImageResource(R.drawable.live_pk_status_running);
        // PK进行中
        mActivity.mLive.pk_status = 6;
        doPkCountDown(pkMessage.getPkLeftTime());
        if (isAnchor()) {
            retryPkMicConnect(pkMessage);
        }
    }

    /**
     * pk结束
     */
    public void doPkPunishEnd() {
        // The server-driven end, which lets viewers restart the stream-size monitor.
        doPkPunishEnd(true);
    }

    @Override
    public boolean filterMessage(final LiveMessage msg) {
        switch (msg.getMessageType()) {
            case 111: // 主播间的PK邀请消息
                if (isAnchor()) {
                    LivePkMessage pkMessage = (LivePkMessage) msg;
                    switch (pkMessage.getPkStatus()) {
                        case 1: // 邀请
                            // Stored globally for the current round.
                            PkConstants.mPkRoundId = pkMessage.getRoundId();
                            if (pkMessage.isInitiator()) {
                                // The inviting side shows the waiting dialog built by requestPk
                                // only once the server echoes the invite, with the opponent's room
                                // and the server's remaining time applied when content is present.
                                if (mPkWaitingDialog != null) {
                                    if (pkMessage.getLiveMessageContent() != null) {
                                        mPkWaitingDialog.setAnchorRoomId(pkMessage.getLiveMessageContent().rr);
                                        mPkWaitingDialog.setLeftTime(pkMessage.getPkLeftTime());
                                    }
                                    mPkWaitingDialog.show();
                                    VdsAgent.showDialog(mPkWaitingDialog);
                                }
                            } else {
                                mPkInviteDialog = new PkInviteDialog(mLivePushActivity, pkMessage.getInitiator(), pkMessage.getPkLeftTime());
                                mPkInviteDialog.show();
                                VdsAgent.showDialog(mPkInviteDialog);
                            }
                            break;
                        // Accept arrives at both anchors, and each inflates with itself as owner.
                        // Once both anchors are known, pushing stops and the mic connection
                        // starts.
                        case 4: // 同意
                            hidePkMatching();
                            mPkChannel = pkMessage.getChannel();
                            mIsInitiator = pkMessage.isInitiator();
                            if (mIsInitiator) {
                                inflatePkView(pkMessage.getInitiator(), pkMessage.getReceiver());
                                dismissPkWaitingDialog();
                                // 接受
                                ToastUtils.Short(R.string.live_pk_accept);
                            } else {
                                inflatePkView(pkMessage.getReceiver(), pkMessage.getInitiator());
                                dismissPkInviteDialog();
                            }
                            mPkStatus.setImageResource(R.drawable.live_pk_status_running);
                            if (mPkAnchorOwner != null && mPkAnchorOther != null) {
                                // 连麦
                                mLivePushActivity.stopPush(false);
                                mLivePushActivity.showConnecting();
                                doPkMicConnect(mPkAnchorOwner.mic_id, mPkAnchorOther.mic_id);
                            }
                            break;
                        case 5: // 不同意
                            // Disagree: the inviter sees a rejection dialog and the invitee's
                            // dialog is closed.
                            if (pkMessage.isInitiator()) {
                                dismissPkWaitingDialog();
                                PkRejectDialog dialog = new PkRejectDialog(mLivePushActivity);
                                dialog.show();
                                VdsAgent.showDialog(dialog);
                            } else {
                                dismissPkInviteDialog();
                            }
                            break;
                        case 2: // 取消
                            if (pkMessage.isInitiator()) {
                                dismissPkWaitingDialog();
                            } else {
                                dismissPkInviteDialog();
                                ToastUtils.Short(R.string.live_pk_invite_cancel);
                            }
                            break;
                        case 3: // 拒绝
                            if (pkMessage.isInitiator()) {
                                dismissPkWaitingDialog();
                                PkRejectDialog dialog = new PkRejectDialog(mLivePushActivity);
                                dialog.show();
                                VdsAgent.showDialog(dialog);
                            }
                            break;
                        case 12: // 关闭中
                            ToastUtils.Short(R.string.live_pk_closing);
                            break;
                        case 15: // 请求匹配
                            // With the list dialog open, matching runs inside it; otherwise the
                            // status pill shows the countdown.
                            if (mPkListDialog != null) {
                                mPkListDialog.startMatch(pkMessage.getPkLeftTime());
                            } else {
                                showPkMatching(pkMessage.getPkLeftTime());
                            }
                            break;
                        case 16: // 取消匹配
                            // Stops matching in the open dialog, or just hides the pill.
                            if (mPkListDialog != null) {
                                mPkListDialog.cancelMatch();
                            } else {
                                hidePkStatusLayout();
                            }
                            break;
                    }
                }
                break;
            case 112: // PK房间状态消息
                PkMessage pkMessage = (PkMessage) msg;
                switch (pkMessage.getPkStatus()) {
                    case 6: // PK开始
                        // Without a known opponent, refresh type 3 is forced so both rank lists
                        // are filled on this first state message.
                        if (mPkAnchorOther == null) {
                            pkMessage.setPkRankRefreshType(3);
                        }
                        doPkBegin(pkMessage);
                        doPkRefreshData(pkMessage);
                        hidePkMatching();
                        break;
                    case 7: // 倒计时
                        // The countdown sound plays only for viewers and only during the fight
                        // phase; anchors just get the timer update.
                        if (hadInflatePkView) {
                            if (!isAnchor() && mActivity.mLive.pk_status == 6) {
                                AudioPlayer.getInstance().play("android.resource://" + AppHelper.getInstance().getAppContext().getPackageName()
                                        + "/raw/" + R.raw.pk_count_down);
                            }
                            doPkCountDown(pkMessage.getPkLeftTime());
                        }
                        break;
                    case 9: // 惩罚开始
                        if (mPkAnchorOther == null) {
                            pkMessage.setPkRankRefreshType(3);
                        }
                        doPkPunishBegin(pkMessage);
                        doPkRefreshData(pkMessage);
                        break;
                    case 10: // 惩罚结束
                        if (hadInflatePkView) {
                            doPkPunishEnd();
                        }
                        break;
                    case 11:
                        // 过程中刷新更新信息
                        if (hadInflatePkView) {
                            doPkRefreshData(pkMessage);
                        }
                        break;
                    case 8:
                        // pk结果
                        if (hadInflatePkView) {
                            doPkResult(pkMessage);
                        }
                        break;
                    // Only anchors get the close notice dialog; viewers ignore it.
                    case 12: // 房间关闭PK
                        if (isAnchor()) {
                            PkCloseDialog dialog = new PkCloseDialog(mActivity, 0, null);
                            dialog.show();
                            VdsAgent.showDialog(dialog);
                        }
                        break;
                    case 13: // 迷雾时间刷新
                        // Fog and blood updates are mapped to owner/other the same way as the data
                        // refresh.
                        if (hadInflatePkView) {
                            if (pkMessage.isInitiator(mActivity.getLiveUser())) {
                                doPkRefreshFogTime(pkMessage.getInitiatorFogTime(), pkMessage.getReceiverFogTime());
                                doPkRefreshFogDisableTime(pkMessage.getInitiatorFogDisableTime(), pkMessage.getReceiverFogDisableTime());
                            } else {
                                doPkRefreshFogTime(pkMessage.getReceiverFogTime(), pkMessage.getInitiatorFogTime());
                                doPkRefreshFogDisableTime(pkMessage.getReceiverFogDisableTime(), pkMessage.getInitiatorFogDisableTime());
                            }
                        }
                        break;
                    case 14: // 血量道具时间刷新
                        if (hadInflatePkView) {
                            if (pkMessage.isInitiator(mActivity.getLiveUser())) {
                                doPkRefreshBloodTime(pkMessage.getInitiatorBloodTime(), pkMessage.getReceiverBloodTime());
                            } else {
                                doPkRefreshBloodTime(pkMessage.getReceiverBloodTime(), pkMessage.getInitiatorBloodTime());
                            }
                        }
                        break;
                }
                break;
            case 134: // 礼物特效消息
                GiftEffectMessage giftEffectMessage = (GiftEffectMessage) msg;
                switch (giftEffectMessage.getType()) {
                    case 1: // 首个礼物
                        animPkFirstGift(giftEffectMessage);
                        break;
                    case 2: // MVP
                        // The MVP effect starts 2000 ms after the message; the message is captured
                        // by the posted runnable.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animPkMVP(giftEffectMessage);
                            }
                        }, 2000L);
                        break;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The ViewStub is found only on the first call. Android replaces it on inflate, so later calls
     * skip the lookup block and reuse the bound views. The rest runs on every call: it hides the
     * normal room controls, shows the PK layer and applies anchor info. The first-time block at
     * the end runs once per round.
     */
    public void inflatePkView(PkRoomInfo pkOwnerAnchor, PkRoomInfo pkOtherAnchor) {
        Logger.d("PkMicConnect", "inflatePkView");
        isInPkMode = true;
        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_live_pk);
        if (viewStub != null) {
            mPkView = (FrameLayout) viewStub.inflate();

            tvNobleCountPk = $(R.id.tv_noble_count_pk);

            tvNobleCountPk.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    mActivity.showNobleList();
                }
            });

            AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.pk_adjust_view));
            AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.pk_surface_container));
            AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.pk_gift_user_container));
            AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.view_pk_bg));

            mPkGlobalGiftView = $(R.id.pk_global_gift_view);
            mPkAvatarOwner = $(R.id.iv_pk_avatar_owner);
            mPkAvatarOther = $(R.id.iv_pk_avatar_other);
            mPkNameOwner = $(R.id.tv_pk_name_owner);
            mPkNameOther = $(R.id.tv_pk_name_other);
            mPkOnlineUserCountOwner = $(R.id.tv_pk_online_user_count_owner);
            mPkOnlineUserCountOther = $(R.id.tv_pk_online_user_count_other);
            mPkFollowOwner = $(R.id.iv_pk_follow_owner);
            mPkFollowOther = $(R.id.iv_pk_follow_other);
            mPkOnlineUserRecyclerViewOwner = $(R.id.pk_gift_rich_owner);
            mPkOnlineUserRecyclerViewOther = $(R.id.pk_gift_rich_other);
            mPkNickIdOwner = $(R.id.tv_pk_nick_id_owner);
            mPkCountDownView = $(R.id.view_pk_count_down);
            mPkStatus = $(R.id.iv_pk_status);
            mPkTimeLeft = $(R.id.tv_pk_time_left);
            mPkValueView = $(R.id.view_pk_value);
            mPkFogView = $(R.id.view_pk_fog);
            mPkFogOwnerValueTv = $(R.id.tv_pk_value_owner_fog);
            mPkFogOtherValueTv = $(R.id.tv_pk_value_other_fog);
            mViewOwnerBlood = $(R.id.view_owner_blood);
            mViewOwnerFog = $(R.id.view_owner_fog);
            mViewOtherBlood = $(R.id.view_other_blood);
            mViewOtherFog = $(R.id.view_other_fog);
            mPkSurfaceContainerOwner = $(R.id.pk_surface_container_owner);
            mPkSurfaceContainerOther = $(R.id.pk_surface_container_other);
            mPkResultOwner = $(R.id.pk_result_owner);
            mPkResultOther = $(R.id.pk_result_other);
            mPkPublish = $(R.id.pk_publish);
            mPkPublishIcon1 = $(R.id.pk_publish_1);
            mPkPublishIcon2 = $(R.id.pk_publish_2);
            mPkPublishIcon3 = $(R.id.pk_publish_3);
            mPkPublishIcon4 = $(R.id.pk_publish_4);
            mPkFirstGift = $(R.id.iv_pk_first_gift);

            mPkWinTimeOwner = $(R.id.tv_pk_win_time_owner);
            mPkWinTimeOther = $(R.id.tv_pk_win_time_other);

            mAnimPkName = $(R.id.anim_pk_name);
            mAnimPkAvatar = $(R.id.anim_pk_avatar);
            mAnimPkGiftUser = $(R.id.anim_pk_gift_user);

            // Meitu手机关闭滚动条渐变效果，其他机型使用滚动条渐变效果
            String model = DeviceUtils.getDeviceModel();
            // Device models whose name contains a given brand string get no horizontal fading
            // edge; all others get it.
            boolean enable = !model.contains("Meitu") && !model.contains("meitu");
            mPkOnlineUserRecyclerViewOwner.setHorizontalFadingEdgeEnabled(enable);
            mPkOnlineUserRecyclerViewOther.setHorizontalFadingEdgeEnabled(enable);
            mPkOnlineUserRecyclerViewOther.setFadingEdgeGravity(0);
            mPkOnlineUserLayoutManagerOwner = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mPkOnlineUserRecyclerViewOwner.setLayoutManager(mPkOnlineUserLayoutManagerOwner);
            mPkOnlineUserAdapterOwner = new LiveOnlineUserAdapter(mActivity, mPkOnlineUserDataOwner);
            mPkOnlineUserRecyclerViewOwner.setAdapter(mPkOnlineUserAdapterOwner);
            mPkOnlineUserRecyclerViewOwner.setHasFixedSize(true);
            mPkOnlineUserAdapterOwner.setOnItemClickListener(new LiveOnlineUserAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // Guards against a click on a position past the current list size after a
                    // refill.
                    if (position < mPkOnlineUserDataOwner.size()) {
                        User clickUser = new User();
                        OnlineUser user = mPkOnlineUserDataOwner.get(position);
                        clickUser.id = user.id;
                        clickUser.headurl = user.avatar;
                        clickUser.origin = user.source;
                        mActivity.onUserNameClicked(clickUser);
                    }
                }
            });

            mPkOnlineUserLayoutManagerOther = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mPkOnlineUserRecyclerViewOther.setLayoutManager(mPkOnlineUserLayoutManagerOther);
            mPkOnlineUserAdapterOther = new LiveOnlineUserAdapter(mActivity, mPkOnlineUserDataOther);
            mPkOnlineUserRecyclerViewOther.setAdapter(mPkOnlineUserAdapterOther);
            mPkOnlineUserRecyclerViewOther.setHasFixedSize(true);
            mPkOnlineUserAdapterOther.setOnItemClickListener(new LiveOnlineUserAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    if (position < mPkOnlineUserDataOther.size()) {
                        User clickUser = new User();
                        OnlineUser user = mPkOnlineUserDataOther.get(position);
                        clickUser.id = user.id;
                        clickUser.headurl = user.avatar;
                        clickUser.origin = user.source;
                        mActivity.onUserNameClicked(clickUser);
                    }
                }
            });

            // Tapping either info block opens that anchor's user view, built from the anchor's
            // name, avatar, source and id.
            findViewById(R.id.ll_pk_info_owner).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    if (mPkAnchorOwner != null) {
                        User user = new User();
                        user.name = mPkAnchorOwner.Name;
                        user.headurl = mPkAnchorOwner.Avatar;
                        user.origin = mPkAnchorOwner.AnchorSource;
                        user.origin_id = mPkAnchorOwner.AnchorId;
                        mActivity.onUserNameClicked(user);
                    }
                }
            });
            findViewById(R.id.ll_pk_info_other).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    if (mPkAnchorOther != null) {
                        User user = new User();
                        user.name = mPkAnchorOther.Name;
                        user.headurl = mPkAnchorOther.Avatar;
                        user.origin = mPkAnchorOther.AnchorSource;
                        user.origin_id = mPkAnchorOther.AnchorId;
                        mActivity.onUserNameClicked(user);
                    }
                }
            });
            // The owner's follow button goes through the activity's own follow flow, while the
            // opponent's posts a follow request directly with the opponent's source and id.
            mPkFollowOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    mPkFollowOwner.setVisibility(View.GONE);
                    mActivity.doFollowAnchor();
                }
            });
            mPkFollowOther.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    mPkFollowOther.setVisibility(View.GONE);
                    RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new RequestCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            if (mPkAnchorOther != null) {
                                params.put("f_source", String.valueOf(mPkAnchorOther.AnchorSource));
                                params.put("f_uid", String.valueOf(mPkAnchorOther.AnchorId));
                            }
                            return params;
                        }
                    }, "follow_anchor", true);
                }
            });
            findViewById(R.id.btn_close_pk).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    com.bytedance.applog.q3.a_2.onClick(view);
                    VdsAgent.onClick(this, view);
                    mActivity.doClose(true);
                }
            });

            mPkFirstGift.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    com.bytedance.applog.q3.a_2.onClick(view);
                    VdsAgent.onClick(this, view);
                    mActivity.doGift();
                }
            });
        }
        // 隐藏旧的控件
        mActivity.dynamicAdjustContain.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mActivity.dynamicAdjustContain, View.GONE);
        mActivity.mDecorPresenter.setVisibility(View.GONE);
        mActivity.mLiveWidgetPresenter.setLiveWidgetVisibility(View.GONE);
        mActivity.btnClose.setVisibility(View.GONE);
        mActivity.btnCloseScroll.setVisibility(View.GONE);
        mPkView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mPkView, View.VISIBLE);
        mPkCountDownView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mPkCountDownView, View.GONE);

        mActivity.onAutoAdjustChatRoomHeight();
        mActivity.mLiveActivityPresenter.adjustPkActivityPosition();
        mActivity.mGlobalGiftView.clearAnim();

        View pkBgView = findViewById(R.id.view_pk_bg);
        pkBgView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(pkBgView, View.VISIBLE);

        // A null owner leaves the previous owner and its views unchanged.
        if (pkOwnerAnchor != null) {
            mPkAnchorOwner = pkOwnerAnchor;
            mPkNameOwner.setText(pkOwnerAnchor.Name);
            mPkAvatarOwner.setImageURI(pkOwnerAnchor.Avatar);
            loadPkAnchorFollowStatus(mPkAnchorOwner, mPkFollowOwner);
            // The win count is shown only when positive.
            int ownerWinTimeVisibility = pkOwnerAnchor.win_time > 0 ? View.VISIBLE : View.GONE;
            mPkWinTimeOwner.setVisibility(ownerWinTimeVisibility);
            VdsAgent.onSetViewVisibility(mPkWinTimeOwner, ownerWinTimeVisibility);
            mPkWinTimeOwner.setText(AppHelper.getString(R.string.live_pk_win_owner, pkOwnerAnchor.win_time));
            mPkOnlineUserCountOwner.setText(String.valueOf(pkOwnerAnchor.visitor));
        }
        // 观众端未必能够获取守护对象
        if (pkOtherAnchor != null) {
            // INVISIBLE rather than GONE on the else path keeps the owner info in place when the
            // opponent is unknown.
            View otherInfoView = findViewById(R.id.ll_pk_info_other);
            otherInfoView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(otherInfoView, View.VISIBLE);
            mPkAnchorOther = pkOtherAnchor;
            mPkNameOther.setText(pkOtherAnchor.Name);
            mPkAvatarOther.setImageURI(pkOtherAnchor.Avatar);
            loadPkAnchorFollowStatus(mPkAnchorOther, mPkFollowOther);
            int otherWinTimeVisibility = pkOtherAnchor.win_time > 0 ? View.VISIBLE : View.GONE;
            mPkWinTimeOther.setVisibility(otherWinTimeVisibility);
            VdsAgent.onSetViewVisibility(mPkWinTimeOther, otherWinTimeVisibility);
            mPkWinTimeOther.setText(AppHelper.getString(R.string.live_pk_win_other, pkOtherAnchor.win_time));
            // Points are applied only when both sides are known, since updatePkPoint needs a pair.
            if (pkOwnerAnchor != null) {
                updatePkPoint(pkOwnerAnchor.point, pkOtherAnchor.point);
            }
        } else {
            View otherInfoView = findViewById(R.id.ll_pk_info_other);
            otherInfoView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(otherInfoView, View.INVISIBLE);
        }
        // First call of the round: resets effects, badges, points, fog, blood and MVP marks left
        // over from the last round.
        if (!hadInflatePkView) {
            hadInflatePkView = true;
            hadRefreshAnchorInfo = false;

            if (mActivity.getLiveUser() != null) {
                mPkNickIdOwner.setText(mActivity.getString(R.string.user_nick_id, mActivity.getLiveUser().nick_id));
                mPkNickIdOwner.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AppHelper.copyToClipboard(AppHelper.getInstance().getAppContext(), mActivity.getLiveUser().nick_id, R.string.nick_id_copy_success);
                        return false;
                    }
                });
            }
            mAnimPkName.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mAnimPkName, View.GONE);
            mAnimPkAvatar.setVisibility(View.GONE);
            mAnimPkGiftUser.setVisibility(View.GONE);
            mPkPublishIcon1.setVisibility(View.INVISIBLE);
            mPkPublishIcon2.setVisibility(View.INVISIBLE);
            mPkPublishIcon3.setVisibility(View.INVISIBLE);
            mPkPublishIcon4.setVisibility(View.INVISIBLE);
            mPkResultOwner.setVisibility(View.GONE);
            mPkResultOther.setVisibility(View.GONE);
            mPkValueView.reset();
            doPkRefreshFogTime(0, 0);
            doPkRefreshBloodTime(0, 0);
            mPkOnlineUserAdapterOwner.setMvpUser(0, 0);
            mPkOnlineUserAdapterOther.setMvpUser(0, 0);

            mActivity.showLoadingBackground();
            // Which layout path runs depends on the role. An anchor with a known opponent only
            // resizes the camera, and a viewer with a known opponent only monitors the stream.
            // With no opponent, both run.
            if (isAnchor() || pkOtherAnchor == null) {
                resizePKCameraViewSize();
            }
            if (!isAnchor() || pkOtherAnchor == null) {
                checkPKStreamSize();
            }
        }
    }

    /**
     * Reads the flag owned by the parent class; inflatePkView sets it and doPkPunishEnd and
     * detachActivity clear it.
     */
    public boolean isInPkMode() {
        return isInPkMode;
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onFirstRemoteVideoDecoded: " + mPkChannel, "uid: " + uid, "elapsed: " + elapsed);
        Logger.d("PkMicConnect", "onFirstRemoteVideoDecoded ownerUid:" + mPkAnchorOwner.mic_id + ", otherUid:" + mPkAnchorOther.mic_id);
        if (mPkAnchorOther != null && mPkAnchorOther.mic_id == uid) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPkSurfaceOther == null) {
                        mPkSurfaceOther = RtcEngine.CreateRendererView(mActivity);
                        mPkSurfaceContainerOther.addView(mPkSurfaceOther);
                    }
                    mActivity.hideConnecting();
                    if (rtcEngine() != null) {
                        rtcEngine().setupRemoteVideo(new VideoCanvas(mPkSurfaceOther, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                        cdnLayout(true);
                    }
                }
            });
        }
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);

        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onJoinChannelSuccess: " + channel, "uid: " + uid, "elapsed: " + elapsed);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAnchor() && rtcEngine() != null) {
                    mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "addPublishStreamUrl: " + channel, String.valueOf(uid), mLivePushActivity.mLivePushUrl);
                    cdnLayout(false);
                    rtcEngine().addPublishStreamUrl(mLivePushActivity.mLivePushUrl, true);
                }
            }
        });
    }

    @Override
    public void onStreamPublished(String url, int error) {
        super.onStreamPublished(url, error);
        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onStreamPublished", String.valueOf(error), url);
        if (error == 0 || error == 19) {
            // success or already in use
        } else {
            addPublishStreamUrl();
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onUserJoined: " + mPkChannel, "uid: " + uid, "elapsed: " + elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onUserOffline: " + mPkChannel, "uid: " + uid, "reason: " + reason);
    }

    public void refreshAnchorFollowStatus(User user) {
        // Hides the follow button for whichever side matches the user by origin id and origin,
        // checking the owner first.
        if (mPkFollowOwner != null && mPkAnchorOwner != null && user.getOriginId() == mPkAnchorOwner.AnchorId && user.getOrigin() == mPkAnchorOwner.AnchorSource) {
            mPkFollowOwner.setVisibility(View.GONE);
        } else if (mPkFollowOther != null && mPkAnchorOther != null && user.getOriginId() == mPkAnchorOther.AnchorId && user.getOrigin() == mPkAnchorOther.AnchorSource) {
            mPkFollowOther.setVisibility(View.GONE);
        }
    }

    public void releaseMonitorPlayer() {
        // Stop, then release, then null the field, so the monitor runnable will create a new
        // player if it runs again.
        if (mMonitorPlayer != null) {
            mMonitorPlayer.stop();
            mMonitorPlayer.release();
            mMonitorPlayer = null;
        }
    }

    /**
     * 请求pk
     */
    public void requestPk(PkRoomInfo anchor) {
        // Action 1 (invite). The waiting dialog is built here but shown only when the server
        // echoes the invite in filterMessage.
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(1, mActivity.mUser.getOriginId(), mActivity.mUser.getOrigin(), mActivity.getRoomId(),
                anchor.AnchorId, anchor.AnchorSource, anchor.room_id));
        mPkWaitingDialog = new PkWaitingDialog(mLivePushActivity, anchor);
    }

    /**
     * 请求匹配
     */
    public void requestPkMatch(PkListDialog dialog) {
        // Action 15 (request match), with no target; the dialog is kept so the echo can start
        // matching inside it.
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(15, mActivity.mUser.getOriginId(), mActivity.mUser.getOrigin(), mActivity.getRoomId(),
                0, 0, 0));
        mPkListDialog = dialog;
    }

    public void resizeCameraViewSize(int topMargin) {
        // A positive topMargin means the PK layout. Anchors get half the width, since their stream
        // is their own half, and viewers get the full width. Example on a 1080-px-wide screen with
        // top 200: an anchor gets 540 px by mPkCameraHeight at top 200; topMargin 0 gives full
        // width by exact screen height. Layout params are applied only when width or height
        // differs.
        int width = topMargin > 0 && isAnchor() ? ScreenUtils.getScreenWidth() / 2 : ScreenUtils.getScreenWidth();
        int height = topMargin > 0 ? mPkCameraHeight : ScreenUtils.getScreenExactHeight();
        View cameraView = mActivity.mCameraView;

        cameraView.setAlpha(1);
        // 尺寸有变化时才更新布局
        if (cameraView.getWidth() != width || cameraView.getHeight() != height) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.TOP;
            lp.topMargin = topMargin;
            cameraView.setLayoutParams(lp);
            Logger.d("PkMicConnect", "update camera view width: " + width + ", height:" + height + ", topMargin:" + topMargin);
        }
    }

    public void resizeNormalCameraViewSize() {
        // Zero margin selects the full-screen branch.
        resizeCameraViewSize(0);
    }

    public void resizePKCameraViewSize() {
        // Goes through the polling runnable because the PK container may not be laid out yet.
        postDelayed(mRunnableAdjustCameraView);
    }

    public void setPkFirstGiftVisible(boolean visible) {
        // Only toggles between VISIBLE and INVISIBLE. Once updatePkPoint has set GONE because
        // points exist, this call leaves the prompt hidden.
        if (mPkFirstGift != null) {
            if (mPkFirstGift.getVisibility() == View.VISIBLE && !visible) {
                mPkFirstGift.setVisibility(View.INVISIBLE);
            } else if (mPkFirstGift.getVisibility() == View.INVISIBLE && visible) {
                mPkFirstGift.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showPkListDialog() {
        // Opened without remaining time, unlike the reopen in clickPkStatusLayout.
        mPkListDialog = new PkListDialog(mLivePushActivity);
        mPkListDialog.show();
        VdsAgent.showDialog(mPkListDialog);
    }

    public void showPkMatching(long leftTime) {
        // Matching mode: the waiting anchor is cleared so a tap reopens the list dialog. The timer
        // runs leftTime seconds, and on finish the pill hides and the missed-match dialog appears.
        mPkStatusWaitingAnchor = null;
        cancelPkStatusCountDownTimer();

        mPkStatusLoading.setFramesInAssets("pk_loading");
        mPkStatusLoading.loop(true);
        mPkStatusLoading.start();

        mPkStatusLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mPkStatusLayout, View.VISIBLE);
        mPkStatusText.setText(R.string.live_pk_matching);
        mPkStatusCountDownTimer = new CountDownTimer(leftTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSecondUntilFinished = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                mPkStatusLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mPkStatusLayout, View.GONE);
                PkMatchMissDialog pkMatchMissDialog = new PkMatchMissDialog(mLivePushActivity);
                pkMatchMissDialog.show();
                VdsAgent.showDialog(pkMatchMissDialog);
            }
        };
        mPkStatusCountDownTimer.start();
    }

    public void showPkWaiting(long second, PkRoomInfo anchor) {
        // Clears any earlier waiting state before recording the new anchor. The timer runs
        // `second` seconds and, unlike matching, only hides the pill on finish.
        dismissPkWaitingDialog();
        cancelPkStatusCountDownTimer();
        mPkStatusWaitingAnchor = anchor;

        mPkStatusLoading.setFramesInAssets("pk_loading");
        mPkStatusLoading.loop(true);
        mPkStatusLoading.start();

        mPkStatusLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mPkStatusLayout, View.VISIBLE);
        mPkStatusText.setText(R.string.live_pk_waiting);
        mPkStatusCountDownTimer = new CountDownTimer(second * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSecondUntilFinished = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                mPkStatusLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mPkStatusLayout, View.GONE);
            }
        };
        mPkStatusCountDownTimer.start();
    }

    /**
     * 更新本轮贵族人数
     */
    public void updateNobleCount(String nobleString) {
        // A no-op until inflatePkView has bound the label.
        if (tvNobleCountPk != null) {
            tvNobleCountPk.setText(nobleString);
        }
    }

    public void doPkPunishEnd(boolean shouldCheckStreamSize) {
        // Ends the round. It resets the flags so the next inflatePkView reinitialises, sets
        // pk_status to 10, removes both video surfaces and restores the normal room UI.
        Logger.d("PkMicConnect", "doPkPunishEnd");

        hadInflatePkView = false;
        isInPkMode = false;
        mPkChannel = "";
        // 惩罚结束
        mActivity.mLive.pk_status = 10;

        if (mPkSurfaceContainerOwner != null) {
            mPkSurfaceContainerOwner.removeAllViews();
        }

        if (mPkSurfaceContainerOther != null) {
            mPkSurfaceContainerOther.removeAllViews();
        }

        mPkSurfaceOther = null; // 移除动态添加的view
        stopPkAnim();
        if (mPkView != null) {
            mPkView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mPkView, View.GONE);
        }
        mActivity.ivBackground.setVisibility(View.VISIBLE);
        mActivity.onAutoAdjustChatRoomHeight();
        mActivity.mLiveActivityPresenter.resetPkActivityPosition();
        mActivity.dynamicAdjustContain.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mActivity.dynamicAdjustContain, View.VISIBLE);
        mActivity.mDecorPresenter.setVisibility(View.VISIBLE);
        mActivity.mLiveWidgetPresenter.setLiveWidgetVisibility(View.VISIBLE);
        mActivity.btnClose.setVisibility(View.VISIBLE);
        View pkBgView = findViewById(R.id.view_pk_bg);
        pkBgView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(pkBgView, View.GONE);

        // Anchors return to full-screen and close the mic threads. Viewers either restart the
        // monitor, because the server switches the stream back to portrait with a delay, or resize
        // at once when called from the monitor itself with false.
        if (isAnchor()) {
            resizeNormalCameraViewSize();
            // 关闭旧的mic threads
            closeMicConnect(false);
        } else {
            if (shouldCheckStreamSize) {
                //结束了，服务器切回竖屏，需要延迟一点检查了
                checkPKStreamSize();
            } else {
                resizeNormalCameraViewSize();
            }
        }
    }

    private void doPkRefreshData(PkRoomInfo pkOwnerAnchor, PkRoomInfo pkOtherAnchor, int refreshType) {
        // 是否刷新过pk过程中的两个用户信息；观众端未必能够获取守护对象
        if (!hadRefreshAnchorInfo && !TextUtils.isEmpty(pkOwnerAnchor.Name) && !TextUtils.isEmpty(pkOwnerAnchor.Avatar)
                && !TextUtils.isEmpty(pkOtherAnchor.Name) && !TextUtils.isEmpty(pkOtherAnchor.Avatar)) {
            hadRefreshAnchorInfo = true;
            mPkNameOwner.setText(pkOwnerAnchor.Name);
            mPkNameOther.setText(pkOtherAnchor.Name);
            mPkAvatarOwner.setImageURI(pkOwnerAnchor.Avatar);
            mPkAvatarOther.setImageURI(pkOtherAnchor.Avatar);
            View otherInfoView = findViewById(R.id.ll_pk_info_other);
            otherInfoView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(otherInfoView, View.VISIBLE);
        }

        mPkOnlineUserCountOwner.setText(String.valueOf(pkOwnerAnchor.visitor));
        mPkOnlineUserCountOther.setText(String.valueOf(pkOtherAnchor.visitor));

        // Example: the value view holds 100 for the owner and the message says 130, so "+30"
        // floats over the owner's video. It is skipped while the fog is up, unless that side's fog
        // label is visible.
        long ownerIncVal = pkOwnerAnchor.point - mPkValueView.getOwnerPoint();
        if (ownerIncVal > 0 && (mPkFogView.getVisibility() != View.VISIBLE || mPkFogOwnerValueTv.getVisibility() == View.VISIBLE)) {
            addPkValueAnimation(mPkSurfaceContainerOwner, ownerIncVal, "#F0455D");
        }
        long otherIncVal = pkOtherAnchor.point - mPkValueView.getOtherPoint();
        if (otherIncVal > 0 && (mPkFogView.getVisibility() != View.VISIBLE || mPkFogOtherValueTv.getVisibility() == View.VISIBLE)) {
            addPkValueAnimation(mPkSurfaceContainerOther, otherIncVal, "#55A9F9");
        }
        // Runs after the increments are computed, since it overwrites the points they were
        // measured against.
        updatePkPoint(pkOwnerAnchor.point, pkOtherAnchor.point);
        // 刷新类型 1：己方，2：对方，3：全部
        if (refreshType == 1 || refreshType == 3) {
            mPkOnlineUserDataOwner.clear();
            if (pkOwnerAnchor.gift_rank != null && (pkOwnerAnchor.gift_rank.size() > 0)) {
                mPkOnlineUserDataOwner.addAll(pkOwnerAnchor.gift_rank);
            }
            // Lists are refilled in place and then passed with their adapter to the activity's
            // avatar cache helper.
            mActivity.getOnlineUserAvatarCache(mPkOnlineUserDataOwner, mPkOnlineUserAdapterOwner);
        }

        if (refreshType == 2 || refreshType == 3) {
            mPkOnlineUserDataOther.clear();
            if (pkOtherAnchor.gift_rank != null && pkOtherAnchor.gift_rank.size() > 0) {
                mPkOnlineUserDataOther.addAll(pkOtherAnchor.gift_rank);
            }
            mActivity.getOnlineUserAvatarCache(mPkOnlineUserDataOther, mPkOnlineUserAdapterOther);
        }
    }

    public void retryPkMicConnect() {
        // Public reconnect for a round whose channel is already known. The old mic worker is
        // released before pushing stops and the channel is joined again.
        if (!TextUtils.isEmpty(mPkChannel) && mPkAnchorOwner != null && mPkAnchorOther != null) {
            releaseMicWorker();
            mLivePushActivity.stopPush(false);
            mLivePushActivity.showConnecting();
            doPkMicConnect(mPkAnchorOwner.mic_id, mPkAnchorOther.mic_id);
        }
    }

}
