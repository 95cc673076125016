/*
 * Feeds a mixed, two-column discovery feed into a RecyclerView: short videos, live rooms,
 * one-to-one call entries, tab-bar rows, a single header view, and horizontally scrolling rows of
 * live rooms. getItemViewType maps each object in the shared data list to a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder dispatches to a bind
 * method per type. Clicks are forwarded to the listener from setOnItemClickListener with the bound
 * position, and show and click events are reported to the stat service under the current discover
 * type. One-to-one entries run a CoverCycleListener that crossfades through cover images while the
 * card is attached and on screen.
 */
package qsbk.app.remix.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.FontHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.OneVsOneEntry;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.SafeLinearLayoutManager;
import qsbk.app.live.util.FileUtils;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.player.AutoPlayVideoView;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.VideoGroup;
import qsbk.app.remix.model.TextIconItem;
import qsbk.app.remix.ui.follow.FollowLiveAdapter;
import qsbk.app.remix.ui.follow.FollowRecommendLiveAdapter;
import qsbk.app.remix.ui.widget.VideoRecommendRecylerView;

public class NewestRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NewestRecyclerAdapter";

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_TAB_BAR = 1;
    public static final int TYPE_HEADER = 2;

    //直播
    public static final int TYPE_LIVE = 3;
    public static final int TYPE_FOLLOW_LIVE = 4;
    public static final int TYPE_FOLLOW_RECOMMEND_LIVE = 5;
    public static final int TYPE_RECOMMEND_LIVE = 6;

    /**
     * Shared with the caller and read on every count, type and bind call, so the caller must
     * notify the adapter after changing it; a null list shows zero items.
     */
    private List<Object> mData;
    private Context mContext;
    /**
     * Set as a side effect of getItemViewType when it meets a View item, then used by
     * onCreateViewHolder for TYPE_HEADER; if the list holds several View items, whichever was
     * typed last is the one wrapped.
     */
    private View mHeaderView;
    private AdapterView.OnItemClickListener mListener;
    private final int mItemWidth;
    private final int mItemHeight;
    /**
     * Handed to each nested horizontal list through setView when a follow or recommend row binds;
     * it is read at bind time, so bindView should run before those rows bind.
     */
    public View mRefreshView;
    /**
     * Half the screen width minus 32dp of margins, stretched by 196/172; with a 1080px screen and
     * 96px for 32dp, (1080 - 96) / 2 = 492, then 492 * 196 / 172 = 560 in integer math.
     */
    private int mLiveItemHeight;
    private boolean mHideRecommendIcon;
    /**
     * 发现类型
     */
    private String mDiscoverType = "home_hot";

    /**
     * Points at the cover listener of whichever one-to-one entry bound last; bindLive removes it
     * from the holder being rebound before adding a new one.
     */
    private CoverCycleListener mOneVsOneEntryAttachListener;

    public NewestRecyclerAdapter(Context context, List<Object> data, boolean hideRecommendIcon) {
        this.mContext = context;
        this.mData = data;
        this.mHideRecommendIcon = hideRecommendIcon;
        this.mLiveItemHeight = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(32)) / 2 * 196 / 172;

        mItemWidth = ScreenUtils.getScreenWidth() / 2;
        mItemHeight = (int) (mItemWidth / (3 / 4f));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_VIDEO) {
            View layout = inflater.inflate(R.layout.item_found_video, parent, false);
            return new VideoViewHolder(layout);
        } else if (viewType == TYPE_LIVE) {
            View layout = inflater.inflate(R.layout.item_live_video, parent, false);
            return new LiveViewHolder(layout);
        } else if (viewType == TYPE_TAB_BAR) {
            View layout = inflater.inflate(R.layout.item_found_tab_bar, parent, false);
            return new TabBarViewHolder(layout);
        } else if (viewType == TYPE_HEADER) {

            // The holder wraps the View stored by getItemViewType, which RecyclerView calls for a
            // position before asking for a holder of its type.
            return new RecyclerView.ViewHolder(mHeaderView) {};

        } else if (viewType == TYPE_FOLLOW_LIVE || viewType == TYPE_FOLLOW_RECOMMEND_LIVE) {
            View layout = inflater.inflate(R.layout.item_follow_video, parent, false);
            return new FollowLiveViewHolder(layout);
        } else if (viewType == TYPE_RECOMMEND_LIVE) {
            View layout = inflater.inflate(R.layout.item_recommend_live, parent, false);
            return new RecommendLiveViewHolder(layout);
        } else {

            // Reached when a VideoGroup carries a type value that matches no constant here.
            throw new RuntimeException("there is no type that matches the type: " + viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mData.get(position);

        // Any View in the data list is treated as the header, and the reference is kept for
        // onCreateViewHolder.
        if (object instanceof View) {
            mHeaderView = (View) object;

            return TYPE_HEADER;
        } else if (object instanceof TextIconItem) {

            return TYPE_TAB_BAR;
        } else if (object instanceof CommonVideo) {
            CommonVideo video = (CommonVideo) object;

            // Live rooms and one-to-one entries share the tall live layout; every other
            // CommonVideo uses the plain video card.
            return video.isLiveVideo() || video.isOneVsOneEntry() ? TYPE_LIVE : TYPE_VIDEO;
        } else if ((object instanceof VideoGroup)) {
            VideoGroup videoGroup = (VideoGroup) object;
            // A group supplies its own view type, so it must hold one of the follow or recommend
            // live constants for a holder to be created.
            return videoGroup.type;
        }

        // Unknown objects fall back to the video card; binding would then fail on the cast to
        // Video.
        return TYPE_VIDEO;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against a position outside the list or a null entry, in which case the holder is
        // left as it was.
        Object data = position >= 0 && position < mData.size() ? mData.get(position) : null;
        if (data == null) {

            return;
        }
        int type = getItemViewType(position);

        if (type == TYPE_HEADER) {
            Logger.e(TAG, "onBindViewHolder: header view type and return");
        } else if (type == TYPE_TAB_BAR) {
            bindTabBar((TabBarViewHolder) holder, position, (TextIconItem) data);
        } else if (type == TYPE_VIDEO) {
            bindVideo((VideoViewHolder) holder, position, (Video) data);
        } else if (type == TYPE_LIVE) {
            bindLive((LiveViewHolder) holder, position, (Video) data);
        } else if (holder instanceof FollowLiveViewHolder) {
            bingFollowLive((FollowLiveViewHolder) holder, position, (VideoGroup) data);
        } else if (holder instanceof RecommendLiveViewHolder) {
            bindRecommendLive((RecommendLiveViewHolder) holder, position, (VideoGroup) data);
        } else {
            Logger.e(TAG, "onBindViewHolder: unknown view type");
        }
    }

    /**
     * 绑定直播
     */
    private void bindLive(LiveViewHolder holder, int position, Video video) {
        // Forces the computed height on the recycled item so live and one-to-one cards line up in
        // the grid.
        holder.itemView.getLayoutParams().height = mLiveItemHeight;
        boolean isOneVsOneEntry = video.isOneVsOneEntry();
        setupLiveViewsVisibility(holder, isOneVsOneEntry);
        // Only the most recently created cover listener is kept in the field. Each holder also
        // keeps its own listener, which is removed and stopped before rebinding, so a holder
        // turning into a plain live item stops cycling covers.
        if (mOneVsOneEntryAttachListener != null) {
            holder.mOneVsOneTopSdv.removeOnAttachStateChangeListener(mOneVsOneEntryAttachListener);
        }
        if (holder.mCoverCycleListener != null) {
            holder.mOneVsOneTopSdv.removeOnAttachStateChangeListener(holder.mCoverCycleListener);
            holder.mCoverCycleListener.onViewDetachedFromWindow(holder.mOneVsOneTopSdv);
            holder.mCoverCycleListener = null;
        }

        if (isOneVsOneEntry) {
            bindOneVsOneEntry(holder, position, video.oneVsOneEntry);
        } else {
            bindLiveItem(holder, position, video);
        }
    }

    private void bindLiveItem(LiveViewHolder holder, int position, final Video video) {
        holder.mLocation.setText(video.location);
        holder.mNumTv.setText(video.getVisitorsCount());
        holder.mImage.loadCover(video.getThumbUrl());
        // Audio rooms get a null stream path, so only the cover image shows and no video plays.
        holder.mImage.setVideoPath(video.isAudioRoom() ? null : video.getLiveUrl());
        holder.mContent.setText(video.getContent());
        // At most two decoration images are shown, taken from the first two URLs; extra URLs are
        // ignored and a missing or empty array hides both slots.
        if (video.list_dec_url2 != null && video.list_dec_url2.length > 0) {
            holder.mDecView.setVisibility(View.VISIBLE);
            holder.mDecView.setImageURI(video.list_dec_url2[0]);
            if (video.list_dec_url2.length > 1) {
                holder.mDecView1.setVisibility(View.VISIBLE);
                holder.mDecView1.setImageURI(video.list_dec_url2[1]);
            } else {

                holder.mDecView1.setVisibility(View.GONE);
            }
        } else {
            holder.mDecView.setVisibility(View.GONE);
            holder.mDecView1.setVisibility(View.GONE);
        }

        if (video.author != null) {
            holder.mUserName.setText(video.author.name);
        } else {
            holder.mUserName.setText(null);
        }

        // The anchor level badge needs a positive level and is hidden for audio rooms, even when
        // the author has a level.
        if (video.author != null && video.author.level_anchor > 0 && !video.isAudioRoom()) {
            LevelTextHelper.setAnchorLevelText(holder.mLiveGiftAnchorLv, video.author.level_anchor, true);
            holder.mLiveGiftAnchorLv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.mLiveGiftAnchorLv, View.VISIBLE);
        } else {
            holder.mLiveGiftAnchorLv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.mLiveGiftAnchorLv, View.GONE);
        }
        // The click handler captures the position and video of this bind, reports a user click,
        // then notifies the listener with a null parent and id 0.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                AppHelper.getStatService().onUserClickEvent(video.author, mDiscoverType);
                if (mListener != null) {
                    mListener.onItemClick(null, v, position, 0);
                }
            }
        });

        // A show event is sent on each bind, so scrolling the same item back into view reports it
        // again.
        AppHelper.getStatService().onUserShowEvent(video.author, mDiscoverType);
    }

    /**
     * 绑定 一对一直播入口
     */
    private void bindOneVsOneEntry(LiveViewHolder holder, int position, final OneVsOneEntry entry) {
        holder.mOneVsOneTitleTextView.setText(entry.title);
        holder.mOneVsOneSubTitleTextView.setText(entry.subTitle);
        // Cover cycling is set up only for a non-empty cover list, which also keeps
        // CoverCycleListener from taking a modulo of zero; with no covers, the holder keeps no
        // listener after bindLive clears it.
        if (entry.covers != null && !entry.covers.isEmpty()) {
            // Added to the top image, so cycling begins when that view is attached to a window and
            // stops when it is detached.
            mOneVsOneEntryAttachListener = new CoverCycleListener(holder.mOneVsOneTopSdv, holder.mOneVsOneBottomSdv, entry.covers);
            holder.mOneVsOneTopSdv.addOnAttachStateChangeListener(mOneVsOneEntryAttachListener);
            holder.mCoverCycleListener = mOneVsOneEntryAttachListener;
        }
        FileUtils.setCornerAfterLollipop(holder.itemView, ScreenUtils.dp2Px(8));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (mListener != null) {
                    mListener.onItemClick(null, v, position, 0);
                }
            }
        });
    }

    /**
     * 设置 直播结构里视图组件可见性
     */
    private void setupLiveViewsVisibility(LiveViewHolder holder, boolean isOneVsOneEntry) {
        // One-to-one entries show only the bottom container, and live rooms show every other
        // child; hidden views become INVISIBLE rather than GONE, so the card keeps its layout size
        // either way.
        boolean isOneVsOneVisible = isOneVsOneEntry;
        boolean isVideoViewVisible = !isOneVsOneVisible;
        setViewsVisible(holder.mOneVsOneBottomContainer, isOneVsOneVisible);
        setViewsVisible(holder.mImage, isVideoViewVisible);
        setViewsVisible(holder.mShadowView, isVideoViewVisible);
        setViewsVisible(holder.mLocationContainer, isVideoViewVisible);
        setViewsVisible(holder.mLocation, isVideoViewVisible);
        setViewsVisible(holder.mContent, isVideoViewVisible);
        setViewsVisible(holder.mUserName, isVideoViewVisible);
        setViewsVisible(holder.mNumTv, isVideoViewVisible);
        setViewsVisible(holder.mDecView, isVideoViewVisible);
        setViewsVisible(holder.mDecView1, isVideoViewVisible);
        setViewsVisible(holder.mAvatar, isVideoViewVisible);
        setViewsVisible(holder.mLiveGiftAnchorLv, isVideoViewVisible);
    }

    private void bindTabBar(TabBarViewHolder holder, int position, TextIconItem data) {
        holder.mTabTitle.setText(data.text);
        holder.mTabIcon.setImageResource(data.icon);
    }

    private void bindRecommendLive(final RecommendLiveViewHolder holder, int position, VideoGroup model) {
        // A new nested adapter is built on every bind from the group's list, so the inner list
        // always shows the current group after recycling.
        RecommendLiveAdapter adapter = new RecommendLiveAdapter(mContext, model.list);
        holder.mRecyclerView.setAdapter(adapter);
        holder.mRecyclerView.setView(mRefreshView);
    }

    private void bindVideo(VideoViewHolder holder, int position, final Video video) {
        holder.mImage.setImageURI(video.getThumbUrl());

        // The count slot has three modes: visitor count for live videos, like count for ordinary
        // videos, and distance for recommended videos that carry a location; recommended videos
        // without one hide the slot.
        if (video.isLiveVideo()) {

            holder.mNumTv.setText(video.getVisitorsCount());
            holder.mNumIcon.setImageResource(R.drawable.found_visitor_num_ic);
        } else if (!video.isRecommendVideo()) {

            holder.mNumTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.mNumTv, View.VISIBLE);
            holder.mNumIcon.setVisibility(View.VISIBLE);
            holder.mNumTv.setText(video.getVoteCount());
            holder.mNumTv.setTypeface(Typeface.DEFAULT);
            holder.mNumTv.setTextSize(12);
            holder.mNumIcon.setImageResource(R.drawable.found_like_num_ic);
        } else if (!TextUtils.isEmpty(video.loc)) {
            holder.mNumTv.setText(video.loc);
            holder.mNumIcon.setImageResource(R.drawable.found_location_ic);
            //设置字体
            if (video.loc.endsWith("km")) {
                holder.mNumTv.setTypeface(FontHelper.getBloggerSansFontBoldItalic());
                holder.mNumTv.setTextSize(18);
            } else {

                holder.mNumTv.setTypeface(Typeface.DEFAULT);
                holder.mNumTv.setTextSize(14);
            }
            holder.mNumTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.mNumTv, View.VISIBLE);
            holder.mNumIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mNumTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.mNumTv, View.GONE);
            holder.mNumIcon.setVisibility(View.GONE);
        }

        // When the content text is empty, the title line shows the author name instead.
        if (TextUtils.isEmpty(video.getContent())) {

            holder.mMusicName.setText(video.getAuthorName());
        } else {
            holder.mMusicName.setText(video.getContent());
        }
        // The badge shows only when hiding is off and recommend_flag is non-zero.
        holder.ivRecommend.setVisibility(!mHideRecommendIcon && video.recommend_flag != 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (mListener != null) {

                    mListener.onItemClick(null, v, position, 0);
                }
                AppHelper.getStatService().onVideoClickEvent(video, mDiscoverType);
            }
        });

        // A video show event is sent on each bind, and clicks send a separate click event after
        // the listener runs.
        AppHelper.getStatService().onVideoShowEvent(video, mDiscoverType);
    }

    /**
     * 绑定围观直播
     */
    private void bingFollowLive(FollowLiveViewHolder holder, int position, VideoGroup model) {
        BaseRecyclerViewAdapter adapter;
        // Only TYPE_FOLLOW_LIVE gets FollowLiveAdapter; TYPE_FOLLOW_RECOMMEND_LIVE and any other
        // group type that reaches here get FollowRecommendLiveAdapter.
        if (model.type == TYPE_FOLLOW_LIVE) {
            adapter = new FollowLiveAdapter(mContext, model.list, mDiscoverType);
        } else {

            adapter = new FollowRecommendLiveAdapter(mContext, model.list, mDiscoverType);
        }
        holder.mRecyclerView.setAdapter(adapter);
        holder.mRecyclerView.setView(mRefreshView);
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * 设置 view 可见性
     */
    private void setViewsVisible(View view, boolean isVisible) {
        if (view != null) {
            // INVISIBLE keeps the view's space in the layout; a null view, such as one missing
            // from the inflated layout, is skipped.
            int visible = isVisible ? View.VISIBLE : View.INVISIBLE;
            view.setVisibility(visible);
            VdsAgent.onSetViewVisibility(view, visible);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mImage;
        public TextView mMusicName;
        public TextView mNumTv;
        public ImageView ivRecommend;
        public ImageView mNumIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.iv_image);
            mMusicName = itemView.findViewById(R.id.tv_title);
            ivRecommend = itemView.findViewById(R.id.iv_recommend);
            mNumIcon = itemView.findViewById(R.id.ic_num);
            mNumTv = itemView.findViewById(R.id.tv_num);
        }
    }

    /**
     * Serves both live rooms and one-to-one entries, and bindLive switches which children are
     * visible for each case.
     */
    public static class LiveViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLocationContainer;
        public TextView mLocation;
        public TextView mContent;
        public TextView mNumTv;
        public SimpleDraweeView mAvatar;
        public AutoPlayVideoView mImage;
        public TextView mUserName;
        public View mShadowView;
        public SimpleDraweeView mDecView;
        public SimpleDraweeView mDecView1;
        public TextView mLiveGiftAnchorLv;

        public FrameLayout mOneVsOneBottomContainer;
        public SimpleDraweeView mOneVsOneTopSdv;
        public SimpleDraweeView mOneVsOneBottomSdv;
        public TextView mOneVsOneTitleTextView;
        public TextView mOneVsOneSubTitleTextView;

        /**
         * The cover listener added for this holder's current binding, or null; bindLive removes
         * and stops it before each rebind so it cannot keep changing images for a new item.
         */
        private CoverCycleListener mCoverCycleListener;

        public LiveViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.iv_image);
            // A 1:1 aspect ratio, with the play icon hidden because live cards play without a
            // manual start.
            mImage.setAspectRatio(1f);
            mImage.setHidePlayIcon(true);
            mShadowView = itemView.findViewById(R.id.live_video_item_v_shadow);
            mLocationContainer = itemView.findViewById(R.id.ll_location);
            mLocation = itemView.findViewById(R.id.tv_location);
            mContent = itemView.findViewById(R.id.tv_content);
            mUserName = itemView.findViewById(R.id.tv_username);
            mNumTv = itemView.findViewById(R.id.tv_num);
            mDecView = itemView.findViewById(R.id.dec_view);
            mDecView1 = itemView.findViewById(R.id.dec_view_1);
            mAvatar = itemView.findViewById(R.id.sd_avatar);

            mLiveGiftAnchorLv = itemView.findViewById(R.id.live_gift_anchor_lv);

            mOneVsOneBottomContainer = itemView.findViewById(R.id.live_video_item_fl_ovo_entry);
            mOneVsOneTopSdv = itemView.findViewById(R.id.live_video_item_ovo_sdv_top);
            mOneVsOneBottomSdv = itemView.findViewById(R.id.live_video_item_ovo_sdv_bottom);
            mOneVsOneTitleTextView = itemView.findViewById(R.id.live_video_item_ovo_tv_title);
            mOneVsOneSubTitleTextView = itemView.findViewById(R.id.live_video_item_ovo_tv_sub_title);
        }
    }

    /**
     * Alternates two stacked images: the top one scales up and fades out to reveal the bottom one,
     * then both move one cover forward. Attaching the top view starts a 3000 ms countdown, then
     * each pass runs one animation and starts the next countdown. Detaching resets the index and
     * stops both the timer and the animation.
     */
    private static class CoverCycleListener implements View.OnAttachStateChangeListener {

        /**
         * The fade starts 116 ms after the scale and lasts 1000 ms, so both end at 1116 ms.
         * DURATION adds the 3000 ms pause to the longer phase: 1116 + 3000 = 4116 ms per full
         * step.
         */
        private static final long ALPHA_DURATION = 1000;
        private static final long SCALE_DURATION = 1116;

        private static final long ALPHA_OFFSET_DURATION = 116;
        private static final long OFFSET_DURATION = 3000;
        private static final long DURATION_MULTI = 1;
        private static final long DURATION = Math.max(SCALE_DURATION, ALPHA_DURATION) + OFFSET_DURATION;

        private SimpleDraweeView mTopSdv;
        private SimpleDraweeView mBottomSdv;

        private List<String> mCovers;

        private int mIndex;
        private int mSize;
        private Rect mVisibleCheckRect = new Rect();

        private AnimatorSet mAnimSet;

        private CountDownTimer mCountDownTimer;

        public CoverCycleListener(SimpleDraweeView topSimpleView, SimpleDraweeView bottomSdv, List<String> covers) {
            mTopSdv = topSimpleView;
            mBottomSdv = bottomSdv;
            mCovers = covers;
            // The size is taken once here; every index below is reduced modulo this size, so the
            // caller must pass a non-empty list.
            mSize = mCovers.size();
        }

        private void resetView() {

            mTopSdv.setScaleX(1f);
            mTopSdv.setScaleY(1f);
            mTopSdv.setAlpha(1f);
        }

        /**
         * Resets the top view and clears any earlier animation before deciding whether to run a
         * new pass.
         */
        private void startAnim() {

            resetView();

            stopAnim();

            // getGlobalVisibleRect returns false when no part of the top view is on screen; the
            // pass is then skipped and another countdown is started, so an off-screen card checks
            // again every 3000 ms without animating.
            mVisibleCheckRect.setEmpty();
            if (!mTopSdv.getGlobalVisibleRect(mVisibleCheckRect)) {

                resetView();

                stopAnim();

                startCountDown();

                return;
            }

            // The top image grows from 1x to 1.2x while fading from fully opaque to clear,
            // exposing the next cover held by the bottom image.
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 1.2f);
            scaleAnimator.setDuration(SCALE_DURATION);
            scaleAnimator.addUpdateListener((anim) -> {

                float ratio = (float) anim.getAnimatedValue();
                mTopSdv.setScaleX(ratio);
                mTopSdv.setScaleY(ratio);
            });

            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
            alphaAnimator.setDuration(ALPHA_DURATION);
            alphaAnimator.setStartDelay(ALPHA_OFFSET_DURATION);
            alphaAnimator.addUpdateListener((anim) -> {

                float ratio = (float) anim.getAnimatedValue();
                mTopSdv.setAlpha(ratio);
            });

            mAnimSet = new AnimatorSet();
            mAnimSet.playTogether(scaleAnimator, alphaAnimator);
            mAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // Moves forward one cover and wraps around the list. With three covers, index
                    // 1 gives top 1 and bottom 2, index 2 gives top 2 and bottom 0, and index 3
                    // gives top 0 and bottom 1. With a single cover, both views show cover 0.
                    mIndex++;
                    int topIndex = mIndex % mSize;
                    int bottomIndex = (mIndex + 1) % mSize;

                    Logger.d(TAG, "onAnimationEnd: mIndex = %d, topIndex = %d, bottomIndex = %d", mIndex, topIndex, bottomIndex);

                    // The scale and opacity of the top view are restored before it takes the cover
                    // that was just revealed, so the swap does not flicker.
                    mTopSdv.setScaleX(1f);
                    mTopSdv.setScaleY(1f);
                    mTopSdv.setImageURI(mCovers.get(topIndex));
                    mTopSdv.setAlpha(1f);

                    mBottomSdv.setImageURI(mCovers.get(bottomIndex));

                    startCountDown();
                }
            });

            mAnimSet.start();
        }

        /**
         * The earlier timer is cancelled and cleared first, so each call builds a new timer and a
         * second timer never runs at the same time.
         */
        private void startCountDown() {

            stopCountDown();

            if (mCountDownTimer == null) {

                // The ticks are ignored; only onFinish matters, and it starts the next pass after
                // OFFSET_DURATION.
                mCountDownTimer = new CountDownTimer(OFFSET_DURATION, 1000L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // NO-OP
                    }

                    @Override
                    public void onFinish() {

                        startAnim();
                    }
                };
            }

            mCountDownTimer.start();
        }

        private void stopAnim() {

            if (mAnimSet != null) {
                // Listeners are removed first so that ending or cancelling does not run
                // onAnimationEnd, which would advance the index and start a new countdown.
                mAnimSet.removeAllListeners();
                if (mAnimSet.isRunning()) {
                    mAnimSet.end();
                } else {

                    mAnimSet.cancel();
                }

                mAnimSet = null;
            }
        }

        private void stopCountDown() {

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }

        /**
         * Shows the covers for the current index and waits one countdown before the first pass.
         */
        @Override
        public void onViewAttachedToWindow(View v) {

            mTopSdv.setImageURI(mCovers.get(mIndex % mSize));
            mBottomSdv.setImageURI(mCovers.get((mIndex + 1) % mSize));

            startCountDown();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {

            // Starting over at index 0 means that after reattaching, the cycle begins again at the
            // first cover.
            mIndex = 0;

            resetView();

            stopCountDown();

            stopAnim();
        }
    }

    public static class FollowLiveViewHolder extends RecyclerView.ViewHolder {
        public VideoRecommendRecylerView mRecyclerView;

        public FollowLiveViewHolder(View itemView) {
            super(itemView);

            mRecyclerView = itemView.findViewById(R.id.rv_videos);
            // Lays out the nested live items in one horizontal row inside the vertical feed.
            mRecyclerView.setLayoutManager(SafeLinearLayoutManager.create(itemView.getContext(), RecyclerView.HORIZONTAL));
        }
    }

    public static class RecommendLiveViewHolder extends RecyclerView.ViewHolder {
        public VideoRecommendRecylerView mRecyclerView;

        public RecommendLiveViewHolder(View itemView) {
            super(itemView);

            mRecyclerView = itemView.findViewById(R.id.rv_videos);
            mRecyclerView.setLayoutManager(SafeLinearLayoutManager.create(itemView.getContext(), RecyclerView.HORIZONTAL));
        }
    }

    public static class TabBarViewHolder extends RecyclerView.ViewHolder {
        public TextView mTabTitle;
        public ImageView mTabIcon;
        public TextView mTabChange;

        public TabBarViewHolder(View itemView) {
            super(itemView);
            mTabTitle = itemView.findViewById(R.id.tab_title);
            mTabIcon = itemView.findViewById(R.id.tab_icon);
            mTabChange = itemView.findViewById(R.id.tab_change);
        }
    }

    /**
     * The listener receives a null parent, the clicked item view, the position captured when the
     * item was bound, and id 0.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Only rows that bind after this call receive the view; nested lists that are already bound
     * keep their earlier value until they rebind.
     */
    public void bindView(View footView) {
        mRefreshView = footView;
    }

    /**
     * Used as the source tag for show and click reports. Click handlers read it when the click
     * happens, and show events use the value from the time of binding.
     */
    public void setDiscoverType(String type) {
        this.mDiscoverType = type;
    }

    /**
     * Takes effect on the next bind only; the adapter is not notified, so the caller must refresh
     * visible items.
     */
    public void setHideRecommendIcon(boolean hideRecommendIcon) {
        this.mHideRecommendIcon = hideRecommendIcon;
    }
}
