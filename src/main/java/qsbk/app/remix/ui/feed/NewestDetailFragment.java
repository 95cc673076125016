/*
 * Detail pager for newest or followed videos. It starts from AppController's cached list and pages
 * by a page number plus a "last" cursor. loadData shows the cached items at the passed position,
 * or forces a refresh when no cache exists. onRequestSuccess replaces the items on page 1 and
 * appends otherwise. It then stores the cursor in AppController's params map under "follow" or
 * "newest", and setLoadMoreRequestParams reads it back before the next request.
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
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class NewestDetailFragment extends BaseArticleFragment {

    private int mIndex = 1;
    private long mLast = 0;

    private String mUrl;
    /**
     * Uses the last item's id, not its score, as the cursor. It returns 0 when the list is empty,
     * the last item is null, or its id is not positive.
     */
    private long getLastArticleTimestamp() {
        long lastScore = 0;
        if (mItems != null && mItems.size() > 0) {
            Video lastVideo = mItems.get(mItems.size() - 1);
            if (lastVideo != null && lastVideo.id > 0) {
                lastScore = lastVideo.id;
            }
        }
        return lastScore;
    }

    public static NewestDetailFragment newInstance(String url, int pos, int page, long last) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("pos", pos);
        args.putInt("page", page);
        args.putLong("last", last);
        NewestDetailFragment fragment = new NewestDetailFragment();
        fragment.setArguments(args);
        return fragment;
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
        return mUrl;
    }

    @Override
    protected void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString("url");
            mPosition = bundle.getInt("pos", 0);
            // Falls back to page 1 only when the key is absent.
            mIndex = bundle.getInt("page", 1);
            mLast = bundle.getLong("last", 0);
        }

        ArrayList<Video> cachedFeeds = AppController.getInstance().getTempCachedFeeds();
        if (cachedFeeds != null) {
            mItems.addAll(cachedFeeds);
            notifyDataSetChanged();
            // The page passed is the next one to load; load more advances it again before the request.
            if (mIndex > 1) {
                // Example: the list screen passes page 3 after loading pages 1 and 2. It becomes 2
                // here, and the next load more raises it to 3 again.
                mIndex--;
            }
            // The follow feed keeps the cursor it was given, while other feeds switch to the id of
            // the last cached item.
            if (!mUrl.equals(ApiUrls.FOLLOW_VIDEO)) {
                mLast = getLastArticleTimestamp();
            }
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
        String title = response.getSimpleDataStr("title");
        if (!TextUtils.isEmpty(title)) {
            PreferenceStore.instance().putString("newest_title", title);
        }
        List<Video> data = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        // A null or empty response leaves the items untouched, including on page 1.
        hasMore = data != null && data.size() > 0;
        if (hasMore) {
            // Page 1 means a refresh, so the old items are cleared before the new ones are added.
            if (mIndex == 1) {
                mItems.clear();
                notifyDataSetChanged();
            }
            mItems.addAll(data);
            notifyDataSetChanged();
        }

        long last = response.getSimpleDataLong("last");

        // The follow feed takes the server's "last" as it is, even 0. Other feeds fall back to the
        // last item id when the server gives no positive value.
        if (mUrl.equals(ApiUrls.FOLLOW_VIDEO)) {
            mLast = last;
            // Saving the cursor in the shared map lets setLoadMoreRequestParams pick it up for the
            // next page.
            AppController.getInstance().getParamsMap().put("follow", mLast); //关注参数
        } else {
            if (last > 0) {
                mLast = last;
            } else {
                mLast = getLastArticleTimestamp();
            }
            AppController.getInstance().getParamsMap().put("newest", mLast);
        }
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // The page advances before the request goes out, and the cursor comes from the value saved
        // by the last success. For "newest", the list fragment also writes this key.
        mIndex ++;
        if (mUrl.equals(ApiUrls.FOLLOW_VIDEO)) {
            mLast = AppController.getInstance().getLongValueParam("follow");
        } else {
            mLast = AppController.getInstance().getLongValueParam("newest");
        }
    }

    @Override
    protected void setRefreshRequestParams() {
        mIndex = 1;
        // A refresh restarts from page 1 with no cursor.
        mLast = 0;
    }

    @Override
    public String getFrom() {
        return "newest";
    }
}
