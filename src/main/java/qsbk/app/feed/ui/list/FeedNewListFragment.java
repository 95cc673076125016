/*
 * Shows the "newest" topic list on top of FeedBaseListFragment and sets a tap-to-refresh
 * placeholder.
 */
package qsbk.app.feed.ui.list;

import android.view.View;

import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.feed.R;

public class FeedNewListFragment extends FeedBaseListFragment {

    @Override
    protected void setEmptyView(EmptyPlaceholderView epvEmpty) {
        // Unlike the hot list, this does not look at mTopics and always sets the placeholder
        // content.
        epvEmpty.setEmptyContent(false, R.drawable.feed_follow_no_user_icon, R.string.feed_follow_no_data, 0, R.string.goto_refresh, new EmptyPlaceholderView.OnEmptyClickListener() {
            @Override
            public void onEmptyClick(View view) {
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    @Override
    protected String getCategory() {
        return "newest";
    }
}
