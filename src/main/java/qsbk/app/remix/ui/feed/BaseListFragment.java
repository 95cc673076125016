/*
 * Drives a paged grid feed that can be pulled at both top and bottom, leaving the URL, request
 * parameters, adapter and response parsing to subclasses. initData dereferences the views that
 * initView looks up, so initView must already have run. A top pull goes through forceRefresh and a
 * bottom pull or downward scroll goes through doLoadMore; each first calls the matching subclass
 * parameter setter and then onLoad. onLoad checks login and network, sends one GET and hands the
 * response to onRequestSuccess, then shows either the list or the placeholder depending on mItems.
 * isLoading is set in onLoad and cleared in onFinished, which keeps requests from overlapping,
 * while the visibility hooks refresh the feed when it is shown with no data.
 */
package qsbk.app.remix.ui.feed;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.Map;

import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.SafeGridLayoutManager;
import qsbk.app.core.widget.TabClickListener;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.remix.R;
import qsbk.app.remix.model.TextIconItem;
import qsbk.app.remix.model.VideoGroup;
import qsbk.app.remix.ui.widget.SpaceItemDecoration;

public abstract class BaseListFragment<T> extends BaseFragment implements EmptyPlaceholderView.OnEmptyClickListener, AdapterView.OnItemClickListener, TabClickListener {
    private static final String TAG = BaseListFragment.class.getSimpleName();

    protected TextView tvTitle;

    protected SwipeRefreshLayoutBoth mSwipeRefreshLayout;

    protected RecyclerView mRecyclerView;

    protected EmptyPlaceholderView mEmpty;

    protected RecyclerView.Adapter mAdapter;

    protected GridLayoutManager mLayoutManager;

    /**
     * Grid span count, read when the layout manager is built in initData, so a subclass must
     * change it before then; it is also the full-row span and the look-ahead margin in doLoadMore.
     */
    protected int COLUMN_NUM = 2;

    /**
     * getSpanSize indexes this list by adapter position, so the adapter must show exactly these
     * items in the same order.
     */
    protected ArrayList<Object> mItems = new ArrayList<>();

    /**
     * true while a request is in flight
     */
    protected boolean isLoading = false;

    /**
     * Set to false by any failed request and never set back to true in this class; once false,
     * scrolling no longer triggers loading.
     */
    protected boolean hasMore = true;

