/*
 * Base for the live list tabs: each subclass supplies only a request URL and a tab key. initView
 * builds a banner carousel that is later used as the grid's header. initData sets up paged loading
 * of 10 feeds at a time, the adapter and its click handling, feed filtering, full-width spans for
 * the header and the video autoplay controller, and then starts the first load. On page 1 the
 * response's banners refill the shared mBanners list, which the carousel adapter, the dot
 * indicator and the span lookup all read. Resume, hidden and user-visible-hint changes all go
 * through forceRefreshIfNeed, which reloads an empty list and resumes or pauses autoplay to match
 * visibility.
 */
package qsbk.app.live.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabIndexable;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.live.R;
import qsbk.app.live.widget.player.GridAutoPlayController;

public abstract class LiveListFragment extends BaseFragment implements TabIndexable {
    protected View mBannerView;
    protected CarouselViewPager mCarouselViewPager;
    protected DotView mCarouselDotView;
    protected PagerAdapter mCarouselAdapter;
    /**
     * This same list instance is handed to SimpleCarouselAdapter, so clear and addAll in
     * handleBanner change what the carousel shows without swapping adapters.
     */
    private List<Banner> mBanners = new ArrayList<>();

    private GridAutoPlayController mAutoPlayVideoHelper;

    private RefreshRecyclerView mRefreshRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.live_list_fragment;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = (RefreshRecyclerView) $(R.id.refresher);

