/*
 * Shows a grid of hot videos that pages by a score cursor. setRefreshRequestParams and
 * setLoadMoreRequestParams write mOrder and mScore, and getRequestParams sends them.
 * onRequestSuccess uses mOrder to decide whether new items go on top or at the end of the shared
 * mItems list, then stores the next score. Clicking an item caches the list in AppController and
 * opens HotGridDetailActivity with request code 1004. A 1005 result carries a deleted video, which
 * is removed from the grid.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.nav.AppNavigator;

public class HotGridFragment extends BaseDiscoverFragment implements EmptyPlaceholderView.OnEmptyClickListener {

    /**
     * Either "inc" (refresh) or "desc" (load more). The default "inc" means a first request is
     * handled as a refresh: items are prepended and the refresh time is recorded.
     */
    private String mOrder = "inc";
    /**
     * Score cursor sent as "score". It stays 0 until a response or a loaded Video supplies a
     * positive score.
     */
    private long mScore = 0;

    /**
     * Wall-clock milliseconds of the last successful "inc" response. 0 means never refreshed,
     * which keeps the one-hour check false.
     */
    private long mLastRefreshTime = 0;

    /**
     * Walks from start by step (+1 or -1) while the index stays inside the list, and returns the
     * first Video score above 0. Non-Video items and zero scores are skipped, and 0 is returned
     * when nothing matches. Example: with scores [0, 0, 7, 9], start 0 and step 1 give 7, while
     * start 3 and step -1 give 9.
     */
    private long getArticleScore(int start, int step) {
        for (int i = start; i < mItems.size() && i >= 0; i += step) {
            Object item = mItems.get(i);
            long score = 0;
            if (item instanceof Video) {
                score = ((Video) item).score;
                if (score > 0) {
                    return score;
                }
            }
        }
        return 0;
    }

    private long getFirstArticleScore() {
        return getArticleScore(0, 1);
    }

    private long getLastArticleScore() {
        // On an empty list, start is -1, the loop condition i >= 0 fails at once, and 0 is
        // returned.
        return getArticleScore(mItems.size() - 1, -1);
    }

    private boolean isLastRefreshIntervalOverOneHour() {
        // 60 * 60 * 1000 = 3,600,000 ms. A zero mLastRefreshTime short-circuits to false, so only
        // the empty-list branch can force the first load.
        return mLastRefreshTime > 0 ? System.currentTimeMillis() - mLastRefreshTime > 60 * 60 * 1000 : false;
    }

    @Override
    protected void forceRefreshIfNeed() {
        // A fragment that is not visible never triggers a request here.
        if (!this.isVisibleToUser()) {
            return;
        }
        if (mItems.isEmpty()) {
            forceRefresh();
        } else if (isLastRefreshIntervalOverOneHour()) {//上次浏览大于1个小时刷新
            forceRefresh();
        }

    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<>();
        map.put("score", "" + mScore);
        map.put("order", "" + mOrder);
        return map;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.HOT_ALPHA;
    }

    @Override
    protected boolean hideRecommendIcon() {
        return true;
    }

    @Override
    protected String getTitle() {
        return AppController.getAppContext().getString(R.string.hot_grid_choice);
    }

    @Override
    protected void initData() {
        discoverType = "feed_hot";
        super.initData();
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // 1004 matches the request code used in onItemClick, and 1005 is the result code the
        // detail activities set when they return a deleted video.
        if (i == 1004 && i1 == 1005 && null != intent) {
            Video deleteVideo = (Video) intent.getSerializableExtra("deleteArticle");
            if (deleteVideo != null) {
                int deletePos = mItems.indexOf(deleteVideo);
                if (deletePos != -1) {
                    mItems.remove(deletePos);
                    mAdapter.notifyItemRemoved(deletePos);
                    // Rebinds every row after the removed one, so their position-dependent views
                    // stay correct.
                    mAdapter.notifyItemRangeChanged(deletePos, mItems.size() - deletePos);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppNavigator.isFastDoubleClick()) {
            return;
        }
        // The detail screen reads this cached list rather than receiving it in the intent.
        AppController.getInstance().setTempCachedFeeds(mItems);
        // Logs "0" as the user id when there is no login token.
        String userId = TextUtils.isEmpty(AppHelper.getInstance().getUserInfoProvider().getToken()) ? "0" : AppHelper.getInstance().getUserInfoProvider().getUserId() + "";
        // Casts the clicked item to Video, so every clicked row is expected to hold one.
        String videoType = ((Video) mItems.get(position)).id + "";
        String streamType = "videolist";
        String sitePos = "" + position;
        StatsAgent.onEvent(getActivity(), "video_click_source", userId, videoType, streamType, sitePos);

        Intent intent = new Intent();
        intent.setClass(getActivity(), HotGridDetailActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("order", mOrder);
        // Passes the current order and score so the detail screen can continue paging from the
        // same cursor.
        intent.putExtra("score", mScore);
        AppNavigator.startActivityWithScaleUpAnimation(getActivity(), intent, view, 1004);
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // "inc" marks a refresh, so newer items are put on top and the refresh time recorded.
        // "desc" (load more) appends.
        boolean isRefresh = mOrder.equals("inc");
        if (isRefresh) {
            mLastRefreshTime = System.currentTimeMillis();
        }
        List<Video> data = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        boolean hasData = data != null && data.size() > 0;
        // A refresh updates hasMore only when the list was empty. For example, an empty refresh on
        // a populated list keeps the existing load-more state, while an empty load more sets
        // hasMore to false.
        if (!isRefresh || mItems.isEmpty()) {
            hasMore = hasData;
        }
        if (hasData) {
            // insertPos advances after each insert, so refreshed items keep server order at the
            // top: new [a, b] on top of [x, y] gives [a, b, x, y].
            int insertPos = 0;
            for (int i = 0; i < data.size(); i++) {
                Video video = data.get(i);
                // Items already in the list are skipped, so overlapping pages add no duplicates.
                if (!mItems.contains(video)) {
                    if (isRefresh) {
                        mItems.add(insertPos++, video);
                    } else {
                        mItems.add(video);
                    }
                }
            }
        } else if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
            ToastUtils.Short(R.string.no_more_content);
        }

        mAdapter.notifyDataSetChanged();
        // A positive "score" from the response wins. Otherwise the cursor falls back to the last
        // item's score, after both refresh and load more.
        long tempScore = response.getSimpleDataLong("score");
        if (tempScore > 0) {
            mScore = tempScore;
        } else {
            mScore = getLastArticleScore();
        }
    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    protected void setLoadMoreRequestParams() {
        mOrder = "desc";
        mScore = getLastArticleScore();
    }

    @Override
    protected void setRefreshRequestParams() {
        mOrder = "inc";
        mScore = getFirstArticleScore();
    }

}
