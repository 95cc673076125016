package qsbk.app.remix.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Message;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.adapter.MessageAdapter;

/**
 * 收获关注与赞
 */
@Route(path = "/message/reward")
public class MessageDrawerActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener {
    /**
     * Overwritten from the intent extra in initData; this value picks both the title and the
     * endpoint.
     */
    @Autowired(name = "from")
    public String mFrom;

    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private MessageAdapter mAdapter;
    private EmptyPlaceholderView mEmpty;

    private ArrayList<Message> mItems = new ArrayList<>();

    private boolean isLoading = false;
    private boolean hasMore = true;

    private int mIndex = 1;
    private int mRequestSeq = 0;
    private long mAnchor = 0;
    private long mLastVisibleUserId;

    /**
     * Returns true when not logged in. The list is then hidden, cleared if a network or login
     * placeholder was shown, and pull-to-refresh stays disabled until a successful load turns it
     * back on.
     */
    private boolean checkNetworkandLoginError() {
        if (!AppNavigator.isLogin()) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            if (mEmpty.showIfNetworkNotWell(getActivity(), MessageDrawerActivity.this) || mEmpty.showIfUserNotLogin(R.string.message_not_login, getActivity())) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (mItems != null && !mItems.isEmpty()) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }

            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        if (mItems != null && !mItems.isEmpty()) {
            mEmpty.hide();
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_drawer;
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mEmpty = (EmptyPlaceholderView) findViewById(R.id.empty);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFrom = intent.getStringExtra("from");
        }
        String title;
        // Unknown or missing "from" values fall back to the generic message title.
        if ("article_vote".equals(mFrom) || "community_vote".equals(mFrom) || "community_reply".equals(mFrom)) {
            title = AppController.getAppContext().getString(R.string.msg_drawer_like_your_works);
        } else if ("user_follow".equals(mFrom)) {
            title = AppController.getAppContext().getString(R.string.msg_drawer_follow_you);
        } else if ("article_reward".equals(mFrom)) {
            title = AppController.getAppContext().getString(R.string.msg_drawer_reward_your_works);
        } else if ("family_notice".equals(mFrom)) {
            title = AppController.getAppContext().getString(R.string.msg_drawer_message_family);
        } else {
            title = AppController.getAppContext().getString(R.string.message);
        }
        setTitle(title);

