/*
 * Binds feed posts to RecyclerView rows and handles the actions a row offers. Each post gets one
 * of three layouts chosen from its content: video, single picture or a nine-cell picture grid.
 * updateData fills the shared header, text, time and like/comment bar, then the media part for
 * that type. Taps are routed by view id to like, follow, comment, chat, more-options, video and
 * image-preview handlers. Like and follow update the FeedItem in place and the row at once, and
 * like reverts on a failed request. Opening the detail, video or preview page, or tapping the row,
 * also reports a view to the server.
 */
package qsbk.app.feed.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestBuilder;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.ui.FeedVideoPlayActivity;
import qsbk.app.feed.widget.FeedMoreDialog;
import qsbk.app.feed.widget.FeedPictureView;
import qsbk.app.feed.widget.imagepreview.UserImagePreviewActivity;
import qsbk.app.feed.widget.ninegrid.NineGridAdapter;
import qsbk.app.feed.widget.ninegrid.NineGridLayout;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.player.AutoPlayVideoView;

public class FeedListAdapter extends BaseRecyclerViewAdapter<FeedItem> {
    private static final String TAG = "FeedListAdapter";

    private static final int ITEM_TYPE_MULTI_PICTURE = 1;
    private static final int ITEM_TYPE_SINGLE_PICTURE = 2;
    private static final int ITEM_TYPE_VIDEO = 3;

    /**
     * Tag for where the list is shown; it is passed to stat events, the video page and the image
     * preview.
     */
    private String mSource;

    /**
     * Receives row taps and is also handed to the more-options dialog. It may be null, in which
     * case row taps do nothing.
     */
    private AdapterView.OnItemClickListener mItemClickListener;

    /**
     * Any type other than video or single picture uses the nine-grid layout, including the default
     * type.
     */
    @Override
    protected int getLayoutId(int viewType) {
        if (viewType == ITEM_TYPE_VIDEO) {
            return R.layout.feed_list_item_video;
        } else if (viewType == ITEM_TYPE_SINGLE_PICTURE) {
            return R.layout.feed_list_item_single_picture;
        } else {
            return R.layout.feed_list_item_nine_grid_picture;
        }
    }

    @Override
    protected int getViewType(int position) {
        // Video takes priority over pictures, and a post with exactly one picture URL gets the
        // single layout. A null item, a null picture list, zero pictures, or two or more pictures
        // all fall back to the grid. For example, three URLs give ITEM_TYPE_MULTI_PICTURE.
        FeedItem feedItem = mData.get(position);
        int viewType = ITEM_TYPE_MULTI_PICTURE;
        if (feedItem != null) {
            if (feedItem.isVideo()) {
                viewType = ITEM_TYPE_VIDEO;
            } else {
                List<String> pictures = feedItem.getPicUrls();
                if (pictures != null && pictures.size() == 1) {
                    viewType = ITEM_TYPE_SINGLE_PICTURE;
                }
            }
        }
        return viewType;
    }

