/*
 * Shows the signed-in user's follow feed. It has a title row and a group of followed live streams,
 * or of recommended users when none are live, followed by the followed users' videos. onLoad
 * checks login and network, fetches the recommend list if it is not cached, and then requests the
 * follow endpoint. onRequestSuccess rebuilds mItems from the response. When a follow response
 * leaves no more than the two top rows, it switches type to TYPE_DYNAMIC and requests the hot
 * endpoint instead. Paging state lives in mIndex, mLast and mScore for follow mode and in dScore
 * and mOrder for dynamic mode; setRefreshRequestParams resets it, and setLoadMoreRequestParams and
 * onRequestSuccess advance it.
 */
package qsbk.app.remix.ui.follow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.TabIndexable;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.model.TextIconItem;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.VideoGroup;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.NewestRecyclerAdapter;
import qsbk.app.remix.ui.feed.BaseDiscoverFragment;
import qsbk.app.remix.ui.feed.NewestDetailActivity;

public class FollowFragment extends BaseDiscoverFragment implements TabIndexable {
    private static final String TAG = FollowFragment.class.getSimpleName();
    public static int TYPE_FOLLOW = 0;
    public static int TYPE_DYNAMIC = 1;
    /**
     * Selects the endpoint and the request params. forceRefresh and setRefreshRequestParams reset
     * it to TYPE_FOLLOW, and onRequestSuccess moves it to TYPE_DYNAMIC when the follow feed has no
     * videos.
     */
    public int type = TYPE_FOLLOW;
    /**
     * User id recorded when the data was loaded; onResume compares it with the current account to
     * drop another user's feed.
     */
    private long mLastVisibleUserId;
    /**
     * Sent only in dynamic mode: "inc" after a refresh, "desc" once setLoadMoreRequestParams runs.
     */
    private String mOrder = "inc";
    /**
     * Follow-mode page number, starting at 1; a page-1 follow response replaces mItems instead of
     * appending.
     */
    private int mIndex = 1;
    /**
     * Follow-mode cursor taken from the response's "last" field and mirrored into AppController's
     * params map under "follow", where load-more reads it back.
     */
    private long mLast = 0;
    private long mScore = 0;//游标的开始位置
    private long dScore = 0;//游标的开始位置
    /**
     * Cached between loads; while it is non-empty, onLoad skips the recommend request.
     */
    protected ArrayList<Video> mRecommendUsers = new ArrayList<>();

