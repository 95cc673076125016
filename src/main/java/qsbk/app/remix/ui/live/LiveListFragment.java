/*
 * Builds the live tab's list on top of a shared base list fragment. On the first page it inserts a
 * banner carousel header, a one-vs-one entry item and a recommended-anchor group into mItems, then
 * may start a newbie guide. The guide runs in two delayed steps: first the list scrolls to the
 * top, then an anchor child near the top is picked and highlighted. The guide controller is kept
 * so that only one guide shows at a time and it can be removed later. The carousel adapter shares
 * the mBanners list; page selection, visibility and clicks report banner statistics, and clicks
 * open a web page, live room or user page.
 */
package qsbk.app.remix.ui.live;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.OneVsOneEntry;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.live.util.GuideManager;
import qsbk.app.live.util.GuideUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.model.RedEnvelopeEntrance;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.VideoGroup;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.feed.HomeGridPagerFragment;

/**
 * 直播tab 列表
 */
public class LiveListFragment extends BaseLiveListFragment {
    private static final String TAG = "LiveListFragment";

    /**
     * Inflated in initView and inserted at index 0 of mItems when banners exist, so every later
     * insertion index is shifted by one while it is present.
     */
    protected View mBannerView;
    protected CarouselViewPager mCarouselViewPager;
    protected PagerAdapter mCarouselAdapter;
    /**
     * The same list instance is handed to SimpleCarouselAdapter, so clearing or adding here
     * changes what the carousel shows once it is notified.
     */
    protected final List<Banner> mBanners = new ArrayList<>();
    protected DotView mCarouselDotView;

    //定时任务，第一次延迟
    private Runnable mFixGuideRunnable;
    //定时任务，第二次延迟
    private Runnable mGuideRunnable;
    /**
     * Non-null from the time a live-room guide is shown until it is reset; guideLive refuses to
     * start another guide while this or the one-vs-one controller is set.
     */
    private Controller mGuideLiveController;
    private Controller mGuideOvoController;
    /**
     * Recomputed on every first-page load; guideLive uses it to skip scheduling when only the
     * one-vs-one guide is pending but the page has no entry to point at.
     */
    private boolean mHasOneVsOneEntry;
    //当前recyclerView是否在滚动
    private boolean mScrolling;
    //将要滚动到的位置
    private int mTargetScrollPosition;

    /**
     * Inserts a placeholder Video built from the entry at the server-given index. Example: index 2
     * with banners present becomes 3, and index -1 becomes max(1, 0) = 1, so the entry never lands
     * ahead of the banner at 0. Without banners the raw index is passed to List.add, which accepts
     * only 0 to size.
     */
    private void addOneVsOneEntry(OneVsOneEntry oneVsOneEntry) {
        mHasOneVsOneEntry = oneVsOneEntry != null;
        if (!mHasOneVsOneEntry) {
            Logger.d(TAG, "addOneVsOneEntry: oneVsOneEntry is null");
            return;
        }
        //ovo_enter 包含index字段
        int index = oneVsOneEntry.index;
        if (!mBanners.isEmpty()) {
            //banner 占用第0位
            index++;
            index = Math.max(1, index);
        }
        Video video = Video.fakeVideo(oneVsOneEntry);
        mItems.add(index, video);
    }

    /**
     * Inserts all recommended anchors as one VideoGroup at position 4, or 5 when the banner holds
     * slot 0, but only when that slot is strictly inside the list. Because it runs after
     * addOneVsOneEntry, that item counts too. Example: banner plus 5 items gives index 5, which is
     * not below 5, so the group is dropped.
     */
    private void addRecommend(List<Video> recommends) {
        if (recommends == null || recommends.isEmpty()) {
            Logger.d(TAG, "addRecommend: recommends is null or empty, and return");
            return;
        }

        int index = 4;
        if (!mBanners.isEmpty()) {
            index++;
        }
        if (index < mItems.size()) {
            VideoGroup grouping = new VideoGroup(6, recommends);
            mItems.add(index, grouping);
        }
    }