        setUp();
        // Recorded so onResume can spot an account switch and reload.
        mLastVisibleUserId = AccountManager.getInstance().getUserId();
        // 刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    // A top pull starts over from page 1 with no anchor, so onSuccess replaces the
                    // list.
                    mIndex = 1;
                    mAnchor = 0;
                    onLoad();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    if (!isLoading) {
                        doLoadMore();
                    }
                }
            }
        });

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new MessageAdapter(getActivity(), mItems, true);
        mAdapter.setmFollowListener(new MessageFragment.FollowRestoreListener() {
            @Override
            public void restoreFollow(User user) {
                //关注其他人后状态变成互相关注
                for (Message message : mItems) {
                    // Every follow message from the same user is updated, not only the tapped row.
                    if (message.type.equals("user_follow") && message.getUser().id == user.id) {
                        message.getUser().is_follow = true;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        // 响应滑动
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 加载更多
                if (!isLoading && hasMore && dy > 0) {
                    doLoadMore();
                }
            }
        });
        // the first page is loaded by onResume, which follows (the list is empty)
    }

    private void doLoadMore() {
        int visibleItemCount = mLinearLayoutManager.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int pastVisibleCount = mLinearLayoutManager.findFirstVisibleItemPosition();

        // Loads when the visible window reaches within three items of the end. For example, 10
        // visible from position 38 of 50 gives 48 >= 47, so it loads. Otherwise the bottom spinner
        // is stopped.
        if ((visibleItemCount + pastVisibleCount) >= totalItemCount - 3) {
            // A page-1 request would clear the list in onSuccess, so a load-more while still on 1
            // skips ahead to page 2.
            if (mIndex == 1) {
                mIndex++;
            }

            onLoad();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void forceRefresh() {
        // Posted so the spinner is set once the layout is attached; the counters are reset inside
        // the same runnable.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                mIndex = 1;
                mAnchor = 0;
                onLoad();
            }
        });
    }

    private void onLoad() {

        if (checkNetworkandLoginError()) {
            return;
        }

        isLoading = true;
        final int seq = ++mRequestSeq;
        mLastVisibleUserId = AccountManager.getInstance().getUserId();

        String url = null;
        if ("article_vote".equals(mFrom)) {
            url = ApiUrls.MESSAGE_DRAWER_VOTES;
        } else if ("user_follow".equals(mFrom)) {
            url = ApiUrls.MESSAGE_DRAWER_FOLLOWS;
        } else if ("article_reward".equals(mFrom)) {
            url = ApiUrls.MESSAGE_DRAWER_REWARDS;
        } else if ("family_notice".equals(mFrom)) {
            url = ApiUrls.MESSAGE_FAMILY;
        } else if ("community_reply".equals(mFrom) ||
                "community_vote".equals(mFrom)) {
            url = ApiUrls.MESSAGE_DRAWER_COMMUNITY;
        }

        RequestManager.getInstance().get(url, new JsonResponseCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mAnchor > 0) {
                    params.put("anchor", "" + mAnchor);
                }
                params.put("page", "" + mIndex);
                return params;
            }

            @Override
            public void onFailed(int ecode, String emsg) {
                if (seq != mRequestSeq) {
                    return;
                }
                if (mItems.isEmpty()) {
                    mEmpty.showError(getActivity(), ecode, MessageDrawerActivity.this);
                } else {
                    mEmpty.hide();
                }
                // A failure stops scroll paging until a later successful load sets hasMore again.
                hasMore = false;
            }

            @Override
            public void onFinished() {
                if (seq != mRequestSeq) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (seq != mRequestSeq) {
                    return;
                }
                // Page 1 replaces the list instead of appending to it.
                if (mIndex == 1) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }

                List<Message> messages = response.getListResponse("data", new TypeToken<List<Message>>() {});
                // An empty or missing page ends paging. The "no more" toast appears only when the
                // user pulled from the bottom.
                hasMore = messages != null && messages.size() > 0;

                if (hasMore) {
                    mItems.addAll(messages);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                        final String tip = AppController.getAppContext().getString(R.string.no_more_content);
                        ToastUtils.Short(tip);
                    }
                }

                if (mItems == null || mItems.isEmpty()) {
                    mEmpty.show();
                    mEmpty.setMultilineText(R.string.empty_message);
                } else {
                    mEmpty.hide();
                }
                mSwipeRefreshLayout.setEnabled(true);
                // The page advances only on success, so a failed page is requested again next
                // time.
                mIndex++;
            }
        }, "message_drawer");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike MessageActivity, this screen is always transparent and swipe-dismissable, even as
        // the task root.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getEdgeSlidrConfig());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the cached avatar and icon images of the loaded items.
        deleteMessageImageCache();
    }

    @Override
    public void onEmptyClick(View v) {
        mEmpty.hide();
        forceRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 with OK empties the list without reloading. Result 1007 reapplies follow
        // states from the app-wide follow cache.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (mItems != null && !mItems.isEmpty())
                mItems.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            mEmpty.hide();
        } else if (requestCode == 1007) {
            restoreFollowStatus();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (checkNetworkandLoginError()) {
            return;
        }

        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        // A different account drops the old list and reloads. Otherwise a reload happens only if
        // the list is empty.
        if (mLastVisibleUserId != AccountManager.getInstance().getUserId()) {
            if (mItems != null) {
                mItems.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            forceRefresh();
        } else {
            if (mItems != null && mItems.isEmpty()) {
                forceRefresh();
            }
        }
    }

    private void deleteMessageImageCache() {
        for (int i = 0; i < mItems.size(); i++) {
            Message message = mItems.get(i);
            AppNavigator.releaseFrescoCache(message.getUserAvatar());
            if (message.icon != null) {
                AppNavigator.releaseFrescoCache(message.icon);
            }
        }
    }

    private void restoreFollowStatus() {
        Map<Long, Boolean> cache = AppController.getInstance().getFollowCache();
        for (Message message : mItems) {
            if (message.isFollowType()) {
                User user = message.getUser();
                // Only users found in the cache change. The key is the platform id, not the user
                // id.
                if (cache.containsKey(user.getPlatformId())) {
                    user.is_follow = cache.get(user.getPlatformId());
                }
            }
        }
    }
}