    /**
     * Walks mItems from start in steps of direction (1 or -1) and returns the first positive Video
     * score, or 0 if there is none. Non-Video rows are skipped. For example, with [title, group,
     * title, Video score 0, Video score 50], walking back from 4 returns 50. On an empty list the
     * backward walk starts at -1 and returns 0 at once.
     */
    private long getArticleScore(int start, int direction) {
        int count = mItems.size();
        for (int i = start; i < count; i += direction) {
            if (i < 0) return 0;
            Object object = mItems.get(i);
            if (object instanceof Video) {
                long score = ((Video) object).score;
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
        return getArticleScore(mItems.size() - 1, -1);
    }


    /**
     * Replaces the cache only with a non-empty list. onFinished calls onLoadFollowData whether the
     * request succeeded or failed, so the follow request still runs.
     */
    private void loadRecommendUsers() {
        RequestManager.getInstance().get(ApiUrls.GET_LIVE_RECOMMEND_LIST, new JsonResponseCallback() {

            @Override
            public void onFinished() {
                onLoadFollowData();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<Video> users = response.getListResponse("feeds", new TypeToken<List<Video>>() {
                });
                if (users != null && users.size() > 0) {
                    mRecommendUsers.clear();
                    mRecommendUsers.addAll(users);
                }
            }
        }, "getRecommendUsers");
    }

    /**
     * Marks loading and chooses the URL by type. Params are pulled through getRequestParams when
     * the request is built, so they reflect the current paging fields.
     */
    private void onLoadFollowData() {
        isLoading = true;
        String url = getRequestUrl();
        if (type == TYPE_DYNAMIC) {
            url = getHotUrl();
        }
        RequestManager.getInstance().get(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                return getRequestParams();
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures are handled only in dynamic mode: an error page if nothing is shown,
                // otherwise the list stays. Paging stops either way.
                if (type == TYPE_DYNAMIC) {
                    if (mItems.isEmpty()) {
                        mEmpty.showError(getActivity(), code, FollowFragment.this);
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.GONE);
                    } else {
                        mEmpty.hide();
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
                    }
                    hasMore = false;
                }
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, ending the spinner and letting the next load
                // start.
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                onRequestSuccess(response);
            }
        });
    }

    @Override
    protected void buildAdapter() {
        super.buildAdapter();
        ((NewestRecyclerAdapter) mAdapter).bindView(mSwipeRefreshLayout);
    }

    @Override
    protected void forceRefresh() {
        // Reset before super so the reload starts from the follow endpoint again.
        type = TYPE_FOLLOW;
        mRecommendUsers.clear(); // 清空recommend list，从而影响onLoad中的重新判断
        super.forceRefresh();
    }

    /**
     * 切换帐号后, 切换到关注界面也需要强制刷新
     */
    @Override
    protected void forceRefreshIfNeed() {
        // checkNetworkAndLoginError returns false here, so this reduces to visible and empty.
        if (isVisibleToUser() && !checkNetworkAndLoginError() && isDataEmpty()) {
            forceRefresh();
        }
    }

    protected String getHotUrl() {
        return ApiUrls.HOT_ALPHA;
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        // Follow page 2 sends last=<mLast>, page=2, score=<mScore>; dynamic mode sends only score
        // and order.
        if (type == TYPE_FOLLOW) {
            params.put("last", "" + mLast);
            params.put("page", "" + mIndex);
            params.put("score", "" + mScore);
        } else if (type == TYPE_DYNAMIC) {
            params.put("score", "" + dScore);
            params.put("order", mOrder);
        }
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.FOLLOW_LIVE_VIDEO;
    }

    @Override
    protected String getTitle() {
        return AppController.getAppContext().getString(R.string.grid_pager_follow);
    }

    @Override
    protected void initData() {
        super.discoverType = "home_follow";
        tvTitle.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvTitle, View.VISIBLE);
        findViewById(R.id.container).setBackgroundColor(Color.WHITE);
        // discoverType and the views are set up before the base init; the user id is recorded
        // afterwards.
        super.initData();
        mLastVisibleUserId = AccountManager.getInstance().getUserId();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 is the request code FollowLiveAdapter uses to open a live room, and -1 is
        // Activity.RESULT_OK. When the room returns status 0, the matching stream is removed from
        // the group at index 1, where onRequestSuccess puts the live group. Only the first match
        // is removed.
        if (requestCode == 1009 && resultCode == -1 && data != null) {
            String streamId = data.getStringExtra("liveStreamId");
            long status = data.getIntExtra("liveStatus", -1);
            if (!TextUtils.isEmpty(streamId) && status == 0 && mItems.size() > 1) {
                Object obj = mItems.get(1);
                if (obj instanceof VideoGroup) {
                    VideoGroup group = (VideoGroup) obj;
                    for (int j = 0; j < group.list.size(); j++) {
                        Video video = (Video) group.list.get(j);
                        if (video != null) {
                            if (streamId.equals(video.stream_id)) {
                                group.list.remove(j);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefreshIfNeed();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        VdsAgent.onItemClick(this, adapterView, view, position, id);
        if (AppNavigator.isFastDoubleClick()) return;

        if (mItems.isEmpty()) {
            return;
        }

        // Caches mItems for the detail screen; the returned offset converts the adapter position
        // into an index in that cache. The page and cursor are passed so the detail screen can
        // continue follow paging.
        int offset = AppController.getInstance().setTempCachedFeeds(mItems);
        Intent intent = new Intent();
        intent.setClass(getActivity(), NewestDetailActivity.class);
        intent.putExtra("url", ApiUrls.FOLLOW_VIDEO);
        intent.putExtra("position", position - offset);
        intent.putExtra("page", mIndex);
        intent.putExtra("last", mLast);
        AppNavigator.startActivityWithScaleUpAnimation(getActivity(), intent, view, 1004);
    }

    @Override
    protected void onLoad() {
        // Login and network checks apply only in follow mode. Without login it shows a prompt and
        // stops. Offline with nothing shown, it shows an error whose click calls forceRefresh.
        if (type == TYPE_FOLLOW) {
            if (isNeedLogin()) {
                if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                    setContentUnused();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mEmpty.showIfUserNotLogin(R.string.login_to_see_more, getActivity());
                    return;
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
                }
            }
            if (!NetworkMonitor.getInstance().isNetworkAvailable() && mItems.isEmpty()) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                mEmpty.showError(getActivity(), 0, new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        forceRefresh();
                    }
                });
                return;
            }
        }
        // The recommend request loads follow data from its onFinished, so either branch ends in
        // onLoadFollowData.
        if (mRecommendUsers.isEmpty()) {
            loadRecommendUsers();
        } else {
            onLoadFollowData();
        }
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // "stream" holds followed live streams and "feeds" holds videos.
        List<Video> followStreams = response.getListResponse("stream", new TypeToken<List<Video>>() {
        });
        List<Video> followVideos = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        boolean showFollowStreams = followStreams != null && followStreams.size() > 0;
        if (mIndex == 1 && type == TYPE_FOLLOW) {
            mItems.clear();
        }

        // Audio rooms are kept only when this preference is 1; otherwise isAudioRoom filters them
        // out of both the stream and the recommend groups.
        boolean audioListShow = PreferenceStore.instance().getInt("launch_audio_list_show", 0) == 1;

        if (showFollowStreams) {
            // The title and group are created only on an empty list, which puts the group at index
            // 1. Its contents are replaced each time streams arrive.
            if (mItems.isEmpty()) {
                mItems.add(new TextIconItem(R.string.follow_live, R.drawable.user_live_icon));
                mItems.add(new VideoGroup(4, new ArrayList<Video>()));
            }
            Object obj = mItems.get(1);
            if (obj instanceof VideoGroup) {
                VideoGroup group = (VideoGroup) obj;
                group.list.clear();
                if (audioListShow){
                    group.list.addAll(followStreams);
                }else {
                    for (Video video : followStreams) {
                        if (!video.isAudioRoom()) {
                            group.list.add(video);
                        }
                    }
                }
            }
        } else if (mItems.isEmpty() && !mRecommendUsers.isEmpty()) {
            List<Video> list = new ArrayList<>();
            mItems.add(new TextIconItem(R.string.recommend_to_you,R.drawable.user_recommend_icon));
            mItems.add(new VideoGroup(5, list));
            if (audioListShow){
                list.addAll(mRecommendUsers);
            }else {
                for (Video video : mRecommendUsers) {
                    if (!video.isAudioRoom()) {
                        list.add(video);
                    }
                }
            }
        }

        boolean showFollowVideos = followVideos != null && followVideos.size() > 0;
        if (showFollowVideos) {
            // Adds the videos title only once. After [title, group], size 2 gets the title; later
            // pages already have at least 3 rows. An empty list gets it too.
            if (mItems.size() < 3) {
                mItems.add(new TextIconItem(R.string.personal_video, R.drawable.user_work_icon));
            }
            mItems.addAll(followVideos);

            if (type == TYPE_FOLLOW) {
                // The stored id and score follow the highest score seen, so the newest video
                // wins.
                long score = PreferenceStore.instance().getLong("follow_live_newest_score", 0);
                for (Video content : followVideos) {
                    if (content.score > score) {
                        score = content.score;
                        PreferenceStore.instance().putLong("follow_video_newest_id", content.id);
                        PreferenceStore.instance().putLong("follow_live_newest_score", content.score);
                    }
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        // More pages are expected only if this page brought videos.
        hasMore = showFollowVideos;

        // A follow result holding only the top two rows, or none, switches to dynamic mode and
        // requests the hot feed at once, with hasMore set for it.
        if (mItems.size() <= 2 && type == TYPE_FOLLOW) {
            type = TYPE_DYNAMIC;
            hasMore = true;
            onLoadFollowData();
        }

        if (!hasMore && mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
            ToastUtils.Short(R.string.no_more_content);
        }
        // The first page clears both unread counters and the badge. This assumes the host activity
        // is MainActivity.
        if (mIndex == 1) {
            PreferenceStore.instance().putInt("follow_video_unread", 0);
            PreferenceStore.instance().putInt("follow_live_unread", 0);
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.updateFollowVideoUnread(false);
            }
        }
        // type may have switched just above, so a follow response that caused the switch takes
        // this branch and mIndex stays unchanged. dScore uses the server "score" when it is
        // positive, otherwise the last Video's score.
        if (type == TYPE_DYNAMIC) {
            long newScore = response.getSimpleDataLong("score");
            if (newScore > 0) {
                dScore = newScore;
            } else {
                dScore = getLastArticleScore();
            }
        } else if (type == TYPE_FOLLOW) {
            mLast = response.getSimpleDataLong("last");
            AppController.getInstance().getParamsMap().put("follow", mLast);
            ++mIndex;
        }
        // Keeps loading while the list has fewer than 8 rows and this page had videos.
        if (showFollowVideos && mItems.size() < 8) {
            doLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After an account switch, the old user's rows are cleared before they can be shown.
        if (mLastVisibleUserId != AccountManager.getInstance().getUserId()) {
            mLastVisibleUserId = AccountManager.getInstance().getUserId();
            mItems.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabClick() {
        if (checkNetworkAndLoginError()) return;

        int newVideoCount = PreferenceStore.instance().getInt("follow_video_unread", 0);
        int newLiveCount = PreferenceStore.instance().getInt("follow_live_unread", 0);
        // A tab click forces a reload only when either unread counter is positive.
        if (newVideoCount > 0 || newLiveCount > 0) {
            forceRefresh();
        }
        super.onTabClick();
    }

    @Override
    protected void setEmptyContent() {
        mEmpty.setEmptyContent(false, R.drawable.has_no_follow, getString(R.string.no_data), 0, getString(R.string.click_view_feed), new EmptyPlaceholderView.OnEmptyClickListener() {
            @Override
            public void onEmptyClick(View v) {
                // The empty-view action switches MainActivity to the Feed tab.
                if (getActivity() instanceof MainActivity) {
                    Intent intent = new Intent();
                    intent.putExtra("tab", MainActivity.Tab.Feed.value());
                    ((MainActivity) getActivity()).enterTab(intent);
                }
            }
        });
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // Follow load-more uses page 2 or later, the cursor saved in onRequestSuccess, and the
        // last Video's score. Dynamic load-more switches to "desc" from the last Video's score.
        if (type == TYPE_FOLLOW) {
            if (mIndex == 1) {
                ++mIndex;
            }
            mLast = AppController.getInstance().getLongValueParam("follow");
            mScore = getLastArticleScore();
        } else if (type == TYPE_DYNAMIC) {
            mOrder = "desc";
            dScore = getLastArticleScore();
        }
    }

    @Override
    protected void setRefreshRequestParams() {
        // Back to follow page 1 with a zero cursor. dScore starts at the first Video's score, so
        // an "inc" dynamic request counts from the newest item shown.
        type = TYPE_FOLLOW;
        mIndex = 1;
        mLast = 0;
        mScore = 0;
        mOrder = "inc";
        dScore = getFirstArticleScore();
    }

    @Override
    public String getTabIndex() {
        return "followlist";
    }

    @Override
    protected boolean hideRecommendIcon() {
        return true;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    private boolean checkNetworkAndLoginError() {
        // Returns false, so the checks that call it never stop a load or a tab click.
        return false;
    }

}
