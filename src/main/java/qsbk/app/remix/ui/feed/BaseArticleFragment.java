/*
 * Base for video pager fragments whose adapter is a HotFragmentAdapter over the shared item list,
 * tagged with a source string each subclass supplies through getFrom.
 */
package qsbk.app.remix.ui.feed;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.remix.ui.adapter.BaseVideoPagerAdapter;
import qsbk.app.remix.ui.adapter.HotFragmentAdapter;

public abstract class BaseArticleFragment extends BaseVideoFragment implements
        EmptyPlaceholderView.OnEmptyClickListener, ViewPager.OnPageChangeListener {
    public abstract String getFrom();

    @Override
    protected BaseVideoPagerAdapter createAdapter(FragmentManager fragmentManager) {
        return new HotFragmentAdapter(fragmentManager, mItems, getFrom());
    }
}