        // Inflated with no parent; it only joins the layout when the list adapter places it as the
        // header row.
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.banner_container, null);
        mCarouselViewPager = (CarouselViewPager) mBannerView.findViewById(R.id.carousel_view_pager);
        mCarouselDotView = (DotView) mBannerView.findViewById(R.id.dot_view);
        mCarouselDotView.setDotNormal(R.drawable.banner_dot_normal);
        mCarouselDotView.setDotSelected(R.drawable.banner_dot_selected);
        mCarouselDotView.setLeftMargin(ScreenUtils.dp2Px(2));
        mCarouselDotView.setDotHeight(ScreenUtils.dp2Px(4));
        mCarouselDotView.setDotWide(ScreenUtils.dp2Px(8));

        mCarouselViewPager.bindRefreshView(mRefreshRecyclerView);
        mCarouselViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!mBanners.isEmpty()) {
                    // Pager positions can be larger than the banner count, so the modulo maps them
                    // onto a dot; with 3 banners, page 4 selects dot 1. The empty check avoids a
                    // division by zero.
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must be created after mBanners exists, because the adapter keeps a reference to that
        // list.
        mCarouselAdapter = new SimpleCarouselAdapter(mCarouselViewPager, mBanners);
        mCarouselViewPager.setAdapter(mCarouselAdapter);
    }

    public void forceRefresh() {
        mRefreshRecyclerView.forceRefresh();
    }

    /**
     * The list is cleared first, so a null or empty response removes old banners and takes the
     * header out of the adapter.
     */
    protected void handleBanner(List<Banner> banners) {
        mBanners.clear();
        if (banners != null && !banners.isEmpty()) {
            mBanners.addAll(banners);
            List<String> list = new ArrayList<>();
            for (Banner banner : banners) {
                list.add(banner.redirect_url);
            }
            // The redirect URLs of all banners, in order, go to the stat service together with the
            // pager.
            AppHelper.getInstance().getUserInfoProvider().getStatService().trackBanner(mCarouselViewPager, list);

            ViewGroup.LayoutParams params = mCarouselViewPager.getLayoutParams();
            // Only the first banner's ratio sets the height: on a 1080px screen where 12dp is
            // 36px, (1080 - 72) * 0.4 gives 403px.
            params.height = (int) ((double) (ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(12) * 2) * banners.get(0).ratio);
            mCarouselDotView.setDotCount(banners.size());
            // With a single banner the dots are hidden, since there is nothing to switch between.
            int visibility = banners.size() == 1 ? View.GONE : View.VISIBLE;
            mCarouselDotView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mCarouselDotView, visibility);
            mCarouselAdapter.notifyDataSetChanged();
            // Starting at index mBanners.size() maps to banner 0 through the modulo in
            // onPageSelected; with 3 banners the pager starts at page 3, which selects dot 0.
            mCarouselViewPager.setCurrentItem(mBanners.size());
            ((LiveListAdapter) mRefreshRecyclerView.getAdapter()).addHeaderView(mBannerView);
        } else {
            ((LiveListAdapter) mRefreshRecyclerView.getAdapter()).addHeaderView(null);
        }
    }

    @Override
    protected void initData() {
        // The tab key doubles as the refresh tag, so each subclass gets its own tag.
        mRefreshRecyclerView.setRefreshTag(getTabIndex());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<CommonVideo>() {
            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Every page request asks for 10 feeds.
                params.put("count", "10");
                return params;
            }

            @Override
            public String getRequestUrl() {
                return getLiveRequestUrl();
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<CommonVideo> users) {
                // The tab key is passed as the discover type that the adapter reports with its
                // show and click stats.
                LiveListAdapter adapter = new LiveListAdapter(getContext(), users, getTabIndex());
                adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        a_2.onItemClick(parent, view, position, id);
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        // The position is already an item-list index because the adapter removed
                        // the header offset, so it indexes getItems() with no further shift; this
                        // relies on getItems() being in the same order as the adapter's list.
                        CommonVideo video = (CommonVideo) mRefreshRecyclerView.getItems().get(position);
                        AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), video, getTabIndex(), position, 0);
                    }
                });
                return adapter;
            }

            @Override
            public List<CommonVideo> onSuccess(BaseResponse response) {
                // Banners are parsed only on the first page, so loading more pages leaves the
                // header unchanged.
                if (mRefreshRecyclerView.getPage() == 1) {
                    List<Banner> geizies = response.getListResponse("banners", new TypeToken<List<Banner>>() {
                    });
                    handleBanner(geizies);
                }

                List<CommonVideo> videos = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {
                });
                List<CommonVideo> results = new ArrayList<>();

                // Each feed is dropped if it is the current user's own non-audio room, or if its
                // author's origin and origin id both match an author already in the loaded items.
                // Feeds are compared only with items already loaded, not with other feeds in the
                // same response.
                if (videos != null && !videos.isEmpty()) {
                    List<CommonVideo> items = mRefreshRecyclerView.getItems();
                    User user = AppHelper.getUser();

                    for (int i = 0; i < videos.size(); i++) {
                        CommonVideo commonVideo = videos.get(i);

                        // Example: a signed-in user with origin 1 and origin id 42 never sees
                        // their own video room, but does see their own audio room.
                        if (!commonVideo.isAudioRoom() && user != null && commonVideo.author != null && commonVideo.author.getOriginId() == user.getOriginId() && commonVideo.author.getOrigin() == user.getOrigin()) {
                            continue;
                        }
                        boolean res = true;
                        for (int j = 0; j < items.size(); j++) {
                            CommonVideo item = items.get(j);
                            // A null author on either side never counts as a match, so author-less
                            // feeds are always kept.
                            if (commonVideo.author == null || item.author == null) continue;

                            if (commonVideo.author.getOriginId() == item.author.getOriginId() &&
                                    commonVideo.author.getOrigin() == item.author.getOrigin()) {
                                res = false;
                                break;
                            }
                        }
                        if (res) {
                            results.add(commonVideo);
                        }
                    }
                }
                // Null or empty feeds give an empty list rather than null.
                return results;
            }
        });

        // Only a grid layout gets the lookup; position 0 spans the full row only while banners
        // exist, which matches the times handleBanner has set the header.
        if (mRefreshRecyclerView.getGridLayoutManager() != null) {
            mRefreshRecyclerView.getGridLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0 && !mBanners.isEmpty())
                        return mRefreshRecyclerView.getColumnNum();
                    else
                        return 1;
                }
            });
        }

        // The controller is given R.id.iv_image, the id of the AutoPlayVideoView in each cell.
        mAutoPlayVideoHelper = new GridAutoPlayController(R.id.iv_image);
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());
        // The first load starts right after the refresh logic and the autoplay controller are in
        // place.
        forceRefresh();
    }

    public abstract String getLiveRequestUrl();

    protected boolean isVisibleToUser() {
        Fragment parentFragment = getParentFragment();
        // All three must hold: the fragment is visible, its own user-visible hint is set, and, if
        // it has a parent fragment, the parent's hint is set too.
        return isVisible() && getUserVisibleHint() && (parentFragment == null || parentFragment.getUserVisibleHint());
    }

    /**
     * A reload happens only when the list is empty, so returning to a tab that already has content
     * keeps its items. The null checks cover calls made before initData has created the
     * controller.
     */
    protected void forceRefreshIfNeed() {
        if (isVisibleToUser()) {
            if (mRefreshRecyclerView.getItems().isEmpty()) {
                forceRefresh();
            }
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onResume();
            }
        } else {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        forceRefreshIfNeed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefreshIfNeed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // ViewPager-style hosts call this when tabs switch, so autoplay pauses when a tab is left
        // and resumes when it is shown again.
        super.setUserVisibleHint(isVisibleToUser);
        forceRefreshIfNeed();
    }

    /**
     * Builds one banner view per real data position and routes a click by the banner's
     * redirect_type.
     */
    protected class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {
        private List<Banner> mBanners;

        public SimpleCarouselAdapter(CarouselViewPager pager, List<Banner> banners) {
            super(pager);
            this.mBanners = banners;
        }

        @Override
        public int getRealDataCount() {
            // A null list counts as zero real items.
            return mBanners != null ? mBanners.size() : 0;
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.live_banner_view, container, false);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
            // The position indexes the shared banner list directly when the view is built.
            imageView.setImageURI(mBanners.get(position).url);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // The shared list can shrink after this view was built, because handleBanner
                    // clears it, so a position that is no longer valid does nothing.
                    if (position >= mBanners.size()) return;
                    Banner banner = mBanners.get(position);
                    // Types are compared without regard to case; any type other than web, live,
                    // audio or user ignores the click.
                    if ("web".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToWebPage(banner);
                    } else if ("live".equalsIgnoreCase(banner.redirect_type) || "audio".equalsIgnoreCase(banner.redirect_type)) {//对banner id进一步进行校验
                        RequestManager.getInstance().get(ApiUrls.GET_LIVE, new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("creator_id", Long.toString(banner.redirect_id));
                                params.put("creator_source", Long.toString(banner.redirect_source));
                                if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                                    // Audio banners add contact_type 1 to the creator lookup.
                                    params.put("contact_type", "1");
                                }
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject responseJson) {
                                // optInt returns 0 when status is missing, so a response without a
                                // status also leads to the user page.
                                int status = responseJson.optInt("status");
                                //没直播的话按照用户页处理
                                if (status == 0) {
                                    redirectToUserPage(banner);
                                } else {
                                    redirectToLiveRoom(banner);
                                }
                            }

                            @Override
                            public void onFailed(int reason, String message) {
                                //出错按照用户页处理
                                redirectToUserPage(banner);
                            }
                        }, "get_live", true);
                    } else if ("user".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToUserPage(banner);
                    }
                }
            });
            return view;
        }

        protected void redirectToUserPage(Banner banner) {
            // Only the fields a user page needs are copied from the banner: origin, origin id and
            // platform id.
            User user = new User();
            user.origin = banner.redirect_source;
            user.origin_id = banner.redirect_id;
            user.id = banner.platform_id;
            AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
        }

        protected void redirectToWebPage(Banner banner) {
            WebActivity.launch(getActivity(), banner.redirect_url);
        }

        protected void redirectToLiveRoom(Banner banner) {
            // Audio banners open the live room with the extra "audio" argument; all others use the
            // plain overload.
            if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source, "audio");
            } else {
                AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source);
            }
        }
    }
}