    /**
     * One grid adapter is shared by every grid row. This subclass only creates and loads image
     * views and adds no per-row state.
     */
    private NineGridAdapter<String> mNineGridAdapter = new NineGridAdapter<String>() {
        @Override
        protected ImageView generateImageView(Context context) {
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            // Cells get 5dp rounded corners and a solid placeholder colour while loading. Fade-in
            // is off, so images appear at once when rows are rebound.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(ScreenUtils.dp2Px(5));
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(FeedListAdapter.this.mContext.getResources())
                    .setRoundingParams(roundingParams)
                    .setFadeDuration(0)
                    .setPlaceholderImage(R.color.feed_place_holder_color)
                    .build();
            imageView.setHierarchy(hierarchy);
            return imageView;
        }

        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String url) {
            // The cast relies on cells coming from generateImageView above, which creates
            // SimpleDraweeView instances.
            SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
            draweeView.setImageURI(url);
        }
    };

    public FeedListAdapter(Context context, List<FeedItem> data, String source) {
        super(context, data);
        this.mSource = source;
    }

    private UserInfoProvider getUserInfoProvider() {
        return AppHelper.getInstance().getUserInfoProvider();
    }

    private void setDraweeViewURI(ViewHolder holder, int resId, String uri) {
        SimpleDraweeView draweeView = holder.getView(resId);
        draweeView.setImageURI(uri);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final FeedItem feedItem) {
        // Null entries return early, so the recycled holder keeps whatever it showed before.
        if (feedItem == null) {
            Logger.d(TAG, "updateData: item is null and return immediately");
            return;
        }

        // header view
        setDraweeViewURI(holder, R.id.iv_avatar, feedItem.author.headurl);
        holder.setVisible(R.id.iv_online, feedItem.author.isOnline());
        holder.setText(R.id.user_name, feedItem.author.name);
        GenderAgeView genderAgeView = holder.getView(R.id.gender_age);
        genderAgeView.setGenderAge(feedItem.author);

        TextView tv = holder.getView(R.id.anchor_level);
        // An anchor level above zero takes priority; otherwise the user level is shown in the same
        // view.
        if (feedItem.author.level_anchor > 0) {
            LevelTextHelper.setAnchorLevelText(tv, feedItem.author.level_anchor, true);
        } else {
            LevelTextHelper.setLevelText(tv, feedItem.author.level, true);
        }

        // 审核模式下不显示这个
        if (ReviewChecker.isInReview) {
            holder.setVisible(R.id.iv_vip, false);
            holder.setGone(R.id.iv_official, false);
            holder.setVisible(R.id.iv_auth_user, false);
        } else {
            holder.setVisible(R.id.iv_vip, feedItem.author.isVip());
            holder.setGone(R.id.iv_official, feedItem.author.isOfficial());
            // The auth-anchor badge is a looping frame animation built from the "feed_auth_user"
            // asset frames. play() is posted so it starts after the current binding pass rather
            // than during it.
            if (feedItem.author.isAuthAnchor()) {
                final FrameAnimationView view = holder.getView(R.id.iv_auth_user);
                view.setVisibility(View.VISIBLE);
                view.setFramesInAssets("feed_auth_user");
                view.loopDelay(24 * 20);
                view.setFillAfter(true);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.play();
                    }
                });
            } else {
                holder.setVisible(R.id.iv_auth_user, false);
            }
        }

        // 贵族信息
        NobleData nobleData = NobleManager.instance().getNobleData(feedItem.author.nl);
        // The noble medal shows only when NobleManager returns data for the author's noble level.
        // Otherwise the view is hidden so a recycled row loses its old medal.
        if (nobleData != null) {
            setDraweeViewURI(holder, R.id.iv_noble, nobleData.medal);
            holder.setGone(R.id.iv_noble, true);
        } else {
            holder.setGone(R.id.iv_noble, false);
        }

        // The follow button shows only for authors not yet followed; follow() hides it after a
        // successful request.
        holder.setVisible(R.id.btn_follow, !feedItem.author.isFollow());

        // content view
        String content = feedItem.getContent();
        // Empty or null content hides the text view.
        holder.setGone(R.id.tv_content, !TextUtils.isEmpty(content));
        holder.setText(R.id.tv_content, content);

        // location and time view
        holder.setGone(R.id.tv_time, !TextUtils.isEmpty(feedItem.created_at));
        String viewsCount = feedItem.getViewsCount();
        String time = TimeFormatter.getTimeFormatString(feedItem.created_at);
        // Only the exact string "0" drops the count; any other value is appended after the time.
        // For example, time T and count "12" give "T · 浏览了12次".
        if (!TextUtils.equals(viewsCount, "0")) {
            String format = String.format(Locale.getDefault(), "%s · 浏览了%s次", time, viewsCount);
            holder.setText(R.id.tv_time, format);
        } else {
            holder.setText(R.id.tv_time, time);
        }
        String location = feedItem.getLocation();
        // The location view is hidden for every post, although its text is still set.
        holder.setGone(R.id.tv_location, false);
        holder.setText(R.id.tv_location, location);

        // bottom: like, comment
        holder.setImageResource(R.id.iv_like, getLikeImageResId(feedItem.isVoted()));
        holder.setText(R.id.tv_like, feedItem.getLikeCount());
        holder.setSelected(R.id.tv_like, feedItem.isVoted());
        holder.setText(R.id.tv_comment, feedItem.getCommentCount());
        // Topic and choice views are hidden for every post in this list.
        holder.setGone(R.id.tv_topic, false);
        holder.setGone(R.id.iv_choice, false);

        // One listener per bind dispatches by view id. It captures this bind's item and holder, so
        // rebinding a recycled row replaces it with a listener for the new item.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                int id = v.getId();
                if (id == R.id.iv_avatar || id == R.id.user_name) {
                    openUserPage(feedItem.author);
                } else if (id == R.id.tv_like || id == R.id.iv_like) {
                    like(holder, feedItem);
                } else if (id == R.id.tv_comment || id == R.id.iv_comment) {
                    openCommentPage(feedItem);
                } else if (id == R.id.iv_talk) {
                    openChatPage(feedItem);
                } else if (id == R.id.iv_more) {
                    openMoreDialog(feedItem);
                } else if (id == R.id.view_video) {
                    openVideoDetailPage(feedItem);
                } else if (id == R.id.btn_follow) {
                    follow(holder, feedItem);
                }
            }
        };
        holder.setOnClickListener(R.id.iv_avatar, clickListener);
        holder.setOnClickListener(R.id.user_name, clickListener);
        holder.setOnClickListener(R.id.tv_like, clickListener);
        holder.setOnClickListener(R.id.tv_comment, clickListener);
        holder.setOnClickListener(R.id.iv_like, clickListener);
        holder.setOnClickListener(R.id.iv_comment, clickListener);
        holder.setOnClickListener(R.id.iv_talk, clickListener);
        holder.setOnClickListener(R.id.iv_more, clickListener);
        holder.setOnClickListener(R.id.btn_follow, clickListener);

        // Only this branch registers a click on view_video, so the view_video case in the listener
        // is reached only for video rows.
        if (ITEM_TYPE_VIDEO == viewType) {
            AutoPlayVideoView videoView = holder.getView(R.id.view_video);
            // Sizes the player from the post's width and height, then sets the stream and cover.
            // The play icon is hidden and a show event is recorded for the source.
            videoView.calculateSpace(feedItem.width, feedItem.height);
            videoView.setVideoPath(feedItem.getVideoUrl());
            videoView.loadCover(feedItem.getVideoThumbnail());
            videoView.setHidePlayIcon(true);
            holder.setOnClickListener(R.id.view_video, clickListener);
            getUserInfoProvider().getStatService().onVideoShowEvent(feedItem, mSource);
        } else if (viewType == ITEM_TYPE_SINGLE_PICTURE) {
            SimpleDraweeView view = holder.getView(R.id.iv_picture);
            // Layout params are rewritten only when the computed size differs, which avoids a new
            // layout pass for rows that already have that size.
            Pair<Integer, Integer> pair = FeedPictureView.calculateSize(feedItem.width, feedItem.height);
            ConstraintLayout.LayoutParams t = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            if (pair.first != t.width || pair.second != t.height) {
                t.width = pair.first;
                t.height = pair.second;
                view.setLayoutParams(t);
            }
            // getViewType picks this layout only for a list of exactly one URL, so index 0 exists.
            view.setImageURI(feedItem.getPicUrls().get(0));
            holder.setOnClickListener(R.id.iv_picture, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    openImagePreviewPage(feedItem, 0);
                }
            });
        } else {
            // Grid rows hand the full URL list to the shared grid adapter; a tapped cell opens the
            // preview at that cell's index.
            NineGridLayout view = holder.getView(R.id.view_picture);
            view.setAdapter(mNineGridAdapter);
            view.setImagesData(feedItem.getPicUrls());
            view.setOnItemClickListener(new NineGridLayout.ItemClickListener<String>() {
                @Override
                public void onClick(Context context, ImageView imageView, int index, List<String> urls) {
                    openImagePreviewPage(feedItem, index);
                }
            });
        }

        // This runs for every view type, so video rows record both a video show event and an image
        // show event.
        getUserInfoProvider().getStatService().onImageShowEvent(feedItem, mSource);

        // content item view
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // position is the value captured at bind time. The view report is sent only when a
                // listener is set.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(null, v, position, 0);
                    onReportViewsCount(feedItem);
                }
            }
        });
    }

    /**
     * These are the static liked and unliked drawables used when no like animation is running.
     */
    private int getLikeImageResId(boolean voted) {
        return voted ? R.drawable.feed_list_item_liked : R.drawable.feed_list_item_like;
    }

    /**
     * The holder is held weakly so the pending request does not keep the row alive. On success the
     * author is marked followed, the follower count grows by one, and the button is hidden if the
     * holder is still reachable.
     */
    private void follow(ViewHolder holder, final FeedItem feedItem) {
        final WeakReference<ViewHolder> viewHolderRef = new WeakReference<>(holder);
        RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The follow target is identified by the author's origin and origin id, both sent
                // as strings.
                params.put("f_source", "" + feedItem.author.getOrigin());
                params.put("f_uid", "" + feedItem.author.getOriginId());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short("关注成功");
                feedItem.author.is_follow = true;
                feedItem.author.followed_count++;
                if (viewHolderRef.get() != null) {
                    viewHolderRef.get().setGone(R.id.btn_follow, false);
                }
            }
        });
    }

    /**
     * Updates optimistically: the vote flag, count, icon and text change at once, and the
     * request's failure handler undoes them. For example, a post with 10 likes and no vote becomes
     * voted with 11 after a tap, and a failed request flips it back to 10 unvoted.
     */
    private void like(ViewHolder holder, final FeedItem feedItem) {
        final FrameAnimationView likeFrameAnimView = holder.getView(R.id.iv_like);
        final TextView likeTextView = holder.getView(R.id.tv_like);

        feedItem.reverseVote();
        // The old listener is cleared and any running animation stopped first. This keeps an
        // earlier animation's onEnd from re-enabling clicks or resetting the icon mid-toggle.
        likeFrameAnimView.setAnimationListener(null);
        likeFrameAnimView.stop();
        if (feedItem.isVoted()) {
            likeFrameAnimView.setFramesInAssets("feed_item_like");
            likeFrameAnimView.setFillAfter(true);
            // Both like views are unclickable while the animation runs, which prevents a second
            // toggle before it ends. onEnd restores clicks and sets the static icon for the
            // current vote state.
            likeFrameAnimView.setAnimationListener(new FrameAnimationView.AnimationListener() {
                @Override
                public void onStart() {
                    likeFrameAnimView.setClickable(false);
                    likeTextView.setClickable(false);
                }

                @Override
                public void onEnd() {
                    likeFrameAnimView.setClickable(true);
                    likeTextView.setClickable(true);
                    likeFrameAnimView.setImageResource(getLikeImageResId(feedItem.isVoted()));
                }
            });
            likeFrameAnimView.play();
            feedItem.addLikeCount(1);
            // Liking and unliking use the same URL with different method values; both send the
            // post id and article source.
            RequestBuilder.url(ApiUrls.FEED_LIKE).method(1)
                    .param("target_id", String.valueOf(feedItem.id))
                    .param("article_source", String.valueOf(feedItem.article_source))
                    .onFailed(new RequestBuilder.FailureListener() {
                        @Override
                        public void call(int errorCode, String errorMsg) {
                            // On failure the vote is flipped back and the count lowered again,
                            // restoring the unliked look.
                            feedItem.reverseVote();
                            feedItem.addLikeCount(-1);
                            likeTextView.setText(feedItem.getLikeCount());
                            likeTextView.setSelected(false);
                            likeFrameAnimView.setImageResource(R.drawable.feed_list_item_like);
                        }
                    }).request();
        } else {
            // Unliking shows the static unliked icon immediately, with no animation.
            likeFrameAnimView.setImageResource(R.drawable.feed_list_item_like);
            feedItem.addLikeCount(-1);
            RequestBuilder.url(ApiUrls.FEED_LIKE).method(3)
                    .param("target_id", String.valueOf(feedItem.id))
                    .param("article_source", String.valueOf(feedItem.article_source))
                    .onFailed(new RequestBuilder.FailureListener() {
                        @Override
                        public void call(int errorCode, String errorMsg) {
                            feedItem.reverseVote();
                            feedItem.addLikeCount(1);
                            likeTextView.setText(feedItem.getLikeCount());
                            likeTextView.setSelected(true);
                            likeFrameAnimView.setImageResource(R.drawable.feed_list_item_liked);
                        }
                    }).request();
        }
        // This runs for both branches before any request result arrives, so the text shows the
        // optimistic count.
        likeTextView.setText(feedItem.getLikeCount());
        likeTextView.setSelected(feedItem.isVoted());
    }

    private void openCommentPage(FeedItem feedItem) {
        // Opens the detail route with the post and next=true for a result with request code 1000,
        // then reports a view. The context must be an Activity for the cast to hold.
        ARouter.getInstance().build("/feed/detail")
                .withSerializable("data", feedItem)
                .withBoolean("next", true)
                .navigation((Activity) mContext, 1000);
        onReportViewsCount(feedItem);
    }

    private void openChatPage(FeedItem feedItem) {
        getUserInfoProvider().toChat(mContext, feedItem.author);
    }

    private void openMoreDialog(final FeedItem feedItem) {
        // The dialog also receives the row click listener, which may be null.
        FeedMoreDialog dlg = new FeedMoreDialog(mContext, feedItem, mItemClickListener);
        dlg.show();
        VdsAgent.showDialog(dlg);
    }

    private void openVideoDetailPage(FeedItem feedItem) {
        // The click event is recorded before the video page opens, which also uses request code
        // 1000.
        getUserInfoProvider().getStatService().onVideoClickEvent(feedItem, mSource);
        FeedVideoPlayActivity.launch(mContext, feedItem, mSource, 1000);
        onReportViewsCount(feedItem);
    }

    private void openUserPage(User author) {
        getUserInfoProvider().toUserPage((Activity) mContext, author);
    }

    private void openImagePreviewPage(FeedItem feedItem, int index) {
        // Empty or null URLs are left out of the gallery, and index is passed through unchanged as
        // the starting picture.
        ArrayList<Gallery> galleries = new ArrayList<>();
        List<String> pictures = feedItem.getPicUrls();
        if (pictures != null && !pictures.isEmpty()) {
            for (String url : pictures) {
                if (!TextUtils.isEmpty(url)) {
                    galleries.add(new Gallery(0, url, 0));
                }
            }
        }
        UserImagePreviewActivity.launch(mContext, feedItem, galleries, index, mSource);
        onReportViewsCount(feedItem);
    }

    /**
     * Posts the post id and article source to the views endpoint. It is called when a row, the
     * comment page, the video page or the preview is opened, and is public for other callers.
     */
    public void onReportViewsCount(final FeedItem feedItem) {
        RequestManager.getInstance().post(ApiUrls.FEED_VIEWS, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("target_id", "" + feedItem.id);
                params.put("article_source", "" + feedItem.article_source);
                return params;
            }
        }, "feed_views", true);
    }

    /**
     * The listener is read at click time, not at bind time, so setting it later still affects rows
     * already bound.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