    /**
     * Persists the guide as done, removes its overlay and then forwards the tap to the highlighted
     * list item with performClick. The user therefore lands where the highlight pointed, and an
     * "enter" stat is recorded.
     */
    private void clickGuideLive(boolean oneVsOne, View view) {
        if (oneVsOne) {
            GuideManager.setOneVsOneGuided(getContext());
            dismissOvoGuide();
        } else {
            GuideManager.setLiveRoomGuided(getContext());
            resetLiveGuideController();
        }
        view.performClick();

        statGuideLive(oneVsOne, "enter");
    }

    /**
     * Only MainActivity can start the one-vs-one flow; in any other host activity the tap is just
     * logged.
     */
    private void clickOneVsOneEntry() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).startOvoDistinguishGender();
        } else {
            Logger.d(TAG, "clickOneVsOneEntry: activity is not instance of MainActivity");
        }
    }

    /**
     * Leaves mGuideOvoController set; resetOvoGuideController calls this and then clears the
     * reference.
     */
    private void dismissOvoGuide() {
        try {
            if (mGuideOvoController != null && mGuideOvoController.isShowing()) {
                mGuideOvoController.remove();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses two runnables posted on the RecyclerView. After 100 ms the first checks that a child
     * exists past the banner and scrolls to position 0. It then posts the second 400 ms later, so
     * the scroll can settle before the anchor view is measured. Each runnable is removed before it
     * is reposted, so repeated calls restart the timers instead of stacking them.
     */
    private void fixedAngGuide(Context context) {
        if (mFixGuideRunnable == null) {
            mFixGuideRunnable = () -> {
                // Skips the banner header row when banners exist so the guide anchors on a list
                // item.
                final int startIndex = mBanners.isEmpty() ? 0 : 1;
                final int childCount = mRecyclerView.getChildCount();
                // Example: with a banner (startIndex 1) and only the banner laid out (childCount
                // 1), 1 > 0, so no guide is attempted.
                if (startIndex > childCount - 1) {
                    Logger.e(TAG, "fixedAngGuide: startIndex(%d) > childCount(%d) - 1, and return", startIndex, childCount);
                    return;
                }

                //recyclerView滚动到第一个位置
                scrollToPosition(0);

                if (mGuideRunnable == null) {
                    mGuideRunnable = () -> {
                        Pair<View, Boolean> anchorViewPair = getGuideAnchorView(context, startIndex, childCount);
                        // The fragment may have been hidden during the delays; no overlay is shown
                        // then.
                        if (anchorViewPair == null || !isVisibleToUser()) {
                            Logger.e(TAG, "fixedAngGuide: anchorViewPair is null, and return");
                            return;
                        }
                        boolean oneVsOne = anchorViewPair.second;
                        guideLive(anchorViewPair.first, oneVsOne);
                    };
                }
                mRecyclerView.removeCallbacks(mGuideRunnable);
                mRecyclerView.postDelayed(mGuideRunnable, 400);
            };
        }
        mRecyclerView.removeCallbacks(mFixGuideRunnable);
        mRecyclerView.postDelayed(mFixGuideRunnable, 100);
    }

    /**
     * Looks at no more than two children from startIndex. If the one-vs-one guide is pending it
     * prefers the child whose item is the one-vs-one entry; otherwise, if the live-room guide is
     * pending, it takes the first ordinary video. It returns the view plus whether it is the
     * one-vs-one guide, or null. Item index i is used for both mItems and getChildAt, and the two
     * match only because fixedAngGuide scrolls to the top first.
     */
    private Pair<View, Boolean> getGuideAnchorView(Context context, int startIndex, int childCount) {
        boolean oneVsOne = GuideManager.isOneVsOneGuided(context);
        View anchorView = null;
        if (!oneVsOne) {
            // Example: startIndex 1 and childCount 6 give endIndex 3, so only indices 1 and 2 are
            // checked.
            int endIndex = Math.min(startIndex + 2, childCount);
            for (int i = startIndex; i < endIndex; i++) {
                if (i >= mItems.size()) {
                    continue;
                }
                Object object = mItems.get(i);
                if (object instanceof Video && ((Video) object).isOneVsOneEntry()) {
                    anchorView = mRecyclerView.getChildAt(i);
                    oneVsOne = true;
                    break;
                }
            }
        }
        if (anchorView == null && !GuideManager.isLiveRoomGuided(context)) {

            int endIndex = Math.min(startIndex + 2, childCount);
            for (int i = startIndex; i < endIndex; i++) {
                if (i >= mItems.size()) {
                    continue;
                }
                Object object = mItems.get(i);
                if (object instanceof Video && !((Video) object).isOneVsOneEntry()) {
                    anchorView = mRecyclerView.getChildAt(i);
                    oneVsOne = false;
                    break;
                }
            }
        }
        if (anchorView == null) {
            return null;
        }
        anchorView.setFocusable(true);
        anchorView.setFocusableInTouchMode(true);
        anchorView.requestFocus();
        return new Pair<>(anchorView, oneVsOne);
    }

    /**
     * Web banners report their URL, live and user banners report source and id joined by an
     * underscore (source 1, id 42 gives "1_42"), and any other type reports an empty label.
     */
    protected static String getReportBannerLabel(Banner banner) {
        String redirectType = banner.redirect_type;
        String label = "";
        if ("web".equalsIgnoreCase(redirectType)) {
            label = banner.redirect_url;
        } else if ("live".equalsIgnoreCase(redirectType) || "user".equalsIgnoreCase(redirectType)) {
            label = banner.redirect_source + "_" + banner.redirect_id;
        }
        return label;
    }

    /**
     * Checks run before anything is scheduled. It clears both controllers once both guides are
     * done, refuses while either controller exists, and needs a non-empty list. It also skips when
     * only the one-vs-one guide remains but this page has no one-vs-one entry.
     */
    private void guideLive() {
        Context context = getContext();
        if (GuideManager.isOneVsOneGuided(context) && GuideManager.isLiveRoomGuided(context)) {
            resetOvoGuideController();
            resetLiveGuideController();
            Logger.d(TAG, "guideLive: OneVsOne and LiveRoom had guided, and return");
            return;
        }

        if (mGuideOvoController != null || mGuideLiveController != null) {
            Logger.d(TAG, "guideLive: Controllers is not null, and return");
            return;
        }

        if (mRecyclerView == null || mItems.isEmpty()) {
            Logger.d(TAG, "guideLive: mRecyclerView is null or mItems is empty, and return");
            return;
        }

        if (GuideManager.isLiveRoomGuided(context) && !GuideManager.isOneVsOneGuided(context)
                && !mHasOneVsOneEntry) {
            Logger.e(TAG, "guideLive: OneVsOne is not guide, and has not OneVsOne entry, then return");
            return;
        }
        fixedAngGuide(context);
    }

    /**
     * Completes the far-target case of scrollToPosition. On the first scroll callback after
     * mScrolling is set, the target's offset n from the first visible item picks its child. The
     * list then scrolls by that child's top to align the target with the top edge. Example: target
     * 10 with first visible 8 gives child 2.
     */
    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mScrolling) {
                    mScrolling = false;
                    int n = mTargetScrollPosition - mLayoutManager.findFirstVisibleItemPosition();
                    if (n >= 0 && n < recyclerView.getChildCount()) {
                        recyclerView.smoothScrollBy(0, recyclerView.getChildAt(n).getTop());
                    }
                }
            }
        });
    }

    /**
     * Removes a showing live-room overlay and clears the reference so that guideLive may create a
     * new one.
     */
    private void resetLiveGuideController() {
        if (mGuideLiveController == null) {
            return;
        }

        try {
            if (mGuideLiveController.isShowing()) {
                mGuideLiveController.remove();
            }
        } catch (Exception e) {

        }
        mGuideLiveController = null;
        Logger.d(TAG, "resetLiveGuideController() called");
    }

    private void resetOvoGuideController() {
        if (mGuideOvoController == null) {
            return;
        }
        dismissOvoGuide();
        mGuideOvoController = null;
        Logger.d(TAG, "resetOvoGuideController() called");
    }

    /**
     * Sets the inflated guide layout to viewWidth and picks the bubble image for the guide kind.
     * The bubble's left margin is half of anchor width minus 141 dp, which centres a 141 dp span
     * within the anchor. Example: a 400 px anchor at 2x density gives (400 - 282) / 2 = 59 px.
     */
    private void setupGuideLiveView(View view, int viewWidth, boolean oneVsOne,
            int anchorViewWidth) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = viewWidth;
        view.setLayoutParams(lp);

        ImageView ivBubble = view.findViewById(R.id.live_guide_iv_bubble);
        ivBubble.setImageResource(oneVsOne
                ? R.drawable.ic_guide_one_vs_one
                : R.drawable.ic_guide_live_room);

        FrameLayout.LayoutParams lpBubble
                = (FrameLayout.LayoutParams) ivBubble.getLayoutParams();
        lpBubble.leftMargin = (anchorViewWidth - ScreenUtils.dp2Px(141)) / 2;
        ivBubble.setLayoutParams(lpBubble);
    }

    private void statGuideLive(boolean oneVsOne, String action) {
        if (oneVsOne) {
            GuideUtils.stateOneVsOneGuide(action);
        } else {
            GuideUtils.stateLiveRoomGuide(action);
        }
    }

    /**
     * Appends the banners to the shared list, registers their redirect URLs with the stat tracker,
     * and sizes the carousel from the first banner's ratio. It then sets up the dots, refreshes
     * the adapter, positions the pager and inserts the header at item 0. addExtraData clears
     * mBanners beforehand so that a reload does not accumulate banners.
     */
    protected void addBanner(List<Banner> banners) {
        if (banners == null || banners.isEmpty()) {
            return;
        }
        mBanners.addAll(banners);

        List<String> images = new ArrayList<>();
        for (Banner banner : banners) {
            images.add(banner.redirect_url);
        }

        AppHelper.getInstance().getUserInfoProvider().getStatService().trackBanner(mCarouselViewPager, images);

        ViewGroup.LayoutParams lp = mCarouselViewPager.getLayoutParams();
        //获取屏幕的宽度
        int bannerWidth = ScreenUtils.getScreenWidth();
        //获取所传图片的宽高比
        double bannerRatio = banners.get(0).ratio;
        //banner左右两侧，预留宽度
        int changLeftRight = ScreenUtils.dp2Px(12);
        // Height equals screen width minus 12 dp per side, times the ratio. Example: 1080 px at 3x
        // density with ratio 0.4 gives (1080 - 72) * 0.4 = 403 px.
        double height = ((bannerWidth - changLeftRight * 2) * bannerRatio);
        lp.height = (int) height;

        mCarouselDotView.setDotCount(banners.size());

        // 只有1个时隐藏点
        int dotVisibility = banners.size() == 1 ? View.GONE : View.VISIBLE;
        mCarouselDotView.setVisibility(dotVisibility);
        VdsAgent.onSetViewVisibility(mCarouselDotView, dotVisibility);
        mCarouselAdapter.notifyDataSetChanged();
        // mBanners.size() modulo the size is 0, so the first banner is current and every modulo
        // mapping below resolves it to index 0.
        mCarouselViewPager.setCurrentItem(mBanners.size()); // 无限轮播定位起点

        mItems.add(0, mBannerView);
        // A single banner is reported here directly; with more banners the report relies on the
        // page-change listener set in initView.
        if (mBanners.size() == 1) {
            reportBannerShowEvent();
        }
    }

    /**
     * Handles the first page only, in a fixed order. Banners go first so that later inserts know
     * whether slot 0 is taken, then the one-vs-one entry, then the recommend group, whose index
     * check counts the items inserted before it. The guide comes last because it needs the final
     * list. Later pages add nothing here.
     */
    @Override
    protected void addExtraData(BaseResponse response) {
        if (mPage == 1) {
            mBanners.clear();
            List<Banner> banners = response.getListResponse("banners", new TypeToken<List<Banner>>() {
            });
            addBanner(banners);
            // Only a HomeGridPagerFragment parent receives the red envelope entrance and the
            // "ldraw" value from the response.
            if (getParentFragment() != null && getParentFragment() instanceof HomeGridPagerFragment) {
                HomeGridPagerFragment homeGridPagerFragment = ((HomeGridPagerFragment) getParentFragment());
                homeGridPagerFragment.showRedEnvelopEntrance(response.getResponse("envelope_info", new TypeToken<RedEnvelopeEntrance>() {
                }));
                homeGridPagerFragment.showActivity(response.parent.optString("ldraw"));
            }
            OneVsOneEntry oneVsOneEntry = response.getResponse("ovo_enter", new TypeToken<OneVsOneEntry>() {
            });
            addOneVsOneEntry(oneVsOneEntry);
            List<Video> recommends = response.getListResponse("hot_newanchor", new TypeToken<List<Video>>() {
            });
            addRecommend(recommends);
            guideLive();
        }
    }

    /**
     * Reports the current banner again each time the tab becomes visible, but only while the
     * carousel is attached to a window.
     */
    @Override
    protected void callWhenVisible() {
        super.callWhenVisible();

        if (isVisibleToUser()) {
            if (mCarouselViewPager != null && mCarouselViewPager.isAttachToWindow()) {
                reportBannerShowEvent();
            }
        }
    }

    /**
     * The fake one-vs-one item opens the gender-selection flow instead of the normal item
     * handling. An ordinary click also tears down any one-vs-one overlay.
     */
    @Override
    protected void clickItem(Video video, View view, int position) {
        if (video.isOneVsOneEntry()) {
            clickOneVsOneEntry();
        } else {
            super.clickItem(video, view, position);
            resetOvoGuideController();
        }
    }

    /**
     * Retries the guide after the base refresh while the tab is visible; guideLive's own checks
     * stop duplicate overlays.
     */
    @Override
    protected void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();

        if (isVisibleToUser()) {
            guideLive();
        }
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.GET_LIVE_LIST;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.grid_pager_live);
    }

    /**
     * Builds the banner header each time the view is created. This covers the search button, dot
     * styling, the pager bound to the swipe refresh layout, the page listener, the adapter over
     * the shared mBanners list and the list's scroll listener.
     */
    @Override
    protected void initView() {
        super.initView();
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.live_banner_container, null);
        mBannerView.findViewById(R.id.search_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                AppNavigator.toSearchUser(getActivity());
            }
        });
        mCarouselViewPager = mBannerView.findViewById(R.id.carousel_view_pager);
        mCarouselDotView = mBannerView.findViewById(R.id.dot_view);
        mCarouselDotView.setDotNormal(R.drawable.banner_dot_normal);
        mCarouselDotView.setDotSelected(R.drawable.banner_dot_selected);
        mCarouselDotView.setLeftMargin(ScreenUtils.dp2Px(2));
        mCarouselDotView.setDotHeight(ScreenUtils.dp2Px(4));
        mCarouselDotView.setDotWide(ScreenUtils.dp2Px(8));

        mCarouselViewPager.bindRefreshView(mSwipeRefreshLayout);
        mCarouselViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!mBanners.isEmpty()) {
                    // Maps the looping pager position to a real banner; position 7 with 3 banners
                    // selects dot 1.
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
                reportBannerShowEvent();
            }
        });

        final SimpleCarouselAdapter adapter = new SimpleCarouselAdapter(mCarouselViewPager, mBanners);
        mCarouselAdapter = adapter;
        mCarouselViewPager.setAdapter(adapter);

        initRecyclerView();
    }

    /**
     * Only the one-vs-one overlay is removed on stop; the live-room controller is left as it is.
     */
    @Override
    public void onStop() {
        super.onStop();

        Logger.d(TAG, "onStop() called");
        resetOvoGuideController();
    }

    /**
     * Uses the same modulo mapping as the dots and does nothing when there are no banners.
     */
    protected void reportBannerShowEvent() {
        int size = mBanners.size();
        if (size > 0) {
            int position = mCarouselViewPager.getCurrentItem() % size;
            Banner banner = mBanners.get(position);
            String label = getReportBannerLabel(banner);
            StatsAgent.onEvent(getActivity(), "banner_event", banner.redirect_type, label, "show", "");
        }
    }

    /**
     * Has three cases. A target at or above the first visible item uses smoothScrollToPosition. A
     * target already on screen scrolls by its child's top; for example, first 3, last 8 and target
     * 5 use child 2. A target below the screen uses smoothScrollToPosition and lets the scroll
     * listener finish the alignment.
     */
    public void scrollToPosition(int position) {
        mTargetScrollPosition = position;
        int firstItem = mLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int top = mRecyclerView.getChildAt(position - firstItem).getTop();
            mRecyclerView.smoothScrollBy(0, top);
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            mScrolling = true; // 利用addOnScrollListener监听滚动指定的行数
        }
    }

    /**
     * Highlights target as a rounded rectangle with 10 dp padding. The guide layout is anchor
     * width plus 34 dp wide and is placed at Gravity.BOTTOM with an offset of minus (anchor height
     * + 52 dp). Only a tap on the highlight, which runs clickGuideLive, dismisses it, because taps
     * elsewhere are not cancelable. The controller is stored by guide kind so later calls can
     * detect and remove it.
     */
    private void guideLive(View target, boolean oneVsOne) {
        int anchorWidth = target.getWidth();
        int anchorHeight = target.getHeight();
        int element_live_edge = ScreenUtils.dp2Px(10);
        int width = anchorWidth + ScreenUtils.dp2Px(34);
        int height = ScreenUtils.dp2Px(179);
        int offsetTop = anchorHeight + ScreenUtils.dp2Px(52);

        HighlightOptions liveGuide = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_live, Gravity.BOTTOM, -offsetTop) {
                    @Override
                    protected void onLayoutInflated(View view, Controller controller) {
                        setupGuideLiveView(view, width, oneVsOne, anchorWidth);
                    }
                }).setOnHighlightDrewListener(GuideUtils::drawHighlight).setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    clickGuideLive(oneVsOne, target);
                }).isFetchLocationEveryTime(true)
                .build();
        GuidePage liveGuidePages = GuidePage.newInstance()
                .addHighLightWithOptions(target, HighLight.Shape.ROUND_RECTANGLE, element_live_edge, liveGuide)
                .setEverywhereCancelable(false);
        Controller newController = NewbieGuide.with(this)
                .setLabel(oneVsOne ? "guide_one_vs_one" : "guide_live_room")
                .alwaysShow(true)
                .anchor(getActivity().getWindow().getDecorView())
                .addGuidePage(liveGuidePages)
                .show();

        if (oneVsOne) {
            mGuideOvoController = newController;
        } else {
            mGuideLiveController = newController;
        }

        statGuideLive(oneVsOne, "show");
    }

    @Override
    public String getTabIndex() {
        return "livelist";
    }

    /**
     * Supplies the real banner count and page views for the carousel. It keeps the fragment's own
     * mBanners list, so additions from addBanner appear after notifyDataSetChanged.
     */
    protected class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {
        private List<Banner> mBanners;

        public SimpleCarouselAdapter(CarouselViewPager viewPager, List<Banner> banners) {
            super(viewPager);
            mBanners = banners;
        }

        @Override
        public int getRealDataCount() {
            return (mBanners != null) ? mBanners.size() : 0;
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.live_banner_view, container, false);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((SimpleDraweeView) view.findViewById(R.id.image)).setImageURI(mBanners.get(position).url);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    if (position >= mBanners.size()) {
                        return;
                    }

                    Banner banner = mBanners.get(position);
                    if ("web".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToWebPage(banner);
                    } else if ("live".equalsIgnoreCase(banner.redirect_type)
                            || "audio".equalsIgnoreCase(banner.redirect_type)) {
                        RequestManager.getInstance().get(ApiUrls.GET_LIVE, new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("creator_id", Long.toString(banner.redirect_id));
                                params.put("creator_source", Long.toString(banner.redirect_source));
                                // Audio banners add contact_type 1 to the live lookup.
                                if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                                    params.put("contact_type", "1");
                                }
                                return params;
                            }

                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                redirectToUserPage(banner);
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                int status = response.optInt("status");
                                if (status == 0) {
                                    redirectToUserPage(banner);
                                } else {
                                    redirectToLiveRoom(banner);
                                }
                            }
                        }, "get_live", true);
                    } else if ("user".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToUserPage(banner);
                    }

                    String label = getReportBannerLabel(banner);
                    StatsAgent.onEvent(AppHelper.getInstance().getAppContext(), "banner_event", banner.redirect_type, label, "click", "");
                }
            });
            return view;
        }

        /**
         * Audio banners pass the "audio" mode to toLive; every other type uses the overload
         * without a mode.
         */
        protected void redirectToLiveRoom(Banner banner) {
            if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source, "audio");
            } else {
                AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source);
            }
        }

        /**
         * Builds a User holding only the banner's source, origin id and platform id, and opens
         * that user's page.
         */
        protected void redirectToUserPage(Banner banner) {
            User user = new User();
            user.origin = banner.redirect_source;
            user.origin_id = banner.redirect_id;
            user.id = banner.platform_id;
            AppNavigator.toUserPage(getActivity(), user);
        }

        protected void redirectToWebPage(Banner banner) {
            WebActivity.launch(getActivity(), banner.redirect_url);
        }
    }
}
