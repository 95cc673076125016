/*
 * Shows a pageable list of topics to pick from, fetched from FEED_PUBLISH_TOPIC_LIST with cate
 * "follow" and parsed from the response's "feeds" list. Paging uses a cursor: page 1 sends last_id
 * 0 and later pages send the id of the last loaded topic. The refresh delegate must be built
 * before forceRefresh starts the first load.
 */
package qsbk.app.feed.ui.publish;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.R;
import qsbk.app.feed.adapter.PublishAddTopicAdapter;
import qsbk.app.feed.model.Topic;

public class PublishAddTopicActivity extends BaseActivity {
    private RefreshRecyclerView mRefreshRecyclerView;
    /**
     * Overwritten on every request, so it only holds the last cursor that was sent.
     */
    private long mLastId = 0;

    /**
     * Returns 0 when nothing is loaded. Otherwise it returns the last item's id, so for loaded ids
     * 50, 42, 37 the next request sends last_id 37.
     */
    private long getLastId() {
        List<Topic> data = mRefreshRecyclerView.getItems();
        if (data == null || data.isEmpty()) {
            return 0;
        }
        Topic topic = data.get(data.size() - 1);
        return topic.id;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_add_topic;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.feed_add_topic);
        mRefreshRecyclerView = (RefreshRecyclerView) $(R.id.recyclerview);
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<Topic>() {
            @Override
            public RecyclerView.Adapter getAdapter(List<Topic> topics) {
                return new PublishAddTopicAdapter(getActivity(), topics);
            }

            @Override
            public Map<String, String> getRequestParams() {
                // Page 1 always resets the cursor, so a refresh starts from the top even while
                // older items are still displayed.
                if (mRefreshRecyclerView.getPage() == 1) {
                    mLastId = 0;
                } else {
                    mLastId = getLastId();
                }
                Map<String, String> params = new HashMap<>();
                params.put("last_id", String.valueOf(mLastId));
                params.put("cate", "follow");
                return params;
            }

            @Override
            public String getRequestUrl() {
                return ApiUrls.FEED_PUBLISH_TOPIC_LIST;
            }

            @Override
            public List<Topic> onSuccess(BaseResponse response) {
                return response.getListResponse("feeds", new TypeToken<List<Topic>>() {
                });
            }
        });
        // This must follow buildRefreshLogic, because the load relies on the delegate for the URL,
        // parameters and parsing.
        mRefreshRecyclerView.forceRefresh();
    }
}
