/*
 * Shows one video of a swipeable feed as a full-screen player page, with the author's info and
 * buttons to vote, comment, share, follow and send a gift. The fragment's arguments bundle holds
 * its state: the Video, its pager position, and optional from and path strings. onActivityCreated
 * restores that state, and onSaveInstanceState and onDestroyView write the current values back.
 * Playback starts only while isVisibleToUser holds, which checks the lifecycle and also whether
 * the parent pager's current item equals this page's position; setUserVisibleHint, onResume,
 * onHiddenChanged, onPause and onStop start or stop the player from that check. Vote, follow, gift
 * and detail requests go through RequestManager callbacks that update mVideo and then redraw the
 * views. A vote or follow attempted while logged out is remembered and replayed when the login
 * screen returns with request code 1001.
 */
package qsbk.app.remix.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ElapsedTimer;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.blur.BlurUtils;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.presenter.LiveGiftDialogs;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.model.LiveRecord;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveGiftContent;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.live.util.MediaFileUtils;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.widget.VideoPlayerView;

public class FeedFragment extends BaseFragment implements View.OnClickListener, GiftBox.GiftBoxListener,
        VideoPlayerView.VideoCanPlayListener, VideoPlayerView.OnDoubleClickListener, VideoPlayerView.OnSingleClickListener {
    /**
     * Arguments key for the serialized Video; POSITION is the key for this page's index, which
     * getUserVisibleHint compares with the parent's current item.
     */
    public static final String ARTICLE = "article";
    public static final String POSITION = "position";
    /**
     * Request code used when the share button opens the share screen; the button is disabled there
     * and enabled again in onResume.
     */
    public static final int REQUEST_CODE_SHARE = 100;
    private static final String TAG = FeedFragment.class.getSimpleName();
    /**
     * Values for actionBeforeLogin, which tells doActionAfterLogin whether a vote, a follow or
     * nothing should be replayed after login.
     */
    private static int ACTION_NONE = 0;
    private static int ACTION_VOTE = 1;
    private static int ACTION_FOLLOW = 2;
    private final int REQUEST_CODE_USER_PAGE = 101;
    private final int REQUEST_CODE_COMMENT = 102;
    protected VideoPlayerView mVideoPlayerView;
    protected Handler mHandler = new Handler();
    protected Video mVideo;
    protected GiftLayout mGiftAnimLayout;
    protected LargeGiftLayout mLargeGiftAnimLayout;
    /**
     * Set when onPause or onHiddenChanged stops playback; onResume and onHiddenChanged use it to
     * decide whether the video path must be set again.
     */
    private boolean mOnPaused = false;
    private ImageView mUpSlideTipsIV;
    /**
     * Gates the looping up-slide hint. onSlide and the blur overlay clear it, and the blur
     * fade-out in onResume sets it again.
     */
    private boolean mContinueAnimation = true;
    /**
     * Mirrors the player's onUserPause; while true, showProgressBar and the progress setter do
     * nothing, so a paused video is not covered by the loading ring.
     */
    private boolean mUserPause = false;
    private TextView tvDisc;
    private SimpleDraweeView mAvatar;
    private TextView mUserName;
    private ImageView ivRecommend;
    private LinearLayout mVoteLL;
    private ImageView mVoteIV;
    private TextView mVoteTV;
    private LinearLayout mCommentLL;
    private TextView mCommentTV;
    private LinearLayout mGiftLL;
    private View mShareIV;
    private FrameLayout mFollowFL;
    /**
     * Pending action to replay after a login started by toVote or requestFollow; both methods
     * reset it to ACTION_NONE once the user is logged in.
     */
    private int actionBeforeLogin = ACTION_NONE;
    private LinearLayout mActionLayout;
    private CircleProgressView mProgressBar;
    private ImageView mBlurredView;
    private GiftBox mGiftBox;
    private GiftData mCurrentGift;
    /**
     * Makes recordPlay send the play-record request at most once for each fragment instance.
     */
    private boolean mHadRecordPlay = false;
    private FrameAnimationView ll1v1Video;
    private int mPosition;
    private LiveGiftDialogs mPayPresenter;
    /**
     * Counts completed playbacks, looped ones included; onDestroy reports it together with the
     * watched percentage.
     */
    private int mPlayTimes;
    /**
     * When both from and path are non-null, the first onBufferingEnd opens the share screen and
     * then sets both to null. saveStateToArguments stores the nulls, so the screen does not open
     * again after the fragment is recreated.
     */
    private String from;
    /**
     * Alpha of the host's bottom_alpha view, saved by showBlurView before it hides that view and
     * put back when the blur fades out in onResume.
     */
    private float mAlpha;

    private String path;

    /**
     * Mutes the player when a call goes off-hook and sets the volume back to 1 only when the state
     * goes from off-hook straight to idle. A ring that ends without being answered (ringing, then
     * idle) leaves the volume as it is. initData registers this listener and onDestroy removes it.
     */
    private PhoneStateListener mVideoPhoneStateListener = new PhoneStateListener() {

        // Previous call state, so that idle restores the volume only after an answered call.
        private int mLastCallState = TelephonyManager.CALL_STATE_IDLE;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.d(TAG, "live phone state idle");
                    if (mLastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (mVideoPlayerView != null) {
                            mVideoPlayerView.setVolumeRate(1);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.d(TAG, "live phone state ringing");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.d(TAG, "live phone state offhook");
                    if (mVideoPlayerView != null) {
                        mVideoPlayerView.setVolumeRate(0);
                    }
                    break;
            }

            mLastCallState = state;
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Leaves path unset (null), so onBufferingEnd never opens the share screen on its own for this
     * page.
     */
    public static FeedFragment newInstance(Video video, int position, String from) {
        Bundle args = new Bundle();
        args.putSerializable(ARTICLE, video);
        args.putInt(POSITION, position);
        args.putString("from", from);
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With non-null from and path, the share screen opens once, when the video first finishes
     * buffering.
     */
    public static FeedFragment newInstance(Video video, int position, String from, String path) {
        Bundle args = new Bundle();
        args.putSerializable(ARTICLE, video);
        args.putInt(POSITION, position);
        args.putString("from", from);
        args.putString("path", path);
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateCoinCount() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed;
    }

    @Override
    protected void initView() {
        mVideoPlayerView = (VideoPlayerView) findViewById(R.id.video_detail);
        tvDisc = (TextView) findViewById(R.id.tv_disc);
        tvDisc.setOnClickListener(this);
        mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);
        mUserName = (TextView) findViewById(R.id.tv_name);
        ivRecommend = (ImageView) findViewById(R.id.iv_recommend);

        mVoteLL = (LinearLayout) findViewById(R.id.ll_vote);
        mVoteIV = (ImageView) findViewById(R.id.iv_vote);
        mVoteTV = (TextView) findViewById(R.id.tv_vote);
        mCommentLL = (LinearLayout) findViewById(R.id.ll_comment);
        mCommentTV = (TextView) findViewById(R.id.tv_comment);
        mShareIV = findViewById(R.id.iv_share);
        mFollowFL = (FrameLayout) findViewById(R.id.fl_follow);
        mProgressBar = (CircleProgressView) findViewById(R.id.progress_view);
        mBlurredView = (ImageView) findViewById(R.id.blurred_view);
        mUpSlideTipsIV = (ImageView) findViewById(R.id.tips_up_slide);
        AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.dynamic_adjust_position_contain));
        mActionLayout = (LinearLayout) findViewById(R.id.ll_action);
        // Same kind of view lookup as findViewById, through the base fragment's shorthand.
        mLargeGiftAnimLayout = (LargeGiftLayout) $(R.id.large_gift_anim);
        mGiftAnimLayout = (GiftLayout) $(R.id.gift_anim);
        mGiftAnimLayout.hideGiftCount(true);
        mGiftBox = (GiftBox) $(R.id.gift_box);
        mGiftBox.setGiftType(2);
        mGiftBox.setGiftBoxListener(this);
        mGiftLL = (LinearLayout) $(R.id.ll_gift);
        mGiftLL.setOnClickListener(this);
        // Checks the balance and shows the pay dialogs for gifts; after request code 30001
        // returns, onActivityResult reads the balance back from it.
        mPayPresenter = new LiveGiftDialogs(getActivity());
        // The label stays hidden until show1v1Video decides which animation, if any, to play on
        // it.
        ll1v1Video = (FrameAnimationView) findViewById(R.id.ll_1v1video);
        ll1v1Video.setVisibility(View.GONE);
        ll1v1Video.setOnClickListener(this);
        // When a config update succeeds, the gift list is rebuilt; the updateConfigInfo call on
        // the next line starts that update.
        ConfigManager.instance().setUpdateConfigCallback(new ConfigManager.ConfigUpdateCallback() {
            @Override
            public void onSuccess() {
                if (mGiftBox != null) {
                    mGiftBox.initGiftView();
                }
            }
        });
        ConfigManager.instance().updateConfigInfo();
    }

    @Override
    protected void initData() {
        LiveHelper.stopLivingActivity();
        // After 200 ms, and only if this page is visible at that moment, registers the call-state
        // listener; a page that is not visible then never registers.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisibleToUser()) {
                    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        telephonyManager.listen(mVideoPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
            }
        }, 200);
        updateVoteAndCommentCount();
        // The icon shows the server's voted state; toVote flips it ahead of the server reply.
        mVoteIV.setSelected(mVideo.voted);

        // In adolescent mode the author info, recommend badge, comment, share, gift and bottom
        // container are all hidden; only the vote control stays.
        boolean isAdolescent = AccountManager.getInstance().isAdolescentMode();
        if (!isAdolescent) {
            updateCoinCount();
            setFollowActionView();
            mAvatar.setImageURI(mVideo.getAuthorAvatar());
            mUserName.setText(mVideo.getAuthorName());
            if (mVideo.author != null) {
                LevelTextHelper.setLevelText((TextView) findViewById(R.id.tv_user_lv), mVideo.author.level);
                LevelTextHelper.setAnchorLevelText((TextView) findViewById(R.id.tv_anchor_lv), mVideo.author.level_anchor);
            }
            // The recommend badge shows for any non-zero recommend_flag.
            ivRecommend.setVisibility(mVideo.recommend_flag != 0 ? View.VISIBLE : View.GONE);
            // No gift entry on the user's own video; a video with no author still shows the entry.
            if (mVideo.author != null && mVideo.author.isMe()) {
                mGiftLL.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mGiftLL, View.GONE);
            } else {
                mGiftLL.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mGiftLL, View.VISIBLE);
            }
        } else {
            View userInfoView = findViewById(R.id.ll_user_info);
            userInfoView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(userInfoView, View.GONE);
            ivRecommend.setVisibility(View.GONE);
            mCommentLL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mCommentLL, View.GONE);
            mShareIV.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mShareIV, View.GONE);
            setCommentLayoutVisibility(View.GONE);
            mGiftLL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mGiftLL, View.GONE);
            View bottomContainer = findViewById(R.id.container_bottom);
            bottomContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomContainer, View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment screen sends back fresh counts. A missing extra becomes 0.
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == Activity.RESULT_OK) {
            //评论成功更新评论跟恰个数
            if (mVideo != null) {
                mVideo.comment_count = data.getIntExtra("commentCount", 0);
                mVideo.vote_count = data.getIntExtra("voteCount", 0);
                updateVoteAndCommentCount();
            }
        } else if (requestCode == REQUEST_CODE_USER_PAGE && resultCode == Activity.RESULT_OK) {
            if (mVideo != null) {
                // Keeps the current follow state when the user page returns no extra; the follow
                // button is hidden in both cases.
                mVideo.author.is_follow = data.getBooleanExtra("is_follow", mVideo.author.is_follow);
                hideFollowActionView();
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 1001 is the request code that toVote, requestFollow and doSendGift pass to the login
            // screen. Only a vote or follow is replayed, because doSendGift does not set
            // actionBeforeLogin.
            doActionAfterLogin();
        } else if (requestCode == 30001) {
            // Refreshes the gift box balance whatever the result code, because the pay flow may
            // have changed the balance.
            mGiftBox.setBalanceView(mPayPresenter.getBalance(), mPayPresenter.getPackageCoin());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
        Logger.d(TAG, "onSaveInstanceState saveStateToArguments, " + this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reloads from arguments, so a recreated view sees the same video and position that were
        // saved before.
        restoreStateFromArguments();
        Logger.d(TAG, "onViewStateRestored restoreStateFromArguments, " + this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
        Logger.d(TAG, "onDestroyView saveStateToArguments, `" + this);
    }

    /**
     * Does nothing before the view exists, because mActionLayout is still null then.
     */
    public void setActionLayoutVisible(boolean visible) {
        if (mActionLayout != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            mActionLayout.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mActionLayout, visibility);
        }
    }

    private void restoreStateFromArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mVideo = (Video) bundle.getSerializable(ARTICLE);
            mPosition = bundle.getInt(POSITION, 0);
            from = bundle.getString("from");
            path = bundle.getString("path");
        }
    }

    /**
     * Requires arguments to be set, which both newInstance methods do.
     */
    public void saveStateToArguments() {
        Bundle bundle = getArguments();
        bundle.putSerializable(ARTICLE, mVideo);
        bundle.putInt(POSITION, mPosition);
        bundle.putString("from", from);
        bundle.putString("path", path);
    }

    /**
     * Runs once from onActivityCreated and connects the player callbacks and the click targets to
     * this fragment.
     */
    private void initListener() {
        // 设置监听
        mVideoPlayerView.setOnSingleClickListener(this);
        mVideoPlayerView.setOnDoubleClickListener(this);
        mVideoPlayerView.setOnProgressUpdateListener(new VideoPlayerView.OnProgressUpdateListener() {

            // Raises the ring's value to at least 2 and never lowers it. For example, a reported 0
            // becomes 2, and a reported 30 is ignored while the ring already shows 40. The 2
            // matches the starting value that loadDataIfNeed sets.
            private void setProgress(int progress) {
                if (mUserPause) {
                    return;
                }
                if (progress < 2) {
                    progress = 2;
                }
                if (progress > mProgressBar.getProgress()) {
                    mProgressBar.setProgress(progress);
                }
            }

            @Override
            public void onProgressUpdate(int currentPosition, int duration) {
                // At the very start (position 5 or less) the ring is shown. While the ring is
                // visible, it is hidden as soon as the player reports playing, and otherwise
                // advanced to the current position. Once the position reaches the duration, the
                // ring is hidden.
                if (currentPosition < duration) {
                    if (currentPosition <= 5) {
                        showProgressBar();
                    }
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        if (mVideoPlayerView.isVideoPlaying()) {
                            hideProgressBar();
                        } else {
                            setProgress(currentPosition);
                        }
                    }
                } else {
                    hideProgressBar();
                }
                Logger.d(TAG, "onProgressUpdate " + currentPosition + "/" + duration + ", progressView is " + (mProgressBar.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE"));
            }

            @Override
            public void onBufferingStart(int what, int extra) {
                showProgressBar();
                Logger.d(TAG, "onBufferingStart progressView is VISIBLE");
            }

            @Override
            public void onBufferingEnd() {
                // The first end of buffering also records the play, starts the up-slide hint and,
                // if from and path are set, opens the share screen once.
                hideProgressBar();
                recordPlay();
                Logger.d(TAG, "onBufferingEnd progressView is GONE");
                showUpSlideTips();
                if (from != null && path != null) {
                    AppNavigator.toShareVideo(getActivity(), mVideo, from, path);
                    from = path = null;
                }

            }

            @Override
            public void hideProgress() {
                hideProgressBar();
            }

            @Override
            public void onCompletion() {
                hideProgressBar();
                // Every completion counts, so a looping video adds one per loop.
                mPlayTimes++;
            }

            @Override
            public void onUserPause(boolean isUserPause) {
                // A user pause hides the ring straight away; resuming leaves it to the next
                // progress or buffering event.
                mUserPause = isUserPause;
                if (isUserPause) {
                    hideProgressBar();
                }
            }
        });

        mAvatar.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mCommentLL.setOnClickListener(this);
        mVoteLL.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        mFollowFL.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Video getArticle() {
        return mVideo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 做一些数据恢复的工作，如果有保存之前数据的则进行恢复，没有的话就走正常的流程
        restoreStateFromArguments();
        Logger.d(TAG, "onActivityCreated restoreStateFromArguments, " + this);
        super.onActivityCreated(savedInstanceState);
        initListener();
        loadDataIfNeed();
        if (mVideoPlayerView != null && mVideo != null) {
            mVideoPlayerView.setViewContent(mVideo);
            mVideoPlayerView.setVideoCanPlayListener(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "setUserVisibleHint " + isVisibleToUser() + ", " + this);
        if (mVideoPlayerView != null) {
            if (isVisibleToUser()) {
                mVideoPlayerView.setVideoPath(mVideo.getVideoUrl());
                if (!isGiftBoxVisible()) {
                    setCommentLayoutVisibility(View.VISIBLE);
                    setSwipeRefreshLayoutEnable(true);
                } else {
                    setCommentLayoutVisibility(View.GONE);
                    setSwipeRefreshLayoutEnable(false);
                }
            } else {
                hideGiftBox();
                mGiftBox.clearGiftCheck();
                mCurrentGift = null;
                mVideoPlayerView.stop();
                mVideoPlayerView.clearCoverView();
            }
        }
        show1v1Video();
    }

    private boolean isVisibleToUser() {
        // Needs a video, a visible and resumed fragment, and the overridden getUserVisibleHint,
        // which checks the parent pager.
        return mVideo != null && isVisible() && isResumed() && getUserVisibleHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy , " + this);
        Activity activity = getActivity();
        if (activity != null) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(mVideoPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        if (mVideoPlayerView != null) {
            float percent = 0;
            if (mVideoPlayerView.getLastDuration() > 0) {
                // Watched percentage, e.g. last position 15000 with duration 60000 gives 25.0; a
                // duration of 0 leaves it 0, which avoids dividing by zero.
                percent = mVideoPlayerView.getLastPlayPosition() * 100f / mVideoPlayerView.getLastDuration();
            }
            // The stat is sent only if something was watched or at least one playback finished.
            if (percent != 0 || mPlayTimes != 0) {
                AppHelper.getInstance().getUserInfoProvider().getStatService().onVideoPlayEvent(mVideo, percent, mPlayTimes, from);
            }
            mVideoPlayerView.release();
        }
        if (mGiftBox != null) {
            mGiftBox.releaseResource();
        }
        if (mGiftAnimLayout != null) {
            mGiftAnimLayout.releaseResource();
        }
        if (mLargeGiftAnimLayout != null) {
            mLargeGiftAnimLayout.releaseResource();
        }
        if (ll1v1Video != null) {
            ll1v1Video.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop , " + this);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.stop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d(TAG, "onHiddenChanged " + hidden + ", " + this);
        if (mVideoPlayerView != null) {
            // Reads as (not paused and a path is set) or not visible. The first call with a path
            // set stops playback and marks the page paused. A later call while paused and visible
            // sets the path again, which restarts it.
            if (!mOnPaused && mVideoPlayerView.hasSetVideoPath() || !isVisibleToUser()) {
                mOnPaused = true;
                mVideoPlayerView.stop();
            } else {
                mOnPaused = false;
                mVideoPlayerView.setVideoPath(mVideo.getVideoUrl());
            }
        }
        show1v1Video();
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // While the video lacks share data or an author, every tap retries the detail fetch
        // instead of acting.
        if (mVideo.share == null || mVideo.author == null) {
            loadDataIfNeed();
            return;
        }
        switch (v.getId()) {
            case R.id.ll_gift:
                showGiftBox();
                break;
            case R.id.fl_follow:
                requestFollow();
                break;
            case R.id.ll_comment:
                if (AppNavigator.isFastDoubleClick()) {
                    return;
                }
                // Pauses before opening comments; the comment screen returns the counts through
                // REQUEST_CODE_COMMENT.
                mVideoPlayerView.pause(false);
                AppNavigator.toVideoComment(getActivity(), mVideo, REQUEST_CODE_COMMENT);
                break;
            case R.id.iv_share:
                if (AppNavigator.isFastDoubleClick()) {
                    return;
                }
                // Disabled so repeated taps cannot open several share screens; onResume enables it
                // again.
                mShareIV.setEnabled(false);
                AppNavigator.toShareVideo(getActivity(), mVideo, MediaFileUtils.getLocalVideoFilePath(mVideo.getVideoUrl()), REQUEST_CODE_SHARE);
                User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                // A logged-out user is reported through an empty User, so the stats call still
                // gets origin values.
                if (user == null) {
                    user = new User();
                }
                StatsAgent.onEvent(getActivity(), "share_video", Long.toString(mVideo.id),
                        "", "button", user.getOrigin() + "_" + user.getOriginId());
                break;
            case R.id.ll_vote:
                toVote();
                // toVote does not change mVideo.voted right away, so this check still sees the
                // state from before the tap, and the animation plays only when liking.
                if (mVideoPlayerView != null && mVideo != null && !mVideo.voted) {
                    mVideoPlayerView.showVoteAnim();
                }
                break;
            case R.id.avatar:
            case R.id.tv_name:
                // Avatar and name open the author's page, except when the host activity is
                // UserVideoActivity.
                if (!(getActivity() instanceof UserVideoActivity)) {
                    AppNavigator.toUserPage(getActivity(), mVideo.author, REQUEST_CODE_USER_PAGE);
                }
                break;
            case R.id.ll_1v1video:
                onVideoLabelClicked();
                break;
        }
    }

    /**
     * A 1v1 video starts the call query; otherwise, if the author is live, the author's live room
     * opens.
     */
    private void onVideoLabelClicked() {
        if (mVideo.is1v1Video()) {
            toLaunchVideoCall();
        } else if (mVideo.isAuthorLiving()) {
            AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(mVideo.author.getOriginId()), mVideo.author.getOrigin(), "live", 2);
        }
    }

    private void toLaunchVideoCall() {
        // Asks the server for the author's 1v1 state and opens the call only when is1v1 equals 1,
        // with this video's author attached.
        RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_QUERY, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(mVideo.getAuthorId()));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                OneVsOne oneVsOne = response.getResponse(new TypeToken<OneVsOne>() {
                });
                if (oneVsOne.is1v1 == 1) {
                    oneVsOne.author = mVideo.author;
                    AppHelper.getInstance().getUserInfoProvider().toOneVsOne(getActivity(), oneVsOne, 1, from);
                }
            }
        }, "live_one_vs_one_query", true);
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mProgressBar, View.GONE);
    }

    /**
     * Changes visibility only when needed and never while the user has paused, so buffering events
     * cannot cover a paused frame.
     */
    private void showProgressBar() {
        if (mUserPause) {
            return;
        }
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mProgressBar, View.VISIBLE);
        }
    }

    /**
     * Sends the play record once, and only when a video is present; the empty callback ignores the
     * reply.
     */
    private void recordPlay() {
        if (mHadRecordPlay || mVideo == null) {
            return;
        }
        mHadRecordPlay = true;
        RequestManager.getInstance().get(String.format(ApiUrls.VIDEO_RECORD_PLAY, mVideo.id), new JsonResponseCallback() {
        }, "record_play", true);
    }

    /**
     * Only a BaseVideoDetailActivity host has a comment layout; for any other host this does
     * nothing. The same holds for the swipe-refresh toggle below.
     */
    private void setCommentLayoutVisibility(int visibility) {
        Activity activity = getActivity();
        if (activity instanceof BaseVideoDetailActivity) {
            ((BaseVideoDetailActivity) activity).setCommentLayoutVisibility(visibility);
        }
    }

    private void setSwipeRefreshLayoutEnable(boolean enabled) {
        Activity activity = getActivity();
        if (activity instanceof BaseVideoDetailActivity) {
            ((BaseVideoDetailActivity) activity).setSwipeRefreshLayoutEnable(enabled);
        }
    }

    /**
     * A negative id means nothing can be fetched, so the method returns.
     */
    private void loadDataIfNeed() {
        if (mVideo.id < 0) {
            return;
        }
        // The video counts as complete when it has a picture URL, a video URL, share data, and an
        // author with a name; then no request is made.
        if (!TextUtils.isEmpty(mVideo.pic_url)
                && !TextUtils.isEmpty(mVideo.getVideoUrl())
                && mVideo.share != null && mVideo.author != null
                && !TextUtils.isEmpty(mVideo.author.name)) {
            return;
        }
        final String url = String.format(ApiUrls.VIDEO_DETAIL, mVideo.id);
        RequestManager.getInstance().get(url, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public void onPreExecute() {
                mProgressBar.setProgress(2);
                showProgressBar();
            }

            @Override
            public void onFailed(int code, String msg) {
                // For failure code -303, the activity is closed only when this fragment sits
                // directly in it (no parent fragment) and the activity is still alive.
                if (code == -303 && getParentFragment() == null && getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The fetched feed replaces mVideo. initData and setViewContent then rebind
                // everything, and playback starts only if this page is visible.
                Video video = response.getResponse("feed", new TypeToken<Video>() {
                });
                if (video != null) {
                    mVideo = video;
                    initData();
                    mVideoPlayerView.setViewContent(mVideo);
                    if (isVisibleToUser()) {
                        mVideoPlayerView.setVideoPath(mVideo.getVideoUrl());
                    }
                } else {
                    ToastUtils.Short(R.string.feed_load_music_fail);
                }
            }
        });
    }

    /**
     * Writes the counts from the given video as plain decimal strings.
     */
    public void updateVoteAndCommentCount(Video video) {
        mVoteTV.setText(video.vote_count + "");
        mCommentTV.setText(video.comment_count + "");
    }

    public void updateVoteAndCommentCount() {
        updateVoteAndCommentCount(mVideo);
    }

    /**
     * Optimistic toggle: the icon and count change on screen while mVideo stays the same until the
     * server replies. For example, with 10 votes and not yet voted, the screen shows 11 and a
     * selected icon; on success mVideo takes the server's counts.
     */
    public void toVote() {
        if (!AppNavigator.isLogin()) {
            actionBeforeLogin = ACTION_VOTE;
            AppNavigator.toLogin(getActivity(), 1001);
            return;
        } else {
            actionBeforeLogin = ACTION_NONE;
        }
        // Blocks further vote taps until onFinished, so there is at most one vote request at a
        // time; doubleClick checks the same flag.
        mVoteLL.setClickable(false);
        mVoteIV.setSelected(!mVideo.voted);
        int vote_count = mVideo.vote_count;
        if (mVideo.voted) {
            vote_count--;
        } else {
            vote_count++;
        }
        mVoteTV.setText("" + vote_count);
        String url = null;
        if (mVideo.voted) {
            url = String.format(ApiUrls.UNLIKE, mVideo.id);
        } else {
            url = String.format(ApiUrls.LIKE, mVideo.id);
        }
        RequestManager.getInstance().post(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mVideo.voted = !mVideo.voted;
                mVoteIV.setSelected(mVideo.voted);
                mVideo.vote_count = response.getSimpleDataInt("count");
                mVideo.comment_count = response.getSimpleDataInt("comment_count");
                updateVoteAndCommentCount();
            }

            @Override
            public void onFinished() {
                mVoteLL.setClickable(true);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (errorCode == -100) {
                    mVideo.voted = !mVideo.voted;
                    mVoteIV.setSelected(mVideo.voted);
                    mVideo.vote_count++;
                } else if (errorCode == -101) {
                    mVideo.voted = !mVideo.voted;
                    mVoteIV.setSelected(mVideo.voted);
                    mVideo.vote_count--;
                } else if (errorCode == -303) {
                    mVideo.voted = !mVideo.voted;
                    mVoteIV.setSelected(mVideo.voted);
                    if (mVideo.voted) {
                        mVideo.vote_count++;
                    } else {
                        mVideo.vote_count--;
                    }
                } else {
                    mVoteIV.setSelected(mVideo.voted);
                    ToastUtils.Short(errorMessage);
                }
                updateVoteAndCommentCount();
            }
        }, "vote", true);
    }

    /**
     * 优先执行用户点击关注或者点赞操作
     */
    private void doActionAfterLogin() {
        // Replays the vote or follow the user tried before logging in; any other value does
        // nothing.
        if (actionBeforeLogin == ACTION_VOTE) {
            toVote();
        } else if (actionBeforeLogin == ACTION_FOLLOW) {
            requestFollow();
        }
    }

    /**
     * Hides the follow button right away. onFinished redraws it from the stored follow state, so
     * after a failure it comes back.
     */
    private void requestFollow() {
        if (!AppNavigator.isLogin()) {
            actionBeforeLogin = ACTION_FOLLOW;
            AppNavigator.toLogin(getActivity(), 1001);
            return;
        } else {
            actionBeforeLogin = ACTION_NONE;
        }
        mFollowFL.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mFollowFL, View.GONE);

        String url = ApiUrls.USER_FOLLOW_NEW;
        RequestManager.getInstance().post(url, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("f_source", mVideo.author.getOrigin() + "");
                params.put("f_uid", mVideo.author.getOriginId() + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.live_follow_success);
                // Success toggles the local follow flag and pushes the author to the shared follow
                // cache, so other screens see the same state.
                mVideo.author.is_follow = !mVideo.author.is_follow;
                AppController.getInstance().updateFollowCache(mVideo.author);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                ToastUtils.Short(errorMessage);
            }

            @Override
            public void onFinished() {
                setFollowActionView();
            }
        }, "request_follow", true);
    }

    /**
     * The follow button shows only for another user's video whose author is not followed, and
     * never inside UserVideoFragment. In the not-followed case with a UserVideoFragment parent,
     * the button's visibility is left unchanged.
     */
    private void setFollowActionView() {
        if (mVideo.author != null && !mVideo.author.isMe()) {
            if (mVideo.author.isFollow()) {
                mFollowFL.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mFollowFL, View.GONE);
            } else {
                if (!(getParentFragment() instanceof UserVideoFragment)) {
                    mFollowFL.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mFollowFL, View.VISIBLE);
                }
            }
        } else {
            mFollowFL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mFollowFL, View.GONE);
        }
    }

    private void hideFollowActionView() {
        mFollowFL.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mFollowFL, View.GONE);
    }

    @Override
    public void onGiftItemClick(GiftData data) {
        mCurrentGift = data;
    }

    @Override
    public void doSendGift() {
        if (AppHelper.isFastDoubleClick()) {
            return;
        }
        if (!AppNavigator.isLogin()) {
            AppNavigator.toLogin(getActivity(), 1001);
            return;
        }
        if (mCurrentGift == null) {
            return;
        }
        if (mPayPresenter.isInsufficientBalance(mCurrentGift.pr)) {
            mPayPresenter.showToPayDialog();
            return;
        }
        if (!mCurrentGift.selected) {
            return;
        }
        mGiftBox.showProgressBar();
        String url = String.format(ApiUrls.VIDEO_REWARD, mVideo.id);
        RequestManager.getInstance().post(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("gift_id", mCurrentGift.gd + "");
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                mVideo.coin_count = object.optLong("coin_count");
                updateCoinCount();
                showGiftAnimation();
                mGiftBox.setBalanceView(object.optLong("balance"), object.optLong("package_coin", -1));
                if (object.has("vote_count")) {
                    mVideo.vote_count = object.optInt("vote_count");
                }
                if (object.has("comment_count")) {
                    mVideo.comment_count = object.optInt("comment_count");
                }
                updateVoteAndCommentCount();
            }

            @Override
            public void onFinished() {
                if (mGiftBox != null) {
                    mGiftBox.hideProgressBar();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // -1505 opens the pay dialog as well as showing the message.
                if (errorCode == -1505) {
                    mPayPresenter.showToPayDialog();
                }
                ToastUtils.Short(errorMessage);
            }
        }, "video_reward", true);
    }

    /**
     * Builds a gift message from the logged-in user (doSendGift has already required login) and
     * the current gift. It goes to the large animation layer if that layer supports it, otherwise
     * to the normal one. Then it reports the stat and closes the gift box.
     */
    private void showGiftAnimation() {
        GiftMessage4 giftMessage = new GiftMessage4();
        giftMessage.p = 6;
        giftMessage.m = new LiveGiftContent();
        giftMessage.m.w = getString(R.string.message_gift_send_hint);
        User currentUser = AccountManager.getInstance().getUser();
        giftMessage.m.u = new UserInfo();
        giftMessage.m.u.origin = currentUser.getOrigin();
        giftMessage.m.u.id = currentUser.getOriginId();
        giftMessage.m.u.avatar = currentUser.headurl;
        giftMessage.m.u.name = currentUser.name;
        giftMessage.m.c = 1;
        giftMessage.m.g = new LiveRecord();
        giftMessage.m.g.i = mCurrentGift.gd;
        giftMessage.m.g.n = mCurrentGift.gn;
        giftMessage.m.g.m = mCurrentGift.ig;
        if (mLargeGiftAnimLayout.isSupportLargeAnim(giftMessage)) {
            mLargeGiftAnimLayout.addGift(giftMessage);
        } else {
            mGiftAnimLayout.addGift(giftMessage);
        }
        AppHelper.getInstance().getUserInfoProvider().getStatService().onSendGiftEvent(mVideo.author, mCurrentGift, "video");
        hideGiftBox();
    }

    @Override
    public void toPayActivity() {
        mPayPresenter.toPayActivity();
    }

    /**
     * Reverses showGiftBox: the action layout comes back, and the host gets its comment layout and
     * swipe refresh again.
     */
    protected void hideGiftBox() {
        mGiftBox.hide();
        mActionLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mActionLayout, View.VISIBLE);

        setCommentLayoutVisibility(View.VISIBLE);
        setSwipeRefreshLayoutEnable(true);
        ScreenUtils.setTransparentNavigationBar(getActivity());
    }

    public boolean isGiftBoxVisible() {
        return mGiftBox != null && mGiftBox.isShowing();
    }

    /**
     * Opening the box hides the actions and turns off the host's comment layout and swipe refresh,
     * so swipes and taps reach the box. Then the box is placed above the navigation bar.
     */
    private void showGiftBox() {
        mGiftBox.show();
        mActionLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mActionLayout, View.GONE);

        setCommentLayoutVisibility(View.GONE);
        setSwipeRefreshLayoutEnable(false);
        setGiftBoxPosition();
    }

    public void onNavigationBarChanged() {
        setGiftBoxPosition();
        setActionLayoutPosition();
    }

    /**
     * -1 means the host is not a BaseVideoDetailActivity, and the layout methods below then skip
     * their changes.
     */
    private int getNavigationHideHeight() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseVideoDetailActivity) {
            return ((BaseVideoDetailActivity) activity).getNavigationHideHeight();
        }
        return -1;
    }

    private void setActionLayoutPosition() {
        int startHeight = getNavigationHideHeight();
        if (startHeight >= 0) {
            // Space left after the action layout, the recommend badge's top and twice its height.
            // For example, screen 1920, startHeight 100, action 800, badge top 1000 and height 60
            // give 1920+100-1920 = 100, so the margin is 100. A result of -150 with startHeight
            // 100 gives a margin of -50, and a startHeight of 0 stays 0.
            int allHeight = ScreenUtils.getScreenHeight() + startHeight - (mActionLayout.getHeight() + ivRecommend.getTop() + ivRecommend.getHeight() * 2);
            int bottomMargin = allHeight >= 0 ? startHeight : (startHeight > 0 ? startHeight + allHeight : startHeight);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActionLayout.getLayoutParams();
            params.bottomMargin = bottomMargin;
            mActionLayout.setLayoutParams(params);
        }
    }

    /**
     * Acts only while the box is open inside a BaseVideoDetailActivity; in that case !isVisible is
     * false, so the bar is set non-transparent.
     */
    public void setGiftBoxPosition() {
        boolean isVisible = isGiftBoxVisible();
        int startHeight = getNavigationHideHeight();
        if (isVisible && startHeight >= 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGiftBox.getLayoutParams();
            params.bottomMargin = startHeight;
            mGiftBox.setLayoutParams(params);
            ScreenUtils.setTransparentNavigationBar(getActivity(), !isVisible);
        }
    }

    @Override
    public boolean singleClick() {
        return interceptIfShowingGift();
    }

    @Override
    public void doubleClick() {
        // A double tap toggles, so it also removes an existing like. It is ignored while a vote
        // request is still running.
        if (mVoteLL.isClickable()) {
            toVote();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        boolean isVisibleToUser = true;

        Fragment parent = getParentFragment();
        if (parent != null) {
            boolean userVisibleHint = parent == null || parent.isHidden() || !parent.isResumed() ? false : true;
            boolean parentUserVisibleHint = false;
            if (parent instanceof BaseArticleFragment) {
                parentUserVisibleHint = ((BaseArticleFragment) parent).getCurrentItem() == mPosition;
            }

            isVisibleToUser = userVisibleHint && parentUserVisibleHint;
        }
        return isVisibleToUser;
    }

    @Override
    public String toString() {
        return super.toString() + ", position: " + mPosition;
    }

    /**
     * @return 是否强制拦截事件, true:表示强制拦截，外部不可使用
     */
    public boolean interceptIfShowingGift() {
        if (isGiftBoxVisible()) {
            hideGiftBox();
            return true;
        }
        return false;
    }

    @Override
    public boolean isVideoCanPlay() {
        return isVisibleToUser();
    }

    /**
     * Called when the user swipes. It closes the gift box, leaving the action layout and host
     * state as they are, and stops the up-slide hint loop.
     */
    public void onSlide() {
        if (mGiftBox != null) {
            mGiftBox.hide();
        }
        if (mUpSlideTipsIV != null) {
            mUpSlideTipsIV.clearAnimation();
        }
        mContinueAnimation = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume " + isVisibleToUser() + ", " + this);
        // Enables share again after returning from the share screen.
        mShareIV.setEnabled(true);
        // Restarts when the page was paused and is visible, or when no path has been set yet,
        // whatever the visibility.
        if (mOnPaused && isVisibleToUser() || !mVideoPlayerView.hasSetVideoPath()) { //被遮盖之后恢复播放
            mOnPaused = false;
            mVideoPlayerView.setVideoPath(mVideo.getVideoUrl());
        }
        setActionLayoutPosition();
        // If showBlurView left the blur overlay up, it fades out over 300 ms. The overlay's bitmap
        // is then freed, the hint loop resumes, and the host's bottom views get their alpha back.
        if (mBlurredView.getVisibility() == View.VISIBLE) {
            AlphaAnimation animationSet = new AlphaAnimation(1, 0);
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBlurredView.setVisibility(View.GONE);
                    AppHelper.releaseImageBitmap(mBlurredView);
                    mContinueAnimation = true;
                    showUpSlideTips();
                    //bottom_alpha
                    try {
                        if (getActivity() instanceof MainActivity) {
                            getActivity().findViewById(R.id.bottom_alpha).setAlpha(mAlpha);
                            getActivity().findViewById(android.R.id.tabhost).setAlpha(1);
                        } else {
                            getActivity().findViewById(R.id.iv_up).setAlpha(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //bottom_alpha
                }
            });
            animationSet.setDuration(300);
            mBlurredView.startAnimation(animationSet);
            ScreenUtils.setTransparentNavigationBar(getActivity());
        }
        show1v1Video();
    }

    private void show1v1Video() {
        // Runs only for another user's video while the label is not yet shown. The 1v1 animation
        // wins over the live animation and is skipped while in review. Each runnable checks
        // visibility again before it plays.
        if (mVideo != null && mVideo.author != null && !mVideo.author.isMe() && ll1v1Video != null && ll1v1Video.getVisibility() != View.VISIBLE) {
            if (!ReviewChecker.isInReview && mVideo.is1v1Video()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisibleToUser()) {
                            ll1v1Video.setVisibility(View.VISIBLE);
                            ll1v1Video.setFramesInAssets("feed_1v1_video");
                            ll1v1Video.setFreq(80);
                            ll1v1Video.loop(true);
                            ll1v1Video.play();
                        }
                    }
                });
            } else if (mVideo.isAuthorLiving()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisibleToUser()) {
                            ll1v1Video.setVisibility(View.VISIBLE);
                            ll1v1Video.setFramesInAssets("video_author_living");
                            ll1v1Video.loop(true);
                            ll1v1Video.play();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the page as paused so onResume knows to set the video path again.
        mOnPaused = true;
        if (mVideoPlayerView != null) {
            mVideoPlayerView.stop();
        }
        Logger.d(TAG, "onPause , " + this);
    }

    /**
     * Blurs the current frame with radius 6 and fades the overlay in over 300 ms. The original
     * frame is recycled only when a blurred copy was made; otherwise the frame itself is shown.
     * The runnable always runs 120 ms later, even with no frame or after running out of memory.
     */
    private void showBlurView(Runnable runnable) {
        try {
            ElapsedTimer timer = new ElapsedTimer();
            Bitmap currentPlayFrame = mVideoPlayerView.getCurrentPlayFrame();
            if (currentPlayFrame != null) {
                Bitmap blurredBitmap = BlurUtils.fastblur(getActivity(), currentPlayFrame, 6);
                if (blurredBitmap != null) {
                    mBlurredView.setImageBitmap(blurredBitmap);
                    if (!currentPlayFrame.isRecycled()) {
                        currentPlayFrame.recycle();
                    }
                } else {
                    mBlurredView.setImageBitmap(currentPlayFrame);
                }
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mBlurredView.setVisibility(View.VISIBLE);
                        mContinueAnimation = false;
                        mUpSlideTipsIV.clearAnimation();
                        mUpSlideTipsIV.setVisibility(View.GONE);
                        // Saves the bottom view's alpha before hiding it, so the fade-out in
                        // onResume can put it back.
                        if (getActivity() instanceof MainActivity) {
                            mAlpha = getActivity().findViewById(R.id.bottom_alpha).getAlpha();
                            try {
                                getActivity().findViewById(R.id.bottom_alpha).setAlpha(0);
                                getActivity().findViewById(android.R.id.tabhost).setAlpha(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                getActivity().findViewById(R.id.iv_up).setAlpha(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                alphaAnimation.setDuration(300);
                mBlurredView.startAnimation(alphaAnimation);
                Logger.d(TAG, "blur cost " + timer.getDelta());
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        mHandler.postDelayed(runnable, 120);
    }

    /**
     * The preference key is the parent fragment's tag plus "_show_up_slide_tips", defaulting to
     * true. Without a parent fragment no hint is shown.
     */
    private void showUpSlideTips() {
        Fragment parentFragment = getParentFragment();
        boolean showUpSlideTips = false;
        if (parentFragment != null) {
            String tag = parentFragment.getTag();
            showUpSlideTips = PreferenceStore.instance().getBoolean(tag + "_show_up_slide_tips", true);
        }
        if (showUpSlideTips && mContinueAnimation) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
            // One pass fades the hint out while moving it up 25 dp over 1 second. Each pass
            // schedules the next 600 ms after it ends, for as long as mContinueAnimation stays
            // true.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0 - ScreenUtils.dp2Px(25));
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(1000);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mUpSlideTipsIV.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mUpSlideTipsIV.setVisibility(View.GONE);
                    if (mContinueAnimation) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showUpSlideTips();
                            }
                        }, 600);
                    }
                }
            });
            mUpSlideTipsIV.startAnimation(animationSet);
        }
    }
}
