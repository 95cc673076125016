/*
 * Fragment version of the tab list: one refreshable list that reloads when it is empty and
 * visible, and scrolls or reloads on tab clicks. onResume, onHiddenChanged and setUserVisibleHint
 * all call forceRefreshIfNeed, so switching tabs or returning to the screen re-checks the state.
 * That method clears the list when the signed-in user id has changed since the last check. It then
 * refreshes an empty list the user can see, unless a subclass requires login and the empty view
 * reports the user as logged out. Each refresh path checks mRefreshRecyclerView for null, so calls
 * before initView do nothing.
 */
package qsbk.app.core.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import qsbk.app.core.R;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabClickListener;

/**
 * 包含刷新列表界面的tabFragment，点击tab时回到顶部或刷新
 *
 */

public abstract class BaseTabListFragment extends BaseFragment implements EmptyPlaceholderView.OnEmptyClickListener, TabClickListener {
    /**
     * Used only for the log line in setUserVisibleHint.
     */
    private final String TAG = BaseTabListFragment.class.getSimpleName();
    public RefreshRecyclerView mRefreshRecyclerView;
    /**
     * Captured in initData and updated on each user switch. forceRefreshIfNeed clears the list whenever the current user id
     * differs from this value.
     */
    private long mLastVisibleUserId;

    @Override
    protected void initData() {
        mLastVisibleUserId = AppHelper.getInstance().getUserInfoProvider().getUserId();
    }


    @Override
    protected void initView() {
        mRefreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.refresh_recycler_view);
        // Using the concrete subclass's simple name gives each subclass its own refresh tag.
        mRefreshRecyclerView.setRefreshTag(getClass().getSimpleName());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_list;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs for both hiding and showing; isVisibleToUser filters out the hidden case.
        forceRefreshIfNeed();
    }

    protected int getMaxSmoothScrollPosition() {
        return 10;
    }


    /**
     * 检查是否需要登录，如果子类需要登录则重写此方法并返回true
     *
     * @return 是否需要登录
     */
    protected boolean checkUserLogin() {
        return false;
    }


    protected String getNotLoginText() {
        return "暂未登录";
    }


    protected boolean isNeedRefresh() {
        // An empty list is the only trigger for automatic refresh; this is false while the view is
        // not yet bound.
        return mRefreshRecyclerView != null && mRefreshRecyclerView.getItems().isEmpty();
    }


    protected GridLayoutManager getLayoutManager() {
        if (mRefreshRecyclerView != null) {
            return mRefreshRecyclerView.getGridLayoutManager();
        }
        return null;
    }


    protected void clearData() {
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.getAdapter() != null) {
            // Does nothing until an adapter is set; otherwise the items are emptied and the
            // adapter is notified so the view redraws.
            mRefreshRecyclerView.getItems().clear();
            mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 回到顶部并强制刷新列表
     */
    public void forceRefresh() {
        if (mRefreshRecyclerView != null) {
            LinearLayoutManager layoutmanager = getLayoutManager();
            if (layoutmanager != null && layoutmanager.findFirstCompletelyVisibleItemPosition() != 0) {
                layoutmanager.scrollToPositionWithOffset(0, 0);
            }
            // Undoes the disable that forceRefreshIfNeed applies in the logged-out state, before
            // reloading.
            mRefreshRecyclerView.setEnabled(true);
            mRefreshRecyclerView.forceRefresh();
        }
    }

    public boolean isVisibleToUser() {
        Fragment parentFragment = getParentFragment();
        // All three must hold: the fragment is visible, its own hint is set, and any parent
        // fragment's hint is set, so a child inside an unselected parent tab stays idle.
        return isVisible() && getUserVisibleHint() && (parentFragment == null || parentFragment.getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "setUserVisibleHint " + isVisibleToUser + ", " + BaseTabListFragment.this);
        // This hint can arrive before the view exists; then isNeedRefresh is false and clearData
        // skips, so the call has no effect.
        forceRefreshIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        forceRefreshIfNeed();
    }

    public void forceRefreshIfNeed() {
        long currentUserId = AppHelper.getInstance().getUserInfoProvider().getUserId();
        // While the field still holds its default 0, any non-zero id counts as a switch; clearData
        // then only acts if an adapter is set.
        if (mLastVisibleUserId != currentUserId) {
            //用户已切换，清空旧数据
            clearData();
            mLastVisibleUserId = currentUserId;
        }
        if (isVisibleToUser() && isNeedRefresh()) {
            //需要登录且未登录时显示未登录提示并禁用刷新，否则刷新
            if ((!checkUserLogin() || !mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(getNotLoginText(), getActivity()))) {
                forceRefresh();
            } else {
                mRefreshRecyclerView.setEnabled(false);
            }
        }
    }

    /**
     * 点击tab时滚动到顶部，已在顶部或列表为空时刷新
     */
    @Override
    public void onTabClick() {
        LinearLayoutManager layoutmanager = getLayoutManager();
        if (layoutmanager == null)
            return;
        if (layoutmanager.findFirstCompletelyVisibleItemPosition() == 0 || isNeedRefresh()) {
            // This path calls forceRefresh directly, without the login check in
            // forceRefreshIfNeed, so an at-top or empty list reloads on every tab click.
            forceRefresh();
        } else if (mRefreshRecyclerView.getRecyclerView() != null) {
            //智能判断是否需要快速跳到可选最远的位置
            int firstVisibleItemPosition = layoutmanager.findFirstCompletelyVisibleItemPosition();
            int position = getMaxSmoothScrollPosition();
            //首先快速跳到有限制的位置
            if (firstVisibleItemPosition >= position)
                mRefreshRecyclerView.getRecyclerView().scrollToPosition(position);
            //然后平滑滚动到顶部
            mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
        }
    }

    @Override
    public void onEmptyClick(View view) {
        // Tapping the placeholder reloads and re-enables refresh, even if it was disabled for the
        // logged-out state.
        forceRefresh();
    }
}
