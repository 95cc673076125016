/*
 * Shows a paged list of users for one user: either the follow list or the followed (fans) list,
 * chosen by the "from" extra and opened through the /user/list route. initData builds the User
 * from extras, picks and formats the request URL, wires the pull-to-refresh, scroll and touch
 * listeners, then starts the first load. The listeners and the request callbacks share mIndex,
 * mHasMore and isLoading, and mLoadSeq makes sure only the newest request's callbacks apply.
 * initData uses the views found in initView, so those must already be set. Each page asks for 20
 * users and is appended to mItems, which the adapter displays directly.
 */
package qsbk.app.remix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.adapter.UserListAdapter;

@Route(path = "/user/list")
public class UserListActivity extends BaseActivity {

    private LinearLayoutManager mLayoutManager;
    private UserListAdapter mAdapter;
    private ArrayList<User> mItems = new ArrayList<>();

    /**
     * One-based number of the page last requested. Refresh resets it to 1, doLoadMore increments
     * it, and a failed later page rolls it back.
     */
    private int mIndex = 1;
    /**
     * Goes false after a page comes back empty, which stops scroll and touch from asking for more
     * until a later non-empty page sets it true again.
     */
    private boolean mHasMore = true;
    private boolean isLoading = false;
    /**
     * Incremented per request; only the callbacks of the latest request touch the list and flags.
     */
    private int mLoadSeq = 0;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmpty;
    private User mUser;
    private String url = null;

    @Autowired(name = "userId")
    public String userId;
    @Autowired(name = "from")
    public String mFrom;

    private final static int COLUMN_NUM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_list;
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        if (data != null) {
            mUser = (User) data.getSerializableExtra("user");
            userId = data.getStringExtra("userId");
            mFrom = data.getStringExtra("from");
        }

        // The digits-only check keeps Long.parseLong from failing on a non-numeric id. The user
        // built here carries only id and origin.
        if (mUser == null && !TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
            mUser = new User();
            mUser.id = Long.parseLong(userId);
            mUser.origin = 2L;
        }

        // Both values are needed: mUser for the URL and the title, and mFrom to pick the list.
        // Without either, the activity closes before any view is wired.
        if (mUser == null || mFrom == null) {
            finish();
            return;
        }

        setUp();
        setTitle(obtainTitle());

        if (isFollowList()) {
            url = ApiUrls.USER_FOLLOW_LIST;
        } else {
            url = ApiUrls.USER_FOLLOWED_LIST;
        }

