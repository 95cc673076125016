/*
 * Supplies the bundled simple load-more layout and its three view ids, while LoadMoreView handles
 * status and visibility.
 */
package qsbk.app.core.adapter.base;

import qsbk.app.core.R;

/**
 * 简单的的加载更多view
 */

public final class SimpleLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.brvah_simple_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.brvah_slm_loading_view;
    }

    @Override
    protected int getFailViewId() {
        return R.id.brvah_slm_fail_view;
    }

    @Override
    protected int getEndViewId() {
        // Android resource ids are nonzero, so isEndGone here depends only on the setEndGone flag.
        return R.id.brvah_slm_end_view;
    }
}
