/*
 * Runs a ViewPager of videos backed by mItems and an adapter built by the subclass on the child
 * fragment manager. initData calls loadData once the adapter is set. Later loads go through
 * onLoad, which fetches getRequestUrl with getRequestParams and lets onRequestSuccess update
 * mItems. A refresh or a page selection first sets the matching request params, then calls onLoad.
 * isLoading guards against overlapping requests, and hasMore stops paging after a failure. mEmpty
 * shows the empty text or a retryable error whenever mItems is empty.
 */
package qsbk.app.remix.ui.feed;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.BaseVideoPagerAdapter;

/**
 * A pager of videos, one page each. Subclasses fill mItems (loadData, then onRequestSuccess for
 * each request) and set the request params for a refresh or the next page; coming within two
 * pages of the end loads more while hasMore holds.
 */
public abstract class BaseVideoFragment extends BaseFragment {
    private static final int LOAD_MORE_DISTANCE = 2;

    protected List<Video> mItems = new ArrayList<>();
    protected int mPosition;
    protected ViewPager mViewPager;
    protected EmptyPlaceholderView mEmpty;
    protected BaseVideoPagerAdapter mAdapter;
    protected boolean isLoading = false;
    protected boolean hasMore = true;

    protected abstract BaseVideoPagerAdapter createAdapter(FragmentManager fragmentManager);

    protected abstract void loadData();

    protected abstract String getRequestUrl();

    protected abstract Map<String, String> getRequestParams();

    protected abstract void onRequestSuccess(BaseResponse response);

    protected abstract void setRefreshRequestParams();

    protected abstract void setLoadMoreRequestParams();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_pager;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.viewpager);
        mEmpty = findViewById(R.id.empty);
    }

    @Override
    protected void initData() {
        mAdapter = createAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // This class has the pager callback methods but does not implement the interface. Only a
        // subclass that declares ViewPager.OnPageChangeListener gets onPageSelected and with it
        // the load-more check.
        if (this instanceof ViewPager.OnPageChangeListener) {
            mViewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this);
        }
        loadData();
    }

    public int getCurrentItem() {
        // Returns -1 until initView has found the pager.
        return mViewPager != null ? mViewPager.getCurrentItem() : -1;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Loads the next page once the page shown is within two of the last one. */
    protected void checkLoadMore(int position) {
        // With 10 items, position 8 triggers a load (8 >= 10 - 2) but position 7 does not. With an
        // empty list the bound is -2, so any position qualifies.
        if (!isLoading && hasMore && position >= mItems.size() - LOAD_MORE_DISTANCE) {
            setLoadMoreRequestParams();
            onLoad();
        }
    }

    protected void forceRefresh() {
        if (!isLoading) {
            // The placeholder is hidden before the new request so it does not stay up over the
            // refreshed pages.
            mEmpty.hide();
            setRefreshRequestParams();
            onLoad();
        }
    }

    protected void onLoad() {
        // Set before the request and cleared in onFinished, which is what makes the !isLoading
        // guards in checkLoadMore and forceRefresh hold.
        isLoading = true;
        RequestManager.getInstance().get(getRequestUrl(), new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                return getRequestParams();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The subclass updates mItems first, so the emptiness check below sees the new
                // list.
                onRequestSuccess(response);
                if (mItems.isEmpty()) {
                    mEmpty.show();
                    mEmpty.setTextOnly(R.string.empty);
                } else {
                    mEmpty.hide();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // After a failure, checkLoadMore stops firing. Nothing in this class sets hasMore
                // back to true, so resuming paging is up to the subclass's refresh handling.
                hasMore = false;
                // The error view only appears when there is nothing to show. A failed load-more
                // leaves the current pages in place.
                if (mItems.isEmpty()) {
                    mEmpty.showError(getActivity(), code, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View view) {
                            forceRefresh();
                        }
                    });
                }
            }

            @Override
            public void onFinished() {
                isLoading = false;
            }
        });
    }

    public void onEmptyClick(View view) {
        forceRefresh();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // The position is stored before the check so subclasses can read the current page from
        // mPosition.
        mPosition = position;
        checkLoadMore(position);
    }

    public void onPageScrollStateChanged(int state) {
    }
}
