/*
 * Reuses the hot video grid for adolescent mode, removing the refresh layout's bottom margin and
 * treating the list as visible whenever it is not hidden.
 */
package qsbk.app.remix.ui.adolescent;

import android.view.ViewGroup;

import qsbk.app.remix.ui.feed.HotGridFragment;

/**
 * 青少年模式首页视频列表
 */
public class AdolescentVideoListFragment extends HotGridFragment {

    @Override
    protected void initData() {
        super.initData();
        ((ViewGroup.MarginLayoutParams) mSwipeRefreshLayout.getLayoutParams()).bottomMargin = 0;
    }

    @Override
    protected boolean isVisibleToUser() {
        // Visibility here depends only on the hidden state.
        return !isHidden();
    }
}