        // The chosen URL holds a format placeholder that is filled with the user's platform id.
        url = String.format(url, mUser.getPlatformId());

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes onSuccess clear the old items before adding the new
                // ones.
                mIndex = 1;
                onLoad();
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAdapter = new UserListAdapter(getActivity(), mItems);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger a load. doLoadMore then checks
                // whether the end is near.
                if (!isLoading && mHasMore && dy > 0) {
                    doLoadMore();
                }
                // Pull-to-refresh is enabled only while the first item is fully visible, so a
                // downward drag in mid-list scrolls instead of refreshing.
                mSwipeRefreshLayout.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        // Also tries to load more when the user drags upwards past the touch slop
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            private int mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
            public int mStartY;
            public int mLastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // MOVE deliberately falls through into the UP case, so every move event also
                    // runs the load-more check.
                    case MotionEvent.ACTION_MOVE:
                        mLastY = (int) event.getY();
                    case MotionEvent.ACTION_UP:
                        // A drag of at least the touch slop upward, where start Y minus last Y is
                        // at least the slop, passes the check. So does a start Y of 0, which
                        // happens when no DOWN was recorded or the touch began at the top edge.
                        if ((mStartY - mLastY >= mTouchSlop || mStartY == 0) && !isLoading && mHasMore) {
                            doLoadMore();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mStartY = (int) event.getY();
                        break;
                    default:
                }
                return false;
            }
        });

        mRecyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return false;
            }
        });

        // Starts the first load of page 1 with the refresh spinner showing.
        forceRefresh();
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (AppNavigator.isFastDoubleClick()) {
                    // When far down the list, it jumps to row 20 first so that the smooth scroll
                    // to the top animates over at most 20 rows.
                    if (mLayoutManager.findFirstCompletelyVisibleItemPosition() > 20) {
                        mRecyclerView.scrollToPosition(20);
                    }
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mEmpty = (EmptyPlaceholderView) findViewById(R.id.empty);
    }

    /**
     * Loads the next page only when the last visible row is within two of the end. Example: with
     * 20 items, first visible 10 and 8 visible, 10 + 8 = 18 ≥ 18, so mIndex goes 1→2.
     */
    private void doLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
        if (((pastVisibleItems + visibleItemCount) >= (totalItemCount - 2))) {
            mIndex++;
            onLoad();
        }
    }

    private void forceRefresh() {
        // Posting defers the spinner and the request until the refresh layout has been laid out.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onLoad();
            }
        });
    }

    private void onLoad() {
        isLoading = true;
        // Capturing seq and page here keeps later changes to mIndex or mLoadSeq from altering this
        // request. For example, a refresh during a page-3 load bumps mLoadSeq, so page 3's
        // callbacks return early.
        final int seq = ++mLoadSeq;
        final int page = mIndex;
        RequestManager.getInstance().get(url, new JsonResponseCallback() {
            private boolean mLoaded = false;

            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("page", "" + page);
                p.put("count", "20");
                return p;
            }

            @Override
            public void onFinished() {
                if (seq != mLoadSeq) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                // A page that did not load is requested again on the next scroll.
                if (!mLoaded && page > 1) {
                    mIndex = page - 1;
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (seq != mLoadSeq) {
                    return;
                }
                mLoaded = true;
                // The first page replaces the list rather than appending to it.
                if (page == 1) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }

                List<User> d = response.getListResponse("data", new TypeToken<List<User>>() {
                });
                // An empty or missing "data" list marks the end of paging.
                if (d != null && d.size() > 0) {
                    mHasMore = true;
                    mItems.addAll(d);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mHasMore = false;
                }

                if (mItems != null && !mItems.isEmpty()) {
                    mEmpty.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mEmpty, View.GONE);
                } else {
                    mEmpty.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mEmpty, View.VISIBLE);
                    // The empty text depends on two things: which list is shown, and whether the
                    // user is the current account holder.
                    if (isFollowList()) {
                        if (mUser.isMe()) {
                            mEmpty.setMultilineText(R.string.empty_follower);
                        } else {
                            mEmpty.setMultilineText(R.string.empty_others_follower);
                        }
                    } else {
                        if (mUser.isMe()) {
                            mEmpty.setMultilineText(R.string.empty_fans);
                        } else {
                            mEmpty.setMultilineText(R.string.empty_others_fans);
                        }
                    }
                }
            }
        });
    }

    private boolean isFollowList() {
        // Case-insensitive, so "FOLLOW" also counts. Any other non-null value shows the followed
        // list.
        return "follow".equalsIgnoreCase(mFrom);
    }

    private String obtainTitle() {
        if (mUser.isMe()) {
            return isFollowList() ? getString(R.string.user_myfollow) : getString(R.string.user_myfans);
        } else {
            return isFollowList() ? getString(R.string.user_follow) : getString(R.string.user_fans);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates each shown user's follow flag from the app-wide follow cache, keyed by platform
        // id. This lets changes made in screens opened from this list show up here.
        Map<Long, Boolean> followCache = AppController.getInstance().getFollowCache();
        for (User item : mItems) {
            if (followCache.containsKey(item.getPlatformId())) {
                item.is_follow = followCache.get(item.getPlatformId());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the cached avatar image of every listed user.
        for (int i = 0; i < mItems.size(); ++i) {
            AppNavigator.releaseFrescoCache(mItems.get(i).headurl);
        }
    }
}
