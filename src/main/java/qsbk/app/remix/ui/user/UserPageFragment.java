/*
 * Shows one user's profile page: a parallax header with the user's info, galleries and live state,
 * then a paged list of that user's feed posts, plus follow, video-call and edit actions in a
 * bottom bar. forceRefresh resets to page 1 and loads the profile. Its success handler stores the
 * user, starts the OneVsOne query, redraws the header and buttons, and then calls doLoadMore,
 * which pages feed items into mItems for UserPageRecyclerAdapter. A scroll listener sums the list
 * offset in mTotalDy and uses it to fade in the title bar, show the floating tab strip and choose
 * which tab is highlighted. Results from the edit, login, feed detail, live room and gallery
 * screens come back through onActivityResult, keyed by the request codes declared here.
 */
package qsbk.app.remix.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestBuilder;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.FamilyInfo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SafeGridLayoutManager;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.core.widget.parallax.ParallaxRecyclerView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.live.util.PopupWindowHelper;
import qsbk.app.live.util.ReportHelper;
import qsbk.app.live.ui.ovo.OneVsOneConfig;
import qsbk.app.live.widget.player.GridAutoPlayHelper;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.UserPageRecyclerAdapter;
import qsbk.app.remix.ui.user.preview.LivePreviewFragment;

/**
 * 作者个人页面
 */
public class UserPageFragment extends BaseFragment{

    private static final String TAG = "UserPageFragment";
    /**
     * Argument key under which newInstance stores the User and onCreate reads it back.
     */
    private static final String ARGS_USER = "user";
    /**
     * Grid column count, used by both the layout manager and the span lookup; at 1, every row
     * holds a single item.
     */
    private static final int COLUMN_NUM = 1;

    /** 判断登录之后是否需要有操作 */
    private static int ACTION_NONE = 0;
    /** 判断登录之后是否需要有关注操作 */
    private static int ACTION_FOLLOW = 1;

    /**
     * Hosts the LivePreviewFragment that previewOneVsOneLive adds; it is shown only once a preview
     * URL is known.
     */
    private FrameLayout mOvoPreviewContainer;
    /**
     * Result of the OneVsOne query. It stays null until loadUserOVOData succeeds, and toOneVsOne
     * navigates only once it is set.
     */
    private OneVsOne mOneVsOne;


    /**
     * Static, so it is shared by every instance: when set elsewhere, the next onResume of any page
     * clears it and reloads instead of only resuming video playback.
     */
    public static boolean sNeedRefresh = false;
    /**
     * Request code for the editor opened by toEdit; on the owner's page, onActivityResult reloads
     * the signed-in user when it returns.
     */
    public static final int REQUEST_EDIT = 100;
    /** 查看直播间 */
    public static final int REQUEST_LIVE = 101;
    /**
     * Request code for the gallery viewer, whose result carries the viewed galleries and a
     * position to restore.
     */
    public static final int REQUEST_VIEW_GALLERY = 102;

