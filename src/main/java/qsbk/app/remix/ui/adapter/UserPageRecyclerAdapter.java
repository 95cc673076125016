/*
 * Drives a user's profile page as a single RecyclerView list: a profile header at position 0, then
 * the user's feed posts as picture or video rows, then either an empty-state row or a blank footer
 * row. The header combines a carousel of the avatar plus gallery photos with a horizontal
 * thumbnail strip that tracks the carousel's page, and adds profile text, counters and tag
 * sections that open the edit screen or related pages. Feed rows bind author badges, text, time
 * and counters, and route taps to the shared item listener, the video player, the detail screen,
 * chat or the more-actions dialog. Likes update the post and the views at once and send the
 * request afterwards, undoing the change if the request fails. The holder from the most recent
 * header bind is kept so that outside callers can reach header views and move the carousel.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.FamilyInfo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.feed.ui.FeedVideoPlayActivity;
import qsbk.app.feed.widget.FeedMoreDialog;
import qsbk.app.feed.widget.FeedPictureView;
import qsbk.app.feed.widget.imagepreview.UserImagePreviewActivity;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.ui.family.FamilyDetailActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.LabelBreakLayout;
import qsbk.app.live.widget.UserHobbyLabelBreakLayout;
import qsbk.app.live.widget.UserLiveView;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.live.widget.player.AutoPlayVideoView;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.user.UserGalleryAdapter;
import qsbk.app.remix.ui.user.UserListActivity;
import qsbk.app.remix.ui.user.UserPageActivity;
import qsbk.app.remix.ui.user.UserPageFragment;

/**
 * Row layout: position 0 is always the header; with n feed items, positions 1..n are feed rows and
 * n+1 is the footer, so the count is n+2; with a null or empty list the count is 2 and position 1
 * is the empty-state row.
 */
