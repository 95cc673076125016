/*
 * Wraps a RecyclerView and an empty-state placeholder inside a two-direction swipe-refresh layout,
 * and drives paged loading through a RefreshDelegate. buildRefreshLogic must be called before any
 * load. It takes the adapter from the delegate over the shared item list and wires pull-down to a
 * page-1 reload, and pull-up and downward scrolling to next-page loads. onLoad requests the
 * delegate's URL with a page parameter. On success the delegate turns the response into items that
 * are added to mItems, and the page counter advances from the server's page field. A failure shows
 * an error placeholder only when no items exist, and it stops scroll-triggered paging until a
 * later successful load.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.R;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;

public class RefreshRecyclerView<T> extends SwipeRefreshLayoutBoth {

    /**
     * 支持下拉刷新
     */
    private boolean enablePullDownToRefresh = true;

    /**
     * 支持上拉刷新
     */
    private boolean enablePullUpToRefresh = true;

    /**
     * 是否加载中
     */
    private boolean isLoading = false;

    /**
     * 是否还有更多
     */
    private boolean hasMore = true;

    private RecyclerView mRecyclerView;

    private RecyclerView.Adapter mAdapter;

    private EmptyPlaceholderView mEmptyView;

    private GridLayoutManager mGridLayoutManager;

    /**
     * Span count for the grid, and also the distance from the end at which doLoadMore starts a new
     * page.
     */
    private int columnNum = 1;

    // 0表示横向， 1表示纵向
    private int orientation = GridLayoutManager.VERTICAL;
    /**
     * Read from XML as a plain integer and converted from dp to pixels when the decoration is
     * built.
     */
    private int itemSpace;

    /**
     * Stays null until buildRefreshLogic runs; onLoad and its callbacks use it unchecked, so that
     * call must come first.
     */
    private RefreshDelegate mListener;

    /**
     * The same list instance is handed to the delegate's adapter and is only cleared and refilled
     * in place, so the adapter always reads current data.
     */
    private List<T> mItems = new ArrayList<>();

    /**
     * Next page to request; a value of 1 marks a refresh, whose success clears the existing items
     * first.
     */
    private int mPage = 1;
    public String refreshTag;

    public void setRefreshTag(String refreshTag) {
        this.refreshTag = refreshTag;
    }

    /**
     * 设置/取消下拉刷新
     */
    public void setPullDownToRefresh(boolean enable) {
        enablePullDownToRefresh = enable;
    }

    /**
     * 设置/取消上拉刷新
     */
    public void setPullUpToRefresh(boolean enable) {
        enablePullUpToRefresh = enable;
    }

    public RefreshRecyclerView(Context context) {
        super(context);
        init(null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Both children fill the parent, and the placeholder is added second so it draws over the
     * list. Without attrs, the defaults stay at one column, no spacing and vertical.
     */
    private void init(AttributeSet attrs) {
        mRecyclerView = new RecyclerView(getContext());
        addView(mRecyclerView, new ViewGroup.LayoutParams(-1, -1));

        mEmptyView = new EmptyPlaceholderView(getContext());
        addView(mEmptyView, new ViewGroup.LayoutParams(-1, -1));

        if (null == attrs) {
            return;
        }

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.refreshRecyclerview);
        columnNum = array.getInteger(R.styleable.refreshRecyclerview_columnNum, 1);
        itemSpace = array.getInteger(R.styleable.refreshRecyclerview_itemSpace, 0);
        orientation = array.getInteger(R.styleable.refreshRecyclerview_orient, GridLayoutManager.VERTICAL);
        array.recycle();
    }

    /**
     * isLoading stays true until onFinished, and the scroll and bottom-pull handlers check it so
     * requests don't overlap. The request tag is refreshTag, or "refreshRecyclerView", with the
     * page appended; for example, page 3 with no tag gives "refreshRecyclerView3".
     */
    private void onLoad() {
        isLoading = true;

        RequestManager.getInstance().get(mListener.getRequestUrl(), new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                // The delegate may return null. The page key is written into whatever map it
                // returns, overriding any "page" it set.
                Map<String, String> params = mListener.getRequestParams();
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put("page", "" + mPage);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mListener.setEmptyContent(mEmptyView);
                mRecyclerView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(mRecyclerView, VISIBLE);
                onRequestSuccess(response);

                if (mItems == null || mItems.isEmpty()) {
                    mEmptyView.show();
                } else {
                    mEmptyView.hide();
                    // A short result still asks for the next page so the screen fills. For
                    // example, with 4 items in one column, all visible, lastItem is 4 and 4 >=
                    // 4-1, so page 2 is requested.
                    if (mItems.size() < 6 && hasMore) {
                        doLoadMore();
                    }
                }
            }

            @Override
            public void onFailed(final int errorNo, final String resp) {
                // With nothing to show, the list is hidden. An Activity context gets an error view
                // whose click calls forceRefresh; any other context just hides the placeholder. If
                // items exist, the old list stays visible.
                if (mItems.isEmpty()) {
                    if (getContext() instanceof Activity) {
                        mEmptyView.showError((Activity)getContext(), errorNo, resp, new EmptyPlaceholderView.OnEmptyClickListener() {
                            @Override
                            public void onEmptyClick(View v) {
                                forceRefresh();
                            }
                        });
                    } else {
                        mEmptyView.hide();
                    }
                    mRecyclerView.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, GONE);
                } else {
                    mEmptyView.hide();
                    mRecyclerView.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, VISIBLE);
                }

                // Blocks scroll-driven paging. A bottom pull still calls doLoadMore, because that
                // path doesn't check hasMore.
                hasMore = false;
                mListener.onFailed(errorNo, resp);
            }

            @Override
            public void onFinished() {
                // Stops the spinner and releases isLoading so the next pull or scroll can start a
                // request.
                setRefreshing(false);
                isLoading = false;
                mListener.onFinished();
            }
        }, TextUtils.isEmpty(refreshTag) ? "refreshRecyclerView"+mPage : refreshTag + mPage);
    }

    /**
     * Call once, after any XML attributes are read, because columnNum, orientation and itemSpace
     * are applied only here.
     */
    public void buildRefreshLogic(RefreshDelegate delegate) {
        this.mListener = delegate;
        mAdapter = mListener.getAdapter(mItems);

        this.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // A top pull records a refresh statistic under the delegate's tag, resets to page
                // 1 and reloads.
                if (direction == SwipeRefreshLayoutDirection.TOP) {

                    if (mListener != null) {
                        AppHelper.getInstance().getUserInfoProvider().getStatService().onRefreshEvent(mListener.getTag());
                    }

                    setRefreshRequestParams();
                    onLoad();
                } else if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
                    if (!isLoading) {
                        doLoadMore();
                    }
                }
            }
        });

        mGridLayoutManager = new SafeGridLayoutManager(getContext(), columnNum, orientation, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2Px(itemSpace)));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (dy > 0) can trigger paging, and only while idle with more
                // data expected.
                if (!isLoading && hasMore && dy > 0) {
                    doLoadMore();
                }
            }
        });
        // Reporting that the child can still scroll when a direction is disabled makes the parent
        // never treat it as at the edge, so that pull gesture never starts.
        setOnChildScrollCallback(new ChildScrollCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return !enablePullDownToRefresh || parent.canScrollVertically(child,-1);
            }

            @Override
            public boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return !enablePullUpToRefresh || parent.canScrollVertically(child,1);
            }
        });
        // The placeholder stays hidden until the first result decides its content.
        mEmptyView.hide();
    }

    /**
     * lastItem is the attached child count plus the first visible position, roughly one past the
     * last visible item. For example, with 20 items, 2 columns, first visible 12 and 7 children,
     * 19 >= 18, so a page loads. Otherwise the spinner from a bottom pull is stopped.
     */
    protected void doLoadMore() {
        int lastItem = mGridLayoutManager.getChildCount() + mGridLayoutManager.findFirstVisibleItemPosition();
        if (lastItem >= mGridLayoutManager.getItemCount() - columnNum) {

            if (mListener != null) {
                AppHelper.getInstance().getUserInfoProvider().getStatService().onLoadMoreEvent(mListener.getTag());
            }

            setLoadMoreRequestParams();
            onLoad();
        } else {
            setRefreshing(false);
        }
    }

    /**
     * Makes this layout visible and enabled, then posts the reload so it runs on a later UI pass.
     * The reload is skipped entirely if a request is already running.
     */
    public void forceRefresh() {
        mEmptyView.hide();
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
        setEnabled(true);
        this.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    if (mListener != null) {
                        AppHelper.getInstance().getUserInfoProvider().getStatService().onRefreshEvent(mListener.getTag());
                    }
                    setRefreshing(true);
                    setRefreshRequestParams();
                    onLoad();
                }
            }
        });
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public EmptyPlaceholderView getEmptyView() {
        return mEmptyView;
    }

    public GridLayoutManager getGridLayoutManager() {
        return mGridLayoutManager;
    }

    public List<T> getItems() {
        return mItems;
    }

    public int getPage() {
        return mPage;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * A page-1 result replaces the list, and later pages append to it. hasMore is true only when
     * the delegate returned at least one item. An empty result during a bottom pull shows a
     * no-more-content toast.
     */
    protected void onRequestSuccess(BaseResponse response) {
        if (mPage == 1){
            mItems.clear();
        }

        List<T> data = mListener.onSuccess(response);
        hasMore = data != null && data.size() > 0;
        if (hasMore) {
            mItems.addAll(data);
        } else if (isRefreshing() && getDirection() == SwipeRefreshLayoutDirection.BOTTOM) {
            ToastUtils.Short(R.string.no_more_content);
        }

        mAdapter.notifyDataSetChanged();

        // The response's "page" value, or the current page if absent, becomes the base, and the
        // next request uses one more. For example, a reply for page 2 sets mPage to 3.
        mPage = response.parent.optInt("page", mPage);
        mPage += 1;
    }

    /**
     * Only moves 1 to 2, the case where no page has advanced the counter yet. Otherwise
     * onRequestSuccess has already set the next page.
     */
    protected void setLoadMoreRequestParams() {
        if (mPage == 1) {
            mPage++;
        }
    }

    protected void setRefreshRequestParams() {
        mPage = 1;
    }

    /**
     * Supplies the URL, adapter and parsing. The defaults are no extra params, no-op failure and
     * finish hooks, a plain "empty" text and a null statistics tag.
     */
    public static abstract class RefreshDelegate<T> {

        public abstract String getRequestUrl();

        public Map<String, String> getRequestParams() {
            return null;
        }

        public void onFailed(int errorNo, String resp) {
        }

        public void onFinished() {
        }

        public void setEmptyContent(EmptyPlaceholderView emptyView) {
            emptyView.setTextOnly(R.string.empty);
        }

        public abstract RecyclerView.Adapter getAdapter(List<T> items);

        /**
         * Returns the items of one page; null or empty means no more data.
         */
        public abstract List<T> onSuccess(final BaseResponse response);

        public String getTag() {
            return null;
        }
    }
}
