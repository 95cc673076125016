/*
 * Builds a tabbed screen: initView takes the page fragments and titles once, feeds them to a
 * FragmentPagerAdapter on the ViewPager and to a CommonNavigator on the MagicIndicator, then binds
 * the two so swipes and title taps stay in step. The fragment, title-string and title-view arrays
 * are shared by both adapters and by the public helpers. The helpers read those arrays and return
 * 0, null or do nothing until initView has run. Red dots live on title views created lazily per
 * index.
 */
package qsbk.app.core.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import qsbk.app.core.R;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Tab pages: the fragments of {@link #getTabFragments()} in a ViewPager (id view_pager) under
 * titles from {@link #getTabStrings()} in a MagicIndicator (id magic_indicator). Each title can show
 * a red dot.
 */
public abstract class BaseGridPagerFragment extends BaseFragment {

    protected MagicIndicator magicIndicator;
    protected ViewPager mViewPager;
    protected FragmentPagerAdapter mPagerAdapter;
    private BaseFragment[] mFragments;
    private String[] mTabStrings;
    private RedDotPagerTitleView[] mTitleViews;

    @NonNull
    protected abstract BaseFragment[] getTabFragments();

    @NonNull
    protected abstract String[] getTabStrings();

    /**
     * The page shown first.
     */
    protected int defaultShowPage() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.core_grid_pager_fragment;
    }

    @Override
    protected void initView() {
        mFragments = getTabFragments();
        mTabStrings = getTabStrings();
        // Slots start empty and are filled by getTitleView, so a red-dot call for an index whose
        // title has not been built yet is ignored.
        mTitleViews = new RedDotPagerTitleView[mFragments.length];
        magicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);

        mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The pager may hand back a fragment the FragmentManager restored instead of the
                // one from getItem; storing it keeps mFragments pointing at the instance actually
                // shown, which the lookup and red-dot helpers rely on.
                Object item = super.instantiateItem(container, position);
                if (item instanceof BaseFragment) {
                    mFragments[position] = (BaseFragment) item;
                }
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title array may be shorter than the fragment array; missing titles are null
                // here and empty text in the tab strip.
                return position < mTabStrings.length ? mTabStrings[position] : null;
            }
        };
        // Keeps every page alive once created: 4 pages give a limit of 3, while 1 page still gets
        // the minimum of 1.
        mViewPager.setOffscreenPageLimit(Math.max(1, mFragments.length - 1));
        mViewPager.setAdapter(mPagerAdapter);

        CommonNavigator navigator = new CommonNavigator(getActivity());
        // Adjust mode is on only for up to four tabs; with five or more it is off.
        navigator.setAdjustMode(mFragments.length <= 4);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Reusing the view per index keeps its red dot and click state when the navigator
                // asks for the title views again.
                if (mTitleViews[index] == null) {
                    mTitleViews[index] = new RedDotPagerTitleView(context);
                }
                RedDotPagerTitleView titleView = mTitleViews[index];
                titleView.mTitle.setText(index < mTabStrings.length ? mTabStrings[index] : "");
                // Captures the final index, so each title jumps to its own page.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A fixed 12 dp by 3 dp rounded line in pink marks the selected tab, 4 dp offset.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtils.dp2Px(3));
                indicator.setLineWidth(ScreenUtils.dp2Px(12));
                indicator.setRoundRadius(ScreenUtils.dp2Px(2));
                indicator.setYOffset(ScreenUtils.dp2Px(4));
                indicator.setColors(Color.parseColor("#FF4C8A"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        MagicIndicatorHelper.bind(magicIndicator, mViewPager);

        // An out-of-range default page is ignored and the pager stays on page 0. The indicator is
        // told directly because the pager reports no selection when the item does not change, as
        // with the default 0.
        int page = defaultShowPage();
        if (page >= 0 && page < mFragments.length) {
            mViewPager.setCurrentItem(page, false);
            magicIndicator.onPageSelected(page);
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Shows the page at index.
     */
    public void setTabSelected(int index) {
        // Does nothing before initView or for an index outside 0..count-1.
        if (mViewPager != null && index >= 0 && index < getPageCount()) {
            mViewPager.setCurrentItem(index);
        }
    }

    public int getPageCount() {
        return mPagerAdapter != null ? mPagerAdapter.getCount() : 0;
    }

    public Fragment getFragmentFromViewPagerAdapter(int index) {
        // Returns the live instance stored by instantiateItem, or null before initView or out of
        // range.
        if (mFragments == null || index < 0 || index >= mFragments.length) {
            return null;
        }
        return mFragments[index];
    }

    public Fragment getCurrentFragmentFromViewPagerAdapter() {
        return mViewPager != null ? getFragmentFromViewPagerAdapter(mViewPager.getCurrentItem()) : null;
    }

    public void setPagerTitleRedDotVisible(int index, boolean visible) {
        // Takes effect only for a title view already built; otherwise the call is dropped, not
        // remembered.
        if (mTitleViews != null && index >= 0 && index < mTitleViews.length && mTitleViews[index] != null) {
            mTitleViews[index].mDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The red dot of the page of that fragment class, if there is one.
     */
    public void setPagerTitleRedDotVisible(Class<? extends Fragment> fragmentClass, boolean visible) {
        if (mFragments == null) {
            return;
        }
        // Every matching page is marked, subclasses included, since the loop does not stop at the
        // first hit.
        for (int i = 0; i < mFragments.length; i++) {
            if (fragmentClass.isInstance(mFragments[i])) {
                setPagerTitleRedDotVisible(i, visible);
            }
        }
    }

    /**
     * A title with a red dot at its text's top right.
     */
    private static class RedDotPagerTitleView extends FrameLayout implements IPagerTitleView {
        /**
         * The title is centred in the frame; the 6 dp dot sits at the frame's top end, 8 dp down
         * and 4 dp in, hidden until shown.
         */
        final SimplePagerTitleView mTitle;
        final View mDot;

        RedDotPagerTitleView(Context context) {
            super(context);
            mTitle = new SimplePagerTitleView(context);
            mTitle.setTextSize(16);
            mTitle.setNormalColor(Color.parseColor("#FF9F9F9F"));
            mTitle.setSelectedColor(Color.parseColor("#FF323333"));
            addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mDot = new View(context);
            mDot.setBackgroundResource(R.drawable.core_red_dot);
            mDot.setVisibility(GONE);
            int size = ScreenUtils.dp2Px(6);
            LayoutParams dotParams = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
            dotParams.topMargin = ScreenUtils.dp2Px(8);
            dotParams.rightMargin = ScreenUtils.dp2Px(4);
            addView(mDot, dotParams);
        }

        /**
         * Each indicator callback is passed to the inner title, which switches between grey and
         * dark text; the frame adds nothing of its own.
         */
        @Override
        public void onSelected(int index, int totalCount) {
            mTitle.onSelected(index, totalCount);
        }

        @Override
        public void onDeselected(int index, int totalCount) {
            mTitle.onDeselected(index, totalCount);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            mTitle.onLeave(index, totalCount, leavePercent, leftToRight);
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            mTitle.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }
}
