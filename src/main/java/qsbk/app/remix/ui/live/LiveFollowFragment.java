/*
 * Shows a login-only tab listing live streams from followed anchors, falling back to recommended
 * anchors when the follow feed adds nothing new. A refresh resets the paging cursor and score to
 * zero. A load-more takes the cursor from the app-wide params map under "follow" and the score
 * from the last scored Video in the list. Each follow response rebuilds or extends mItems with
 * header items, author-deduplicated Video entries and, when needed, an empty view plus a
 * recommendation header; a second request then appends recommended anchors to the same list.
 * hasFollowAnchorLive decides whether onLoad pages the follow feed or asks for recommendations.
 */
package qsbk.app.remix.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.TabIndexable;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.TextIconItem;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.feed.BaseDiscoverFragment;

public class LiveFollowFragment extends BaseDiscoverFragment implements TabIndexable {
    private static final String TAG = LiveFollowFragment.class.getSimpleName();

    /**
     * Paging cursor sent as "last"; zero marks a first-page request, which onRequestSuccess treats
     * as a full reload of mItems.
     */
    private long mLast = 0;
    private long mScore = 0;//关注的直播中最后一条视频的score
    private View mFollowEmptyView;
    /**
     * Starts true and is set back to true on every refresh, so the first load always asks the
     * follow feed; set false once a page yields no new anchor.
     */
    private boolean hasFollowAnchorLive = true;
    /**
     * Account id recorded at init; onResume compares it with the current id to detect an account
     * switch.
     */
    private long mLastVisibleUserId;

    @Override
    protected String getRequestUrl() {
        return ApiUrls.FOLLOW_LIVE_VIDEO;
    }

    @Override
    protected boolean isDataEmpty() {
        return mItems.isEmpty();
    }

    @Override
    protected void initData() {
        discoverType = "home_follow";
        super.initData();
        mLastVisibleUserId = AccountManager.getInstance().getUserId();
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<>();
        map.put("last", mLast + "");
        map.put("score", mScore + "");
        return map;
    }

    /**
     * Walks mItems from fromPos in steps of step (+1 or -1) until the index leaves the list,
     * returning the first Video with a positive score; headers and the empty view are skipped.
     * Returns 0 when none qualifies, e.g. a list holding only the header.
     */
    private long getArticleScore(int fromPos, int step) {
        for (int i = fromPos; i >= 0 && i < mItems.size(); i += step) {
            Object item = mItems.get(i);
            if (item instanceof Video) {
                Video video = (Video) item;
                if (video.score > 0) {
                    return video.score;
                }
            }
        }
        return 0;
    }

    private long getLastArticleScore() {
        // Scanning backward from the tail finds the most recently appended scored video, which
        // anchors the next page request.
        return getArticleScore(mItems.size() - 1, -1);
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // On a first page the old items are dropped so the "my follow" header is always position
        // 0.
        if (mLast == 0) {
            mItems.clear();
            TextIconItem item = new TextIconItem(R.string.user_myfollow, R.drawable.user_live_icon);
            mItems.add(item);
        }

        // Audio rooms are skipped unless this stored flag equals 1; the same rule applies to
        // recommended anchors below.
        boolean showAudioList = PreferenceStore.instance().getInt("launch_audio_list_show", 0) == 1;

        List<Video> streams = response.getListResponse("stream", new TypeToken<List<Video>>() {
        });
        // A null or empty "stream" list counts as no followed anchor being live.
        hasFollowAnchorLive = (streams != null && streams.size() > 0);
        if (hasFollowAnchorLive) {
            int prevSize = mItems.size();
            for (Video video : streams) {
                if(!showAudioList && video.isAudioRoom())continue;
                boolean isNewAnchor = true;
                for (Object obj : mItems) {
                    if (obj instanceof Video) {
                        Video anchor = (Video)obj;
                        // Authors are matched by the origin and origin id pair, so an anchor
                        // already shown from an earlier page or as a recommendation is not added
                        // twice; each check scans the whole list.
                        if (video.author.getOriginId() == anchor.author.getOriginId() &&
                                video.author.getOrigin() == anchor.author.getOrigin()) {
                            isNewAnchor = false;
                            break;
                        }
                    }
                }
                if (isNewAnchor) {
                    mItems.add(video);
                }
            }
            int curSize = mItems.size();
            // If every stream was filtered out or already listed, the follow feed is treated as
            // exhausted and later onLoad calls go to recommendations instead.
            if (prevSize == curSize) {
                hasFollowAnchorLive = false;
                //请求推荐
                TextIconItem item = new TextIconItem(R.string.recommend_to_you, R.drawable.user_recommend_icon);
                mItems.add(item);
                onLoadRecommendAnchors();
            } else {
                // A short list triggers another page at once; e.g. header plus five videos gives
                // 6, which is at most 8, so doLoadMore runs.
                if (curSize <= 8) {
                    doLoadMore();
                }
            }
        } else {
            // The empty view goes in only on a first page; the inflated view is kept and reused on
            // later reloads.
            if (mLast == 0) {
                if (mFollowEmptyView == null) {
                    mFollowEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.live_follow_empty_view, null, false);
                }
                mItems.add(mFollowEmptyView);
            }
            TextIconItem item = new TextIconItem(R.string.recommend_to_you, R.drawable.user_recommend_icon);
            mItems.add(item);
            onLoadRecommendAnchors();
        }

