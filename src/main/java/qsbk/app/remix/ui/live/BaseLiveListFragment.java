/*
 * Base for paged live-stream grids. Hide and show changes, the user-visible hint, resume and pause
 * all go through callWhenVisible and callWhenInvisible. These pause or resume the autoplay
 * controller and record when the list was left. On becoming visible again the list force-refreshes
 * if it is empty or more than a minute has passed. Each successful response adds filtered videos
 * with no repeated authors to mItems and advances mPage. Opening a live uses request code 1009,
 * and its result either removes a stream that ended or updates a visible row in place.
 */
package qsbk.app.remix.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.TabIndexable;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.live.widget.player.AutoPlayVideoView;
import qsbk.app.live.widget.player.GridAutoPlayController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.feed.BaseDiscoverFragment;

public abstract class BaseLiveListFragment extends BaseDiscoverFragment implements TabIndexable {
    /**
     * Staleness limit in milliseconds, one minute.
     */
    protected final long TIME_LIMIT_TO_REFRESH = 60_000;
    protected GridAutoPlayController mAutoPlayVideoHelper;
    /**
     * One-based page number sent as "page". It is reset to 1 on refresh and incremented after
     * every successful response.
     */
    protected int mPage = 1;
    /**
     * Time the list was last hidden or paused. It starts at 0, so the first visible check always
     * exceeds the limit.
     */
    protected long mLastTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_livelist_newest;
    }

    private void tryToRefresh() {

        // && binds tighter than ||. The list refreshes when mItems exists and is empty, or when
        // the limit has passed. Example: hidden at t and shown again at t+30 s with items, no
        // refresh; shown at t+90 s, refresh.
        if (mItems != null && mItems.isEmpty()
                || System.currentTimeMillis() - mLastTime > TIME_LIMIT_TO_REFRESH) {
            forceRefresh();
        }
    }

    protected void callWhenInvisible() {
        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onPause();
        }
        mLastTime = System.currentTimeMillis();
    }

    protected void callWhenVisible() {
        // onResume and onHiddenChanged can fire while this tab is not the one shown, so visibility
        // is checked again here instead of assumed.
        if (isVisibleToUser()) {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onResume();
            }
            tryToRefresh();
        } else {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }

    @Override
    protected void setRefreshRequestParams() {
        // Restarting at page 1 makes onRequestSuccess clear the old items.
        mPage = 1;
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // The page is bumped only while it is still 1. After any success onRequestSuccess has
        // already moved mPage on, e.g. to 2 after the first page, so load-more sends that value
        // unchanged.
        if (mPage == 1) {
            mPage++;
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            callWhenVisible();
        } else {
            callWhenInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            callWhenVisible();
        } else {
            callWhenInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        callWhenVisible();
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        callWhenInvisible();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 is the request code passed to toLive by clickItem and by
        // FollowRecommendLiveAdapter.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra("liveStreamId");
            // A missing status reads as -1, so it goes to the update branch, not to removal.
            long status = data.getIntExtra("liveStatus", -1);
            CommonVideo video = (CommonVideo) data.getSerializableExtra("live");
            if (TextUtils.isEmpty(id))
                return;

            // Only the first row with a matching stream_id is removed. If that empties the list,
            // the empty state is shown.
            if (status == 0) {
                //远端关播
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i) instanceof Video && id.equals(((Video) mItems.get(i)).stream_id)) {
                        mItems.remove(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                if (mItems.isEmpty()) {
                    mEmpty.show();
                    setEmptyContent();
                }
            } else if (video instanceof Video) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i) instanceof Video && id.equals(((Video) mItems.get(i)).stream_id)) {
                        mItems.set(i, video);
                        View view = mLayoutManager.findViewByPosition(i);
                        if (view != null) {
                            TextView textView = view.findViewById(R.id.tv_num);
                            if (textView != null)
                                textView.setText(String.valueOf(video.visitors_count));
                            if (video.isAudioRoom()) {
                                TextView content = view.findViewById(R.id.tv_content);
                                if (content != null) {
                                    content.setText(video.getContent());
                                }
                                // The image slot may be an autoplay view or a plain drawee,
                                // depending on the row layout, so both are handled.
                                View logo = view.findViewById(R.id.iv_image);
                                if (logo instanceof AutoPlayVideoView) {
                                    ((AutoPlayVideoView) logo).loadCover(video.getThumbUrl());
                                } else if (logo instanceof SimpleDraweeView) {
                                    ((SimpleDraweeView) logo).setImageURI(video.getThumbUrl());
                                }
                            }
                        }
                        break;
                    }
                }
            }

        }
    }


    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        // The controller autoplays the iv_image view of the rows the recycler view shows, and it
        // is paused and resumed by the visibility calls.
        mAutoPlayVideoHelper = new GridAutoPlayController(R.id.iv_image);
        mAutoPlayVideoHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    protected void setEmptyContent() {
        mEmpty.setEmptyContent(false, R.drawable.has_no_follow, getString(R.string.no_live), 0, getString(R.string.click_view_feed), new EmptyPlaceholderView.OnEmptyClickListener() {

            @Override
            public void onEmptyClick(View view) {
                // Only MainActivity can switch tabs; in any other host the click does nothing.
                if (getActivity() instanceof MainActivity) {
                    Intent data = new Intent();
                    data.putExtra("tab", MainActivity.Tab.Feed.value());
                    ((MainActivity) getActivity()).enterTab(data);
                }
            }
        });
        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Subclass hook for extra response fields. It runs after filtering and before the adapter is
     * notified.
     */
    protected void addExtraData(BaseResponse response) {

    }

    @Override
    protected void onRequestSuccess(final BaseResponse response) {
        // Page 1 replaces the contents and later pages append.
        if (mPage == 1) {
            mItems.clear();
        }
        List<Video> list = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        // Voice rooms are kept only when the preference launch_audio_list_show is 1.
        int showAudioList = PreferenceStore.instance().getInt("launch_audio_list_show", 0) == 1 ? 1 : 0;
        // An empty or missing list ends paging. The no-more toast shows only when the refresh came
        // from pulling at the bottom.
        hasMore = list != null && list.size() > 0;
        if (hasMore) {
            User user = AccountManager.getInstance().getUser();
            for (int i = 0; i < list.size(); i++) {
                Video video = list.get(i);
                // The signed-in user's own non-voice-room live is skipped, matched on both origin
                // id and origin.
                if (!video.isAudioRoom() && user != null && video.author != null
                        && video.author.getOriginId() == user.getOriginId()
                        && video.author.getOrigin() == user.getOrigin()) {
                    continue;
                }
                if (video.isAudioRoom() && showAudioList == 0)
                    continue;

                // A video is dropped when any Video already in mItems has an author with the same
                // origin id and origin, so each author appears once. Videos with a null author are
                // always added.
                boolean isAdd = true;
                for (int j = 0; j < mItems.size(); j++) {
                    Object object = mItems.get(j);
                    if (object instanceof Video) {
                        Video e = (Video) object;
                        if (video.author != null && e.author != null && video.author.getOriginId() == e.author.getOriginId() && video.author.getOrigin() == e.author.getOrigin()) {
                            isAdd = false;
                            break;
                        }
                    }
                }
                if (isAdd) {
                    mItems.add(video);
                }
            }
        } else if (mSwipeRefreshLayout.isRefreshing()
                && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
            ToastUtils.Short(R.string.no_more_content);
        }

        addExtraData(response);
        mAdapter.notifyDataSetChanged();
        // The page advances even when the response was empty.
        mPage++;
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + mPage);
        return params;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Positions past the end of mItems are ignored.
        if (position < mItems.size()) {
            Object item = mItems.get(position);
            if (item instanceof Video) {
                clickItem((Video) item, view, position);
            }
        }
    }

    protected void clickItem(Video video, View view, int position) {
        // The tab index, the position and code 1009 go with the request, so onActivityResult gets
        // the updated live state back.
        AppHelper.getInstance().getUserInfoProvider().toLive(
                getActivity()
                , video
                , view
                , getTabIndex()
                , position
                , 1009);

    }
}
