/*
 * Shows a grid of 1v1 entries loaded page by page through RefreshRecyclerView, with a banner
 * carousel as a full-width header. initView builds the carousel around the shared mBanners list,
 * initData hands the request, params and adapter to the refresh delegate, and every response
 * passes through onRequestSuccess, which rebuilds banners on page 1 and drops entries already
 * shown. forceRefresh first runs the login and network check; a logged-out user gets a placeholder
 * and the pull gesture stays disabled until onResume turns it back on. Banner taps are routed by
 * redirect_type, and live or audio banners first ask the server whether the host is streaming.
 */
package qsbk.app.live.ui.ovo;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.model.Banner;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabClickListener;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OneVsOneRecyclerAdapter;
import qsbk.app.live.widget.BorderSpaceItemDecoration;

public class OneVsOneFragment extends BaseFragment implements EmptyPlaceholderView.OnEmptyClickListener, TabClickListener {

    private static final String TAG = OneVsOneFragment.class.getSimpleName();

    protected RefreshRecyclerView mRefreshRecyclerView;
    protected CarouselViewPager mCarouselViewPager;
    protected DotView mCarouselDotView;
    protected PagerAdapter mCarouselAdapter;
    protected View mBannerView;
    /**
     * BannerPagerAdapter holds this same list object, so changes here reach the carousel after
     * notifyDataSetChanged.
     */
    protected List<Banner> mBanners = new ArrayList<>();

