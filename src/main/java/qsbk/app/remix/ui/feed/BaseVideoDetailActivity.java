/*
 * Hosts video pages in R.id.container under a SwipeRefreshLayout and a bottom comment bar. A pull
 * refreshes every BaseVideoFragment attached directly to this activity. A tap on the bar forwards
 * a click to the comment entry of whichever page is visible on screen. Subclasses add their page
 * with attachContentFragment, and the pages toggle the bar and the pull gesture through the two
 * public setters.
 */
package qsbk.app.remix.ui.feed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;

/**
 * A full-screen host for video pages (in R.id.container) with pull-to-refresh and a bottom comment
 * bar; the pages switch both on and off as their state changes.
 */
public abstract class BaseVideoDetailActivity extends BaseActivity {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mCommentLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = $(R.id.refresher);
        mCommentLayout = $(R.id.layout_comment);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is dismissed at once, and each page handles its own loading while
                // forceRefresh runs. A page that is already loading ignores the call.
                mSwipeRefreshLayout.setRefreshing(false);
                // Only fragments added directly to this activity's manager are reached, not
                // fragments nested in their child managers.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseVideoFragment) {
                        ((BaseVideoFragment) fragment).forceRefresh();
                    }
                }
            }
        });
        // The bar stands for the comment entry of the page on screen.
        mCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View container = findViewById(R.id.container);
                // If there is no container or no visible comment entry, the tap does nothing.
                View comment = container == null ? null : findOnScreenComment(container);
                if (comment != null) {
                    comment.performClick();
                }
            }
        });
    }

    private View findOnScreenComment(View view) {
        // The search is depth-first and returns the first R.id.ll_comment it meets in child order.
        if (view.getId() == R.id.ll_comment) {
            return view;
        }
        // A group is searched only when part of it is visible on screen, which skips off-screen
        // pager pages. The id test above runs first, so a matching view is returned once its
        // parent groups are visible.
        if (view instanceof ViewGroup && view.getGlobalVisibleRect(new Rect())) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View comment = findOnScreenComment(group.getChildAt(i));
                if (comment != null) {
                    return comment;
                }
            }
        }
        return null;
    }

    /** Adds the page under that tag unless it is already there (after a restore). */
    protected void attachContentFragment(Fragment fragment, String tag) {
        // After a restore, the manager has already recreated the fragment under its tag. Adding it
        // again would stack a duplicate page.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss avoids an exception when this runs after state was saved.
            // The cost is that the add can be lost if the activity is then restored.
            transaction.add(R.id.container, fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Public so the hosted pages can hide or show the bar as their state changes.
     */
    public void setCommentLayoutVisibility(int visibility) {
        mCommentLayout.setVisibility(visibility);
    }

    public void setSwipeRefreshLayoutEnable(boolean enabled) {
        mSwipeRefreshLayout.setEnabled(enabled);
    }
}