        mAdapter.notifyDataSetChanged();

        // Only a first-page load clears the stored live-follow unread count and the host badge;
        // the host is cast to MainActivity.
        if (mLast == 0) {
            PreferenceStore.instance().putInt("follow_live_unread", 0);
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                ((MainActivity) activity).updateLiveFollowUnread(false);
            }
        }
        // The new cursor is stored both here and in the shared params map, where
        // setLoadMoreRequestParams reads it back.
        mLast = response.getSimpleDataLong("last");
        AppController.getInstance().getParamsMap().put("follow", mLast);
    }

    @Override
    protected void onLoad() {
        // After the follow feed is exhausted, pulling for more fetches recommendations instead of
        // another follow page.
        if (hasFollowAnchorLive) {
            super.onLoad();
        } else {
            //请求推荐
            onLoadRecommendAnchors();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefreshIfNeed();
    }

    @Override
    protected String getTitle() {
        return AppController.getAppContext().getString(R.string.grid_pager_follow);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvTitle, View.GONE);
        findViewById(R.id.container).setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        // Adds a 12-unit border spacing on top of the decorations the superclass sets.
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    protected void setRefreshRequestParams() {
        // A refresh restarts from the first page and re-enables the follow feed.
        hasFollowAnchorLive = true;
        mLast = 0;
        mScore = 0;
    }

    @Override
    protected void setLoadMoreRequestParams() {
        mLast = AppController.getInstance().getLongValueParam("follow");
        // Load-more reads the cursor from the shared params map rather than mLast.
        mScore = getLastArticleScore();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 is the request code onItemClick passes to toLive; a returned status of 0 for a
        // stream id removes that stream's entry.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK && data != null) {
            // remove the stream that is no longer live
            String stream_id = data.getStringExtra("liveStreamId");
            // The -1 default means a missing status never equals 0, so nothing is removed.
            long cloudStatus = data.getIntExtra("liveStatus", -1);
            if (!TextUtils.isEmpty(stream_id) && cloudStatus == 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    Object obj = mItems.get(i);
                    if (obj instanceof Video) {
                        if (stream_id.equals(((Video) obj).stream_id)) {
                            mItems.remove(i);
                            mAdapter.notifyDataSetChanged();
                            // Only the first Video with a matching stream id is removed.
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            forceRefresh();
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // For 1002, the list is emptied only when the user is no longer logged in.
            if (!AppNavigator.isLogin()) {
                mItems.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getTabIndex() {
        return "followlist";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public void onTabClick() {
        // Tapping the tab forces a refresh only when either unread counter is positive; otherwise
        // only the superclass handling runs.
        int followVideoUnread = PreferenceStore.instance().getInt("follow_video_unread", 0);
        int followLiveUnread = PreferenceStore.instance().getInt("follow_live_unread", 0);
        if (followVideoUnread > 0 || followLiveUnread > 0) {
            forceRefresh();
        }
        super.onTabClick();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Positions past the end of mItems are ignored; non-Video rows such as headers do nothing
        // on click.
        if (position < mItems.size()) {
            Object obj = mItems.get(position);
            if (obj instanceof Video) {
                Video video = (Video) obj;
                // Passing 1009 routes the live room's result back to onActivityResult for
                // stale-stream removal.
                AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), video, view, getTabIndex(), position, 1009);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A different logged-in account empties the list so another user's follows are not shown.
        if (mLastVisibleUserId != AccountManager.getInstance().getUserId()) {
            mLastVisibleUserId = AccountManager.getInstance().getUserId();
            mItems.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onLoadRecommendAnchors() {
        RequestManager.getInstance().get(ApiUrls.GET_LIVE_RECOMMEND_LIST, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Each recommendation request asks for 10 anchors.
                map.put("count", "10");
                return map;
            }

            @Override
            public void onFinished() {
                // Stops the pull-to-refresh indicator once the recommendation request finishes.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<Video> recommendAnchors = response.getListResponse("feeds", new TypeToken<List<Video>>() {
                });
                // An empty or null "feeds" list leaves mItems and the adapter untouched.
                if (recommendAnchors != null && !recommendAnchors.isEmpty()) {
                    boolean showAudioList = PreferenceStore.instance().getInt("launch_audio_list_show", 0) == 1;
                    for (Video video : recommendAnchors) {
                        if(!showAudioList && video.isAudioRoom())continue;
                        boolean isNewAnchor = true;
                        // Same author check as for followed streams, so recommended anchors
                        // already listed are skipped.
                        for (int i=0; i < mItems.size();i++) {
                            Object obj = mItems.get(i);
                            if (obj instanceof Video) {
                                Video anchor = (Video) obj;
                                if (video.author.getOriginId() == anchor.author.getOriginId() &&
                                        video.author.getOrigin() == anchor.author.getOrigin()) {
                                    isNewAnchor = false;
                                    break;
                                }
                            }
                        }
                        if (isNewAnchor) {
                            mItems.add(video);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

        }, "getRecommendUsers");
    }
}
