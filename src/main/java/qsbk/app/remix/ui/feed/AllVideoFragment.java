/*
 * A two-tab grid pager with recommended videos first and newest second, whose initial tab is the
 * page index given to newInstance. The tab fragments, their titles and the starting page are
 * supplied to the base pager class, and initView moves the tab indicator 50 dp from the left.
 */
package qsbk.app.remix.ui.feed;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.remix.R;

public class AllVideoFragment extends BaseGridPagerFragment {
    /**
     * Index into the tab arrays: 0 is the recommend tab, 1 the newest tab.
     */
    int defaultPage = 0;

    public void setPage(int page) {
        defaultPage = page;
    }

    /**
     * The page lives only in a field, not in fragment arguments, so a fragment the system
     * recreates through its no-arg constructor starts on tab 0.
     */
    public static AllVideoFragment newInstance(int page) {
        AllVideoFragment fragment = new AllVideoFragment();
        fragment.setPage(page);
        return fragment;
    }

    @NonNull
    @Override
    protected BaseFragment[] getTabFragments() {
        // Order must match getTabStrings so that each title labels its own fragment.
        return new BaseFragment[]{new RecommendVideoFragment(), new NewestFragment()};
    }

    @NonNull
    @Override
    protected String[] getTabStrings() {
        return new String[]{getString(R.string.recommend), getString(R.string.grid_pager_new)};
    }

    @Override
    protected int defaultShowPage() {
        return defaultPage;
    }

    @Override
    protected void initView() {
        super.initView();
        ((FrameLayout.LayoutParams) magicIndicator.getLayoutParams()).leftMargin = ScreenUtils.dp2Px(50);
    }
}
