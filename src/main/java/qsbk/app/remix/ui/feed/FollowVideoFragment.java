package qsbk.app.remix.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.TabIndexable;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.TextIconItem;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.MainActivity;

/**
 * 关注视频
 */
public class FollowVideoFragment extends BaseDiscoverFragment implements TabIndexable {

    private static final String TAG = FollowVideoFragment.class.getSimpleName();
    /**
     * Paging cursor for FOLLOW_VIDEO. Page 1 replaces the list and later pages append to it.
     */
    private long mLast = 0;
    private int mIndex = 1;
    private View mFollowEmptyView;
    private long mLastVisibleUserId;
    private boolean hasFollowVideos = false;

    /**
     * Cursor and direction for the recommendation request used when the user has no follow videos.
     */
    private long mScore;
    private String mOrder;

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvTitle, View.GONE);
        findViewById(R.id.container).setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initData() {
        discoverType = "home_follow";
        super.initData();
        // Remembered so that onResume can drop items shown for a previous account.
        mLastVisibleUserId = AccountManager.getInstance().getUserId();
    }

    @Override
    protected String getTitle() {
        return AppController.getAppContext().getString(R.string.grid_pager_follow);
    }

    @Override
    protected boolean isDataEmpty() {
        return mItems.isEmpty();
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("last", mLast + "");
        params.put("page", mIndex + "");
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.FOLLOW_VIDEO;
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        if (mIndex == 1) mItems.clear();

        List<Video> list = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        if (list != null && list.size() > 0) {
            mItems.addAll(list);

            // The stored id and score follow the highest score seen, so the newest video wins.
            // Example: stored 10, scores 30 then 20 leaves the score-30 video stored.
            long lastNewestScore = PreferenceStore.instance().getLong("follow_live_newest_score", 0);
            for (Video video : list) {
                if (video.score > lastNewestScore) {
                    lastNewestScore = video.score;
                    PreferenceStore.instance().putLong("follow_video_newest_id", video.id);
                    PreferenceStore.instance().putLong("follow_live_newest_score", video.score);
                }
            }
        }

        // mItems mixes Video, TextIconItem and View entries. With no follow items, it gets a
        // header, the empty view and a second header, and then recommended videos are appended.
        hasFollowVideos = !mItems.isEmpty();
        if (!hasFollowVideos) {
            // Inflated once and reused on later empty responses.
            if (mFollowEmptyView == null) {
                mFollowEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.live_follow_empty_view, null, false);
                TextView tvMessage = (TextView) mFollowEmptyView.findViewById(R.id.tv_empty);
                tvMessage.setText(R.string.empty_followed_message);
            }

            // 插入关注直播
            mItems.add(new TextIconItem(R.string.user_myfollow, R.drawable.user_live_icon));
            mItems.add(mFollowEmptyView);

            // 插入推荐视频
            mItems.add(new TextIconItem(R.string.recommend_to_you, R.drawable.user_work_icon));

            onLoadRecommendVideos();
        }

        mAdapter.notifyDataSetChanged();

        // Only a first-page load clears the unread counter and the red dot. The cast assumes a
        // MainActivity host.
        if (mIndex == 1) {
            PreferenceStore.instance().putInt("follow_video_unread", 0);
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                ((MainActivity) activity).updateFollowVideoUnread(false);
            }
        }
        // Stored under "follow" so that setLoadMoreRequestParams can read the cursor back.
        mLast = response.getSimpleDataLong("last");
        AppController.getInstance().getParamsMap().put("follow", mLast);
        mIndex++;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After an account switch the list is only cleared here, not reloaded.
        if (mLastVisibleUserId != AccountManager.getInstance().getUserId()) {
            mLastVisibleUserId = AccountManager.getInstance().getUserId();
            mItems.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefreshIfNeed();

    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        if (AppNavigator.isFastDoubleClick()) return;

        if (mItems.isEmpty()) return;

        int offset = AppController.getInstance().setTempCachedFeeds(mItems);

        Intent intent = new Intent();
        intent.setClass(getActivity(), NewestDetailActivity.class);
        intent.putExtra("url", ApiUrls.FOLLOW_VIDEO);
        intent.putExtra("pos", position - offset);
        intent.putExtra("page", mIndex);
        intent.putExtra("last", mLast);
        AppNavigator.startActivityWithScaleUpAnimation(getActivity(), intent, view, 1004);
    }

    // 第一条动态分数
    private long getFirstArticleScore() {
        return getArticleScore(0, 1);
    }

    // 最后一条动态分数
    private long getLastArticleScore() {
        return getArticleScore(mItems.size() - 1, -1);
    }

    /**
     * Walks from startPos by step (+1 forward, -1 backward), skipping non-Video entries and scores
     * of 0 or less. It returns 0 when nothing qualifies or the list is empty. Example: [header,
     * view, video 0, video 42] scanned backward from the end gives 42.
     */
    private long getArticleScore(int startPos, int step) {
        int i = startPos;
        long score = 0;
        while (i < mItems.size() && i >= 0) {
            Object o = mItems.get(i);
            if (o instanceof Video) {
                score = ((Video) o).score;
                if (score > 0) {
                    return score;
                }
            }
            i += step;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK
                && data != null) {
            String liveId = data.getStringExtra("liveStreamId");
            // Yields -1 when the extra is absent. Only status 0 removes anything, and only the
            // first Video with a matching stream_id is removed.
            long status = data.getIntExtra("liveStatus", -1);
            if (!TextUtils.isEmpty(liveId) && status == 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    Object obj = mItems.get(i);
                    if (obj instanceof Video && liveId.equals(((Video) obj).stream_id)) {
                        mItems.remove(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // Reads back the cursor saved by onRequestSuccess. The recommendation cursor continues
        // from the last scored video, in "desc" order.
        mLast = AppController.getInstance().getLongValueParam("follow");
        // A success has already advanced the page; only page 1 is moved on, so that load more
        // never asks for page 1, which would replace the list.
        if (mIndex == 1) {
            mIndex++;
        }
        mOrder = "desc";
        mScore = getLastArticleScore();
    }

    @Override
    protected void setRefreshRequestParams() {
        // A refresh assumes follow videos exist so that onLoad tries the follow feed first. If
        // that page comes back empty, it switches back to recommendations.
        hasFollowVideos = true;
        mLast = 0;
        mIndex = 1;
        mOrder = "inc";
        mScore = getFirstArticleScore();
    }

    @Override
    protected void onLoad() {
        // When the last follow response was empty, loading goes straight to recommendations.
        if (hasFollowVideos) {
            super.onLoad();
        } else {
            onLoadRecommendVideos();
        }
    }

    private void onLoadRecommendVideos() {
        RequestManager.getInstance().get(ApiUrls.HOT_ALPHA, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("score", mScore + "");
                params.put("order", mOrder);
                return params;
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<Video> videos = response.getListResponse("feeds", new TypeToken<List<Video>>() {});
                // A null or empty list ends paging. Videos already in mItems, as judged by
                // contains, are not added twice.
                hasMore = videos != null && videos.size() > 0;
                if (hasMore) {
                    for (int i = 0; i < videos.size(); i++) {
                        Video video = videos.get(i);
                        if (!mItems.contains(video)) {
                            mItems.add(video);
                        }
                    }
                } else {
                    // The "no more" toast shows only for a pull from the bottom.
                    if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                        ToastUtils.Short(R.string.no_more_content);
                    }
                }
                mAdapter.notifyDataSetChanged();
                long score = response.getSimpleDataLong("score");
                // The server's score becomes the next cursor. Otherwise it falls back to the last
                // scored video in the list.
                if (score > 0) {
                    mScore = score;
                } else {
                    mScore = getLastArticleScore();
                }
            }
        }, "getRecommendVideos");
    }

    @Override
    public void onTabClick() {
        int followVideoUnreadNum = PreferenceStore.instance().getInt("follow_video_unread", 0);
        int followLiveUnreadNum = PreferenceStore.instance().getInt("follow_live_unread", 0);

        // A tab click forces a refresh only when either unread counter is positive.
        if (followVideoUnreadNum > 0 || followLiveUnreadNum > 0) {
            forceRefresh();
        }
        super.onTabClick();
    }

    @Override
    public String getTabIndex() {
        return "followlist";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
