/*
 * Shows one feed post with its author header, its video or pictures, like, comment and follow
 * controls, and a paged comment list. initData takes a FeedItem and/or an id from the intent and
 * draws whatever it already has through onUpdate. It then fetches the full post by id and starts
 * the comment list once an item exists. mFeedItem is the shared state: the like, comment and
 * follow handlers change it in place, optimistically where they can. The whole item is handed back
 * to the caller as the activity result on back, up or slide-close. Child screens launched for a
 * result update it through onActivityResult.
 */
package qsbk.app.feed.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.R;
import qsbk.app.feed.adapter.FeedCommentAdapter;
import qsbk.app.feed.model.Comment;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.ui.topic.TopicDetailActivity;
import qsbk.app.feed.widget.FeedMoreDialog;
import qsbk.app.feed.widget.FeedPictureView;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.player.AutoPlayVideoView;

@Route(path = "/feed/detail")
public class FeedDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the full-screen video player opened from the video view. Its returned
     * "data" item replaces mFeedItem in onActivityResult.
     */
    public static final int REQUEST_CODE_FEED = 1000;
    /**
     * Request code for the author's profile page. Only the returned user's follow flag is copied
     * back.
     */
    public static final int REQUEST_CODE_USER_PAGE = 1001;
    /**
     * Used as the request tag for the detail fetch and as the source name passed to stat events,
     * the player and the picture view.
     */
    public static final String TAG = "feed_detail";
    /**
     * Filled by the generated injector. initData reads the same extra again with a default of 0,
     * so an intent carrying only "data" ends up with the item's id instead.
     */
    @Autowired(name = "feedId")
    public long mFeedId;
    private SimpleDraweeView mAvatar;
    private TextView mUserName;
    private TextView mTime;
    private TextView mLocation;
    private ImageView mVipIv;
    private ImageView mOfficialIv;
    private TextView mContent;
    private ImageView mOnlineIv;
    private TextView mCommentTv;
    private ImageView mCommentIv;
    private TextView mLikeTv;
    private FrameAnimationView mLikeIv;
    private ImageView mTalkIv;
    private FeedPictureView mFeedPictureView;
    private SimpleDraweeView mNobleIv;
    private FrameAnimationView mAuthAnchorIv;
    private TextView mTopicTv;
    private AutoPlayVideoView mVideoView;
    private RefreshRecyclerView mRefreshRecyclerView;
    private CommonEditText mCommentET;
    private TextView mSendTv;
    private TextView mCommentCount;
    private TextView mFollow;

    /**
     * Taken from the "next" extra. It decides in initData whether the screen opens with the
     * comment box focused and the keyboard up.
     */
    private boolean mShowKeyboard;

    private TextView mAnchorLevel;
    /**
     * The post being shown. It is null until it is passed in or loaded, and onClick ignores every
     * tap while it is null.
     */
    private FeedItem mFeedItem;
    private GenderAgeView mGenderAge;

    @Override
    protected int getLayoutId() {
        return R.layout.feed_detail_activity;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.feed_detail_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the screen underneath show through while Slidr
        // drags this one away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getSlidrConfigBuilder().listener(new SlidrListener() {
            @Override
            public void onSlideStateChanged(int state) {

            }

            @Override
            public void onSlideChange(float percent) {

            }

            @Override
            public void onSlideOpened() {

            }

            @Override
            public void onSlideClosed() {
                // Of the four callbacks only this one acts: a finished slide goes through
                // onBackPressed so the caller still gets the result.
                onBackPressed();
            }
        }).build());
    }

    @Override
    protected void initView() {
        // The up arrow also goes through onBackPressed rather than finish, so the current item is
        // returned.
        findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        mOnlineIv = $(R.id.iv_online);
        mAvatar = $(R.id.iv_avatar);
        mUserName = $(R.id.user_name);
        mGenderAge = $(R.id.gender_age);
        mVipIv = $(R.id.iv_vip);
        mOfficialIv = $(R.id.iv_official);
        mNobleIv = $(R.id.iv_noble);
        mAuthAnchorIv = $(R.id.iv_auth_user);
        mTime = $(R.id.tv_time);
        mLocation = $(R.id.tv_location);
        mFollow = $(R.id.tv_follow);

        mContent = $(R.id.tv_content);

        mLikeTv = $(R.id.tv_like);
        mCommentTv = $(R.id.tv_comment);
        mLikeIv = $(R.id.iv_like);
        mCommentIv = $(R.id.iv_comment);

        mTalkIv = $(R.id.iv_talk);
        mTopicTv = $(R.id.tv_topic);
        mFeedPictureView = $(R.id.view_picture);
        mVideoView = $(R.id.view_video);

        mCommentCount = $(R.id.comment_count);
        mRefreshRecyclerView = $(R.id.recyclerview);
        mRefreshRecyclerView.setPullUpToRefresh(false);
        mCommentET = $(R.id.et_comment);
        mSendTv = $(R.id.tv_send);

        mAnchorLevel = $(R.id.anchor_level);

        // All of these share onClick below, which dispatches on the view id.
        mAvatar.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mLikeTv.setOnClickListener(this);
        mCommentTv.setOnClickListener(this);
        mLikeIv.setOnClickListener(this);
        mCommentIv.setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        mTalkIv.setOnClickListener(this);
        mTopicTv.setOnClickListener(this);
        mCommentET.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // "next" is set by launch(Activity, FeedItem, int, boolean); "data" may be a full item
            // or the placeholder built by launch(Context, long).
            mShowKeyboard = intent.getBooleanExtra("next", false);
            mFeedItem = (FeedItem) intent.getSerializableExtra("data");
            mFeedId = intent.getLongExtra("feedId", 0);
        }

        // With neither an item nor an id there is nothing to draw or request, so the screen closes
        // before any view or request is set up.
        if (mFeedItem == null && mFeedId == 0) {
            finish();
            return;
        }

        // Example: launch(Context, 42) sends only "data" holding an item with id 42, so mFeedId is
        // 0 after the read above and becomes 42 here.
        if (mFeedItem != null && mFeedId == 0) {
            mFeedId = mFeedItem.id;
        }

        // Draws the passed item at once, without stat events, before the network copy arrives. It
        // does nothing when only an id was given.
        onUpdate(false);
        onLoadData();

        // The delegate supplies the adapter, the URL, the paging params and the response parsing,
        // and RefreshRecyclerView calls it for each page.
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<Comment>() {
            @Override
            public RecyclerView.Adapter getAdapter(List<Comment> items) {
                return new FeedCommentAdapter(getActivity(), items);
            }

            @Override
            public String getRequestUrl() {
                return ApiUrls.FEED_COMMENT_LIST;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                List<Comment> comments = mRefreshRecyclerView.getItems();
                // Cursor paging: the first page sends 0, and later pages send the comment_id of
                // the last loaded comment. Example: if the list ends with comment_id 873, the next
                // request sends "873".
                params.put("position", String.valueOf(comments == null || comments.isEmpty() ? 0 : comments.get(comments.size() - 1).comment_id));
                // Reads mFeedItem directly, so a refresh must start only once it is non-null. That
                // is why forceRefresh is called only below or after the first detail load.
                params.put("target_id", String.valueOf(mFeedItem.id));
                params.put("community_type", mFeedItem.community_type);
                return params;
            }

            @Override
            public List<Comment> onSuccess(BaseResponse response) {
                return response.getListResponse("data", new TypeToken<List<Comment>>() {
                });
            }

            @Override
            public void onFinished() {
                // Runs after every load, so an empty comment list shows no empty-state view.
                View emptyView = mRefreshRecyclerView.getEmptyView();
                emptyView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyView, View.GONE);
            }
        });

        // For an id-only launch, onLoadData starts the comment list after its first successful
        // response.
        if (mFeedItem != null) {
            mRefreshRecyclerView.forceRefresh();
        }

        // Input is capped at 120 characters, and the given string resource is the message tied to
        // the cap.
        InputFilter[] filters = new InputFilter[]{new MaxLengthFilter(120, R.string.comment_too_long)};
        mCommentET.setFilters(filters);
        mCommentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is shown only while the box holds at least one character.
                mSendTv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                VdsAgent.onSetViewVisibility(mSendTv, s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        if (mShowKeyboard) {
            // Asks for the keyboard on entry and resizes the layout so the comment box stays above
            // it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Focus is requested 500 after posting, once the screen is up, so the keyboard opens
            // on the comment box.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCommentET.setFocusable(true);
                    mCommentET.setFocusableInTouchMode(true);
                    mCommentET.requestFocus();
                }
            }, 500);
        } else {
            // Otherwise the keyboard stays hidden on entry until a comment control is tapped.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void onLoadData() {
        // True whenever an item with an author already exists, which includes the empty-author
        // placeholder from launch(Context, long). The same flag goes to the request call and to
        // onUpdate as reportEvent, so show stats are reported only on this path.
        final boolean silent = mFeedItem != null && mFeedItem.author != null;
        RequestManager.getInstance().get(String.format(ApiUrls.FEED_DETAIL, mFeedId), new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                FeedItem item = response.getResponse("data", new TypeToken<FeedItem>() {
                });
                // An empty response or one with id 0 or less is ignored, and whatever is already
                // drawn stays.
                if (item != null && item.id > 0) {
                    // Captured before mFeedItem is overwritten; true only when initData had no
                    // item and so skipped the comment refresh.
                    final boolean firstLoad = mFeedItem == null;
                    mFeedItem = item;
                    onUpdate(silent);
                    if (firstLoad) {
                        mRefreshRecyclerView.forceRefresh();
                    }
                }
            }
        }, TAG, silent);
    }

    private void onUpdate(boolean reportEvent) {
        // Nothing to draw until an item exists. Every line below also dereferences author, so
        // author must be non-null.
        if (mFeedItem == null) {
            return;
        }

        mAvatar.setImageURI(mFeedItem.author.headurl);
        mUserName.setText(mFeedItem.author.name);
        mGenderAge.setGenderAge(mFeedItem.author);

        final User author = mFeedItem.author;
        // In review mode the VIP, official and certified-anchor badges are all hidden, whatever
        // the author's flags are.
        if (ReviewChecker.isInReview) {
            mVipIv.setVisibility(View.GONE);
            mOfficialIv.setVisibility(View.GONE);
            mAuthAnchorIv.setVisibility(View.GONE);
        } else {
            mVipIv.setVisibility(mFeedItem.author.isVip() ? View.VISIBLE : View.GONE);
            mOfficialIv.setVisibility(mFeedItem.author.isOfficial() ? View.VISIBLE : View.GONE);
            if (mFeedItem.author.isAuthAnchor()) {
                mAuthAnchorIv.setVisibility(View.VISIBLE);
                // The frames come from the "feed_auth_user" asset set; 60 * 8 = 480 is passed as
                // the pause between loops, and fill-after keeps the last frame.
                mAuthAnchorIv.setFramesInAssets("feed_auth_user");
                mAuthAnchorIv.loopDelay(60 * 8);
                mAuthAnchorIv.setFillAfter(true);
                // play() is posted to the view's queue, so it runs after the frame setup above has
                // been applied.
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

        // The medal is looked up by the author's nl value, and a null NobleData hides the medal
        // view.
        NobleData nobleData = NobleManager.instance().getNobleData(mFeedItem.author.nl);
        if (nobleData != null) {
            mNobleIv.setImageURI(nobleData.medal);
            mNobleIv.setVisibility(View.VISIBLE);
        } else {
            mNobleIv.setVisibility(View.GONE);
        }

        int anchorLevel = author.level_anchor;
        // Example: level_anchor 5 shows the anchor-level style. Level_anchor 0 falls back to the
        // author's ordinary level.
        if (anchorLevel > 0) {
            LevelTextHelper.setAnchorLevelText(mAnchorLevel, anchorLevel, true);
        } else {
            LevelTextHelper.setLevelText(mAnchorLevel, author.level, true);
        }
        // The time line is hidden when created_at is null or empty, but its text is still set
        // below.
        mTime.setVisibility(TextUtils.isEmpty(mFeedItem.created_at) ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(mTime, TextUtils.isEmpty(mFeedItem.created_at) ? View.GONE : View.VISIBLE);
        // When getViewsCount() returns exactly "0", only the formatted time is shown. Otherwise,
        // for example with "12", the count follows the time after a " · " separator.
        if (!TextUtils.equals(mFeedItem.getViewsCount(), "0")) {
            mTime.setText(String.format("%s · 浏览了%s次", TimeFormatter.getTimeFormatString(mFeedItem.created_at), mFeedItem.getViewsCount()));
        } else {
            mTime.setText(TimeFormatter.getTimeFormatString(mFeedItem.created_at));
        }

        // The location view is hidden here even though its text is filled in on the next lines.
        mLocation.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mLocation, View.GONE);
        mLocation.setText(mFeedItem.getLocation());

        mContent.setText(mFeedItem.getContent());
        mContent.setVisibility(TextUtils.isEmpty(mFeedItem.getContent()) ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(mContent, TextUtils.isEmpty(mFeedItem.getContent()) ? View.GONE : View.VISIBLE);
        mLikeTv.setText(mFeedItem.getLikeCount());
        setCommentCount();
        // The follow button is shown only for authors not yet followed. updateFollowView sets its
        // label and selected state.
        mFollow.setVisibility(!mFeedItem.author.isFollow() ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(mFollow, !mFeedItem.author.isFollow() ? View.VISIBLE : View.GONE);
        mLikeTv.setSelected(mFeedItem.isVoted());
        mLikeIv.setImageResource(mFeedItem.isVoted() ? R.drawable.feed_list_item_liked : R.drawable.feed_list_item_like);
        // The chat icon and topic label are hidden on every update.
        mTalkIv.setVisibility(View.GONE);
        mTopicTv.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mTopicTv, View.GONE);
        mOnlineIv.setVisibility(mFeedItem.author.isOnline() ? View.VISIBLE : View.GONE);

        updateFollowView();
        // Exactly one of the video view and the picture view is shown, chosen by isVideo().
        if (mFeedItem.isVideo()) {
            mFeedPictureView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mFeedPictureView, View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mVideoView, View.VISIBLE);
            mVideoView.setAutoPlay(true);
            // Sizes the player from the post's width and height before the cover and source are
            // set.
            mVideoView.calculateSpace(mFeedItem.width, mFeedItem.height);
            mVideoView.loadCover(mFeedItem.getVideoThumbnail());
            mVideoView.setVideoPath(mFeedItem.getVideoUrl());
            // Tapping the video opens the full-screen player for a result, which lands in
            // onActivityResult under REQUEST_CODE_FEED.
            mVideoView.setOnClickListener(this);

            // The show stat is reported before playback starts, and only when reportEvent is true
            // (see onLoadData).
            if (reportEvent) {
                AppHelper.getInstance().getUserInfoProvider().getStatService().onVideoShowEvent(mFeedItem, TAG);
            }
            mVideoView.start();
        } else {
            mVideoView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mVideoView, View.GONE);

            mFeedPictureView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mFeedPictureView, View.VISIBLE);
            // The picture view gets the whole item plus TAG and lays out its own images.
            mFeedPictureView.setImageUrls(mFeedItem, TAG);

            if (reportEvent) {
                AppHelper.getInstance().getUserInfoProvider().getStatService().onImageShowEvent(mFeedItem, TAG);
            }
        }
    }

    private void setCommentCount() {
        // The bar label shows getCommentCount() as is.
        mCommentTv.setText(mFeedItem.getCommentCount());
        // The header substitutes "0" when comment_count is 0 or negative. Example: comment_count 7
        // puts getCommentCount() into the title string.
        mCommentCount.setText(getString(R.string.feed_detail_comment_title, mFeedItem.comment_count <= 0 ? "0" : mFeedItem.getCommentCount()));
    }

    @Override
    public void onBackPressed() {
        // Returns the item with any local like, comment or follow changes so the caller can
        // refresh its copy. Back key, up arrow and slide-close all end here.
        Intent data = new Intent();
        data.putExtra("data", mFeedItem);
        setResult(RESULT_OK, data);
        finish();
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Ignores taps until a post is drawn, since every branch reads mFeedItem.
        if (mFeedItem == null) {
            return;
        }

        if (v.getId() == R.id.iv_avatar || v.getId() == R.id.user_name) {
            // getCallingActivity() is non-null only when this screen was started for a result. So
            // the profile opens only from launch(Activity, ...) and not when the caller's class
            // name contains "UserPageActivity".
            if (getCallingActivity() != null && !getCallingActivity().getShortClassName().contains("UserPageActivity")) {
                AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), mFeedItem.author, REQUEST_CODE_USER_PAGE);
            }
        } else if (v.getId() == R.id.view_video) {
            FeedVideoPlayActivity.launch(getActivity(), mFeedItem, TAG, REQUEST_CODE_FEED);
            AppHelper.getInstance().getUserInfoProvider().getStatService().onVideoClickEvent(mFeedItem, TAG);
        } else if (v.getId() == R.id.tv_like || v.getId() == R.id.iv_like) { // like
            // Optimistic like: the vote flips locally first, and each request's onFailed flips it
            // back.
            mFeedItem.reverseVote();
            if (mFeedItem.isVoted()) {
                mLikeIv.setFramesInAssets("feed_item_like");
                mLikeIv.setFillAfter(true);

                // Both like controls stay unclickable while the animation plays. onEnd picks the
                // icon from the current vote, which a failed request may already have reverted.
                mLikeIv.setAnimationListener(new FrameAnimationView.AnimationListener() {
                    @Override
                    public void onStart() {
                        mLikeIv.setClickable(false);
                        mLikeTv.setClickable(false);
                    }

                    @Override
                    public void onEnd() {
                        mLikeIv.setClickable(true);
                        mLikeTv.setClickable(true);
                        mLikeIv.setImageResource(mFeedItem.isVoted() ? R.drawable.feed_list_item_liked : R.drawable.feed_list_item_like);
                    }
                });

                mLikeIv.play();

                // Example: 10 likes, not voted; a tap shows 11 at once. If the POST fails, the
                // vote is undone, 10 is shown and the plain icon returns.
                mFeedItem.addLikeCount(1);
                RequestManager.getInstance().post(ApiUrls.FEED_LIKE, new JsonResponseCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        mFeedItem.reverseVote();
                        mFeedItem.addLikeCount(-1);
                        mLikeTv.setText(mFeedItem.getLikeCount());
                        mLikeTv.setSelected(false);
                        mLikeIv.setImageResource(R.drawable.feed_list_item_like);
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("target_id", String.valueOf(mFeedItem.id));
                        params.put("article_source", String.valueOf(mFeedItem.article_source));
                        return params;
                    }
                });
            } else {
                // Unlike has no animation: the icon switches right away, the count drops by one,
                // and the same URL is sent as a DELETE.
                mLikeIv.setImageResource(R.drawable.feed_list_item_like);
                mFeedItem.addLikeCount(-1);
                RequestManager.getInstance().delete(ApiUrls.FEED_LIKE, new JsonResponseCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        // A failed unlike restores the liked state, the count and the filled icon.
                        mFeedItem.reverseVote();
                        mFeedItem.addLikeCount(1);
                        mLikeTv.setText(mFeedItem.getLikeCount());
                        mLikeTv.setSelected(true);
                        mLikeIv.setImageResource(R.drawable.feed_list_item_liked);
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("target_id", String.valueOf(mFeedItem.id));
                        params.put("article_source", String.valueOf(mFeedItem.article_source));
                        return params;
                    }
                });
            }
            // Runs for both branches, so the label matches the optimistic state before any reply.
            mLikeTv.setSelected(mFeedItem.isVoted());
            mLikeTv.setText(mFeedItem.getLikeCount());
        } else if (v.getId() == R.id.tv_comment || v.getId() == R.id.iv_comment || v.getId() == R.id.et_comment) { // comment
            // The comment icon, the count label and the input box all focus the input and raise
            // the keyboard.
            mCommentET.setFocusable(true);
            mCommentET.setFocusableInTouchMode(true);
            mCommentET.requestFocus();
            KeyboardUtils.showSoftInput(getActivity());
        } else if (v.getId() == R.id.iv_talk) { // talk
            AppHelper.getInstance().getUserInfoProvider().toChat(getActivity(), mFeedItem.author);
        } else if (v.getId() == R.id.tv_send) {
            doComment();
        } else if (v.getId() == R.id.tv_follow) {
            changeFollowState();
        } else if (v.getId() == R.id.tv_topic) {
            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
            // The topic is passed as the "topic" extra of the topic screen.
            intent.putExtra("topic", mFeedItem.topic);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_more) {

            Dialog dialog = new FeedMoreDialog(this, mFeedItem, new AdapterView.OnItemClickListener() {
                @Instrumented
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    com.bytedance.applog.q3.a_2.onItemClick(parent, view, position, id);
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // the dialog reports -1 once the feed has been deleted
                    if (position == -1) {
                        Intent data = new Intent();
                        data.putExtra("data", mFeedItem);
                        // The "deleted" status goes with the item so the caller can tell a
                        // deletion from a normal return.
                        data.putExtra("status", "deleted");
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
    }

    private void changeFollowState() {
        // Unfollowing needs a confirmation dialog first, while following is sent straight away.
        // Both paths end in requestFollow.
        if (mFeedItem.author.isFollow()) {
            DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    requestFollow();
                }
            };
            dialogBuilder.message(getString(R.string.user_unfollow_hint)).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(getActivity(), dialogBuilder);
        } else {
            requestFollow();
        }
    }

    private void doComment() {
        // Trimmed first, so a whitespace-only comment counts as empty and is rejected with a
        // toast.
        final String comment = mCommentET.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.Short(R.string.comment_error_empty);
        } else if (comment.length() > 200) {
            ToastUtils.Short(R.string.comment_error_length_limit);
        } else {
            KeyboardUtils.hideSoftInput(FeedDetailActivity.this);
            // The comment is posted; on success the list and count are updated locally without
            // reloading.
            RequestManager.getInstance().post(ApiUrls.FEED_COMMENT, new JsonResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    ToastUtils.Short(R.string.comment_success);
                    mCommentET.setText("");

                    // The local comment has no server comment_id. Inserting it at index 0 keeps
                    // the last item, which serves as the paging cursor, unchanged.
                    Comment feedComment = new Comment();
                    feedComment.author = AppHelper.getInstance().getUserInfoProvider().getUser();
                    feedComment.content = comment;
                    feedComment.target_id = mFeedItem.id;
                    // created_at is set to the current epoch milliseconds as a string.
                    feedComment.created_at = String.valueOf(System.currentTimeMillis());
                    mRefreshRecyclerView.getItems().add(0, feedComment);
                    mRefreshRecyclerView.getAdapter().notifyDataSetChanged();

                    // Example: comment_count 3 becomes 4, and both count labels are redrawn.
                    mFeedItem.comment_count++;
                    setCommentCount();
                }

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("community_type", mFeedItem.community_type);
                    params.put("target_id", String.valueOf(mFeedItem.id));
                    params.put("article_source", String.valueOf(mFeedItem.article_source));
                    params.put("content", comment);
                    return params;
                }
            });
        }
    }

    private void requestFollow() {
        // Does nothing when there is no post or no author.
        final User user = mFeedItem != null ? mFeedItem.author : null;
        if (user == null) {
            return;
        }
        // The URL is fixed from the follow state at tap time. It also picks the parameter names
        // and tells onSuccess which state was requested.
        final String url = user.isFollow() ? ApiUrls.USER_UNFOLLOW_NEW : ApiUrls.USER_FOLLOW_NEW;
        RequestManager.getInstance().post(url,
                new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        if (url.equals(ApiUrls.USER_FOLLOW_NEW)) {
                            // A follow sends f_source and f_uid, and an unfollow sends the same
                            // values under unf_ keys.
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
                        // State only flips after the server succeeds, and only to the requested
                        // state, so a second reply to the same request changes nothing.
                        // followed_count moves by one in the same direction.
                        if (user.is_follow == url.equals(ApiUrls.USER_FOLLOW_NEW)) {
                            return;
                        }
                        user.is_follow = !user.is_follow;
                        if (user.isFollow()) {
                            // Example: followed_count 5 becomes 6 after a follow succeeds and 4
                            // after an unfollow succeeds.
                            user.followed_count++;
                        } else {
                            user.followed_count--;
                        }
                        updateFollowView();
                    }
                });
    }

    private void updateFollowView() {
        // The selected state and the label both follow author.isFollow(), so this must run after
        // every change to is_follow.
        mFollow.setSelected(mFeedItem.author.isFollow());
        mFollow.setText(mFeedItem.author.isFollow() ? R.string.user_has_followed : R.string.user_follow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports a follow event for the author when the screen is torn down, but only if a post
        // was ever drawn.
        if (mFeedItem != null) {
            AppHelper.getInstance().getUserInfoProvider().getStatService().onFollowEvent(mFeedItem.author);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile page returns its "user"; only the follow flag is copied into the post's
        // author, and the rest of the author is kept.
        if (requestCode == REQUEST_CODE_USER_PAGE && data != null) {
            User user = (User) data.getSerializableExtra("user");
            if (user != null && mFeedItem != null) {
                mFeedItem.author.is_follow = user.is_follow;
                updateFollowView();
            }
        } else if (requestCode == REQUEST_CODE_FEED && data != null) {
            // The player returns its copy of the item, which replaces mFeedItem. The redraw passes
            // false, so no show stat is reported again.
            FeedItem feedItem = (FeedItem) data.getSerializableExtra("data");
            if (feedItem != null) {
                mFeedItem = feedItem;
                onUpdate(false);
            }
        }
    }

    public static void launch(Context context, long feedId) {
        // Builds a placeholder post from feedId with an empty User, so onUpdate's author reads
        // have an object. The full post comes from onLoadData.
        FeedItem feedItem = FeedItem.newInstance(feedId);
        feedItem.author = new User();

        // Started without a result, so getCallingActivity() is null: avatar taps do nothing and
        // the returned result goes nowhere.
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra("data", feedItem);
        context.startActivity(intent);
    }

    public static void launch(Activity activity, FeedItem feedItem, int requestCode, boolean next) {
        Intent intent = new Intent(activity, FeedDetailActivity.class);
        intent.putExtra("data", feedItem);
        // next = true opens the screen with the comment box focused and the keyboard requested.
        intent.putExtra("next", next);
        activity.startActivityForResult(intent, requestCode);
    }
}
