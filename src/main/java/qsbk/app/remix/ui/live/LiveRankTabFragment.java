/*
 * Reuses the live rank fragment unchanged except for supplying its own tab layout resource.
 */
package qsbk.app.remix.ui.live;

import qsbk.app.live.ui.fragment.LiveRankFragment;
import qsbk.app.remix.R;

public class LiveRankTabFragment extends LiveRankFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_rank_tab;
    }
}
