/*
 * Pages through one user's videos in a pager. It opens on the list cached in AppController, or
 * fetches the list fresh when that cache is empty. Paging uses two values: last_id is the id of
 * the last loaded item, and page is the number the server returned in its previous response. A
 * last_id of 0 marks a first page, which replaces the list instead of adding to it.
 */
package qsbk.app.remix.ui.feed;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class UserVideoFragment extends BaseArticleFragment {
    public final static String VIDEO_SOURCE_USER = "personal_feed";

    private int mPage = 1;
    private long mLast = 0;
    private long mUserId;

    /**
     * Returns the id of the last item, or 0 when the list is empty, the item is null or the id is
     * not positive. For example, a last id of 1500 sends last_id=1500, while -3 sends 0.
     */
    private long getLastArticleTimestamp() {
        long timestamp = 0;
        if (mItems != null && mItems.size() > 0) {
            Video item = mItems.get(mItems.size() - 1);
            if (item != null) {
                timestamp = item.id;//此id为时间戳
                if (timestamp <= 0) {
                    timestamp = 0;
                }
            }
        }
        return timestamp;
    }

    /**
     * Packs the arguments that loadData reads back. A missing page defaults to 1 there, and a
     * missing position defaults to 0.
     */
    public static UserVideoFragment newInstance(long userId, int pos, int page) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putInt("pos", pos);
        bundle.putInt("page", page);
        UserVideoFragment fragment = new UserVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("last_id", "" + mLast);
        params.put("page", "" + mPage);
        return params;
    }

    @Override
    protected String getRequestUrl() {
        // ApiUrls.USER_VIDEO is a format string that is filled in with the user id.
        return String.format(ApiUrls.USER_VIDEO, mUserId);
    }

    @Override
    protected void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPosition = bundle.getInt("pos", 0);
            mPage = bundle.getInt("page", 1);
            mUserId = bundle.getLong("userId", 0);
        }

        ArrayList<Video> tempCachedFeeds = AppController.getInstance().getTempCachedFeeds();
        if (tempCachedFeeds != null) {
            // The cached feeds are shown at once, and the cursor is taken from their last item, so
            // the next load-more continues after them.
            mItems.addAll(tempCachedFeeds);
            notifyDataSetChanged();
            mLast = getLastArticleTimestamp();

            if (mPosition >= 0) {
                mViewPager.setCurrentItem(mPosition);
                // Checks whether opening at this position should already trigger a load-more.
                checkLoadMore(mPosition);
            }
        } else {
            forceRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void setLoadMoreRequestParams() {
        mLast = getLastArticleTimestamp();
    }

    @Override
    protected void setRefreshRequestParams() {
        mPage = 1;
        mLast = 0;
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // A cursor of 0 marks a refresh, so the list is cleared before the new results are added.
        if (mLast == 0) {
            mItems.clear();
            notifyDataSetChanged();
        }
        // The next page number comes from the top-level "page" field of the response, not from a
        // local counter.
        mPage = response.parent.optInt("page");
        List<Video> articles = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        // An empty or missing feeds list ends paging by setting hasMore to false. The list is left
        // unchanged in that case.
        hasMore = articles != null && articles.size() > 0;
        if (hasMore) {
            mItems.addAll(articles);
            notifyDataSetChanged();
        }
    }

    @Override
    public String getFrom() {
        return VIDEO_SOURCE_USER;
    }
}
