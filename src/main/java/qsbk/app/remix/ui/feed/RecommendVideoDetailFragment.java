/*
 * Detail pager for recommended videos. It starts from AppController's cached list and pages by
 * page number only, sending a fixed count and an optional lat/lon pair. loadData shows the cached
 * items at the passed position, or forces a refresh when there is no cache. onRequestSuccess
 * clears on page 1 and appends only videos not already present. Load more increments the page, and
 * refresh resets it to 1.
 */
package qsbk.app.remix.ui.feed;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class RecommendVideoDetailFragment extends BaseArticleFragment {

    private int mIndex = 1;

    private String mUrl;

    private String lat;
    private String lon;

    public static RecommendVideoDetailFragment newInstance(String url, int pos, int page, String lat, String lon) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("pos", pos);
        args.putInt("page", page);
        // Location is stored only as a pair, so the request sends both coordinates or neither.
        if (lat != null && lon != null) {
            args.putString("lat", lat);
            args.putString("lon", lon);
        }

        RecommendVideoDetailFragment fragment = new RecommendVideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mIndex);
        if (lat != null && lon != null) {
            map.put("lat", lat);
            map.put("lon", lon);
        }
        // Every request asks for 10 items with recommend set to "0".
        map.put("count", "10");
        map.put("recommend", "0");
        return map;
    }

    @Override
    protected String getRequestUrl() {
        return mUrl;
    }

    @Override
    protected void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString("url");
            mPosition = bundle.getInt("pos", 0);
            // The passed page is kept as it is, so the next load more requests the page after it.
            mIndex = bundle.getInt("page", 1);
            lat = bundle.getString("lat");
            lon = bundle.getString("lon");
        }

        ArrayList<Video> cachedFeeds = AppController.getInstance().getTempCachedFeeds();
        if (cachedFeeds != null) {
            mItems.addAll(cachedFeeds);
            notifyDataSetChanged();
            if (mPosition >= 0) {
                //默认显示在第mPosition个内容
                mViewPager.setCurrentItem(mPosition);
                //判断是否需要加载更多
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
    protected void onRequestSuccess(BaseResponse response) {
        // Page 1 clears the list before the response is checked, so an empty refresh leaves the
        // pager empty with hasMore false.
        if (mIndex == 1) {
            mItems.clear();
            notifyDataSetChanged();
        }
        String title = response.getSimpleDataStr("title");
        if (!TextUtils.isEmpty(title)) {
            // Saved under the same key NewestFragment reads for its title.
            PreferenceStore.instance().putString("newest_title", title);
        }
        List<Video> data = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        hasMore = data != null && data.size() > 0;
        if (hasMore) {
            for (int i = 0; i < data.size(); i++) {
                Video video = data.get(i);
                // Skips videos already in the list, so overlap between cached items and new pages
                // adds no duplicates.
                if (!mItems.contains(video)) {
                    mItems.add(video);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // Only the page number moves; there is no cursor to carry between requests.
        mIndex ++;
    }

    @Override
    protected void setRefreshRequestParams() {
        mIndex = 1;
    }

    @Override
    public String getFrom() {
        return "nearby";
    }

}
