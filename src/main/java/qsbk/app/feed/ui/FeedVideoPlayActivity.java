/*
 * Plays a single feed video full screen over a transparent, swipe-to-dismiss window, with its
 * author's profile strip and actions to like, comment, follow, send a gift or open a one-on-one
 * video call. The caller passes a serialized FeedItem and a source tag as Intent extras. initView
 * binds the views and the keyboard listener, and initData then reads the extras and starts
 * playback. Likes and follows change the shared FeedItem right away and send the request
 * afterward. A failed like is rolled back, and a follow changes only after the server answers.
 * finish always hands the possibly changed item back as the activity result and reports play
 * statistics.
 */
package qsbk.app.feed.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.widget.VideoPlayerView;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveGiftContent;
import qsbk.app.live.model.LiveRecord;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.presenter.LiveGiftDialogs;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class FeedVideoPlayActivity extends BaseActivity implements View.OnClickListener, GiftBox.GiftBoxListener, VideoPlayerView.SingleClickListener, VideoPlayerView.DoubleClickListener {
    /**
     * Request code given to the login screen when doSendGift finds no logged-in user.
     */
    private static final int REQUEST_CODE_LOGIN = 1001;

    protected VideoPlayerView mVideoPlayerView;
    protected LinearLayout mVideoDetailRight;
    protected SimpleDraweeView mUserAvatar;
    protected TextView mUsername;
    protected TextView mUserFollow;
    protected ImageView mUserOnline;
    protected SimpleDraweeView mNobleIv;
    protected GenderAgeView mGenderAge;

    protected ImageView mVipIv;
    protected ImageView mOfficialIv;
    protected FrameAnimationView mAuthAnchorIv;
    protected TextView mAnchorLevel;
    protected FrameAnimationView mVideoLike;
    protected TextView mVideoLikeNum;

    protected ImageView mVideoComment;
    protected TextView mVideoCommentInput;
    protected TextView mVideoCommentNum;

    protected ImageView mVideoGift;
    protected TextView mVideoSendGift;

    protected ImageView mVideoWith;
    protected TextView mVideoWithText;

    /**
     * The item being shown, read from the "data" extra; like and follow actions change it in
     * place, and finish returns it to the caller.
     */
    protected FeedItem mVideo;
    /**
     * Source tag from the "from" extra, passed on to the play statistics in finish and to the
     * one-on-one entry in toOneVsOne.
     */
    protected String mFrom;
    protected GiftLayout mGiftAnimLayout;
    protected LargeGiftLayout mLargeGiftAnimLayout;
    private KeyboardUtils mKeyBoardUtils;
    protected GiftBox mGiftBox;
    /**
     * Gift last tapped in the gift box; it stays null until the user picks one, and both
     * doSendGift and showGiftAnimation read it.
     */
    protected GiftData mCurrentGift;
    protected LiveGiftDialogs mPayPresenter;


    /**
     * Passes request code 0, so an Activity caller still goes through startActivityForResult and
     * receives the updated item from finish.
     */
    public static void launch(Context context, FeedItem video, String from) {
        launch(context, video, from, 0);
    }

    public static void launch(Context context, FeedItem video, String from, int requestCode) {
        Intent intent = new Intent(context, FeedVideoPlayActivity.class);
        intent.putExtra("data", video);
        intent.putExtra("from", from);
        // Only an Activity can receive a result, so any other Context just starts the screen.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Routes the result to the fragment's onActivityResult instead of its host activity's.
     */
    public static void launch(Fragment fragment, FeedItem video, String from, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), FeedVideoPlayActivity.class);
        intent.putExtra("data", video);
        intent.putExtra("from", from);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is transparent so that the previous screen shows through while the
        // Slidr swipe-to-dismiss gesture drags this one away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getSlidrConfig());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGiftBox != null)
            mGiftBox.releaseResource();
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_video_play_activity;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void initView() {
        setUp();
        // Pushes the header down by the status bar height, because the status bar is drawn over
        // the content here.
        AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.header));

        mVideoPlayerView = (VideoPlayerView) $(R.id.video_detail);
        mVideoDetailRight = (LinearLayout) $(R.id.video_detail_right);
        mUserAvatar = (SimpleDraweeView) $(R.id.iv_avatar);
        mUsername = (TextView) $(R.id.user_name);
        mUserFollow = (TextView) $(R.id.user_follow);
        mUserOnline = (ImageView) $(R.id.iv_online);
        mNobleIv = (SimpleDraweeView) $(R.id.iv_noble);
        mGenderAge = (GenderAgeView) $(R.id.gender_age);
        mVipIv = (ImageView) $(R.id.iv_vip);
        mOfficialIv = (ImageView) $(R.id.iv_official);
        mAuthAnchorIv = (FrameAnimationView) $(R.id.iv_auth_user);
        mAnchorLevel = ((TextView) $(R.id.anchor_level));

        mVideoLike = (FrameAnimationView) $(R.id.feed_video_like);
        mVideoLikeNum = (TextView) $(R.id.feed_video_like_num);
        mVideoComment = (ImageView) $(R.id.feed_video_comment);
        mVideoCommentNum = (TextView) $(R.id.feed_video_comment_num);
        mVideoCommentInput = (TextView) $(R.id.feed_video_comment_input);
        mVideoGift = (ImageView) $(R.id.feed_video_gift);
        mVideoSendGift = (TextView) $(R.id.feed_video_send_gift);
        mVideoWith = (ImageView) $(R.id.feed_video_with_video);
        mVideoWithText = (TextView) $(R.id.feed_video_send_video);

        mLargeGiftAnimLayout = (LargeGiftLayout) $(R.id.large_gift_anim);
        mGiftAnimLayout = (GiftLayout) $(R.id.gift_anim);
        mGiftAnimLayout.hideGiftCount(true);

        mGiftBox = (GiftBox) $(R.id.gift_box);
        mGiftBox.setGiftType(2);

        mKeyBoardUtils = KeyboardUtils.build();
        mKeyBoardUtils.setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onNavigationBarChanged(int navigationHeight) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoDetailRight.getLayoutParams();
                // Shifts the right-hand action column by the difference between the new navigation
                // bar height and the previous keyboard height, so its offset follows the current
                // bottom inset instead of stacking on top of it.
                lp.bottomMargin += navigationHeight - getPreviousKeyboardHeight();
                mVideoDetailRight.setLayoutParams(lp);

                FrameLayout.LayoutParams commentLP = (FrameLayout.LayoutParams) mVideoCommentInput.getLayoutParams();
                // Sets the comment entry 10dp above the hidden navigation bar height; it is
                // recomputed from scratch, unlike the column's margin above.
                commentLP.bottomMargin = ScreenUtils.dp2Px(10) + getNavigationHideHeight();
                mVideoCommentInput.setLayoutParams(commentLP);
                // The gift box margin also depends on the navigation height, but
                // setGiftBoxPosition only moves it while the box is showing.
                setGiftBoxPosition();
            }

            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean isShow) {
                // Makes the navigation bar transparent while the keyboard is up, then lifts the
                // action column by exactly the keyboard height so it stays visible.
                ScreenUtils.setTransparentNavigationBar(getActivity(), isShow);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoDetailRight.getLayoutParams();
                lp.bottomMargin = keyboardHeight;
                mVideoDetailRight.setLayoutParams(lp);
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideo = (FeedItem) intent.getSerializableExtra("data");
            mFrom = intent.getStringExtra("from");
        }

        // Without an item nothing can be played or shown, so the screen closes before any listener
        // is wired.
        if (mVideo == null) {
            this.finish();
            return;
        }

        // The pay presenter must exist before the gift box listener is set, because toPayActivity
        // and doSendGift use it.
        mPayPresenter = new LiveGiftDialogs(this);
        mGiftBox.setGiftBoxListener(this);
        mVideoPlayerView.setOnSingleClickListener(this);
        mVideoPlayerView.setOnDoubleClickListener(this);
        String videoUrl = mVideo.getVideoUrl();
        mVideoPlayerView.setViewContent(mVideo);
        mVideoPlayerView.setAutoPlay(true);
        mVideoPlayerView.setVideoPath(videoUrl);

        mVideoLike.setOnClickListener(this);
        mVideoLikeNum.setOnClickListener(this);
        mVideoComment.setOnClickListener(this);
        mVideoCommentNum.setOnClickListener(this);
        mVideoCommentInput.setOnClickListener(this);
        mVideoGift.setOnClickListener(this);
        mVideoSendGift.setOnClickListener(this);
        mVideoWith.setOnClickListener(this);
        mVideoWithText.setOnClickListener(this);
        mUserFollow.setOnClickListener(this);
        mUsername.setOnClickListener(this);
        mUserAvatar.setOnClickListener(this);

        // Fills the author strip and also the like and comment counts, since setUserInfo ends with
        // setVideoLikeStatus.
        setUserInfo();
    }

    @Override
    public void finish() {
        // The result is set before super.finish so it is delivered, and it carries the changed
        // vote, like count and follow state back to the caller.
        Intent intent = new Intent();
        intent.putExtra("data", mVideo);
        setResult(Activity.RESULT_OK, intent);
        super.finish();

        if (mVideoPlayerView != null) {
            mVideoPlayerView.stop();
            final float lastPlayProgress = mVideoPlayerView.getLastPlayProgress();
            final int times = mVideoPlayerView.getPlayTimes();
            // An event is sent only if the video reached some progress or was played at least
            // once; a screen closed before playback reports nothing.
            if (lastPlayProgress != 0 || times != 0) {
                AppHelper.getInstance().getUserInfoProvider().getStatService().onVideoPlayEvent(mVideo, lastPlayProgress, times, mFrom);
            }
            // The player is stopped first so that the progress and play count are read before its
            // resources are released.
            mVideoPlayerView.release();
        }
    }

    protected void setUserInfo() {
        // With no author the strip stays as laid out, but the like and comment counts are still
        // filled in below.
        if (mVideo != null && mVideo.author != null) {
            mUsername.setText(mVideo.author.name);
            mUserAvatar.setImageURI(mVideo.author.headurl);
            mGenderAge.setGenderAge(mVideo.author);

            // While ReviewChecker.isInReview is set, the VIP, official and verified-anchor badges
            // are all hidden, whatever the author's flags are.
            if (ReviewChecker.isInReview) {
                mVipIv.setVisibility(View.GONE);
                mOfficialIv.setVisibility(View.GONE);
                mAuthAnchorIv.setVisibility(View.GONE);
            } else {
                mVipIv.setVisibility(mVideo.author.isVip() ? View.VISIBLE : View.GONE);
                mOfficialIv.setVisibility(mVideo.author.isOfficial() ? View.VISIBLE : View.GONE);
                if (mVideo.author.isAuthAnchor()) {
                    mAuthAnchorIv.setVisibility(View.VISIBLE);
                    // The verified-anchor badge is a looping frame animation; play is posted so it
                    // starts after the view has been laid out.
                    mAuthAnchorIv.setFramesInAssets("feed_auth_user");
                    mAuthAnchorIv.loopDelay(480);
                    mAuthAnchorIv.setFillAfter(true);
                    mAuthAnchorIv.post(new Runnable() {
                        @Override
                        public void run() {
                            mAuthAnchorIv.play();
                        }
                    });
                } else {
                    mAuthAnchorIv.setVisibility(View.GONE);
                }
            }

            int anchorLevel = mVideo.author.level_anchor;
            // A positive anchor level takes priority; for example level_anchor 0 and level 12
            // shows the ordinary level 12 text instead.
            if (anchorLevel > 0)
                LevelTextHelper.setAnchorLevelText(mAnchorLevel, anchorLevel, true);
            else
                LevelTextHelper.setLevelText(mAnchorLevel, mVideo.author.level, true);

            // There is no follow button on the user's own video; for others, updateFollowView sets
            // it from the current follow flag.
            if (mVideo.author.isMe()) {
                mUserFollow.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mUserFollow, View.GONE);
            } else {
                updateFollowView();
            }
            if (mVideo.author.isOnline())
                mUserOnline.setVisibility(View.VISIBLE);
            else
                mUserOnline.setVisibility(View.GONE);


            // The noble medal is looked up from the author's nl value; a null result hides the
            // medal view.
            NobleData nobleData = NobleManager.instance().getNobleData(mVideo.author.nl);

            if (nobleData != null) {
                mNobleIv.setImageURI(nobleData.medal);
                mNobleIv.setVisibility(View.VISIBLE);
            } else {
                mNobleIv.setVisibility(View.GONE);
            }
        }
        setVideoLikeStatus();
    }

    /**
     * Redraws the like icon, like count and comment count from mVideo. It is called after every
     * like change and failed request, and when the like animation ends.
     */
    protected void setVideoLikeStatus() {
        // Resets the scale type and static drawable that the like animation replaces with
        // CENTER_CROP frames.
        mVideoLike.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mVideoLike.setImageResource(R.drawable.feed_video_like);
        mVideoLike.setSelected(mVideo.isVoted());
        mVideoLikeNum.setText(mVideo.getLikeCount());
        mVideoLikeNum.setSelected(mVideo.isVoted());

        mVideoCommentNum.setText(mVideo.getCommentCount());
    }

    protected void updateFollowView() {
        mUserFollow.setSelected(mVideo.author.isFollow());
        // The button hides once the author is followed, so unfollowing from here happens only if
        // it is visible again; its selected state and text still track the flag.
        int visibility = mVideo.author.isFollow() ? View.GONE : View.VISIBLE;
        mUserFollow.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mUserFollow, visibility);
        mUserFollow.setText(mVideo.author.isFollow() ? R.string.user_has_followed : R.string.user_follow);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        com.bytedance.applog.q3.a_2.onClick(view);
        VdsAgent.onClick(this, view);
        final int id = view.getId();
        // The like is changed on screen first and the request is sent afterward. For example, an
        // unvoted item with 10 likes becomes voted with 11, and if the request fails both go back
        // to unvoted and 10.
        if (id == R.id.feed_video_like || id == R.id.feed_video_like_num) {
            mVideo.reverseVote();
            if (mVideo.isVoted()) {
                mVideoLike.setFramesInAssets("feed_item_like");
                mVideoLike.setFillAfter(true);
                mVideoLike.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mVideoLike.setAnimationListener(new FrameAnimationView.AnimationListener() {
                    @Override
                    public void onStart() {
                        // Both like targets stay unclickable while the animation plays, so a
                        // second tap cannot flip the vote mid-animation; the final state is
                        // redrawn when it ends.
                        mVideoLike.setClickable(false);
                        mVideoLikeNum.setClickable(false);
                    }

                    @Override
                    public void onEnd() {
                        mVideoLike.setClickable(true);
                        mVideoLikeNum.setClickable(true);
                        setVideoLikeStatus();
                    }
                });
                mVideoLike.play();
                // The count is raised now, but the view shows it only after onEnd calls
                // setVideoLikeStatus.
                mVideo.addLikeCount(1);

                RequestManager.getInstance().post(ApiUrls.FEED_LIKE, new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("target_id", String.valueOf(mVideo.id));
                        params.put("article_source", String.valueOf(mVideo.article_source));
                        return params;
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Undoes the optimistic vote and count, then stops the animation so the
                        // static state can be redrawn.
                        mVideo.reverseVote();
                        mVideo.addLikeCount(-1);
                        mVideoLike.stop();
                        setVideoLikeStatus();
                    }
                });
            } else {
                // The vote was already flipped off by reverseVote above; here the count drops and
                // the view updates at once, with no animation.
                mVideo.addLikeCount(-1);
                setVideoLikeStatus();

                RequestManager.getInstance().delete(ApiUrls.FEED_LIKE, new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("target_id", String.valueOf(mVideo.id));
                        params.put("article_source", String.valueOf(mVideo.article_source));
                        return params;
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Restores the like on failure, adding back the one that was subtracted.
                        mVideo.reverseVote();
                        mVideo.addLikeCount(1);
                        setVideoLikeStatus();
                    }
                });
            }
        } else if (id == R.id.iv_avatar || id == R.id.user_name) {
            // Opening the user page is skipped when this screen was started from that page
            if (mVideo != null && mVideo.author != null && (getCallingActivity() == null
                    || !getCallingActivity().getShortClassName().contains("UserPageActivity"))) {
                AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), mVideo.author);
            }
        } else if (id == R.id.user_follow) {
            changeFollowState();
        } else if (id == R.id.feed_video_gift || id == R.id.feed_video_send_gift) {
            showGiftBox();
        } else if (id == R.id.feed_video_send_video || id == R.id.feed_video_with_video) {
            // Both one-on-one controls pass type 1 to toOneVsOne.
            toOneVsOne(1);
        } else if (id == R.id.feed_video_comment || id == R.id.feed_video_comment_num || id == R.id.feed_video_comment_input) {
            // Opens the detail screen with the comment flag set, then closes this one; finish
            // still sets the result and reports play statistics.
            FeedDetailActivity.launch(this, mVideo, 0, true);
            finish();
        }
    }

    /**
     * Looks up the author's one-on-one call data, then hands it to the user-info provider with the
     * call type and the source tag. The request is tagged "1v1".
     */
    protected void toOneVsOne(final int type) {
        RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_QUERY, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Without an author the query goes out with no parameters.
                if (mVideo != null && mVideo.author != null) {
                    params.put("query_source", Long.toString(mVideo.author.getOrigin()));
                    params.put("user_id", Long.toString(mVideo.author.getPlatformId()));
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                OneVsOne oneVsOne = response.getResponse(new TypeToken<OneVsOne>() {
                });
                if (oneVsOne != null) {
                    // Falls back to the item's author when the response carries no author, so the
                    // next screen always has someone to show.
                    if (oneVsOne.author == null) oneVsOne.author = mVideo.author;
                    AppHelper.getInstance().getUserInfoProvider().toOneVsOne(getActivity(), oneVsOne, type, mFrom);
                }
            }
        }, "1v1");
    }

    protected void changeFollowState() {
        // Unfollowing asks for confirmation first, while following is requested straight away.
        if (mVideo.author != null && mVideo.author.isFollow()) {
            DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    requestFollow();
                }
            };
            builder.message(getString(R.string.user_unfollow_hint))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(getActivity(), builder);
        } else {
            requestFollow();
        }
    }

    protected void requestFollow() {
        final User user = mVideo.author;
        if (user != null) {
            // The endpoint is chosen from the follow state before the request. The parameter names
            // are chosen by comparing against that same URL, so the two always match.
            final String url = user.isFollow() ? ApiUrls.USER_UNFOLLOW_NEW : ApiUrls.USER_FOLLOW_NEW;
            RequestManager.getInstance().post(url, new JsonResponseCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    if (url.equals(ApiUrls.USER_FOLLOW_NEW)) {
                        params.put("f_source", "" + user.getOrigin());
                        params.put("f_uid", "" + user.getOriginId());
                    } else {
                        params.put("unf_source", "" + user.getOrigin());
                        params.put("unf_uid", "" + user.getOriginId());
                    }
                    return params;
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    // The flag flips and the follower count changes only after the server
                    // succeeds. For example, not following with 5 followers becomes following with
                    // 6.
                    user.is_follow ^= true;
                    if (user.isFollow()) user.followed_count++;
                    else user.followed_count--;
                    updateFollowView();
                }
            });
        }
    }

    @Override
    public boolean singleClick() {
        return onInterceptBackPressed();
    }

    @Override
    public void doubleClick() {
        // A double tap runs the same toggle as tapping the like count, so on an already liked
        // video it removes the like.
        if (mVideoLikeNum != null) mVideoLikeNum.performClick();
    }

    public boolean isGiftBoxVisible() {
        return mGiftBox != null && mGiftBox.isShowing();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the gift box, and a second back then leaves the screen.
        if (!onInterceptBackPressed()) {
            super.onBackPressed();
        }
    }

    public boolean onInterceptBackPressed() {
        if (isGiftBoxVisible()) {
            hideGiftBox();
            return true;
        }
        return false;
    }

    /**
     * The comment entry is hidden while the gift box covers the bottom of the screen; hideGiftBox
     * shows it again.
     */
    private void showGiftBox() {
        mGiftBox.show();
        setGiftBoxPosition();
        mVideoCommentInput.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mVideoCommentInput, View.GONE);
    }

    public void setGiftBoxPosition() {
        boolean isShow = isGiftBoxVisible();
        int navigationHeight = mKeyBoardUtils.getNavigationHideHeight();
        // It does nothing while the box is hidden or the navigation height is negative, so only a
        // showing box is placed above the navigation bar.
        if (!isShow || navigationHeight < 0) return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGiftBox.getLayoutParams();
        params.bottomMargin = navigationHeight;
        mGiftBox.setLayoutParams(params);
        // isShow is true at this point, so the navigation bar is made opaque while the box sits
        // above it.
        ScreenUtils.setTransparentNavigationBar(getActivity(), !isShow);
    }

    protected void hideGiftBox() {
        mGiftBox.hide();
        ScreenUtils.setTransparentNavigationBar(getActivity(), true);
        mVideoCommentInput.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mVideoCommentInput, View.VISIBLE);
    }

    @Override
    public void toPayActivity() {
        mPayPresenter.toPayActivity();
    }

    @Override
    public void onGiftItemClick(GiftData giftData) {
        // The tapped gift is only remembered; sending waits for doSendGift.
        mCurrentGift = giftData;
    }

    @Override
    public void doSendGift() {
        // The checks run in a fixed order: a rapid repeat, then login, then whether a gift is
        // picked, then balance against the gift's pr value, then its selected flag. Only a gift
        // that passes all of them is sent.
        if (AppHelper.isFastDoubleClick()) return;
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            AppHelper.getInstance().getUserInfoProvider().toLogin(this, REQUEST_CODE_LOGIN);
            return;
        }
        if (mCurrentGift == null) return;
        if (mPayPresenter.isInsufficientBalance(mCurrentGift.pr)) {
            mPayPresenter.showToPayDialog();
            return;
        }
        if (!mCurrentGift.selected) return;

        // The progress bar shown here is hidden again in onFinished.
        mGiftBox.showProgressBar();
        // The video id is formatted into the send-gift URL, and the request is tagged
        // "video_reward".
        RequestManager.getInstance().post(String.format(ApiUrls.FEED_SEND_GIFT, mVideo.id),
                new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("gift_id", "" + mCurrentGift.gd);
                        return params;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        showGiftAnimation();
                        // The balance view is refreshed from the response; a missing field reads
                        // as 0 through optLong.
                        mGiftBox.setBalanceView(response.optLong("balance"), response.optLong("package_coin"));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // server code for insufficient balance
                        if (code == -1505)
                            mPayPresenter.showToPayDialog();
                        // Every failure shows the server message, and one failure code also opens
                        // the pay dialog first.
                        ToastUtils.Short(msg);
                    }

                    @Override
                    public void onFinished() {
                        if (mGiftBox != null) mGiftBox.hideProgressBar();
                    }
                }, "video_reward", true);
    }

    /**
     * Builds a gift message that describes the current user sending mCurrentGift, shows it in one
     * of the two gift animation layouts, records the gift statistic and closes the gift box. It
     * runs only after the server accepts the gift.
     */
    private void showGiftAnimation() {
        LiveGiftContent giftContent = null;
        GiftMessage4 giftMessage = new GiftMessage4();
        giftMessage.p = 6;
        giftMessage.m = new LiveGiftContent();
        // giftContent and giftMessage.m refer to the same object, so later changes through either
        // one reach the same content.
        giftContent = (LiveGiftContent) giftMessage.m;
        ((LiveGiftContent) (giftMessage.m)).w = getString(R.string.message_gift_send_hint);

        // The sender fields come from the logged-in user, whom doSendGift has already checked for.
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        ((LiveGiftContent) (giftMessage.m)).u = new UserInfo();
        ((LiveGiftContent) (giftMessage.m)).u.origin = (int) user.getOrigin();
        ((LiveGiftContent) (giftMessage.m)).u.id = user.getOriginId();
        ((LiveGiftContent) (giftMessage.m)).u.avatar = user.headurl;
        ((LiveGiftContent) (giftMessage.m)).u.name = user.name;

        giftContent.c = 1;
        giftContent.g = new LiveRecord();
        giftContent.g.i = mCurrentGift.gd;
        giftContent.g.n = mCurrentGift.gn;
        giftContent.g.m = mCurrentGift.ig;

        // The large layout is used when it reports support for this message; otherwise the regular
        // gift layout plays it.
        if (mLargeGiftAnimLayout.isSupportLargeAnim(giftMessage)) {
            mLargeGiftAnimLayout.addGift(giftMessage);
        } else {
            mGiftAnimLayout.addGift(giftMessage);
        }
        AppHelper.getInstance().getUserInfoProvider().getStatService().onSendGiftEvent(mVideo.author, mCurrentGift, "video");
        hideGiftBox();
    }
}
