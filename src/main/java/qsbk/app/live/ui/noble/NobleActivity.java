/*
 * Shows a tabbed screen with one page per visible noble tier and a bottom bar with the selected
 * tier's prices and an open or renew button. initData reads the intent, builds the pager and title
 * navigator, then calls initNobleData. That method fills mItems from NobleManager's cached tier
 * map and starts a network refresh of the config, whose success runs initNobleData again. Page
 * selection drives the bottom bar, the stored level, and which page's list fades in the tab
 * background. forceRefresh reloads purchase status on every resume and after a successful payment
 * result. initNobleData and onPageSelected rely on the empty view and bottom-bar views found in
 * initView.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.model.VipInfo;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppConfig;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;

/**
 * The router's generated injector fills mNobleLevel from the "level" extra when it injects into
 * this activity.
 */
@Route(path = "/live/noble")
public class NobleActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, ViewPager.OnPageChangeListener {

    /**
     * Level of the tier to show first. initData overwrites it from the intent or the user's own
     * level, and onPageSelected then keeps it equal to the selected tier.
     */
    @Autowired(name = "level")
    public long mNobleLevel;

    /**
     * Request code passed to NoblePayActivity. onActivityResult refreshes status only when this
     * code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_NOBLE_PAY = 1001;

    private MagicIndicator mTabs;
    private ViewPager mPager;

    /**
     * Visible tiers in sorted order. Page index, tab index and the bottom bar all index into this
     * one list.
     */
    private List<NobleData> mItems = new ArrayList<>();
    private NoblePagerAdapter mAdapter;

    private EmptyPlaceholderView mEmptyView;

    private TextView tvPrice;
    private TextView tvReward;
    private TextView btnDraw;
    private View mHeaderTabBg;

    /**
     * Anchor read from the intent and forwarded to the payment screen. It is null when launched
     * without one.
     */
    private User mAnchor;

    /**
     * Set when the network config load succeeds, so that the call back into initNobleData from
     * onSuccess does not start yet another load.
     */
    private boolean mRefreshDataOnNetwork = false;

    private int mHighlightColor = Color.parseColor("#D9B08F");

