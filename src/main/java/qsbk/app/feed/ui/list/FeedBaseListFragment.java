/*
 * Base for feed tabs that load a paged grid of FeedItem from the feed list API, with subclasses
 * supplying only the category and the empty-state view. initData wires a refresh delegate: the
 * first page sends zero cursors, later pages send the position of the last loaded item of each
 * community type, and each success runs the extra-data hook, notifies the parent through
 * DataSuccessCallback and parses the data array. After each load the highest comm position is
 * saved under the tab tag, which the parent's red-dot polling reads. Item clicks open the detail
 * screen whose result removes or replaces the item in place, and a grid helper auto-plays videos
 * and is paused when the tab hides.
 */
package qsbk.app.feed.ui.list;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseTabListFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.R;
import qsbk.app.feed.adapter.FeedListAdapter;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.model.Topic;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.live.widget.player.GridAutoPlayHelper;
import com.bytedance.applog.q3.a_2;

public abstract class FeedBaseListFragment extends BaseTabListFragment {
    /**
     * Set by the parent before use; receives mTabIndex on every successful load so the parent can
     * clear that tab's red dot.
     */
    private DataSuccessCallback mCallback;

    /**
     * Cursors for the comm and remix streams, recomputed on every request.
     */
    private long mCommPosition = 0L;
    private long mRemixPosition = 0L;
    private int mTabIndex;
    /**
     * When non-empty, adapter positions run one ahead of list indexes, which onActivityResult
     * compensates for.
     */
    protected List<Topic> mTopics = new ArrayList<>();
    private GridAutoPlayHelper mAutoPlayVideoHelper;

    public interface DataSuccessCallback {
        void onUpdateDataSuccess(int index);
    }