    /**
     * Attached to the list in initData and paused and resumed with the fragment; it finds video
     * views inside rows by R.id.view_video.
     */
    private GridAutoPlayHelper mAutoPlayVideoHelper;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_page;
    }
    private View mContainer;
    private View mStatusBarBg;
    private View mHeaderBg;
    private ProgressBar mProgressBar;
    private TextView mHeaderTitle;
    private View mHeaderDivider;
    private ImageView mSettingImgView;
    private GridLayoutManager mGridLayoutManager;

    /**
     * Adapter position 0 is the header and positions 1..mItems.size() are feed items; this view's
     * own refresh listener handles the pull at the top.
     */
    public ParallaxRecyclerView mRecyclerView;

    /**
     * Handles only the pull at the bottom, which loads the next page; see the child scroll
     * callback in initData.
     */
    public SwipeRefreshLayoutBoth mSwipeRefreshLayout;

    /**
     * Starts as the newInstance argument. It is replaced by the server copy in
     * loadUserDataSuccess, or by the account copy after editing. Almost every method dereferences
     * it.
     */
    private User mUser;
    /**
     * First entry of the profile's stream list, or null; the header's live click opens this room.
     */
    private Video mLive;

    /**
     * Shared with the adapter by reference, so every change here must be followed by a notify
     * call; an item at index i sits at adapter position i + 1.
     */
    private ArrayList<FeedItem> mItems = new ArrayList<>();
    private UserPageRecyclerAdapter mAdapter;

    /**
     * Next feed page to request. forceRefresh sets it to 1, which also makes onLoad clear mItems
     * first, and onLoad advances it from each response.
     */
    private int mPage = 1;
    /**
     * True while a feed page request is in flight. doLoadMore sets it and onLoad's onFinished
     * clears it, so scrolls and bottom pulls do not start a second request.
     */
    private boolean mLoading = false;
    /**
     * Becomes false once a page comes back empty; the scroll listener then stops asking for more.
     */
    private boolean mHasMore = true;

    /**
     * 头像和用户信息底部的位置
     */
    private int mHeaderAvatarBottom = 0;
    /**
     * 头像和用户导航栏可以看到的部分的距离
     */
    private int mHeaderViewVisibleHeight = 0;
    /**
     * 滚动到可以显示导航栏的位置
     */
    private int mHeaderTabTop = 0;
    /** 图集高度 */
    private int mHeaderHeight = 0;
    /**
     * recyclerView的滚动距离
     */
    private int mTotalDy = 0;
    /**
     * Floating copy of the header's tab strip, shown once the offset passes mHeaderTabTop.
     */
    private View mNavTab;
    private TextView mNavTabInfo;
    private TextView mNavTabFeed;
    public ShadowContainer mActionLL;
    public TextView mActionTv;
    public ImageView mActionIcon;
    public LinearLayout action_lin;
    private ShadowContainer mVideoLL;
    private ImageView mVideoIcon;
    private TextView mVideoTv;
    public ShadowContainer mVoiceLL;
    public ImageView mVoiceIcon;
    public TextView mVoiceTv;

    public ShadowContainer mEditLL;
    public ImageView mEditIcon;
    public TextView mEditTv;
    //底部操作按钮(关注,私信 / 编辑)
    public LinearLayout llBottom;
    /**
     * Set in onPause and never cleared here, so restoreFollowStatus does nothing until the first
     * pause and acts on every resume after that.
     */
    private boolean mPaused;
    //在登录之前的点击动作
    private int mActionBeforeLogin = ACTION_NONE;



    /**
     * The user travels as a Serializable argument, so it is restored when the fragment is
     * recreated; initView calls mUser.isMe(), so a non-null user is required.
     */
    public static UserPageFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_USER, user);
        UserPageFragment fragment = new UserPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // onCreate runs before initView, which needs mUser.
            mUser = (User) args.getSerializable(ARGS_USER);
        }
    }

    @Override
    protected void initView() {
        // Top bar container whose height initData sets to the status bar height plus the header
        // background height.
        mContainer = findViewById(R.id.dynamic_adjust_position_contain);
        mStatusBarBg = findViewById(R.id.status_bar_bg);
        mHeaderBg = findViewById(R.id.header_bg);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mHeaderTitle = (TextView) findViewById(R.id.tv_title);
        /** 双击用户名返回顶部 */
        mHeaderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Only a second tap inside the fast-click window scrolls up; a lone tap does
                // nothing. setUserName later replaces this listener with one that copies the name.
                if (AppNavigator.isFastDoubleClick()) {
                    scrollToTop();
                }
            }
        });
        mHeaderTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press copies whatever text the title currently shows.
                AppHelper.copyToClipboard(getActivity(), mHeaderTitle.getText().toString());
                return true;
            }
        });
        mHeaderDivider = findViewById(R.id.header_divider);
        // The divider stays GONE; the scroll listener only changes its alpha.
        mHeaderDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mHeaderDivider, View.GONE);
        mSettingImgView = (ImageView) findViewById(R.id.ic_setting);
        mSettingImgView.setVisibility(View.VISIBLE);
        // The owner sees an edit icon that opens the editor; other viewers see a more icon that
        // opens the block/report popup.
        mSettingImgView.setImageResource(mUser.isMe() ? R.drawable.user_edit_btn : R.drawable.user_more_btn);
        mSettingImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (!mUser.isMe()) {
                    showMoreView();
                } else {
                    toEdit();
                }
            }
        });

        mNavTab = findViewById(R.id.nav_tab);
        mNavTabInfo = (TextView) findViewById(R.id.tv_tab_info);
        mNavTabInfo.setSelected(true);
        mNavTabInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                setNavTabSelected(true);
                // Scrolls by the difference so the new offset equals mHeaderTabTop; for example,
                // at offset 300 with mHeaderTabTop 800 it scrolls down 500.
                mRecyclerView.scrollBy(0, mHeaderTabTop - mTotalDy);
            }
        });
        mNavTabFeed = (TextView) findViewById(R.id.tv_tab_feed);
        mNavTabFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // mHeaderHeight is the offset at which the feed starts right under the tab strip;
                // if the list is already there, only the highlight changes.
                if (mTotalDy != mHeaderHeight){
                    // When adapter position 1, the first feed item, is on screen, a single smooth
                    // scroll by the remaining distance lands exactly. Otherwise the list first
                    // scrolls to position 1, and the tag tells the idle callback to correct the
                    // offset.
                    if(mGridLayoutManager.findFirstVisibleItemPosition() <= 1 && mGridLayoutManager.findLastVisibleItemPosition() >= 1){
                        mRecyclerView.smoothScrollBy(0, mHeaderHeight - mTotalDy);
                    } else {
                        mRecyclerView.smoothScrollToPosition(1);
                        mRecyclerView.setTag("scrollToFeed");
                    }
                } else {
                    setNavTabSelected(false);
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);

        mRecyclerView = (ParallaxRecyclerView) findViewById(R.id.recyclerview);

        mActionLL = (ShadowContainer) findViewById(R.id.action_shadow);
        mActionTv = (TextView) findViewById(R.id.btn_action);
        mActionIcon = (ImageView) findViewById(R.id.icon_action);
        action_lin = (LinearLayout) findViewById(R.id.action_lin);

        mVideoLL = (ShadowContainer) findViewById(R.id.video_shadow);
        mVideoIcon = (ImageView) findViewById(R.id.icon_video);
        mVideoTv = (TextView) findViewById(R.id.btn_video);

        mVoiceLL = (ShadowContainer) findViewById(R.id.voice_shadow);
        mVoiceIcon = (ImageView) findViewById(R.id.icon_voice);
        mVoiceTv = (TextView) findViewById(R.id.btn_voice);

        mEditLL = (ShadowContainer) findViewById(R.id.edit_shadow);
        mEditIcon = (ImageView) findViewById(R.id.icon_edit);
        mEditTv = (TextView) findViewById(R.id.btn_edit);

        llBottom = (LinearLayout) findViewById(R.id.ll_action);


        mOvoPreviewContainer = (FrameLayout) findViewById(R.id.user_page_frag_fl_ovo_preview_container);
    }

    @Override
    protected void initData() {
        int statusBarHeight = 0;
        // Without a transparent status bar the spacer has zero height, so the header starts below
        // the system bar.
        if (AppHelper.isSupportForTransparentStatusBar()) {
            statusBarHeight = ScreenUtils.getStatusBarHeight();
        }
        mStatusBarBg.getLayoutParams().height = statusBarHeight;
        // The top bar must cover both the status bar spacer and the header background.
        mContainer.getLayoutParams().height = statusBarHeight + mHeaderBg.getLayoutParams().height;

        // Offset at which the header bar becomes fully opaque: 420dp minus the top bar height. The
        // fade starts at mHeaderAvatarBottom, 375dp.
        mHeaderViewVisibleHeight = ScreenUtils.dp2Px(420) - mContainer.getLayoutParams().height;
        mHeaderAvatarBottom = ScreenUtils.dp2Px(375);

        // Distance the user must pull at the bottom before the next page is requested.
        mSwipeRefreshLayout.setDistanceToTriggerSync(ScreenUtils.dp2Px(128));

        mSwipeRefreshLayout.setOnChildScrollCallback(new SwipeRefreshLayoutBoth.ChildScrollCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent,
                                            @Nullable View child) {
                // Always reporting that the child can scroll up keeps this layout from starting a
                // pull at the top; the top pull belongs to the recycler's own refresh listener
                // below.
                return true;
            }

            @Override
            public boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent,
                                              @Nullable View child) {
                return parent.canScrollVertically(child, 1);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // A bottom pull loads only when no request is pending; doLoadMore clears the
                // spinner itself if the list is not near its end.
                if (!mLoading) {
                    doLoadMore();
                }
            }
        });

        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The accumulated offset is zeroed together with the reload triggered from the top
                // pull.
                mTotalDy = 0;
                forceRefresh();
            }
        });

        mGridLayoutManager = new SafeGridLayoutManager(getActivity(), COLUMN_NUM);
        // Position 0 is the header and the row right after the items is the footer; with one
        // column every branch yields a span of 1, and the branches matter only if COLUMN_NUM
        // grows.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return COLUMN_NUM;
                }
                // Position mItems.size() + 1 is the row after the last item, and an even item
                // count gives it the full width.
                if ((position == mItems.size() + 1) && (mItems.size() % 2 == 0)) {
                    return COLUMN_NUM;
                }
                return mItems.size() > 0 ? 1 : COLUMN_NUM;
            }
        });
        mAdapter = new UserPageRecyclerAdapter(this, mItems, mUser);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.bytedance.applog.q3.a_2.onItemClick(parent, view, position, id);
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (AppNavigator.isFastDoubleClick()){
                    return;
                }
                // The adapter reports a reported image with NO_POSITION and puts the item in the
                // view's tag, which is removed here by equality.
                if (position == RecyclerView.NO_POSITION) { //点击的是举报图片
                    mItems.remove(view.getTag());
                    mAdapter.notifyDataSetChanged();
                } else if (position == 0) {
                    // A header click acts like tapping the feed tab.
                    mNavTabFeed.performClick();
                } else if (position - 1 < mItems.size()) {
                    FeedDetailActivity.launch(getActivity(), mItems.get(position - 1), 1000, false);
                }
            }
        });
        mAdapter.setUserLivingClickListener(new UserPageRecyclerAdapter.UserLivingClickListener() {
            @Override
            public void onUserLivingClick() {
                // Nothing happens unless loadUserDataSuccess found a stream.
                if (mLive != null) {
                    AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), mLive, REQUEST_LIVE);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The tag is set only by the feed tab click. Once the list stops after
                    // scrolling to position 1, this covers the rest of the distance to
                    // mHeaderHeight if the list can still move down, then clears the tag so it
                    // runs once.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mRecyclerView.getTag() != null){
                        if (mTotalDy != mHeaderHeight){
                            if(mRecyclerView.canScrollVertically(1)){
                                mRecyclerView.smoothScrollBy(0, mHeaderHeight - mTotalDy);
                            }
                        }
                        mRecyclerView.setTag(null);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Any downward scroll while more pages may exist asks doLoadMore, which sends
                    // a request only near the end of the list.
                    if (!mLoading && mHasMore) {
                        if (dy > 0) {
                            //触底加载数据
                            doLoadMore();
                        }
                    }

                    // mTotalDy sums every dy since it was last zeroed and serves as the list's
                    // offset from the top for all the header logic below.
                    mTotalDy += dy;
                    // Between mHeaderAvatarBottom and mHeaderViewVisibleHeight the bar fades in
                    // linearly; for example, with 900 and 1100, an offset of 1000 gives alpha 0.5.
                    // If the visible height is not above the avatar bottom, the bar jumps straight
                    // to 1.
                    if (mTotalDy > mHeaderAvatarBottom) {
                        float alpha = 1;
                        if (mTotalDy < mHeaderViewVisibleHeight) {
                            alpha = (float) (mTotalDy - mHeaderAvatarBottom) / (mHeaderViewVisibleHeight - mHeaderAvatarBottom);
                        }
                        // Icons switch to their selected look only on the step to full opacity,
                        // not on every scroll frame; the cast requires the host to be
                        // UserPageActivity.
                        if (mStatusBarBg.getAlpha() != alpha && alpha == 1) {
                            mSettingImgView.setSelected(true);
                            ((UserPageActivity)getActivity()).setBackBtnSelected(true);
                        }
                        mStatusBarBg.setAlpha(alpha);
                        mHeaderBg.setBackgroundColor(Color.WHITE);
                        mHeaderBg.setAlpha(alpha);
                        mHeaderDivider.setAlpha(alpha);
                        mHeaderTitle.setAlpha(alpha);
                    } else {
                        // Above the avatar bottom the header returns to transparent with the title
                        // hidden.
                        resetHeader();
                    }
                    // Computed once, on the first scroll after the header's tab container is
                    // bound: the opaque offset plus the tab's top, minus its height and a 12dp
                    // margin.
                    if (mHeaderTabTop == 0) {
                        View headerTabBg = mAdapter.getViewFromHeader(R.id.container_tab);
                        if (headerTabBg != null) {
                            mHeaderTabTop = mHeaderViewVisibleHeight + headerTabBg.getTop() - headerTabBg.getHeight() -ScreenUtils.dp2Px(12);
                        }
                    }
                    // While mHeaderTabTop is still 0, any offset of 0 or more shows the floating
                    // strip.
                    int navTabVisibility = mTotalDy >= mHeaderTabTop ? View.VISIBLE : View.INVISIBLE;
                    mNavTab.setVisibility(navTabVisibility);
                    VdsAgent.onSetViewVisibility(mNavTab, navTabVisibility);
                    // Computed once, after the top bar and the strip have been laid out: the
                    // header height minus the area they cover is the offset where the feed lines
                    // up under the strip.
                    if(mHeaderHeight == 0 && mContainer.getHeight() > 0 && mNavTab.getHeight() > 0){
                        View headerStreamBg = mAdapter.getViewFromHeader(R.id.container);
                        if (headerStreamBg != null) {
                            mHeaderHeight = headerStreamBg.getHeight() - mContainer.getHeight() - mNavTab.getHeight();
                        }
                    }

                    // The feed tab is highlighted once the offset reaches a known mHeaderHeight or
                    // the list cannot scroll further down; for example, with mHeaderHeight 1500 an
                    // offset of 1600 gives isInfo false.
                    setNavTabSelected(!(mHeaderHeight != 0 && mTotalDy >= mHeaderHeight || !mRecyclerView.canScrollVertically(1)));
                }
            }
        );
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
        mAutoPlayVideoHelper = new GridAutoPlayHelper(R.id.view_video);
        mAutoPlayVideoHelper.attachToRecyclerView(mRecyclerView);
        // Initial load; it is posted, so it runs after the views set up above are attached.
        forceRefresh();
    }


    /**
     * 检查前后台
     * @return true 在前台, false 在后台
     */
    private boolean isVisibleToUser() {
        return isVisible() && getUserVisibleHint();
    }

    /**
     * The selected tab is bold at 24sp and the other is plain at 18sp.
     */
    private void setNavTabSelected(boolean isInfo) {
        mNavTabInfo.setSelected(isInfo);
        mNavTabInfo.setTextSize(isInfo ? 24 : 18);
        mNavTabInfo.setTypeface(isInfo ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mNavTabFeed.setSelected(!isInfo);
        mNavTabFeed.setTextSize(isInfo ? 18 : 24);
        mNavTabFeed.setTypeface(!isInfo ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    private void scrollToTop() {
        resetHeader();
        // From far down, the list first jumps to position 12 so the smooth scroll covers at most
        // twelve rows.
        if (mGridLayoutManager.findFirstCompletelyVisibleItemPosition() > 12){
            mRecyclerView.scrollToPosition(12);
        }
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending global refresh takes priority; otherwise playback resumes. Either way the
        // follow state is re-read and the header and buttons are redrawn.
        if (sNeedRefresh && mRecyclerView != null) {
            sNeedRefresh = false;
            forceRefresh();
        } else if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onResume();
        }
        restoreFollowStatus();
        updateUserContentUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the page has left the foreground, which enables restoreFollowStatus on the
        // next resume.
        mPaused = true;
        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a popup from showMoreView so it does not outlive the page.
        PopupWindowHelper.getInstance().dismiss();
        AppHelper.getInstance().getUserInfoProvider().getStatService().onFollowEvent(mUser);
        // The count starts at 1 and adds one for each gallery marked viewed; for example, with
        // three galleries and two viewed, it reports 3.
        int galleryCount = 1;
        if (mUser != null && mUser.gallerie != null) {
            for (Gallery gallery : mUser.gallerie) {
                if (gallery.viewed) {
                    galleryCount++;
                }
            }
        }
        AppHelper.getInstance().getUserInfoProvider().getStatService().onUserPageGalleryEvent(mUser, galleryCount);
    }

    /**
     * 设置用户名称等数据
     */
    private void setUserName() {
        mHeaderTitle.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mHeaderTitle, View.VISIBLE);
        // An empty name keeps whatever the title showed before.
        if (!TextUtils.isEmpty(mUser.name)) {
            mHeaderTitle.setText(mUser.name);
        }

        // Replaces the double-tap listener from initView, so after the first profile load a tap
        // copies the name.
        mHeaderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                AppHelper.copyToClipboard(getActivity(), mUser.name + "", R.string.nick_id_copy_success);
            }
        });
    }


    /**
     * 设置加好友、发消息等按钮
     */
    private void setFollowButton() {
        // Called from request callbacks that can arrive after the activity has gone, so it returns
        // early then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // On the owner's page only the edit button shows, centered with 23dp side margins.
        if (mUser.isMe()) {
            mVideoLL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mVideoLL, View.GONE);
            mVoiceLL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mVoiceLL, View.GONE);
            mActionLL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mActionLL, View.GONE);

            mEditLL.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mEditLL, View.VISIBLE);
            LinearLayout.LayoutParams paramsEdit = (LinearLayout.LayoutParams) mEditLL.getLayoutParams();
            paramsEdit.leftMargin = ScreenUtils.dp2Px(23);
            paramsEdit.rightMargin = ScreenUtils.dp2Px(23);
            mEditLL.setLayoutParams(paramsEdit);

            mEditLL.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    toEdit();
                }
            });
        } else {
            mActionLL.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mActionLL, View.VISIBLE);
            mEditLL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mEditLL, View.GONE);

            // The followed state gets the muted background with no icon; the unfollowed state
            // shows the icon and the highlighted background.
            if (mUser.isFollow()) {
                //已经关注
                mActionTv.setText(AppHelper.getString(R.string.user_has_followed));
                mActionLL.setShadowColor(0x33b2b2b2);
                action_lin.setBackgroundResource(R.drawable.live_at_btn_bg_followed);
                mActionIcon.setVisibility(View.GONE);
            } else {
                mActionTv.setText(AppHelper.getString(R.string.user_follow));
                mActionIcon.setVisibility(View.VISIBLE);
                action_lin.setBackgroundResource(R.drawable.live_at_btn_bg);
                mActionLL.setShadowColor(0x33fd35e2);
            }
            mActionLL.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // A logged-out tap remembers the follow intent and opens login with request
                    // code 1001; onActivityResult then calls doActionAfterLogin.
                    if (!AppNavigator.isLogin()) {
                        mActionBeforeLogin = ACTION_FOLLOW;
                        AppNavigator.toLogin(getActivity(), 1001);
                        return;
                    } else {
                        mActionBeforeLogin = ACTION_NONE;
                    }
                    // A followed user needs a confirmation first; following happens at once.
                    if (mUser.isFollow()) {
                        showConfirmUnfollowUserDialog();
                    } else {
                        requestFollow();
                    }
                }
            });

            mVideoLL.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mVideoLL, View.VISIBLE);
            mVideoLL.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Unlike follow, this tap is not replayed after login.
                    if (!AppNavigator.isLogin()) {
                        AppNavigator.toLogin(getActivity(), 1001);
                    } else {
                        toOneVsOne(1);
                    }
                }
            });

            // Copies the profile's follow flag into every loaded feed item's author so the rows
            // agree with the button; each item needs a non-null author.
            for(int i = 0; i < mItems.size(); i++) {
                FeedItem feedItem = mItems.get(i);
                feedItem.author.is_follow = mUser.is_follow;
            }
        }

        // During review the video and voice buttons are hidden whatever branch ran above.
        if (ReviewChecker.isInReview) {
            mVideoLL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mVideoLL, View.GONE);
            mVoiceLL.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mVoiceLL, View.GONE);
        }
    }

    /**
     * Silent query for the user's OneVsOne data. Success may start a live preview, and onFinished
     * redraws the buttons whether or not the query succeeded.
     */
    private void loadUserOVOData() {
        RequestBuilder.url(ApiUrls.ONE_VS_ONE_QUERY)
                .method(0)
                .param("query_source", Long.toString(mUser.getOrigin()))
                .param("user_id", Long.toString(mUser.getPlatformId()))
                .tag("1v1")
                .isSilent(true)
                .onSuccess((RequestBuilder.BaseResponseListener) response -> {

                    mOneVsOne = response.getResponse(new TypeToken<OneVsOne>() {});
                    if (null != mOneVsOne) {
                        previewOneVsOneLive(mOneVsOne.getLiveUrl());
                    }

                })
                .onFinished(() -> {
                    setFollowButton();
                })
                .request();

    }



    /**
     * Reuses the child fragment tagged LIVE_PREVIEW if one exists; otherwise it adds one only for
     * a non-empty URL.
     */
    private void previewOneVsOneLive(String url) {
        FragmentManager fm = getChildFragmentManager();
        LivePreviewFragment fragment = (LivePreviewFragment) fm.findFragmentByTag("LIVE_PREVIEW");
        if (null == fragment) { // 预览页尚未添加
            if (!TextUtils.isEmpty(url)) {
                fragment = LivePreviewFragment.newInstance(url, mUser.headurl);
                FragmentTransaction ft = fm.beginTransaction();
                FragmentTransaction addTransaction = ft.add(R.id.user_page_frag_fl_ovo_preview_container, fragment, "LIVE_PREVIEW");
                VdsAgent.onFragmentTransactionAdd(ft, R.id.user_page_frag_fl_ovo_preview_container, fragment, "LIVE_PREVIEW", addTransaction);
                // The response can arrive after the fragment state is saved, where a plain commit
                // would throw IllegalStateException.
                addTransaction.commitAllowingStateLoss();
                mOvoPreviewContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mOvoPreviewContainer, View.VISIBLE);
            } else {
                // INVISIBLE keeps the container's layout space while showing nothing.
                mOvoPreviewContainer.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(mOvoPreviewContainer, View.INVISIBLE);
                Logger.warn(TAG, "previewOneVsOneLive: liveUrl is null or empty, and frag not in back-stack");
            }
        } else { // 预览页已存在，直接播放
             // An existing preview is given the new URL, with the user's avatar as thumbnail, even
             // when the URL is empty.
             CommonVideo video = CommonVideo.newInstance(url);
             video.thumbnail_url = mUser.headurl;
             fragment.show(video);
            mOvoPreviewContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mOvoPreviewContainer, View.VISIBLE);
        }
    }

    /**
     * 打开一对一详细界面
     */
    private void toOneVsOne(int type) {
        // Navigation needs loaded OneVsOne data. A missing author is filled with this profile, and
        // the route depends on whether the viewer is an online anchor.
        if (mOneVsOne != null) {
            if (mOneVsOne.author == null) {
                mOneVsOne.author = mUser;
            }
            ARouter.getInstance().build(OneVsOneConfig.isOnlineAnchor() ? "/ovo/new" : "/ovo/detail")
                    .withSerializable("data", mOneVsOne)
                    .withInt("type", type)
                    .withString("from","personal")
                    .withTransition(R.anim.roll_up, R.anim.still_when_down)
                    .navigation(getActivity());
        } else {
            // Without data this tap only starts the query; the user has to tap again to navigate.
            loadUserOVOData();
        }

    }

    private void showConfirmUnfollowUserDialog() {
        DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // is_follow is still true here, so requestFollow sends the unfollow request.
                requestFollow();
            }
        };
        dialogBuilder.message(getString(R.string.user_unfollow_hint)).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(getActivity(), dialogBuilder);
    }

    /**
     * 加好友、取消加好友按钮点击后进行相应的操作
     */
    private void requestFollow() {
        final String url;
        // The endpoint is chosen from the state before the optimistic flip at the end of this
        // method.
        if (mUser.isFollow()) {
            url = ApiUrls.USER_UNFOLLOW_NEW;
        } else {
            url = ApiUrls.USER_FOLLOW_NEW;
        }

        RequestBuilder.url(url)
                .method(1)
                .params(new RequestBuilder.MapProvider() {
                    @Override
                    public Map<String, String> get() {
                        Map<String, String> params = new HashMap<>();
                        // The keys follow the chosen url, not is_follow, which is flipped right
                        // after the request is queued.
                        if (url.equals(ApiUrls.USER_FOLLOW_NEW)) {
                            params.put("f_source", mUser.getOrigin() + "");
                            params.put("f_uid", mUser.getOriginId() + "");
                        } else {
                            params.put("unf_source", mUser.getOrigin() + "");
                            params.put("unf_uid", mUser.getOriginId() + "");
                        }
                        return params;
                    }
                })
                .onSuccess(new RequestBuilder.BaseResponseListener() {
                    @Override
                    public void call(BaseResponse response) {
                        // is_follow was already flipped, so following now means one more follower;
                        // for example, 10 becomes 11 after a follow succeeds.
                        if (mUser.isFollow()) {
                            mUser.followed_count ++;
                        } else {
                            mUser.followed_count --;
                        }
                        updateUserContentUI();

                        // Tells the launching screen the new follow state.
                        Intent intent = new Intent();
                        intent.putExtra("is_follow", mUser.is_follow);
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        }
                        AppController.getInstance().updateFollowCache(mUser);

                    }
                })
                .onFailed(new RequestBuilder.FailureListener() {
                    @Override
                    public void call(int errorCode, String message) {
                        // Reverts the optimistic flip; onFinished then redraws the button in its
                        // old state.
                        mUser.is_follow = !mUser.is_follow;
                    }
                })
                .onFinished(new RequestBuilder.FinishedListener() {
                    @Override
                    public void call() {
                        setFollowButton();
                    }
                })
                .request();

        // Optimistic update: the button shows the new state at once, before any response.
        mUser.is_follow = !mUser.is_follow;
        setFollowButton();
    }

    /**
     * The header becomes transparent with the title and divider hidden; the host must be
     * UserPageActivity.
     */
    private void resetHeader() {
        mSettingImgView.setSelected(false);
        ((UserPageActivity)getActivity()).setBackBtnSelected(false);
        mStatusBarBg.setAlpha(0);
        mHeaderBg.setBackgroundColor(Color.TRANSPARENT);
        mHeaderBg.setAlpha(1);
        mHeaderTitle.setAlpha(0);
        mHeaderDivider.setAlpha(0);
    }

    /**
     * Runs only after a pause, to pick up follow changes made on other screens.
     */
    private void restoreFollowStatus() {
        if (!mPaused) {
            return;
        }

        // The owner's following count comes from the signed-in account copy.
        if (mUser.isMe()) {
            User user = AccountManager.getInstance().getUser();
            if (user != null) {
                mUser.follow_count = user.follow_count;
            }
        } else {
            Map<Long, Boolean> cachedFollowStatus = AppController.getInstance().getFollowCache();
            // The cache is keyed by platform id; when it differs from the local flag, the follower
            // count moves by one. For example, local true and cached false gives followed_count -
            // 1.
            if (cachedFollowStatus.containsKey(mUser.getPlatformId())){
                boolean isFollow = mUser.is_follow;
                mUser.is_follow = cachedFollowStatus.get(mUser.getPlatformId());
                if (isFollow != mUser.isFollow()) {
                    if (isFollow) {
                        mUser.followed_count --;
                    } else {
                        mUser.followed_count ++;
                    }
                }
            }
        }
    }

    /**
     * Builds the block/report popup from the current state of mUser.
     */
    private void showMoreView() {
        @SuppressWarnings("ConstantConditions") View view = View.inflate(getContext(), R.layout.popup_window_user_page, null);
        TextView blacklistTv = (TextView)view.findViewById(R.id.tv_blacklist);
        blacklistTv.setText(mUser.is_block ? R.string.blacklist_delete : R.string.blacklist_add);
        blacklistTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Blocking asks for confirmation; unblocking runs at once.
                if (!mUser.is_block) {
                    showConfirmAddToBlacklistDialog();
                } else {
                    doBlacklist();
                }
                PopupWindowHelper.getInstance().dismiss();
            }
        });
        TextView reportTv = view.findViewById(R.id.tv_report);
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                ReportHelper.doReport((BaseActivity) getActivity(),mUser);
                PopupWindowHelper.getInstance().dismiss();
            }
        });
        // A 140 by 101 dp popup anchored to the settings icon, shifted 81dp left and 10dp up.
        PopupWindowHelper.getInstance().makePopupWindow(getContext(), ScreenUtils.dp2Px(140), ScreenUtils.dp2Px(101), view, 0)
                .showLocationWithAnimation(getActivity(), mSettingImgView, -ScreenUtils.dp2Px(81), -ScreenUtils.dp2Px(10), 0, false);
    }

    private void showConfirmAddToBlacklistDialog() {
        DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Runs doBlacklist only after the user confirms.
                doBlacklist();
            }
        };

        dialogBuilder.message(getString(R.string.blacklist_delete_hint)).positiveAction(getString(R.string.blacklist_add)).negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(getActivity(), dialogBuilder);
    }

    /**
     * 增加或取消黑名单操作
     */
    private void doBlacklist() {
        // Captured before the request so the dialog text and the success branch use the state at
        // tap time; the endpoint is formatted with the user's id.
        final boolean isAdd = !mUser.is_block;
        String url = String.format(isAdd ? ApiUrls.BLACKLIST_ADD : ApiUrls.BLACKLIST_DELETE, mUser.id);
        RequestManager.getInstance().post(url, new JsonResponseCallback() {
            @Override public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", mUser.getOrigin() + "");
                params.put("f_uid", mUser.getOriginId() + "");
                return params;
            }

            // Shows a blocking progress dialog, but only while the activity is alive.
            @Override public void onPreExecute() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (isAdd) {
                        activity.showSavingDialog(R.string.blacklist_add_processing);
                    } else {
                        activity.showSavingDialog(R.string.blacklist_delete_processing);
                    }
                }
            }

            @Override public void onSuccess(BaseResponse response) {
                // The block flag changes only on success, not optimistically like follow.
                mUser.is_block = !mUser.is_block;
                // Blocking also drops the follow locally, decrements the signed-in account's
                // follow_count by one if the user was followed, and redraws the buttons.
                if (isAdd) {
                    ToastUtils.Short(R.string.blacklist_add_success);
                    boolean wasFollow = mUser.is_follow;
                    mUser.is_follow = false;
                    if (wasFollow) {
                        updateFollowCache();
                    }
                    setFollowButton();
                } else {
                    ToastUtils.Short(R.string.blacklist_delete_success);
                }
            }

            // Always hides the dialog shown in onPreExecute, whatever the outcome.
            @Override public void onFinished() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.hideSavingDialog();
                }
            }
        });
    }

    /**
     * 显示加载进度条
     */
    public void showProgressBar() {
        // The progress bar and the settings icon swap places while loading.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mProgressBar, View.VISIBLE);
        }
        mSettingImgView.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mProgressBar, View.GONE);
        }
        mSettingImgView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the next page only when the visible rows reach the last or next-to-last row; for
     * example, first 3 plus 5 visible against 9 items gives 8 ≥ 8, so it loads.
     */
    private void doLoadMore() {
        int visibleItemCount = mGridLayoutManager.getChildCount();
        int itemCount = mGridLayoutManager.getItemCount();
        int firstVisibleItemCount = mGridLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemCount + visibleItemCount >= itemCount - 1) {
            mLoading = true;
            onLoad();
        } else {
            // Not near the end: only the bottom pull spinner is stopped.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void forceRefresh(){
        // Posted, so the reload runs after the current frame; mPage = 1 makes the following feed
        // load replace the list.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mPage = 1;
                loadUserData();
            }
        });
    }

    private void loadUserData(){
        // Profile request; the progress bar shows for its duration, and the feed load starts only
        // from the success handler.
        RequestBuilder.url(String.format(ApiUrls.USER_INFO,mUser.getPlatformId()))
                .param("query_source", Long.toString(mUser.getOrigin()))
                .param("query_source_id", Long.toString(mUser.getOriginId()))
                .tag("user_info")
                .onPreExecute(this::showProgressBar)
                .onSuccess((RequestBuilder.BaseResponseListener) this::loadUserDataSuccess)
                .onFinished(this::hideProgressBar)
                .request();
    }

    private void loadUserDataSuccess(BaseResponse res) {
        // The server copy replaces mUser only when it parsed with a positive origin id; otherwise
        // the old object is kept and still receives the fields below.
        User temp = res.getResponse("user",new TypeToken<User>(){});
        if(temp != null && temp.getOriginId() > 0){
            mUser = temp;
        }
        // Extras and galleries are overwritten on each load, so viewed flags set earlier are
        // replaced by the server's.
        mUser.extra = res.getListResponse("extra",new TypeToken<List<UserExtra>>() {});

        JSONObject json = res.getData("user");
        // When the user model has no family info, it is built from the raw JSON only if
        // family_level is at least 0 and badge is non-empty.
        if (mUser.family_info == null && json != null) {
            int fl = json.optInt("family_level", -1);
            String b = json.optString("badge", "");
            long fid = json.optLong("family_id");
            if (fl >= 0 && !TextUtils.isEmpty(b)) {
                mUser.family_info = new FamilyInfo();
                mUser.family_info.fl = fl;
                mUser.family_info.b = b;
                mUser.family_info.fid = fid;
            } else {
                mUser.family_info = null;
            }

        }

        mUser.gallerie = res.getListResponse("gallery",new TypeToken<List<Gallery>>(){});

        // Runs asynchronously; setFollowButton is called again when it finishes.
        loadUserOVOData();
        List<Video> videos  = res.getListResponse("stream",new TypeToken<List<Video>>(){});
        // Only the first stream is kept. The user counts as living only when its author exists and
        // is not the viewer.
        mLive = videos == null || videos.isEmpty() ? null : videos.get(0);
        mUser.isliving = mLive != null && mLive.author != null && !mLive.author.isMe();
        // On the owner's page, the fresh copy is written back to the account and login stores
        // before the UI redraws.
        updateCachedUser();

        updateUserContentUI();

        // With mPage at 1, this first feed load clears and refills mItems.
        doLoadMore();
    }

    private void onLoad() {

        // Sends the profile's origin id and source with the current page number.
        RequestManager.getInstance().get(ApiUrls.FEED_USER_LIST, new JsonResponseCallback() {
            @Override public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid",mUser.getOriginId()+"");
                params.put("uid_source",mUser.getOrigin()+"");
                params.put("page", mPage+"");
                return params;
            }

            @Override public void onFinished() {
                // Runs after success or failure, so the loading guard, the spinner and the
                // progress bar are always reset.
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            }

            @Override public void onSuccess(BaseResponse response) {
                if (mPage == 1) {
                    mItems.clear();
                }
                // Takes the next page from the response's page field, or mPage + 1 when the field
                // is absent.
                mPage = response.parent.optInt("page", mPage+1);
                List<FeedItem> newList= response.getListResponse("data", new TypeToken<List<FeedItem>>(){});
                // A null or empty page ends paging; the toast shows only when the user pulled to
                // ask for more.
                mHasMore = newList != null && !newList.isEmpty();

                if (mHasMore) {
                    addFeeds(newList);
                } else {
                    if(mSwipeRefreshLayout.isRefreshing()){
                        ToastUtils.Short(R.string.no_more_content);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Not a lifecycle callback, so the host must forward focus changes; the header image is bound
     * to the parallax effect only once.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mAdapter.getImageView() != null && !mRecyclerView.hasSetParallaxImageView()) {
            mRecyclerView.setImageViewToParallax(mAdapter.getImageView());
            mRecyclerView.setViewsBounds(1.75);
        }
    }

    /**
     * Replays a follow that was interrupted by login; requestFollow picks follow or unfollow from
     * the current state.
     */
    public void doActionAfterLogin() {
        if (mActionBeforeLogin == ACTION_FOLLOW) {
            requestFollow();
        }
    }

    /**
     * Adds only items not already in the list, by equality; for example, 10 items plus 5 new with
     * 2 repeats gives 3 inserted and 13 total.
     */
    private synchronized void addFeeds(List<FeedItem> newItems) {
        int originSize = mItems.size();
        int insertSize = 0;
        for (FeedItem item : newItems) {
            if (!mItems.contains(item)) {
                mItems.add(item);
                insertSize++;
            }
        }
        mAdapter.notifyItemRangeInserted(originSize, insertSize);
        mAdapter.notifyItemRangeChanged(originSize, mItems.size() - originSize);
    }

    /**
     * Returns the stream found in the last profile load, or null.
     */
    public Video getLivingVideo(){return mLive;}

    /**
     * mAdapter is null before initData, so early calls from onResume only update the title and
     * buttons.
     */
    private void updateUserContentUI() {
        setUserName();
        setFollowButton();
        if (mAdapter != null) {
            mAdapter.setUserData(mUser);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After editing their own profile, the account copy replaces mUser and the page reloads.
        if (requestCode == REQUEST_EDIT && mUser.isMe()) {
            mUser = AccountManager.getInstance().getUser();
            updateUserContentUI();
            forceRefresh();

        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Login result: the owner's page just redraws; elsewhere the pending follow is
            // replayed.
            if (mUser.isMe()) {
                updateUserContentUI();
            } else {
                doActionAfterLogin();
            }
        } else if (requestCode == 1000 && data != null) {
            // Feed detail result: a deleted post is removed by equality; otherwise the returned
            // copy replaces the matching item at adapter position index + 1.
            FeedItem feedItem = (FeedItem) data.getSerializableExtra("data");
            String status = data.getStringExtra("status");
            if (TextUtils.equals(status, "deleted")) {
                mItems.remove(feedItem);
                mAdapter.notifyDataSetChanged();
            } else {
                int index = mItems.indexOf(feedItem);
                if (index != -1) {
                    mItems.set(index, feedItem);
                    mAdapter.notifyItemChanged(index + 1);
                }
            }

        } else if (requestCode == REQUEST_LIVE && resultCode == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra("liveStreamId");
            // Defaults to -1 when absent; only 0 clears the living flag.
            long liveStatus = data.getIntExtra("liveStatus", -1);
            if (!TextUtils.isEmpty(id)) {
                if (mLive != null) {
                    // Keeps the live author's follow flag unless the room reported a new one;
                    // mLive.author must be non-null.
                    mLive.author.is_follow = data.getBooleanExtra("isFollowLiveUser", mLive.author.is_follow);
                }
                if (liveStatus == 0) {
                    mUser.isliving = false;
                }
                updateUserContentUI();
            }
        } else if (requestCode == REQUEST_VIEW_GALLERY && data != null) {//查看图集
            // Marks a gallery viewed when the viewer returns an equal gallery that is flagged
            // viewed, which feeds the count reported in onDestroy.
            ArrayList<Gallery> viewedGallery = (ArrayList<Gallery>) data.getSerializableExtra("infos");
            if (mUser != null && mUser.gallerie != null && viewedGallery != null) {
                for (Gallery g : mUser.gallerie) {
                    int index = viewedGallery.indexOf(g);
                    if (index != -1 && viewedGallery.get(index).viewed) {
                        g.viewed = true;
                    }
                }
            }
            // The gallery position is applied later, and only while the adapter and the activity
            // are still alive.
            final int pos = data.getIntExtra("pos" , 0);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null && getActivity() != null && !getActivity().isFinishing()) {
                        mAdapter.setUserGalleryPos(pos);
                    }
                }
            });
        }
    }

    private void toEdit() {
        // Opens the editor with the current user; REQUEST_EDIT routes the result back to
        // onActivityResult.
        ARouter.getInstance().build("/user/edit").withSerializable("data", mUser).navigation(getActivity(), REQUEST_EDIT);
    }

    private void updateFollowCache() {
        // Stores this user's follow flag in the app-wide cache that restoreFollowStatus reads.
        AppController.getInstance().updateFollowCache(mUser);
    }

    private void updateCachedUser(){
        // Only the owner's own profile is written back to the account and login data.
        if (mUser.isMe()) {
            AccountManager.getInstance().setUser(mUser);

            LoginDataManager.getInstance().updateLoginData(mUser);
        }
    }

}