    protected Handler mHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newest;
    }

    @Override
    protected void initData() {
        tvTitle.setText(getTitle());
        // A bottom pull is ignored while a request is in flight; the top path relies on the
        // isLoading check inside forceRefresh's posted runnable.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    forceRefresh();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM && !isLoading) {
                    doLoadMore();
                }
            }
        });

        buildAdapter();

        setItemDecoration();
        mLayoutManager = new SafeGridLayoutManager(getActivity(), COLUMN_NUM);
        // View, TextIconItem and VideoGroup entries take the whole row; with COLUMN_NUM 2 a header
        // takes both spans and a normal item takes one.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object o = mItems.get(position);
                if (o instanceof View || o instanceof TextIconItem || o instanceof VideoGroup) {
                    return COLUMN_NUM;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        // Any downward scroll asks for more, and doLoadMore then decides whether the end is close
        // enough to load.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading && hasMore && dy > 0) {
                    doLoadMore();
                }
            }
        });

        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mEmpty = (EmptyPlaceholderView) findViewById(R.id.empty);
    }

    protected abstract String getTitle();

    protected abstract void buildAdapter();

    protected void setItemDecoration() {
        mRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }

    /**
     * lastPosition is the number of attached children, not a position. With 20 items, 6 children
     * and first fully visible item 12, 12 + 6 = 18 >= 20 - 2, so it loads. A value of -1 (no fully
     * visible item) also loads. Otherwise it only stops the bottom spinner.
     */
    protected void doLoadMore() {
        int lastPosition = mLayoutManager.getChildCount();
        int allItemsCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItem < 0 || firstVisibleItem + lastPosition >= allItemsCount - COLUMN_NUM) {
            // bottom
            setLoadMoreRequestParams();
            AppHelper.getInstance().getUserInfoProvider().getStatService().onLoadMoreEvent(getLogTag());
            onLoad();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Passed to the stat events; subclasses override it to label their feed.
     */
    protected String getLogTag() {
        return null;
    }

    /**
     * Does nothing until both views are bound. The load is posted so it runs after the view is
     * shown again, and it is dropped if a request is already in flight.
     */
    protected void forceRefresh() {
        if (mSwipeRefreshLayout != null && mEmpty != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
            mEmpty.hide();

            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        AppHelper.getInstance().getUserInfoProvider().getStatService().onRefreshEvent(getLogTag());
                        setRefreshRequestParams();
                        onLoad();
                    }
                }
            });
        }
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    protected abstract void onRequestSuccess(BaseResponse response);

    /**
     * Gate order matters: when login is required and missing, the content is cleared and no
     * request is made; being offline blocks only an empty feed, because with items present the
     * request goes ahead and a failure keeps the items on screen.
     */
    protected void onLoad() {
        if (isNeedLogin()) {
            if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                mSwipeRefreshLayout.setRefreshing(false);
                setContentUnused();
                mEmpty.showIfUserNotLogin(R.string.login_to_see_more, getActivity());
                return;
            } else {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
            }
        }
        if (!NetworkMonitor.getInstance().isNetworkAvailable() && mItems.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.GONE);
            // The retry listener here leads to forceRefresh, which makes the list visible again
            // before loading.
            mEmpty.showError(getActivity(), 0, new EmptyPlaceholderView.OnEmptyClickListener() {
                @Override
                public void onEmptyClick(View view) {
                    forceRefresh();
                }
            });
            return;
        }
        // Stays true until onFinished clears it, blocking both scroll loading and posted refreshes
        // in the meantime.
        isLoading = true;
        String url = getRequestUrl();
        RequestManager.getInstance().get(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                // Parameters are read through this callback rather than captured here, so they
                // reflect whatever the set*RequestParams call stored just before onLoad.
                return getRequestParams();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The subclass updates mItems first, so the emptiness check below sees the new
                // data.
                onRequestSuccess(response);
                if (mItems == null || mItems.isEmpty()) {
                    mEmpty.show();
                    setEmptyContent();
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // Existing items stay visible after a failure; the error placeholder, which
                // retries through onEmptyClick, appears only when there is nothing to show.
                if (mItems.isEmpty()) {
                    mEmpty.showError(getActivity(), errorCode, BaseListFragment.this);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.GONE);
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
                }
                hasMore = false;
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    protected abstract String getRequestUrl();

    protected abstract void setLoadMoreRequestParams();

    protected abstract void setRefreshRequestParams();

    /**
     * Keeps swiping enabled so the user can pull to retry from the empty state.
     */
    protected void setEmptyContent() {
        mEmpty.setTextOnly(R.string.empty);
        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Subclasses return true to have onLoad require a logged-in user.
     */
    public boolean isNeedLogin() {
        return false;
    }

    protected abstract Map<String, String> getRequestParams();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, visibility-hint changes and hidden changes all call this same check, so a shown
        // feed with no data loads on its own.
        forceRefreshIfNeed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        forceRefreshIfNeed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefreshIfNeed();
    }

    protected void forceRefreshIfNeed() {
        if (isVisibleToUser() && isDataEmpty()) {
            forceRefresh();
        }
    }

    /**
     * When nested, the feed counts as visible only if it is shown, its own hint is set and its
     * parent's hint (if any) is also set.
     */
    protected boolean isVisibleToUser() {
        Fragment parent = getParentFragment();
        return isVisible() && getUserVisibleHint() && (parent == null || parent.getUserVisibleHint());
    }

    protected boolean isDataEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public void onTabClick() {
        // Because && binds tighter than ||, this refreshes when the first item is fully visible or
        // when there is no data at all, and otherwise scrolls back up.
        if (mLayoutManager != null && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 || isDataEmpty()) {
            forceRefresh();
        } else if (mRecyclerView != null && mLayoutManager != null) {
            int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            // jump near the top first so the smooth scroll stays short
            if (position > 12) {
                mRecyclerView.scrollToPosition(12);
            }
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Leaves the pull gesture disabled and the list hidden; only forceRefresh enables and shows it
     * again.
     */
    public void setContentUnused() {
        mSwipeRefreshLayout.setRefreshing(false);
        if (!isDataEmpty()) {
            mItems.clear();
            mAdapter.notifyDataSetChanged();
        }
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.GONE);
    }
}
