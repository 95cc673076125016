package qsbk.app.remix.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.adapter.NewestRecyclerAdapter;

/**
 * Base for video-feed list screens. onLoad checks login and network, then requests the subclass's
 * URL and params and passes the response to onRequestSuccess, after which it switches between the
 * empty placeholder and the swipe-refresh list. mItems is kept in step with other screens: on
 * resume it drops videos AppController lists as deleted, and onActivityResult swaps in cached
 * feeds, removes a deleted video, refreshes or clears the list, depending on request and result
 * codes. When destroyed, hidden or made invisible inside a parent, it releases Fresco cache
 * entries for each video's thumbnails and author avatar.
 */
public abstract class BaseDiscoverFragment extends BaseListFragment<Video> {
    private static final String TAG = BaseDiscoverFragment.class.getSimpleName();

    /**
     * Cover size used to build the sized thumbnail URL whose cache is released: half the screen
     * width wide and 0.75 of that tall, for example 540 x 405 on a 1080 px wide screen. It is
     * computed once when the class loads.
     */
    public static final int COVER_WIDTH = (ScreenUtils.getScreenWidth() / 2);

    public static final int COVER_HEIGHT = (int) (COVER_WIDTH * 0.75f);

    /**
     * Passed to the adapter and used as the log tag; a subclass that changes it must do so before
     * buildAdapter runs for the adapter to see the new value.
     */
    protected String discoverType = "home_hot";
    @Override
    protected void buildAdapter() {
        mAdapter = new NewestRecyclerAdapter(getActivity(), mItems, hideRecommendIcon());
        ((NewestRecyclerAdapter) mAdapter).setDiscoverType(discoverType);
        ((NewestRecyclerAdapter) mAdapter).setOnItemClickListener(this);
    }

    @Override
    protected String getLogTag() {
        return discoverType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newest;
    }

    @Override
    protected void onLoad() {
        // For subclasses that need login, a logged-out user gets a login prompt and no request;
        // once logged in, the list is made visible before loading.
        if (isNeedLogin()) {
            if (!((AppHelper.getInstance().getUserInfoProvider().isLogin()))) {
                setContentUnused();
                mSwipeRefreshLayout.setRefreshing(false);
                mEmpty.showIfUserNotLogin(R.string.login_to_see_more, getActivity());
                return;
            } else {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
            }
        }
        // Offline with nothing shown: the list is hidden and an error appears whose tap forces a
        // refresh. With items already shown, it requests anyway and lets onFailed handle the
        // outcome.
        if (!NetworkMonitor.getInstance().isNetworkAvailable() && mItems.isEmpty()) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mEmpty.showError(getActivity(), 0,
                    new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View v) {
                            forceRefresh();
                        }
                    });
            return;
        }
        // Set before the request and cleared in onFinished together with the refresh spinner.
        isLoading = true;
        String url = getRequestUrl();
        RequestManager.getInstance().get(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                return getRequestParams();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (mItems.isEmpty()) {
                    mEmpty.showError(getActivity(), errorCode, BaseDiscoverFragment.this);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.GONE);
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
                }
                // A failed load stops further paging; items already loaded stay on screen.
                hasMore = false;
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The empty check runs after onRequestSuccess so it judges the list as that method
                // leaves it.
                BaseDiscoverFragment.this.onRequestSuccess(response);
                if (mItems == null || mItems.isEmpty()) {
                    mEmpty.show();
                    setEmptyContent();
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDeleteVideoCache();
    }

    /**
     * Subclasses return true when the adapter should not show the recommend icon.
     */
    protected boolean hideRecommendIcon() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteThumbnailCache();
    }

    /**
     * For each Video item, releases the raw thumbnail, the thumbnail URL sized with COVER_WIDTH
     * and COVER_HEIGHT, and the author's avatar; other item types and empty URLs are skipped, and
     * the list itself is not changed.
     */
    private void deleteThumbnailCache() {
        for (int i = 0; i < mItems.size(); i++) {
            Object data = mItems.get(i);
            if (data instanceof Video) {
                CommonVideo video = (CommonVideo) data;
                String thumbUrl = video.getThumbUrl();
                if (!TextUtils.isEmpty(thumbUrl)) {
                    AppNavigator.releaseFrescoCache(thumbUrl);
                    AppNavigator.releaseFrescoCache(AppNavigator.getVideoThumbnail(thumbUrl, COVER_WIDTH, COVER_HEIGHT));
                }
                User author = video.author;
                if (author != null && !TextUtils.isEmpty(author.headurl)) {
                    AppNavigator.releaseFrescoCache(video.author.headurl);
                }
            }
        }
    }

    /**
     * Deleted videos are shared through AppController and removed by Video equality; the shared
     * list is then set to null, so only the first fragment to resume after a deletion removes
     * them.
     */
    private void updateDeleteVideoCache() {
        ArrayList<Video> videos = AppController.getInstance().getDeleteVideos();
        if (videos != null && !videos.isEmpty()) {
            mItems.removeAll(videos);
            mAdapter.notifyDataSetChanged();
            AppController.getInstance().setDeleteVideos(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            deleteThumbnailCache();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "setUserVisibleHint " + isVisibleToUser + ", " + this);
        // Only fragments nested in a parent release images here; the check reads isVisibleToUser()
        // rather than the passed flag.
        if (getParentFragment() != null) {
            if (!isVisibleToUser()) {
                deleteThumbnailCache();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are matched as plain numbers, so activities started for this
        // fragment must use the same values.
        if (requestCode == 1004) {
            if (resultCode == 1006) {
                // Cached feeds are applied only when this fragment is visible, so a hidden sibling
                // does not take them.
                if (!isVisibleToUser())
                    return;
                ArrayList<Video> videos = AppController.getInstance().getTempCachedFeeds();
                if (videos != null) {
                    // Non-Video items keep their order and go first, then the cached videos
                    // replace every earlier video: [header, v1, v2] with cache [v3, v4] becomes
                    // [header, v3, v4].
                    List<Object> tempItems = new ArrayList<>();
                    for (Object o : mItems) {
                        if (!(o instanceof Video))
                            tempItems.add(o);
                    }
                    mItems.clear();
                    if (!tempItems.isEmpty()) {
                        mItems.addAll(tempItems);
                    }
                    mItems.addAll(videos);
                    mAdapter.notifyDataSetChanged();
                }
                int firstItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                int cachePosition = AppController.getInstance().getTempCachedFeedReadPosition();
                Logger.d(TAG, "firstItemPosition: " + firstItemPosition + ", lastItemPosition: "
                        + lastItemPosition + ", cachePosition: " + cachePosition);
                // Scrolls only when the cached position is not already fully visible: with
                // positions 2 to 5 fully shown, a cached 7 scrolls and a cached 4 does not.
                if (cachePosition < firstItemPosition || cachePosition > lastItemPosition) {
                    mRecyclerView.scrollToPosition(cachePosition);
                }
            } else if (resultCode == 1005) { //删除
                if (data != null) {
                    // The deleted video arrives as a Serializable extra and is removed by
                    // equality.
                    Video article = (Video) data.getSerializableExtra("deleteArticle");
                    if (article != null) {
                        mItems.remove(article);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 1001) {
            // -1 is Activity.RESULT_OK; the list then reloads from the server.
            if (resultCode == -1) {
                forceRefresh();
            }
        } else if (requestCode == 1002) {
            if (resultCode == -1) {
                // The list is emptied only when the user is no longer logged in after this result.
                if (!AppNavigator.isLogin()) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
