/*
 * Shows the newest-videos list, paged by a page number and a "last" cursor. onRequestSuccess
 * clears the list on page 1, appends feeds, updates the title from the server, and stores the
 * cursor in both mLast and AppController's "newest" param. It then increments mIndex, so that
 * field always names the next page. Clicking an item caches the list and opens
 * NewestDetailActivity with the url, position, page and cursor. A 1005 result removes the deleted
 * video.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.nav.AppNavigator;

public class NewestFragment extends BaseDiscoverFragment implements EmptyPlaceholderView.OnEmptyClickListener {

    /**
     * Page to request next. It is reset to 1 by refresh and incremented after every successful
     * response.
     */
    private int mIndex = 1;
    private long mLast = 0;

    /**
     * Walks back to the last Video with a positive score, down to and including index 0.
     */
    private long getLastArticleTimestamp() {
        long lastScore = 0;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Object item = mItems.get(i);
            if (item instanceof Video) {
                lastScore = ((Video) item).score;
                if (lastScore > 0) {
                    return lastScore;
                }
            }
        }
        return 0;
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<>();
        map.put("last", "" + mLast);
        map.put("page", "" + mIndex);
        return map;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.NEWEST;
    }

    @Override
    protected String getTitle() {
        // Uses the title saved from the last response, or the resource string before any title has
        // been received.
        String title = PreferenceStore.instance().getString("newest_title", getResources().getString(R.string.newest_find));
        return title;
    }

    @Override
    protected void initData() {
        discoverType = "feed_newest";
        super.initData();
        ((FrameLayout.LayoutParams)mSwipeRefreshLayout.getLayoutParams()).bottomMargin = 0;
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        if (i == 1004 && i1 == 1005 && null != intent) {
            Video deleteVideo = (Video) intent.getSerializableExtra("deleteArticle");
            if (deleteVideo != null) {
                int deletePos = mItems.indexOf(deleteVideo);
                if (deletePos != -1) {
                    mItems.remove(deletePos);
                    mAdapter.notifyItemRemoved(deletePos);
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
        AppController.getInstance().setTempCachedFeeds(mItems);

        Intent intent = new Intent();
        intent.setClass(getActivity(), NewestDetailActivity.class);
        intent.putExtra("url",ApiUrls.NEWEST);
        intent.putExtra("pos", position);
        // mIndex already points past the last loaded page, which is why the detail fragment
        // decrements it.
        intent.putExtra("page",mIndex);
        intent.putExtra("last",mLast);
        getActivity().startActivityForResult(intent,1004);
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // mIndex is 1 only on the first load or after setRefreshRequestParams, so the list is
        // replaced rather than extended.
        if (mIndex == 1) {
            mItems.clear();
        }
        String title = response.getSimpleDataStr("title");
        if (!TextUtils.isEmpty(title)) {
            PreferenceStore.instance().putString("newest_title", title);
            tvTitle.setText(title);
        }
        List<Video> data = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        hasMore = data != null && data.size() > 0;
        if (hasMore) {
            mItems.addAll(data);
        } else if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
            ToastUtils.Short(R.string.no_more_content);
        }
        mAdapter.notifyDataSetChanged();

        long last = response.getSimpleDataLong("last");

        // Example: a response with last = 500 sets the cursor to 500. A response without it falls
        // back to the score of the last Video.
        if (last > 0) {
            mLast = last;
        } else {
            mLast = getLastArticleTimestamp();
        }
        AppController.getInstance().getParamsMap().put("newest", mLast);
        // Runs even when the response is empty. Example: a refresh sends page 1 and leaves 2; a
        // load more then sends 2 and leaves 3.
        mIndex ++;
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // When no success has advanced mIndex yet, it is bumped to 2. Load more then never sends
        // page 1, which onRequestSuccess would treat as a clearing refresh.
        if (mIndex == 1) {
            mIndex ++;
        }
        // Both this fragment and NewestDetailFragment write "newest", so paging in the detail
        // screen also moves this list's cursor.
        mLast = AppController.getInstance().getLongValueParam("newest");
    }

    @Override
    protected void setRefreshRequestParams() {
        // Together with mIndex = 1, this makes the next response clear the list.
        mIndex = 1;
        mLast = 0;
    }
}