    /**
     * Scans from the end for the last loaded item of the given type and returns its position, or 0
     * when none is loaded; e.g. items [comm 50, remix 30, comm 40] give 40 for comm and 30 for
     * remix.
     */
    private long getLastArticlePosition(String communityType) {
        List<FeedItem> items = mRefreshRecyclerView.getItems();
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; --i) {
                FeedItem item = items.get(i);
                if (item != null && communityType.equals(item.community_type)) {
                    return item.position;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the largest position among items of the given type as a string, or 0 when there are
     * none; e.g. comm positions 50 and 40 give 50 regardless of order.
     */
    private String getMaxArticlePosition(String communityType) {
        long pos = 0;
        List<FeedItem> items = mRefreshRecyclerView.getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                FeedItem item = items.get(i);
                if (item != null && communityType.equals(item.community_type)) {
                    long itemPos = item.position;
                    pos = pos < itemPos ? itemPos : pos;
                }
            }
        }

        return String.valueOf(pos);
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        // Resumes auto-play only while the tab is visible; the helper stays null until initData
        // has run.
        if (isVisibleToUser()) {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onResume();
            }
        }
    }

    protected abstract String getCategory();

    protected RecyclerView.Adapter getListAdapter(final List<FeedItem> items, final String tag) {
        FeedListAdapter adapter = new FeedListAdapter(getContext(), items, tag);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                a_2.onItemClick(adapterView, view, position, id);
                VdsAgent.onItemClick(this, adapterView, view, position, id);
                // The adapter reports -1 for an item to drop; the item travels in the view's tag
                // and List.remove(Object) matches it by FeedItem.equals, that is by id.
                if (position == -1) {
                    // 删除失效数据
                    mRefreshRecyclerView.getItems().remove(view.getTag());
                    mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
                    // Shows the placeholder once the last item is gone.
                    if (mRefreshRecyclerView.getItems().isEmpty()) {
                        mRefreshRecyclerView.getEmptyView().show();
                    }
                } else {
                    // Request code 1000 is the one onActivityResult checks to apply the detail
                    // screen's result.
                    FeedDetailActivity.launch(getActivity(), items.get(position), 1000, false);
                }
            }
        });
        return adapter;
    }

    @Override
    protected int getMaxSmoothScrollPosition() {
        return 4;
    }

    /**
     * Hook for subclasses to read extra fields of the list response; runs before the items are
     * parsed.
     */
    protected void onHandleExtraData(BaseResponse response) {
    }

    @Override
    protected void initData() {
        super.initData();
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<FeedItem>() {
            @Override
            public RecyclerView.Adapter getAdapter(List<FeedItem> data) {
                return getListAdapter(data, getTag());
            }

            @Override
            public Map<String, String> getRequestParams() {
                // Page 1 is a fresh load, so both cursors restart at 0; later pages continue from
                // the last item of each type already in the list.
                if (mRefreshRecyclerView.getPage() == 1) {
                    mCommPosition = 0L;
                    mRemixPosition = 0L;
                } else {
                    mCommPosition = getLastArticlePosition(FeedItem.TYPE_COMM);
                    mRemixPosition = getLastArticlePosition(FeedItem.TYPE_REMIX);
                }
                Map<String, String> params = new HashMap<>();
                params.put("comm_position", String.valueOf(mCommPosition));
                params.put("remix_position", String.valueOf(mRemixPosition));

                params.put("cate", getCategory());

                // The gender filter comes from the parent FeedFragment, which force-refreshes the
                // current tab after changing it; outside that parent no gender is sent.
                if (getParentFragment() instanceof FeedFragment) {
                    params.put("gender", ((FeedFragment) getParentFragment()).mGender);
                }

                return params;
            }

            @Override
            public String getRequestUrl() {
                return ApiUrls.FEED_LIST;
            }

            @Override
            public String getTag() {
                // Doubles as the preference key written in onFinished; for the follow category it
                // is feed_follow, which FeedFragment sends back as follow_pos when polling.
                return "feed_" + getCategory();
            }

            @Override
            public void onFinished() {
                //记录好友圈每个分类最新一条作品位置
                PreferenceStore.instance().putString(getTag(), getMaxArticlePosition(FeedItem.TYPE_COMM));
            }

            @Override
            public List<FeedItem> onSuccess(BaseResponse response) {
                //扩展数据
                onHandleExtraData(response);

                // Fires before the items are parsed; the parent clears this tab's red dot in
                // response.
                if (mCallback != null) {
                    mCallback.onUpdateDataSuccess(mTabIndex);
                }

                // Parses the data array of the response into FeedItem objects using a Gson type
                // token.
                return response.getListResponse("data", new TypeToken<List<FeedItem>>() {
                });
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyView) {
                setEmptyView(emptyView);
            }
        });

        // video auto play helper
        mAutoPlayVideoHelper = new GridAutoPlayHelper(R.id.view_video);
        // Attaches to the list's recycler view to drive auto-play of each item's view_video child.
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the detail screen launched with code 1000; the returned item is found in
        // the list by id through FeedItem.equals.
        if (requestCode == 1000 && data != null) {
            FeedItem item = (FeedItem) data.getSerializableExtra("data");
            String status = data.getStringExtra("status");
            List<FeedItem> items = mRefreshRecyclerView.getItems();
            // A deleted status removes the item; any other status replaces the matching entry with
            // the returned copy.
            if (TextUtils.equals(status, "deleted")) {
                items.remove(item);
                mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
            } else {
                int position = items.indexOf(item);
                // An item no longer in the list is ignored.
                if (position != -1) {
                    items.set(position, item);
                    // Adds 1 for the topic row when topics are present, e.g. list index 2 becomes
                    // adapter position 3.
                    mRefreshRecyclerView.getAdapter().notifyItemChanged(position + (!mTopics.isEmpty() ? 1 : 0));
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only pauses here; playback resumes through forceRefreshIfNeed when the tab is visible
        // again.
        if (hidden) {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }

    public void setCallback(DataSuccessCallback callback) {
        mCallback = callback;
    }

    protected abstract void setEmptyView(EmptyPlaceholderView emptyView);

    /**
     * Index of this tab in the parent pager, echoed back through the callback so the parent knows
     * which dot to clear.
     */
    public void setTabIndex(int tabIndex) {
        mTabIndex = tabIndex;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses playback as soon as the tab stops being visible to the user.
        if (!isVisibleToUser) {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }
}