public class UserPageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final float AVATAR_RATIO = 1.1392405f;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_PICTURE = 1;
    private static final int TYPE_ITEM_VIDEO = 2;
    private static final int TYPE_FEED_EMPTY = 3;
    private static final int TYPE_FOOTER = 4;

    /**
     * Computed once in the constructor from the initial list and not recomputed by anything in
     * this adapter.
     */
    public boolean hasEmpty = false;

    /**
     * Optional callback for taps on the live-now card in the header; stays null until
     * setUserLivingClickListener is called, and a tap is ignored while it is null.
     */
    private UserLivingClickListener userLivingClickListener;

    public interface UserLivingClickListener {
        void onUserLivingClick();
    }

    public void setUserLivingClickListener(UserLivingClickListener listener){
        userLivingClickListener = listener;
    }
    /**
     * Holds both the empty-state row and the footer row, which inflate the same layout;
     * onBindViewHolder decides which views show for each case.
     */
    public class VideoEmptyViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView icon;
        public TextView info;
        public View publish;

        public VideoEmptyViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            icon = (ImageView) view.findViewById(R.id.icon);
            info = (TextView) view.findViewById(R.id.info);
            publish = view.findViewById(R.id.tv_publish);
        }
    }

    /**
     * Set each time a header is bound; stays null until the first header bind, and the accessors
     * near the end of the class return null or do nothing until then.
     */
    private HeaderViewHolder mHeaderViewHolder = null;

    /**
     * Looks up every header view once; the gallery strip gets its layout manager and a
     * UserGalleryAdapter here, and the header bind relies on that adapter being present when it
     * casts it.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View mContainer;
        public RecyclerView mRecyclerView;
        public CarouselViewPager mViewPager;

        public TextView mNameTV;
        public GenderAgeView mGenderAgeView;
        public LabelBreakLayout mLabelUserCount;

        public View mUserInfoTitleContainer;
        public TextView mUserInfoTitle;
        public TextView mUserInfoEdit;
        public LabelBreakLayout mLabelUserInfo;

        public View mUserHobbyTitleContainer;
        public TextView mUserHobbyTitle;
        public TextView mUserHobbyEdit;
        public UserHobbyLabelBreakLayout mLabelUserHobby;

        public TextView mIntroTV;
        //用户勋章
        public SimpleDraweeView iv_noble_medal;
        public TextView tv_user_lv;
        public TextView tv_anchor_lv;
        public FamilyLevelView flLevel;
        public TextView mLocation;
        public LinearLayout locationRel;

        public UserLiveView mUserLiveView;
        public TextView mUserLiveTitle;
        public FrameLayout frames;

        public TextView tv_nick_id;

        public HeaderViewHolder(View view) {
            super(view);
            mContainer = view.findViewById(R.id.container);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            // A horizontal layout manager turns the gallery strip into a sideways-scrolling row of
            // thumbnails.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(new UserGalleryAdapter(view.getContext()));

            mNameTV = (TextView) view.findViewById(R.id.tv_name);
            mGenderAgeView = (GenderAgeView) view.findViewById(R.id.gender_age);
            mLabelUserCount = (LabelBreakLayout) view.findViewById(R.id.label_user_count);

            mUserInfoTitleContainer = view.findViewById(R.id.container_user_info_title);
            mUserInfoTitle = (TextView) view.findViewById(R.id.tv_user_info_title);
            mUserInfoEdit = (TextView) view.findViewById(R.id.tv_user_info_edit);
            mLabelUserInfo = (LabelBreakLayout) view.findViewById(R.id.label_user_info);

            mUserHobbyTitleContainer = view.findViewById(R.id.container_user_hobby_title);
            mUserHobbyTitle = (TextView) view.findViewById(R.id.tv_user_hobby_title);
            mUserHobbyEdit = (TextView) view.findViewById(R.id.tv_user_hobby_edit);
            mLabelUserHobby = (UserHobbyLabelBreakLayout) view.findViewById(R.id.label_user_hobby);

            mIntroTV = (TextView) view.findViewById(R.id.tv_intro);
            iv_noble_medal = view.findViewById(R.id.iv_noble_medal);
            tv_user_lv = view.findViewById(R.id.tv_user_lv);
            tv_anchor_lv = view.findViewById(R.id.tv_anchor_lv);
            flLevel = view.findViewById(R.id.fl_level);
            mLocation = view.findViewById(R.id.location);
            locationRel = view.findViewById(R.id.location_rel);
            mViewPager = (CarouselViewPager) view.findViewById(R.id.carousel_view_pager);
            mUserLiveView = view.findViewById(R.id.user_live_view);
            mUserLiveTitle = view.findViewById(R.id.user_living_title);
            frames = view.findViewById(R.id.frames);

            tv_nick_id = view.findViewById(R.id.tv_nick_id);
        }
    }

    /**
     * Pager adapter for the header carousel; it works with real, zero-based gallery indices, while
     * the CarouselViewPager base class supplies the page positions the pager itself uses.
     */
    private class GalleryBannerAdapter extends CarouselPagerAdapter<CarouselViewPager> {

        private List<Gallery> mImages;

        private AdapterView.OnItemClickListener clickListener;

        public GalleryBannerAdapter(CarouselViewPager viewPager, List<Gallery> images, AdapterView.OnItemClickListener listener) {
            super(viewPager);
            mImages = images;
            clickListener = listener;
        }

        /**
         * A null list counts as zero pages rather than throwing.
         */
        @Override
        public int getRealDataCount() {
            return mImages != null ? mImages.size() : 0;
        }

        /**
         * Inflates one banner page with no parent, loads the gallery image into it and adds it to
         * the container at full size. The click handler reports the real index with a null
         * AdapterView and id 0, because only the position is read by the listener passed in.
         */
        @Override
        public Object instantiateRealItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_view, null);
            SimpleDraweeView bg = view.findViewById(R.id.image);
            bg.setImageURI(mImages.get(position).gallery_url);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list can shrink after the page was built; a stale index is ignored
                    // instead of being passed to the listener.
                    if (position >= mImages.size())
                        return;

                    if (clickListener != null)
                        clickListener.onItemClick(null, v, position, 0);
                }
            });
            return view;
        }

        /**
         * Removes exactly the view that instantiateRealItem added for this page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Shared listener for feed-row taps, the header's feed tab and the more-actions dialog; set
     * through setOnItemClickListener and never created here.
     */
    private AdapterView.OnItemClickListener mListener;
    /**
     * Used as given, so the caller's list and this adapter see the same items; position p in the
     * adapter maps to index p-1.
     */
    private List<FeedItem> mItems;
    private User mUser;
    private Activity mContext;
    /**
     * Source tag sent with stats events and with the video-player launch so they are attributed to
     * this profile feed.
     */
    private String mSource;

    /**
     * Computed once when the class loads: half the screen width, and a height three quarters of
     * that, e.g. a 1080-pixel-wide screen gives 540 by 405.
     */
    public static final int COVER_WIDTH = ScreenUtils.getScreenWidth() / 2;
    public static final int COVER_HEIGHT = (int) (COVER_WIDTH * 0.75f);

    /**
     * Base holder shared by picture and video rows; it caches the common author, text and counter
     * views.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mAvatar;
        public TextView mUserName;
        public GenderAgeView mGenderAgeView;
        public ImageView mVipIv;
        public TextView mTime;
        public TextView mLocation;
        public TextView mContent;
        public TextView mTopic;
        public TextView mLikeTv, mCommentTv;
        public FrameAnimationView mLikeIv;
        public ImageView mCommentIv, mTalkIv, mMoreIv;
        public TextView  mAnchorLevel;

        public ItemViewHolder(View view) {
            super(view);

            mAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
            mUserName = (TextView) view.findViewById(R.id.user_name);
            mGenderAgeView = (GenderAgeView) view.findViewById(R.id.gender_age);
            mVipIv = (ImageView) view.findViewById(R.id.iv_vip);
            mTime = (TextView) view.findViewById(R.id.tv_time);
            mLocation = (TextView) view.findViewById(R.id.tv_location);
            mContent = (TextView) view.findViewById(R.id.tv_content);
            mTopic = (TextView) view.findViewById(R.id.tv_topic);
            mLikeTv = (TextView) view.findViewById(R.id.tv_like);
            mCommentTv = (TextView) view.findViewById(R.id.tv_comment);
            mLikeIv = (FrameAnimationView) view.findViewById(R.id.iv_like);
            mCommentIv = (ImageView) view.findViewById(R.id.iv_comment);
            mTalkIv = (ImageView) view.findViewById(R.id.iv_talk);
            mMoreIv = (ImageView) view.findViewById(R.id.iv_more);
            mAnchorLevel = (TextView) view.findViewById(R.id.anchor_level);
        }

        /**
         * Unchecked generic lookup: the caller picks the view type, and a wrong type only fails
         * with a ClassCastException where the result is used.
         */
        public <T extends View> T getView(int id) {
            return (T) itemView.findViewById(id);
        }
    }

    /**
     * Picture row: adds the image grid view to the shared row fields.
     */
    public static class ItemPictureHolder extends ItemViewHolder {

        public FeedPictureView mFeedPictureView;

        public ItemPictureHolder(View view) {
            super(view);
            mFeedPictureView = (FeedPictureView) view.findViewById(R.id.view_picture);
        }
    }

    /**
     * Video row: adds the auto-playing video view to the shared row fields.
     */
    public static class ItemVideoHolder extends ItemViewHolder {

        public AutoPlayVideoView mAutoPlayVideoView;

        public ItemVideoHolder(View view) {
            super(view);
            mAutoPlayVideoView = (AutoPlayVideoView) view.findViewById(R.id.view_video);
        }
    }

    /**
     * The fragment must already be attached, since the activity taken from it becomes the context
     * for inflating views, starting screens and showing dialogs.
     */
    public UserPageRecyclerAdapter(Fragment fragment, List<FeedItem> items, User user) {
        mItems = items;
        // True only for a non-empty list of odd length, e.g. 3 items gives true while 0 or 4 items
        // give false.
        hasEmpty = (mItems != null && mItems.size() > 0 && mItems.size() % 2 == 1);
        mUser = user;
        mContext = fragment.getActivity();
        mSource = "personal_feed";
    }

    /**
     * Returns null until a header has been bound, or when the id is not found inside the header.
     */
    public View getViewFromHeader(int id) {
        return mHeaderViewHolder != null ? mHeaderViewHolder.itemView.findViewById(id) : null;
    }



    /**
     * The empty check comes before the footer check, so with no items position 1 is the
     * empty-state row and no footer appears.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        if (mItems == null || mItems.size() == 0)
            return TYPE_FEED_EMPTY;
        // With n items the footer sits at n+1, one past the last feed row.
        if (position == mItems.size() + 1)
            return TYPE_FOOTER;
        // Shifts by one because the header takes position 0; the item's video flag chooses between
        // the two feed row layouts.
        FeedItem item = mItems.get(position - 1);
        return item.isVideo() ? TYPE_ITEM_VIDEO : TYPE_ITEM_PICTURE;
    }
    /**
     * Two extra rows beyond the items: the header plus either the footer or the empty-state row.
     */
    @Override
    public int getItemCount() {
        int count = 2;
        if (mItems != null) {
            count += mItems.size();
        }
        return count;
    }

    /**
     * Every type is inflated into the parent without attaching, as the RecyclerView attaches the
     * view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.user_header_item, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM_PICTURE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.feed_list_item_picture, parent, false);
            viewHolder = new ItemPictureHolder(view);
        } else if (viewType == TYPE_ITEM_VIDEO) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.feed_list_item_video, parent, false);
            viewHolder = new ItemVideoHolder(view);
        } else if (viewType == TYPE_FEED_EMPTY){
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_video_empty, parent, false);
            viewHolder = new VideoEmptyViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_video_empty, parent, false);
            viewHolder = new VideoEmptyViewHolder(view);
        } else {
            // Any view type other than the five constants is a programming error and is raised at
            // once.
            throw new RuntimeException("there is no type that matches the type: " + viewType);
        }
        return viewHolder;
    }

    /**
     * Branches on the holder's class. The position captured here is the one at bind time, and it
     * is what the tap listeners later report to mListener.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Remembered so that getViewFromHeader, setUserGalleryPos and getImageView can reach
            // this header later.
            mHeaderViewHolder = viewHolder;
            // The noble medal appears only when the user's noble level resolves to noble data;
            // otherwise the medal view is hidden.
            NobleData noble = NobleManager.instance().getNobleData(mUser.getNobleLevel());
            if (noble != null) {
                viewHolder.iv_noble_medal.setImageURI(noble.medal);
                viewHolder.iv_noble_medal.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_noble_medal.setVisibility(View.GONE);
            }
            // Special ids get padding, a badge background, their own prefix text, color and a
            // plain typeface; other users get the ordinary prefix.
            if (mUser.isNiceId()) {
                int padding = ScreenUtils.dp2Px(8);
                viewHolder.tv_nick_id.setPadding(padding, 0, padding, 0);
                viewHolder.tv_nick_id.setBackgroundResource(R.drawable.bg_noble_nick_id);
                viewHolder.tv_nick_id.setText(AppHelper.getString(R.string.live_nice_id) + " " + mUser.nick_id);
                //数字号颜色
                viewHolder.tv_nick_id.setTextColor(Color.parseColor("#D9B08F"));
                viewHolder.tv_nick_id.setTypeface(Typeface.DEFAULT);
            } else {
                viewHolder.tv_nick_id.setText(AppHelper.getString(R.string.remix_number) + " " + mUser.nick_id);
            }
            // A long press copies the numeric id to the clipboard; returning false leaves the long
            // press unconsumed.
            viewHolder.tv_nick_id.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppHelper.copyToClipboard(mContext, mUser.nick_id, R.string.nick_id_copy_success);
                        return false;
                }
            });

            // The full-size avatar always becomes gallery entry 0 and is marked as viewed, so the
            // list is never empty and later modulo arithmetic on its size cannot divide by zero.
            Gallery firstItem = new Gallery();
            firstItem.gallery_url = mUser.getAvatarOriginUrl();
            firstItem.viewed = true;
            final ArrayList<Gallery> galleries = new ArrayList<>();
            galleries.add(firstItem);
            // Gallery photos follow the avatar; e.g. an avatar plus 2 photos makes 3 entries.
            if (mUser.gallerie != null && mUser.gallerie.size() > 0) {
                galleries.addAll(mUser.gallerie);
            }

            // The strip's adapter is the one set up in the HeaderViewHolder constructor; the
            // thumbnails are only refreshed when it is present.
            UserGalleryAdapter adapter = (UserGalleryAdapter) viewHolder.mRecyclerView.getAdapter();
            if (adapter != null) {
                final ArrayList<Object> items = new ArrayList<>();
                items.addAll(galleries);
                // The owner of the profile gets a trailing placeholder object as the add or edit
                // entry, but only while fewer than 8 entries exist, e.g. an avatar plus 7 photos
                // shows no placeholder.
                if (mUser.isMe() && galleries.size() < 8) {
                    items.add(new Object());// 末尾的编辑入口
                }
                // Thumbnail taps are resolved against the same items list, so the trailing
                // placeholder is told apart from real gallery entries by its type.
                adapter.updateItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object item = items.get(position);
                        if (item instanceof Gallery) {
                            // Moves the carousel to the tapped thumbnail's index.
                            viewHolder.mViewPager.setCurrentItem(position);
                        } else {
                            // 去编辑
                            toEdit(-1);
                        }
                    }
                });
            }

            // Tapping a banner page opens the full-screen preview on that entry with request code
            // 102; the galleries list passed there carries the viewed flags set here.
            GalleryBannerAdapter bannerAdapter = new GalleryBannerAdapter(viewHolder.mViewPager, galleries, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserImagePreviewActivity.launch(mContext, null, galleries, position, "user", 102);
                }
            });

            // A fresh adapter is built on every header bind, so the carousel always reflects the
            // current user object.
            viewHolder.mViewPager.setAdapter(bannerAdapter);
            // Clears listeners left over from an earlier bind of a recycled header before adding
            // the new one, so only one listener reacts to page changes.
            viewHolder.mViewPager.clearOnPageChangeListeners();
            viewHolder.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Keeps the thumbnail strip in step with the carousel: the selected thumbnail is
                // highlighted and scrolled into view, and the page's gallery entry is marked as
                // viewed.
                @Override
                public void onPageSelected(int position) {
                    // Reduces the pager position to a gallery index; e.g. with 3 entries,
                    // positions 3, 4 and 5 map to indices 0, 1 and 2.
                    int index = position % galleries.size();
                    if (adapter != null) {
                        adapter.setSelectedItem(index);
                        viewHolder.mRecyclerView.scrollToPosition(index);
                    }

                    // Range check before flagging the entry as viewed; for non-negative positions
                    // the modulo result is already in range.
                    if (index >= 0 && index < galleries.size()) {
                        galleries.get(index).viewed = true;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Starts on page galleries.size(), which the modulo above reduces to index 0, the
            // avatar.
            viewHolder.mViewPager.setCurrentItem(galleries.size());

            // Shared handler for the name, intro, gender-age and location views; each opens the
            // editor with pos 0.
            final View.OnClickListener editClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toEdit(0);
                }
            };

            viewHolder.mNameTV.setText(mUser.name);
            viewHolder.mNameTV.setOnClickListener(editClickListener);

            LevelTextHelper.setLevelText(viewHolder.tv_user_lv, mUser.level);
            LevelTextHelper.setAnchorLevelText(viewHolder.tv_anchor_lv, mUser.level_anchor);

            // An empty intro shows a tap-to-fill prompt to the owner and a neutral resource string
            // to visitors.
            if (TextUtils.isEmpty(mUser.intro)) {
                if (mUser.isMe()) {
                    viewHolder.mIntroTV.setText("点击填写个性签名～");
                } else {
                    viewHolder.mIntroTV.setText(R.string.live_one_vs_one_user_my_intro_empty);
                }
            } else {
                viewHolder.mIntroTV.setText(mUser.intro);
            }
            viewHolder.mIntroTV.setOnClickListener(editClickListener);
            viewHolder.itemView.findViewById(R.id.tv_intro_title).setOnClickListener(editClickListener);
            // The family badge shows only when family info exists and its b field is non-empty; in
            // every other case it is hidden.
            final FamilyInfo familyInfo = mUser.getFamilyInfo();
            if (familyInfo == null) {
                viewHolder.flLevel.setVisibility(View.GONE);
            } else {
                viewHolder.flLevel.setVisibility(View.VISIBLE);
                // A tap on the badge opens the family detail screen with the fid passed as
                // "familyId".
                if (!TextUtils.isEmpty(familyInfo.b)) {
                    viewHolder.flLevel.setVisibility(View.VISIBLE);
                    viewHolder.flLevel.setLevelAndName(familyInfo.fl, familyInfo.b);
                    viewHolder.flLevel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, FamilyDetailActivity.class);
                            intent.putExtra("familyId", familyInfo.fid);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.flLevel.setVisibility(View.GONE);
                }
            }
            viewHolder.mGenderAgeView.setGenderAge(mUser);
            viewHolder.mGenderAgeView.setOnClickListener(editClickListener);
            // The location row's selected state follows whether a location is set, so the row's
            // look can differ between set and unset.
            viewHolder.locationRel.setSelected(!TextUtils.isEmpty(mUser.location));
            if (!TextUtils.isEmpty(mUser.location)) {
                // Shows only the second space-separated piece; e.g. "A B" shows "B", " X" shows
                // "X", and "X " splits into one piece, so the whole string is kept.
                if(mUser.location.contains(" ")){
                    String[] split = mUser.location.split(" ");
                    viewHolder.mLocation.setText(split.length > 1 ? split[1] : mUser.location);
                }else{
                    viewHolder.mLocation.setText(mUser.location);
                }
            } else {
                viewHolder.mLocation.setText(mUser.isMe() ? "填写" : "未知");
            }
            viewHolder.locationRel.setOnClickListener(editClickListener);
            // The info tab is always marked selected here; a tap on the feed tab is sent to
            // mListener with the header's position.
            View tabInfo = viewHolder.itemView.findViewById(R.id.tv_tab_info);
            tabInfo.setSelected(true);
            viewHolder.itemView.findViewById(R.id.tv_tab_feed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(null, v, position, 0);
                }
            });

            // The live card's text comes from the profile fragment when the hosting activity is
            // UserPageActivity and holds that fragment under its tag.
            UserPageFragment userPageFragment = null;
            if (mContext instanceof UserPageActivity) {
                Fragment fragment = ((UserPageActivity) mContext).getSupportFragmentManager().findFragmentByTag(UserPageActivity.TAG_USER_PAGE);
                if (fragment instanceof UserPageFragment) {
                    userPageFragment = (UserPageFragment) fragment;
                }
            }
            // The live card and its title show only while the user is live; a tap is forwarded to
            // the optional living-click callback.
            if (mUser.isliving) {
                viewHolder.mUserLiveView.setVisibility(View.VISIBLE);
                viewHolder.mUserLiveTitle.setVisibility(View.VISIBLE);
                // Uses the fragment's live video content when there is some; otherwise it falls
                // back to a default string resource.
                if(userPageFragment != null && userPageFragment.getLivingVideo() != null && !TextUtils.isEmpty(userPageFragment.getLivingVideo().getContent())){
                    viewHolder.mUserLiveView.setUserInfo(userPageFragment.getLivingVideo().getContent(),mUser.headurl);
                }else{
                    viewHolder.mUserLiveView.setUserInfo(this.mContext.getString(R.string.user_live_view_look),mUser.headurl);
                }
                viewHolder.mUserLiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(userLivingClickListener != null){
                            userLivingClickListener.onUserLivingClick();
                        }
                    }
                });
            } else {
                viewHolder.mUserLiveView.setVisibility(View.GONE);
                viewHolder.mUserLiveTitle.setVisibility(View.GONE);
            }
            // Five counters in a fixed order (fans, follows, guards, gifts received, gifts sent);
            // the click handler below depends on this order.
            ArrayList<String> userCountLabels = new ArrayList<>();
            userCountLabels.add(AppHelper.getString(R.string.user_fans) + ":" + NumberFormatUtils.formatNum(mUser.followed_count));
            userCountLabels.add(AppHelper.getString(R.string.user_follow) + ":" + NumberFormatUtils.formatNum(mUser.follow_count));
            userCountLabels.add(AppHelper.getString(R.string.live_guard) + ":" + NumberFormatUtils.formatNum(mUser.guard_count));
            userCountLabels.add("收礼:" + NumberFormatUtils.formatNum(mUser.coupon_receive));
            userCountLabels.add(AppHelper.getString(R.string.user_info_gift_send) + ":" + NumberFormatUtils.formatNum(mUser.coupon_send));
            viewHolder.mLabelUserCount.setLabels(userCountLabels);
            // Looks up the tapped text's index in the same list; indexes 0 to 3 open the fans
            // list, the follow list, the guard screen and the gift rank.
            viewHolder.mLabelUserCount.setOnLabelClickListener(new LabelBreakLayout.OnLabelClickListener() {
                @Override
                public void onLabelClick(String label) {
                    // indexOf matches the first equal string; the five labels start with different
                    // prefixes, so each index is unique.
                    int index = userCountLabels.indexOf(label);
                    switch (index) {
                        case 0: {
                            toUserList("fans");
                            break;
                        }
                        case 1: {
                            toUserList("follow");
                            break;
                        }
                        case 2: {
                            GuardActivity.launch(mContext, mUser, 0, 0);
                            break;
                        }
                        case 3: {
                            goToGiftRank(mUser.coupon_receive);
                            break;
                        }
                        // Index 4, the gifts-sent counter, and -1 for unknown text fall here and
                        // do nothing.
                        default: {
                            break;
                        }
                    }
                }
            });

            // Splits the user's extra groups into basic-info labels (group n == 1) and hobby items
            // (group n == 2); null item lists and items with no values are skipped.
            List<String> occupationLabels = new ArrayList<>();
            List<UserExtraItem> hobbyLabels = new ArrayList<>();
            if (mUser.extra != null && !mUser.extra.isEmpty()) {
                for (UserExtra e : mUser.extra) {
                    if (e.items != null) {
                        for (UserExtraItem item : e.items) {
                            if (item.v != null && !item.v.isEmpty()) {
                                // Basic info becomes one "name:value" string per item using only
                                // its first value, while hobby items are kept whole for the
                                // colored hobby layout; groups with other n values are dropped.
                                if (e.n == 1) {
                                    // 基本信息
                                    occupationLabels.add(item.name + ":" + item.v.get(0).v);
                                } else if (e.n == 2) {
                                    // 兴趣爱好
                                    hobbyLabels.add(item);
                                }
                            }
                        }
                    }
                }
            }

            // With no basic info, the owner sees the section title with its edit prompt and
            // visitors see nothing; with labels, the title shows without the prompt, above the
            // labels.
            if (occupationLabels.isEmpty()) {
                if (mUser.isMe()) {
                    viewHolder.mUserInfoTitleContainer.setVisibility(View.VISIBLE);
                    viewHolder.mUserInfoEdit.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mUserInfoTitleContainer.setVisibility(View.GONE);
                }
                viewHolder.mLabelUserInfo.setVisibility(View.GONE);
            } else {
                viewHolder.mUserInfoTitleContainer.setVisibility(View.VISIBLE);
                viewHolder.mUserInfoEdit.setVisibility(View.GONE);
                viewHolder.mLabelUserInfo.setVisibility(View.VISIBLE);
                viewHolder.mLabelUserInfo.setLabels(occupationLabels);
            }

            // Tapping the basic-info title, the label area or any single label opens the editor
            // with pos 1.
            View.OnClickListener userInfoOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toEdit(1);
                }
            };
            viewHolder.mUserInfoTitleContainer.setOnClickListener(userInfoOnClickListener);
            // Label clicks go to the same handler with a null view, which the handler does not
            // read.
            viewHolder.mLabelUserInfo.setOnLabelClickListener(new LabelBreakLayout.OnLabelClickListener() {
                @Override
                public void onLabelClick(String label) {
                    userInfoOnClickListener.onClick(null);
                }
            });
            viewHolder.mLabelUserInfo.setOnClickListener(userInfoOnClickListener);

            // Same visibility rules as the basic-info section, applied to hobbies; taps on the
            // hobby title or area open the editor with pos 2.
            if (hobbyLabels.isEmpty()) {
                if (mUser.isMe()) {
                    viewHolder.mUserHobbyTitleContainer.setVisibility(View.VISIBLE);
                    viewHolder.mUserHobbyEdit.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mUserHobbyTitleContainer.setVisibility(View.GONE);
                }
                viewHolder.mLabelUserHobby.setVisibility(View.GONE);
            } else {
                viewHolder.mUserHobbyTitleContainer.setVisibility(View.VISIBLE);
                viewHolder.mUserHobbyEdit.setVisibility(View.GONE);
                viewHolder.mLabelUserHobby.setVisibility(View.VISIBLE);
                viewHolder.mLabelUserHobby.setColorLabels(hobbyLabels);
            }
            viewHolder.mUserHobbyTitleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toEdit(2);
                }
            });
            viewHolder.mLabelUserHobby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toEdit(2);
                }
            });
        } else if (holder instanceof ItemViewHolder) {
            // Feed rows use position-1 to skip the header; the author object is read without a
            // null check.
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final FeedItem feedItem = mItems.get(position - 1);
            itemViewHolder.mAvatar.setImageURI(feedItem.author.headurl);

            // The online dot, badges and follow button are found on each bind through getView
            // instead of being cached in the holder.
            View online = itemViewHolder.getView(R.id.iv_online);
            online.setVisibility(feedItem.author.isOnline() ? View.VISIBLE : View.GONE);
            itemViewHolder.mUserName.setText(feedItem.author.name);

            // For the signed-in user's own posts, gender and age come from the AppHelper user
            // record rather than from the post's author copy.
            if(feedItem.author.isMe()){
                itemViewHolder.mGenderAgeView.setGenderAge(AppHelper.getUser());
            }else{
                itemViewHolder.mGenderAgeView.setGenderAge(feedItem.author);
            }
            LevelTextHelper.setAnchorLevelText(itemViewHolder.mAnchorLevel, feedItem.author.level_anchor, true);
            if(feedItem.author.level_anchor > 0){
                LevelTextHelper.setAnchorLevelText(itemViewHolder.mAnchorLevel, feedItem.author.level_anchor, true);
            }else{
                LevelTextHelper.setLevelText(itemViewHolder.mAnchorLevel, feedItem.author.level, true);
            }

            // In review mode the vip, official and verified-anchor badges are all hidden, whatever
            // the author's flags say.
            if (ReviewChecker.isInReview) {
                itemViewHolder.mVipIv.setVisibility(View.GONE);
                itemViewHolder.getView(R.id.iv_official).setVisibility(View.GONE);
                itemViewHolder.getView(R.id.iv_auth_user).setVisibility(View.GONE);
            } else {
                itemViewHolder.mVipIv.setVisibility(feedItem.author.isVip() ? View.VISIBLE : View.GONE);
                itemViewHolder.getView(R.id.iv_official).setVisibility(feedItem.author.isOfficial() ? View.VISIBLE : View.GONE);
                // Verified anchors get a looping frame animation loaded from assets, with a 480
                // delay between loops; play is posted to the view's queue instead of being called
                // right away.
                if (feedItem.author.isAuthAnchor()) {
                    final FrameAnimationView animationView = itemViewHolder.getView(R.id.iv_auth_user);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setFramesInAssets("feed_auth_user");
                    animationView.loopDelay(480);
                    animationView.setFillAfter(true);
                    animationView.post(new Runnable() {
                        @Override
                        public void run() {
                            animationView.play();
                        }
                    });
                } else {
                    itemViewHolder.getView(R.id.iv_auth_user).setVisibility(View.GONE);
                }
            }

            // The noble medal appears only when the author's noble level nl resolves to noble
            // data.
            final NobleData noble = NobleManager.instance().getNobleData(feedItem.author.nl);
            if (noble != null) {
                SimpleDraweeView ivNoble = itemViewHolder.getView(R.id.iv_noble);
                ivNoble.setImageURI(noble.medal);
                itemViewHolder.getView(R.id.iv_noble).setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.getView(R.id.iv_noble).setVisibility(View.GONE);
            }

            // The follow button is hidden on every row of this profile feed.
            itemViewHolder.getView(R.id.btn_follow).setVisibility(View.GONE);

            itemViewHolder.mContent.setText(feedItem.getContent());
            itemViewHolder.mContent.setVisibility(TextUtils.isEmpty(feedItem.getContent()) ? View.GONE : View.VISIBLE);
            // The time view hides when there is no creation time; when the views count is any
            // string other than "0", a views suffix is added to the formatted time.
            itemViewHolder.mTime.setVisibility(TextUtils.isEmpty(feedItem.created_at) ? View.GONE : View.VISIBLE);
            // 显示浏览次数
            if (!TextUtils.equals(feedItem.getViewsCount(), "0")) {
                itemViewHolder.mTime.setText(String.format("%s · 浏览了%s次", TimeFormatter.getTimeFormatString(feedItem.created_at), feedItem.getViewsCount()));
            } else {
                itemViewHolder.mTime.setText(TimeFormatter.getTimeFormatString(feedItem.created_at));
            }

            // The location text is filled in but the view stays hidden on this page.
            itemViewHolder.mLocation.setVisibility(View.GONE);
            itemViewHolder.mLocation.setText(feedItem.getLocation());

            // The counters come from the item's string getters, and the like icon and text reflect
            // the current vote state.
            itemViewHolder.mCommentTv.setText(feedItem.getCommentCount());

            itemViewHolder.mLikeTv.setText(feedItem.getLikeCount());
            itemViewHolder.mLikeTv.setSelected(feedItem.isVoted());
            itemViewHolder.mLikeIv.setImageResource(feedItem.isVoted() ? R.drawable.feed_list_item_liked : R.drawable.feed_list_item_like);

            itemViewHolder.mTopic.setVisibility(View.GONE);
            itemViewHolder.getView(R.id.iv_choice).setVisibility(View.GONE);

            // Every action view on the row shares the one click router below, which branches on
            // the view id.
            setOnClickListener(itemViewHolder, R.id.tv_like, feedItem);
            setOnClickListener(itemViewHolder, R.id.tv_comment, feedItem);
            setOnClickListener(itemViewHolder, R.id.iv_like, feedItem);
            setOnClickListener(itemViewHolder, R.id.iv_comment, feedItem);
            setOnClickListener(itemViewHolder, R.id.iv_talk, feedItem);
            setOnClickListener(itemViewHolder, R.id.iv_more, feedItem);
            setOnClickListener(itemViewHolder, R.id.btn_follow, feedItem);

            // Video rows size the player from the post's width and height, then set the stream
            // path, load the cover and hide the play icon; a show event is logged on every bind.
            if (itemViewHolder instanceof ItemVideoHolder) {
                ItemVideoHolder holder1 = (ItemVideoHolder) itemViewHolder;
                AutoPlayVideoView autoPlayVideoView = holder1.mAutoPlayVideoView;
                // Sizing is done before the path and cover are set, so the player has its
                // dimensions before loading.
                autoPlayVideoView.calculateSpace(feedItem.width, feedItem.height);
                autoPlayVideoView.setVideoPath(feedItem.getVideoUrl());
                autoPlayVideoView.loadCover(feedItem.getVideoThumbnail());
                autoPlayVideoView.setHidePlayIcon(true);

                setOnClickListener(itemViewHolder, R.id.view_video, feedItem);
                AppHelper.getInstance().getUserInfoProvider().getStatService().onVideoShowEvent(feedItem, mSource);
            } else if (itemViewHolder instanceof ItemPictureHolder) {
                ItemPictureHolder holder1 = (ItemPictureHolder) itemViewHolder;
                FeedPictureView feedPictureView = holder1.mFeedPictureView;
                feedPictureView.setImageUrls(feedItem, mSource);
                feedPictureView.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReportViewsCount(feedItem);
                    }
                });
                // On each finger lift over the grid, the row position is sent to mListener;
                // returning false leaves the event unconsumed so the grid's own click handling
                // still runs.
                feedPictureView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (mListener != null) {
                                mListener.onItemClick(null, v, position, 0);
                            }
                        }
                        return false;
                    }
                });
                AppHelper.getInstance().getUserInfoProvider().getStatService().onImageShowEvent(feedItem, mSource);
            }

            // A tap on the row outside the action views goes to mListener and reports a view;
            // rapid double taps are dropped, and with no listener set nothing is reported.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isFastDoubleClick())
                        return;

                    if (mListener != null) {
                        mListener.onItemClick(null, v, position, 0);
                        onReportViewsCount(feedItem);
                    }
                }
            });
        } else if (holder instanceof VideoEmptyViewHolder) {
            // The footer and the empty state share a holder, so the view type is checked again to
            // tell them apart.
            VideoEmptyViewHolder videoEmptyViewHolder = (VideoEmptyViewHolder) holder;
            // The footer keeps its height but shows nothing: the container is invisible rather
            // than gone, and the icon and publish button are removed.
            if (getItemViewType(position) == TYPE_FOOTER) {
                videoEmptyViewHolder.container.setVisibility(View.INVISIBLE);
                videoEmptyViewHolder.icon.setVisibility(View.GONE);
                videoEmptyViewHolder.publish.setVisibility(View.GONE);
                return;
            }
            // Both are set visible again because a holder last bound as the footer had them
            // hidden.
            videoEmptyViewHolder.container.setVisibility(View.VISIBLE);
            videoEmptyViewHolder.icon.setVisibility(View.VISIBLE);
            // The owner gets a publish button that opens the publish route through ARouter with a
            // slide-up transition; visitors get the info text instead.
            if (mUser.isMe()) {
                videoEmptyViewHolder.info.setVisibility(View.GONE);
                videoEmptyViewHolder.publish.setVisibility(View.VISIBLE);
                videoEmptyViewHolder.publish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/feed/publish").withTransition(R.anim.roll_up, R.anim.still_when_down).navigation();
                    }
                });
            } else {
                videoEmptyViewHolder.info.setVisibility(View.VISIBLE);
                videoEmptyViewHolder.publish.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One listener per view id, created on each bind; feedItem and holder are captured, so the
     * listener acts on the item as it was bound and updates that holder's views.
     */
    private void setOnClickListener(final ItemViewHolder holder, final int viewId, final FeedItem feedItem) {
        holder.getView(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each id leads to its own action; ids not listed here do nothing when tapped.
                if (viewId == R.id.iv_avatar || viewId == R.id.user_name) {
                    AppHelper.getInstance().getUserInfoProvider().toUserPage(mContext, feedItem.author);

                } else if (viewId == R.id.view_video) {
                    AppHelper.getInstance().getUserInfoProvider().getStatService().onVideoClickEvent(feedItem, mSource);
                    FeedVideoPlayActivity.launch(mContext, feedItem, mSource, 1000);
                    onReportViewsCount(feedItem);
                } else if (viewId == R.id.tv_like || viewId == R.id.iv_like) {
                    // Toggles the vote first, so the check below sees the new state: a post that
                    // was not liked takes the liked branch.
                    feedItem.reverseVote();
                    final FrameAnimationView mLikeIv = (FrameAnimationView) holder.getView(R.id.iv_like);
                    final TextView mLikeTv = (TextView) holder.getView(R.id.tv_like);
                    // On like, the frame animation plays and both like views are disabled until it
                    // ends, so a second tap cannot toggle again mid-animation; at the end the icon
                    // is set from the vote state at that moment.
                    if (feedItem.isVoted()) {
                        mLikeIv.setFramesInAssets("feed_item_like");
                        mLikeIv.setFillAfter(true);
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
                                mLikeIv.setImageResource(feedItem.isVoted() ? R.drawable.feed_list_item_liked : R.drawable.feed_list_item_like);
                            }
                        });
                        mLikeIv.play();

                        // The count goes up before the request is sent, e.g. 10 becomes 11 at once
                        // and drops back to 10 only if the POST fails.
                        feedItem.addLikeCount(1);
                        RequestManager.getInstance().post(ApiUrls.FEED_LIKE, new JsonResponseCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> map = new HashMap<>();
                                map.put("target_id", String.valueOf(feedItem.id));
                                map.put("article_source", String.valueOf(feedItem.article_source));
                                return map;
                            }

                            // On failure, vote, counter and icon are all rolled back to the
                            // not-liked state.
                            @Override
                            public void onFailed(int code, String error) {
                                feedItem.reverseVote();
                                feedItem.addLikeCount(-1);
                                mLikeTv.setText(feedItem.getLikeCount());
                                mLikeTv.setSelected(false);
                                mLikeIv.setImageResource(R.drawable.feed_list_item_like);
                            }
                        });

                    } else {
                        // On unlike, the icon resets at once, the count drops by one and a DELETE
                        // is sent to the same endpoint with the same parameters.
                        mLikeIv.setImageResource(R.drawable.feed_list_item_like);

                        feedItem.addLikeCount(-1);
                        // If the DELETE fails, the vote is restored, the count goes back up and
                        // the icon and text return to liked.
                        RequestManager.getInstance().delete(ApiUrls.FEED_LIKE, new JsonResponseCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> map = new HashMap<>();
                                map.put("target_id", String.valueOf(feedItem.id));
                                map.put("article_source", String.valueOf(feedItem.article_source));
                                return map;
                            }

                            @Override
                            public void onFailed(int code, String error) {
                                feedItem.reverseVote();
                                feedItem.addLikeCount(1);
                                mLikeTv.setText(feedItem.getLikeCount());
                                mLikeTv.setSelected(true);
                                mLikeIv.setImageResource(R.drawable.feed_list_item_liked);
                            }
                        });
                    }
                    // Runs for both branches right after the toggle, showing the new count and
                    // state before either request finishes.
                    mLikeTv.setText(feedItem.getLikeCount());
                    mLikeTv.setSelected(feedItem.isVoted());

                } else if (viewId == R.id.tv_comment || viewId == R.id.iv_comment) {
                    // Opens the post detail with request code 1000 and the trailing flag set, then
                    // reports a view.
                    FeedDetailActivity.launch(mContext, feedItem, 1000, true);
                    onReportViewsCount(feedItem);
                } else if (viewId == R.id.iv_talk) {
                    AppHelper.getInstance().getUserInfoProvider().toChat(mContext, feedItem.author);
                } else if (viewId == R.id.iv_more) {
                    // The dialog gets the shared item listener, so its actions can report back
                    // through mListener.
                    Dialog dialog = new FeedMoreDialog(mContext, feedItem, mListener);
                    dialog.show();
                } else if (viewId == R.id.btn_follow) {
                    // Follow sends the author's origin and origin id; only success is handled,
                    // marking the author as followed, raising the follower count by one and hiding
                    // the button.
                    RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new JsonResponseCallback() {

                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap();
                            params.put("f_source", "" + feedItem.author.getOrigin());
                            params.put("f_uid", "" + feedItem.author.getOriginId());
                            return params;
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            ToastUtils.Short("关注成功");
                            feedItem.author.is_follow = true;
                            feedItem.author.followed_count += 1;
                            View btnFollow = holder.getView(R.id.btn_follow);
                            btnFollow.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the gift rank for the profile's user, passing whether that user is the signed-in one
     * along with the received-gift total; does nothing while mUser is null.
     */
    protected void goToGiftRank(long couponReceive) {
        if (mUser != null) {
            AppHelper.getInstance().getUserInfoProvider().toUserGiftRank(mContext, mUser, mUser.isMe(), couponReceive);
        }
    }

    /**
     * Posts a view for the feed item identified by its id and article source; it is called on row
     * taps, picture taps, video launches and comment launches.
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
     * Opens the profile editor through ARouter with the user, the extra groups and a pos value;
     * this adapter passes -1 from the gallery edit entry, 0 from the basic fields, 1 from basic
     * info and 2 from hobbies. Request code 100 lets the hosting activity get the result.
     */
    private void toEdit(int pos) {
        ARouter.getInstance().build("/user/edit")
                .withSerializable("data", mUser)
                .withSerializable("content", (ArrayList) mUser.extra)
                .withInt("pos", pos)
                .navigation(mContext, 100);
    }

    /**
     * Only swaps the reference; the header shows the new user only after it is bound again.
     */
    public void setUserData(User user) {
        mUser = user;
    }

    /**
     * Must be set before feed or header taps happen: some tap paths call the listener without a
     * null check.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Opens the user list for this profile with a "from" tag of "fans" or "follow"; rapid repeat
     * taps are dropped by the navigator's double-click guard.
     */
    private void toUserList(String from) {
        if (AppNavigator.isFastDoubleClick())
            return;

        Intent intent = new Intent();
        intent.setClass(mContext, UserListActivity.class);
        intent.putExtra("user", mUser);
        intent.putExtra("from", from);
        mContext.startActivity(intent);
    }

    /**
     * Moves the header carousel to a raw pager position; it has no effect until a header has been
     * bound.
     */
    public void setUserGalleryPos(int pos) {
        if (mHeaderViewHolder != null && mHeaderViewHolder.mViewPager != null) {
            mHeaderViewHolder.mViewPager.setCurrentItem(pos);
        }
    }

    /**
     * Returns the header's frames container, or null before the first header bind.
     */
    public FrameLayout getImageView() {
        if (mHeaderViewHolder != null && mHeaderViewHolder.frames != null) {
            return mHeaderViewHolder.frames;
        }
        return null;
    }
}