    /**
     * List of the current page that the scroll listener is attached to. It is kept so the listener
     * can be detached when another page is selected.
     */
    private RecyclerView mBindedRecyclerView;
    // Fades in the tab background as the current page's list scrolls
    private RecyclerView.OnScrollListener mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
        // Scroll offset read from the bound list itself, so it always matches the list currently
        // shown.
        float totalDy = 0;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            totalDy = recyclerView.computeVerticalScrollOffset();
            if (mTabs != null && mHeaderTabBg != null) {
                float translation = Math.abs(totalDy);
                // Alpha rises linearly from 0 to 1 over the tab strip's height and then stays at
                // 1. For example, with 120px tabs an offset of 60px gives alpha 0.5.
                if (translation > mTabs.getHeight()) {
                    mHeaderTabBg.setAlpha(1);
                } else {
                    mHeaderTabBg.setAlpha(translation / mTabs.getHeight());
                }
            }
        }
    };

    /**
     * Moves the scroll listener from the previously bound list to the current page's list. It then
     * calls the listener once with zero deltas, so the tab background matches that list's existing
     * offset at once. If the current page has no view yet, it only detaches.
     */
    private void bindRecyclerViewScroll() {
        if (mBindedRecyclerView != null) {
            mBindedRecyclerView.removeOnScrollListener(mRecyclerViewScrollListener);
            mBindedRecyclerView = null;
        }
        RecyclerView recyclerView = findRecyclerView(mPager);
        if (recyclerView != null) {
            mBindedRecyclerView = recyclerView;
            mBindedRecyclerView.addOnScrollListener(mRecyclerViewScrollListener);
            mRecyclerViewScrollListener.onScrolled(mBindedRecyclerView, 0, 0);
        }
    }

    /**
     * Depth-first search for the first RecyclerView. A ViewPager is resolved through its adapter
     * to the current page's fragment view, and any other ViewGroup is searched child by child.
     * Returns null if none is found.
     */
    private RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        } else if (view instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) view;
            if (viewPager.getAdapter() != null) {
                // FragmentStatePagerAdapter returns the fragment it already holds for this
                // position, or creates one via getItem. Its view can still be null, which the next
                // check handles.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment.getView() != null) {
                    RecyclerView res = findRecyclerView(fragment.getView());
                    if (res != null) {
                        return res;
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView recyclerView = findRecyclerView(group.getChildAt(i));
                if (recyclerView != null) {
                    return recyclerView;
                }
            }
        }
        return null;
    }

    /**
     * Wires the bottom button, which opens payment for the tier on the current page.
     */
    private void initBottomBar() {
        tvPrice = findViewById(R.id.tv_price);
        tvReward = findViewById(R.id.tv_reward);
        btnDraw = findViewById(R.id.btn_draw);
        btnDraw.setActivated(true);
        btnDraw.setSelected(true);
        btnDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // When AppConfig.APP_FLAG is 1, only a tip is shown and no payment screen opens.
                if (AppConfig.APP_FLAG == 1) {
                    ToastUtils.Long(R.string.noble_open_customer_service_tips);
                    return;
                }
                int pos = mPager.getCurrentItem();
                // Guards the lookup when the pager's current item is not inside mItems, for
                // example 0 while no tiers have loaded yet.
                if (pos < mItems.size()) {
                    NobleData nobleData = mItems.get(pos);
                    // The payment result returns through onActivityResult with
                    // REQUEST_CODE_NOBLE_PAY.
                    NoblePayActivity.launch(getActivity(), nobleData, mAnchor, REQUEST_CODE_NOBLE_PAY);
                }
            }
        });
    }

    /**
     * Rebuilds mItems from NobleManager's cached tier map. It drops null and hidden tiers, sorts
     * the rest by NobleData's natural order, and notifies pager and tabs. When the cache is empty
     * or null, it only shows a progress bar and waits for the network load started at the end.
     */
    private void initNobleData() {
        Map<Long, NobleData> map = NobleManager.instance().getNobleMap();
        if (map != null && !map.isEmpty()) {
            mEmptyView.hide();
            if (!mItems.isEmpty()) {
                mItems.clear();
            }
            for (Long level : map.keySet()) {
                NobleData data = map.get(level.longValue());
                if (data != null && !data.hide) {
                    mItems.add(data);
                }
            }
            // Tab and page order follow NobleData's own comparison.
            Collections.sort(mItems);
            mAdapter.notifyDataSetChanged();
            // The title navigator reads mItems separately from the pager adapter, so both must be
            // notified.
            mTabs.getNavigator().notifyDataSetChanged();
            // Jumps to the tier whose level equals mNobleLevel. A level of 0, or one that matches
            // no visible tier, leaves the pager where it is.
            if (mNobleLevel > 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).level == mNobleLevel) {
                        if (mPager.getCurrentItem() != i) {
                            mPager.setCurrentItem(i);
                        }
                        break;
                    }
                }
            }
            // Runs even when the page did not change. setCurrentItem fires onPageSelected only on
            // a change, and the bottom bar still needs the current prices.
            onUpdateBottomBar();
        } else {
            mEmptyView.showProgressBar();
        }
        // This flag ends the reload cycle, because onSuccess sets it before calling back into this
        // method.
        if (!mRefreshDataOnNetwork) {
            onLoadNobleConfig();
        }
    }

    /**
     * The launch overloads chain down to the four-argument form, filling in a null anchor, request
     * code -1 and level 0.
     */
    public static void launch(Context context) {
        launch(context, null);
    }


    /**
     * Asks NobleManager to refresh the tier config. On failure, an error view with a tap-to-retry
     * is shown only while nothing is listed; otherwise the cached tiers stay visible. On success,
     * the list is rebuilt from the updated cache.
     */
    private void onLoadNobleConfig() {
        NobleManager.instance().updateNobleInfo(new JsonResponseCallback() {
            @Override
            public void onFailed(int statusCode, String error) {
                if (mItems.isEmpty()) {
                    mEmptyView.showError(getActivity(), statusCode, error, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View emptyView) {
                            onLoadNobleConfig();
                        }
                    });
                } else {
                    mEmptyView.hide();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mRefreshDataOnNetwork = true;
                initNobleData();
            }
        });
    }

    /**
     * Reapplies page selection for the current page. It is skipped on an empty list because
     * onPageSelected indexes mItems directly.
     */
    private void onUpdateBottomBar() {
        if (!mItems.isEmpty()) {
            onPageSelected(mPager.getCurrentItem());
        }
    }

    public static void launch(Context context, User anchor) {
        launch(context, anchor, -1);
    }

    public static void launch(Context context, User anchor, int requestCode) {
        launch(context, 0, anchor, requestCode);
    }

    /**
     * Level 0 means no tier is requested, so initData falls back to the user's own level. From an
     * Activity the screen starts for a result, and a negative request code, as the shorter
     * overloads pass, starts it without expecting one. Any other Context starts it plainly.
     */
    public static void launch(Context context, long level, User anchor, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, NobleActivity.class);
        intent.putExtra("anchor", anchor);
        intent.putExtra("level", level);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.live_noble_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the extra again with a default of 0, so a missing extra leads to the
            // user-level fallback below.
            mNobleLevel = intent.getLongExtra("level", 0);
            mAnchor = (User) intent.getSerializableExtra("anchor");
        }
        // With no level given, the user's own tier is preselected. A null user leaves the level at
        // 0, so no jump happens in initNobleData.
        if (mNobleLevel == 0) {
            User user = AppHelper.getInstance().getUserInfoProvider().getUser();
            mNobleLevel = user != null ? user.getNobleLevel() : mNobleLevel;
        }
        mAdapter = new NoblePagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        // Keeps up to 10 pages on each side alive, so tier pages are not destroyed while swiping
        // between them.
        mPager.setOffscreenPageLimit(10);
        mPager.addOnPageChangeListener(this);
        mPager.setAdapter(mAdapter);

        CommonNavigatorAdapter titlesAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(ScreenUtils.dp2Px(5));
                indicator.setLineWidth(ScreenUtils.dp2Px(5));
                indicator.setRoundRadius(ScreenUtils.dp2Px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.white));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView colorTransitionPagerTitleView = new SimplePagerTitleView(getActivity());
                colorTransitionPagerTitleView.setId(index);
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(R.color.text_content));
                colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.white));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        com.bytedance.applog.q3.a_2.onClick(view);
                        VdsAgent.onClick(this, view);
                        mPager.setCurrentItem(index);
                    }
                });
                // The title comes from mItems at this index, so the navigator must be notified
                // whenever mItems changes.
                colorTransitionPagerTitleView.setText(mItems.get(index).name);
                return colorTransitionPagerTitleView;
            }

        };
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(titlesAdapter);
        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);
        // Ties the tab strip to the pager, so tabs follow swipes and page changes.
        MagicIndicatorHelper.bind(mTabs, mPager);
        // Runs last because it notifies both the pager adapter and the navigator built above.
        initNobleData();
    }

    /**
     * Sets up a transparent header with back, title and a help link. It also finds the empty view
     * and tab background and wires the bottom bar.
     */
    @Override
    protected void initView() {
        ImageView ivUp = findViewById(qsbk.app.core.R.id.iv_up);
        ivUp.setImageResource(R.drawable.back_gray);
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.noble_center);
        tvTitle.setTextColor(Color.WHITE);
        findViewById(R.id.header).setBackgroundColor(Color.TRANSPARENT);
        View headerDivider = findViewById(R.id.header_divider);
        headerDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(headerDivider, View.GONE);

        TextView tvAction = findViewById(R.id.tv_action);
        tvAction.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvAction, View.VISIBLE);
        tvAction.setText(R.string.noble_more);
        tvAction.setBackgroundColor(Color.TRANSPARENT);
        tvAction.setTextColor(Color.parseColor("#9F9F9F"));
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                FullScreenWebActivity.launch(getActivity(), ApiUrls.LIVE_NOBLE_HELP);
            }
        });
        mEmptyView = findViewById(R.id.empty);
        mHeaderTabBg = findViewById(R.id.header_tab_bg);
        initBottomBar();
    }

    /**
     * Only a successful return from the payment screen triggers a status refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_NOBLE_PAY) {
            forceRefresh();
        }
    }

    /**
     * Purchase status is reloaded every time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        forceRefresh();
    }

    /**
     * Reloads the user's noble status. On success, all pages are rebuilt, because the adapter
     * reports POSITION_NONE, so headers show the new state, and the button label is recomputed. No
     * failure handler is given here.
     */
    public void forceRefresh() {
        NobleManager.instance().updateNobleStatus(new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                onUpdateBottomBar();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window with Slidr lets an edge swipe drag this screen away while the
        // screen beneath shows through.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    @Override
    public void onEmptyClick(View emptyView) {
        // Tapping the empty view retries only the status refresh, not the tier config.
        forceRefresh();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position must be inside mItems. onUpdateBottomBar checks for an empty list before
        // calling this.
        NobleData data = mItems.get(position);
        mNobleLevel = data.level;
        String firstPrice = getString(R.string.noble_open_price, data.getFirstPrice(), data.getFirstPresent());
        SpannableStringBuilder builder = new SpannableStringBuilder(firstPrice);
        // Colors two ranges of the formatted price: from index 2 up to one character before the
        // month marker, and from two characters after the gift marker to the end. Both markers
        // must appear in the formatted text, so these offsets depend on the string resources'
        // format.
        builder.setSpan(new ForegroundColorSpan(mHighlightColor), 2, firstPrice.indexOf(getString(R.string.noble_open_price_month)) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(mHighlightColor), firstPrice.indexOf(getString(R.string.noble_open_price_present)) + 2, firstPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(builder);
        tvReward.setText(getString(R.string.noble_renew_price, data.getRenewPrice(), data.getRenewPresent()));
        VipInfo status = NobleManager.instance().getNobleStatus(mNobleLevel);
        // The button reads renew only when a status exists for this tier and marks it as bought;
        // otherwise it offers to open.
        btnDraw.setText(status != null && status.has_buy ? R.string.renew : R.string.noble_open_immediately);
        // Rebinding here makes the header fade track the newly visible page's list.
        bindRecyclerViewScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates one NobleFragment per tier, built from the tier's level at that position.
     */
    private class NoblePagerAdapter extends FragmentStatePagerAdapter {
        public NoblePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            return NobleFragment.newInstance(mItems.get(position).level);
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so pages
         * reflect reordered tiers and refreshed status.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
