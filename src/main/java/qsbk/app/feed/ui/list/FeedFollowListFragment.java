/*
 * Follow tab of the feed: it requests the follow category, so its tag and saved cursor key is
 * feed_follow, and its empty state offers a button that asks the parent FeedFragment to switch to
 * tab 1, the second tab that parent creates.
 */
package qsbk.app.feed.ui.list;

import android.view.View;

import androidx.fragment.app.Fragment;

import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.feed.R;

public class FeedFollowListFragment extends FeedBaseListFragment {
    @Override
    protected String getCategory() {
        // Sent as the cate request parameter and used to build the tab tag.
        return "follow";
    }

    @Override
    protected void setEmptyView(EmptyPlaceholderView emptyView) {
        emptyView.setEmptyContent(false,
                R.drawable.feed_follow_no_data_icon,
                R.string.feed_follow_no_data,
                0,
                R.string.goto_hot,
                new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View view) {
                        // Works only when hosted in FeedFragment; under any other parent the click
                        // does nothing.
                        Fragment mainFragment = getParentFragment();
                        if (mainFragment instanceof FeedFragment) {
                            ((FeedFragment) mainFragment).setTabSelected(1);
                        }
                    }
                });
    }
}
