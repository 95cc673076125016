/*
 * Shows one topic's feed in a pull-to-refresh list and pages it from the hot-list endpoint,
 * filtered by category and topic. newInstance packs the topic and category into arguments, and
 * onCreate unpacks them. initView finds the list view; initData wires the refresh delegate, starts
 * the first load and attaches video autoplay. For each request, the delegate derives two cursors,
 * one per community_type, from the items already loaded, so paging depends on what the list holds.
 * Tapping an item opens its detail screen, and an item reported at position -1 is removed locally.
 */
package qsbk.app.feed.ui.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.R;
import qsbk.app.feed.adapter.FeedListAdapter;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.model.Topic;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.live.widget.player.GridAutoPlayHelper;

public class TopicFeedFragment extends BaseFragment{
    private RefreshRecyclerView mRefreshRecyclerView;
    private Topic mTopic;
    private String mType;
    
    /**
     * Cursors sent as comm_position and remix_position. They are reset to 0 for page 1 and
     * recomputed from the loaded items for later pages.
     */
    private long mCommPosition = 0;
    private long mRemixPosition = 0;
    
    private GridAutoPlayHelper mAutoPlayVideoHelper;
    
    /**
     * Scans the loaded items from the end and keeps the smallest position among those whose
     * community_type equals type. It returns 0 when none match or the list is null. A position of
     * 0 counts as unset, so a later matching item replaces it. Example: matching positions [30,
     * 20, 25] are seen as 25, then 20, then 30, giving 20.
     */
    private long getLastArticlePosition(String type){
        List items = mRefreshRecyclerView.getItems();
        long max = 0;
        if (items != null) {
            for (int i = items.size() - 1;i >= 0;i --){
                FeedItem item = (FeedItem) items.get(i);
                if (item != null) {
                    if (type.equals(item.community_type)) {
                        if (max == 0 || item.position < max) {
                            max = item.position;
                        }
                    }
                }
            }
        }
        
        return max;
    }
    
    /**
     * The topic goes in as a Serializable and the category as a string; onCreate reads both back
     * under the same keys.
     */
    public static Fragment newInstance(Topic topic,String type){
        Fragment fragment = new TopicFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic", topic);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With fewer than two items, the whole view follows enable. From two items on, the view stays
     * enabled and only the pull-up flag follows enable. Nothing happens before initView has set
     * the view.
     */
    public void enableRefresh(boolean enable) {
        if (mRefreshRecyclerView != null) {
            if (mRefreshRecyclerView.getItems().size() < 2) {
                mRefreshRecyclerView.setEnabled(enable);
            } else {
                mRefreshRecyclerView.setEnabled(true);
                //如果有2条及以上数据，那么下拉刷新则永远支持
                mRefreshRecyclerView.setPullUpToRefresh(enable);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_feed;
    }

    @Override
    protected void initData() {
        // The delegate must be installed before forceRefresh below triggers the first request,
        // because that request asks it for the URL and params.
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<FeedItem>() {

            @Override
            public String getRequestUrl() {
                return ApiUrls.FEED_HOT_LIST;
            }

            @Override
            public RecyclerView.Adapter getAdapter(final List<FeedItem> list) {
                FeedListAdapter adapter = new FeedListAdapter(getContext(),list ,"topic");
                adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        a_2.onItemClick(parent, view, position, id);
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        // Removal goes through List.remove(Object) with the view's tag, so it only
                        // works if the tag is the item itself; if the tag is not in the list,
                        // nothing is removed.
                        if (position == -1) {
                            //位置为 -1 时删除这条数据
                            mRefreshRecyclerView.getItems().remove(view.getTag());
                            mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
                            if(mRefreshRecyclerView.getItems().isEmpty()){
                                mRefreshRecyclerView.getEmptyView().show();
                            }
                        } else {
                            // Any other position indexes the list given to getAdapter and opens
                            // the detail screen with request code 1000.
                            FeedDetailActivity.launch(getActivity(),list.get(position), 1000,false);
                        }
                    }
                });
                return adapter;
            }

            @Override
            public List<FeedItem> onSuccess(BaseResponse response) {
                return response.getListResponse("data",new TypeToken<List<FeedItem>>(){});
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyView) {
                emptyView.setEmptyContent(false, R.drawable.feed_detail_no_comment, TopicFeedFragment.this.getString(R.string.feed_empty), 0, TopicFeedFragment.this.getString(R.string.goto_refresh), new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        mRefreshRecyclerView.forceRefresh();
                    }
                });
            }


            @Override
            public Map<String, String> getRequestParams() {
                // Example: on page 3, if the lowest loaded comm item has position 120 and no remix
                // items are loaded, the request carries comm_position=120 and remix_position=0.
                if (mRefreshRecyclerView.getPage() == 1) {
                    mCommPosition = 0;
                    mRemixPosition = 0;
                } else {
                    mCommPosition = getLastArticlePosition("comm");
                    mRemixPosition = getLastArticlePosition("remix");
                }

                Map<String,String> params = new HashMap<>();
                params.put("comm_position",String.valueOf(mCommPosition));
                params.put("remix_position",String.valueOf(mRemixPosition));
                // mType is null when no arguments were set; topic_id is sent only when a topic was
                // given.
                params.put("cate",mType);
                if(mTopic != null){
                    params.put("topic_id",String.valueOf(mTopic.id));
                }
                return params;
            }
        });
        mRefreshRecyclerView.forceRefresh();
        // The helper is attached to the inner RecyclerView and targets child views with id
        // view_video. It is non-null only from here on.
        mAutoPlayVideoHelper = new GridAutoPlayHelper(R.id.view_video);
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = (RefreshRecyclerView) $(R.id.recyclerview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            mTopic = (Topic) bundle.getSerializable("topic");
            mType = bundle.getString("type");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hide transition is handled: playback pauses when the page is not visible, and
        // nothing here resumes it. The null check covers calls that arrive before initData.
        if (!isVisibleToUser) {
            if(mAutoPlayVideoHelper != null){
                mAutoPlayVideoHelper.onPause();
            }
        }
    }

}
