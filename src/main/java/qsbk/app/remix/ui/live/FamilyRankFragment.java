/*
 * On tab reselect the family ranking list refreshes when it is already at the top or empty;
 * otherwise it scrolls back to the top.
 */
package qsbk.app.remix.ui.live;

import androidx.recyclerview.widget.LinearLayoutManager;

import qsbk.app.core.widget.TabClickListener;

public class FamilyRankFragment extends qsbk.app.live.ui.family.FamilyRankFragment implements TabClickListener {
    @Override
    public void onTabClick() {
        // && binds tighter than ||, so an empty list refreshes even when there is no layout
        // manager.
        if (mLinearLayoutManager != null && mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
                || mItems.isEmpty()) {
            forceRefresh();
        } else if (mRecyclerView != null) {
            // When the first fully visible row is past 12, the scroll targets row 12 before row 0.
            if (mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                mRecyclerView.smoothScrollToPosition(12);
            }
            mRecyclerView.smoothScrollToPosition(0);
        }
    }
}
