/*
 * Pages through hot videos in a pager, seeded from AppController's cached feed list and extended
 * by requests to ApiUrls.HOT_ALPHA. Each request sends a score and an order. Refresh uses "inc"
 * with the first item's score, and load-more uses "desc" with the last item's score. Responses are
 * filtered against the items already held, then prepended for refreshes and appended otherwise,
 * and a refresh scrolls back to the first page.
 */
package qsbk.app.remix.ui.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class HotGridDetailFragment extends BaseArticleFragment {

    private String mOrder; //加载更多时为desc,刷新时为inc
    private long mScore; //刷新排序的参数

    /**
     * 获取该页面最后文章的score，也就是这次应该返回的文章的最小的score，下次加载更多用
     *
     * @return 最后文章的score
     */
    private long getLastArticleScore() {
        // Returns 0 for an empty list or when the last item's score is missing or non-positive.
        long result = 0;
        if (mItems != null && mItems.size() > 0) {
            Video video = mItems.get(mItems.size() - 1);
            if (video != null && video.score > 0) {
                result = video.score;
            }
        }
        return result;
    }

    /**
     * 获取该页面第一篇文章的score，也就是这次应该返回的文章的最大的score,刷新时用
     *
     * @return 第一篇个文章的score
     */
    private long getFirstArticleScore() {
        // Same rule as getLastArticleScore, but for the first item: 0 when there is none or its
        // score is not positive.
        long result = 0;
        if (mItems != null && mItems.size() > 0) {
            Video video = mItems.get(0);
            if (video != null && video.score > 0) {
                result = video.score;
            }
        }
        return result;
    }

    /**
     * 生成这个fragment的静态方法
     *
     * @return 生成的fragment
     */
    public static Fragment newInstance(int pos, String order, long scope) {
        // The value passed as scope is stored under "score", which is the key loadData reads back.
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putLong("score", scope);
        args.putString("order", order);
        Fragment fragment = new HotGridDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPosition = bundle.getInt("pos", 0);
            mOrder = bundle.getString("order");
            mScore = bundle.getLong("score", 0);
        }

        ArrayList<Video> cachedFeeds = AppController.getInstance().getTempCachedFeeds();

        // Cached items are shown first, and mScore is reset to the last item's score so the next
        // load-more continues below them. Without a cache, a full refresh is forced.
        if (cachedFeeds != null) { // 先缓存中直接拿数据显示
            // 界面展示已有缓存
            mItems.addAll(cachedFeeds);
            notifyDataSetChanged();
            mScore = getLastArticleScore();

            if (mPosition >= 0) {//跳到对应的位置
                mViewPager.setCurrentItem(mPosition);
                checkLoadMore(mPosition);
            }
        } else {
            forceRefresh();
        }
    }

    @Override
    public String getFrom() {
        return "hot";
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.HOT_ALPHA;
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("score", "" + mScore);
        params.put("order", mOrder);
        return params;
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        List<Video> feeds = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });

        // An empty or missing list ends paging by leaving hasMore false.
        hasMore = feeds != null && feeds.size() > 0;

        if (hasMore) {
            List<Video> newFeeds = new ArrayList<>();

            for (int i = 0; i < feeds.size(); i++) {
                Video video = feeds.get(i);
                // Items already held, as judged by List.contains, are skipped. Example: held
                // scores [90, 80] with a refresh returning [100, 90] adds only 100, giving [100,
                // 90, 80].
                if (!mItems.contains(video))
                    newFeeds.add(video);

            }

            // A refresh ("inc") puts newer items in front; any other order appends them.
            if ("inc".equals(mOrder))
                mItems.addAll(0, newFeeds);
            else
                mItems.addAll(newFeeds);

            notifyDataSetChanged();
        }


        // The jump to the first page happens on every refresh response, even one that brought no
        // new items.
        if ("inc".equals(mOrder)) //刷新 要保证在第一篇
            mViewPager.setCurrentItem(0, true);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void setRefreshRequestParams() {
        mOrder = "inc";
        mScore = getFirstArticleScore();
    }

    @Override
    protected void setLoadMoreRequestParams() {
        mOrder = "desc";
        mScore = getLastArticleScore();
    }
}