    /**
     * Appends banners and installs the header; callers clear mBanners first, as onRequestSuccess
     * does on page 1.
     */
    private void addBanner(List<Banner> banners) {
        if (banners != null && !banners.isEmpty()) {
            mBanners.addAll(banners);
            ViewGroup.LayoutParams layoutParams = mCarouselViewPager.getLayoutParams();
            // Height follows the first banner's ratio over the screen width minus 12dp on each
            // side, e.g. 1080px width at 3x density with ratio 0.4: (1080 - 72) * 0.4 = 403px.
            layoutParams.height = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(12) * 2) * banners.get(0).ratio);
            mCarouselDotView.setDotCount(banners.size());
            // A single banner needs no page dots.
            int dotVisibility = banners.size() == 1 ? View.GONE : View.VISIBLE;
            mCarouselDotView.setVisibility(dotVisibility);
            VdsAgent.onSetViewVisibility(mCarouselDotView, dotVisibility);
            mCarouselAdapter.notifyDataSetChanged();
            // Starts on the page whose index equals the banner count; onPageSelected maps it back
            // with modulo, so with 3 banners the carousel starts at page 3 and dot 0.
            mCarouselViewPager.setCurrentItem(mBanners.size());
            // The cast holds because getAdapter in initData builds a OneVsOneRecyclerAdapter.
            RecyclerView.Adapter adapter = mRefreshRecyclerView.getAdapter();
            ((OneVsOneRecyclerAdapter) adapter).addHeader(mBannerView);
        } else {
            // A null header is passed when the response carries no banners.
            RecyclerView.Adapter adapter = mRefreshRecyclerView.getAdapter();
            ((OneVsOneRecyclerAdapter) adapter).addHeader(null);
        }
        // Position 0 spans all columns only while banners exist, since only then is it the header;
        // every other cell takes one column.
        mRefreshRecyclerView.getGridLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 && mBanners != null && mBanners.size() > 0)
                    return mRefreshRecyclerView.getColumnNum();
                else
                    return 1;
            }
        });
    }

    /**
     * Returns true when the refresh must be blocked, which happens only when the user is not
     * logged in; network trouble alone does not block a logged-in user here.
     */
    private boolean checkNetworkAndLoginError() {
        RecyclerView recyclerView = mRefreshRecyclerView.getRecyclerView();
        recyclerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
        // Refreshing is switched on up front; within this method it is switched off again only in
        // the logged-out branch when a placeholder is shown.
        mRefreshRecyclerView.setRefreshing(true);
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            RecyclerView loggedInRecyclerView = mRefreshRecyclerView.getRecyclerView();
            loggedInRecyclerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(loggedInRecyclerView, View.VISIBLE);
            // For a logged-in user the empty placeholder is hidden only when there are items to
            // show.
            if (mRefreshRecyclerView.getItems() != null && !mRefreshRecyclerView.getItems().isEmpty()) {
                mRefreshRecyclerView.getEmptyView().hide();
            }
            return false;
        } else {
            RecyclerView loggedOutRecyclerView = mRefreshRecyclerView.getRecyclerView();
            loggedOutRecyclerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(loggedOutRecyclerView, View.GONE);
            // The network check runs first; because of the short-circuit, the not-logged-in
            // placeholder is tried only when the network message is not shown.
            if (mRefreshRecyclerView.getEmptyView().showIfNetworkNotWell(getActivity(), this) ||
                    mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(R.string.live_one_vs_one_not_login, getActivity())) {
                mRefreshRecyclerView.setRefreshing(false);
                // Old items are cleared so the hidden list is empty behind the placeholder.
                if (mRefreshRecyclerView.getItems() != null && !mRefreshRecyclerView.getItems().isEmpty()) {
                    mRefreshRecyclerView.getItems().clear();
                    mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            // onResume sets it back to enabled.
            mRefreshRecyclerView.setEnabled(false); //不可下拉
            return true;
        }
    }

    /**
     * Manual refreshes from empty-view clicks, resume and tab clicks all come through here, so the
     * login check always runs before loading.
     */
    public void forceRefresh() {
        if (!checkNetworkAndLoginError()) {
            mRefreshRecyclerView.forceRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_vs_one;
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.setRefreshTag(OneVsOneFragment.class.getSimpleName());
        // Adds 5dp spacing around grid cells.
        mRefreshRecyclerView.getRecyclerView().addItemDecoration(new BorderSpaceItemDecoration(ScreenUtils.dp2Px(5)));
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<OneVsOne>() {
            @Override
            public String getRequestUrl() {
                return ApiUrls.ONE_VS_ONE_LIST;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Both values become strings by concatenation with "".
                params.put("source", AppHelper.getInstance().getUserInfoProvider().getUserOrigin() + "");
                params.put("source_id", AppHelper.getInstance().getUserInfoProvider().getUserId() + "");
                return params;
            }

            @Override
            public List<OneVsOne> onSuccess(BaseResponse response) {
                return onRequestSuccess(response);
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<OneVsOne> data) {
                // getTag() here resolves to the delegate's own method, so the adapter receives
                // "1v1", not the fragment's tag.
                OneVsOneRecyclerAdapter mAdapter = new OneVsOneRecyclerAdapter(getActivity(), data, getTag());
                mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        com.bytedance.applog.q3.a_2.onItemClick(parent, view, position, id);
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        // Positions beyond the loaded item list are ignored.
                        if (position < mRefreshRecyclerView.getItems().size()) {
                            OneVsOne oneVsOne = (OneVsOne) mRefreshRecyclerView.getItems().get(position);
                            AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), oneVsOne.author);
                        }
                    }
                });
                return mAdapter;
            }

            @Override
            public String getTag() {
                return "1v1";
            }
        });
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = (RefreshRecyclerView) $(R.id.refresher);
        // Inflated without a parent; it is attached to the list only when handed to the adapter as
        // a header.
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.live_one_vs_one_banner_container, null);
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
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards the modulo against a zero banner count.
                if (!mBanners.isEmpty()) {
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
            }
        });
        // The adapter receives the same list object as mBanners, so later addAll calls reach it.
        mCarouselAdapter = new BannerPagerAdapter(mCarouselViewPager, mBanners);
        mCarouselViewPager.setAdapter(mCarouselAdapter);
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    /**
     * Runs for each loaded page and returns only the entries to append.
     */
    protected List<OneVsOne> onRequestSuccess(BaseResponse response) {
        // Banners come with the first page only; clearing first keeps addBanner's append from
        // doubling them on a pull-to-refresh.
        if (mRefreshRecyclerView.getPage() == 1) {
            mBanners.clear();
            addBanner(response.getListResponse("banner", new TypeToken<List<Banner>>() {
            }));
        }
        List<OneVsOne> vsOneList = new ArrayList<>();
        List<OneVsOne> response1v1 = response.getListResponse("feeds", new TypeToken<List<OneVsOne>>() {
        });
        if (response1v1 != null) {
            for (OneVsOne oneVsOne : response1v1) {
                // Skips entries already listed, using OneVsOne equality, so overlapping pages add
                // no duplicates; a null "feeds" yields an empty list.
                if (!mRefreshRecyclerView.getItems().contains(oneVsOne)) {
                    vsOneList.add(oneVsOne);
                }
            }
        }
        return vsOneList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the pull lock set in checkNetworkAndLoginError, so a user who logged in meanwhile
        // can pull again.
        mRefreshRecyclerView.setEnabled(true);
        // Auto-loads only when nothing is listed and the fragment is visible.
        if (mRefreshRecyclerView.getItems().isEmpty() && isVisible()) {
            forceRefresh();
        }
    }

    @Override
    public void onTabClick() {
        if(mRefreshRecyclerView != null) {
            LinearLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
            // A tap while already at the top, or with an empty list, reloads; otherwise it scrolls
            // back up.
            if ((layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) || mRefreshRecyclerView.getItems().isEmpty()) {
                forceRefresh();
            } else if (layoutManager != null && mRefreshRecyclerView.getRecyclerView() != null) {
                // From far down, jumping to 12 first limits the animated scroll to 12 items, e.g.
                // from item 40 it jumps to 12 and animates to 0.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                    mRefreshRecyclerView.getRecyclerView().scrollToPosition(12);
                }
                mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Builds carousel pages from the fragment's banner list, passed in through the constructor.
     */
    private class BannerPagerAdapter extends CarouselPagerAdapter<CarouselViewPager> {

        private List<Banner> mBanners;

        public BannerPagerAdapter(CarouselViewPager carouselViewPager, List<Banner> banners) {
            super(carouselViewPager);
            this.mBanners = banners;
        }

        /**
         * Audio banners pass an extra "audio" argument to toLive.
         */
        private void redirectToLiveRoom(Banner banner) {
            if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source, "audio");
            } else {
                AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source);
            }
        }

        /**
         * Builds a minimal User from the banner: redirect_source as origin, redirect_id as
         * origin_id, platform_id as id.
         */
        private void redirectToUserPage(Banner banner) {
            User user = new User();
            user.origin = banner.redirect_source;
            user.origin_id = banner.redirect_id;
            user.id = banner.platform_id;
            AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
        }

        private void redirectToWebPage(Banner banner) {
            WebActivity.launch(getActivity(), banner.redirect_url);
        }

        @Override
        public int getRealDataCount() {
            // A null list counts as zero pages.
            return mBanners != null ? mBanners.size() : 0;
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, final int position) {
            // One page per banner; position indexes mBanners directly.
            View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.live_one_vs_one_banner_view, null);
            SimpleDraweeView iv = (SimpleDraweeView) itemView.findViewById(R.id.image);
            iv.setImageURI(Uri.parse(mBanners.get(position).url));
            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // The list can be cleared and refilled on refresh after this page was created,
                    // so a stale position is dropped.
                    if (position >= mBanners.size()) {
                        return;
                    }
                    final Banner banner = mBanners.get(position);
                    // A redirect_type matching none of the branches makes the tap do nothing.
                    if ("web".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToWebPage(banner);
                    } else if ("live".equalsIgnoreCase(banner.redirect_type) || "audio".equalsIgnoreCase(banner.redirect_type)) {
                        // Live and audio banners first query whether the host is streaming: status
                        // 0 or a failed request leads to the user page, any other status to the
                        // live room.
                        RequestManager.getInstance().get(ApiUrls.GET_LIVE, new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> anchorParams = new HashMap<String, String>();
                                anchorParams.put("creator_id", Long.toString(banner.redirect_id));
                                anchorParams.put("creator_source", Long.toString(banner.redirect_source));
                                if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                                    // Audio banners add contact_type "1" to the query.
                                    anchorParams.put("contact_type", "1");
                                }
                                return anchorParams;
                            }

                            @Override
                            public void onFailed(int code, String error) {
                                redirectToUserPage(banner);
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                if (response.optInt("status") == 0) {
                                    redirectToUserPage(banner);
                                } else {
                                    redirectToLiveRoom(banner);
                                }
                            }
                        }, "get_live", true);
                    } else if ("user".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToUserPage(banner);
                    } else if ("main".equalsIgnoreCase(banner.redirect_type)) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(getActivity(), banner.redirect_url);
                    } else if ("charge".equalsIgnoreCase(banner.redirect_type)) {
                        // Opens payment with 0 as the argument.
                        AppHelper.getInstance().getUserInfoProvider().toPay(getActivity(), 0);
                    } else if ("auth".equalsIgnoreCase(banner.redirect_type)) {
                        AppHelper.getInstance().getUserInfoProvider().toAuth(getActivity());
                    } else if ("edit".equalsIgnoreCase(banner.redirect_type)) {
                        AppHelper.getInstance().getUserInfoProvider().toEdit(getActivity());
                    } else if ("withdraw".equalsIgnoreCase(banner.redirect_type)) {
                        AppHelper.getInstance().getUserInfoProvider().toWithdraw(getActivity());
                    }
                }
            });
            return itemView;
        }
    }

}
