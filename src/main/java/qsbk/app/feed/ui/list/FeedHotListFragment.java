/*
 * Shows the "jingxuan" topic list using the shared list behaviour of FeedBaseListFragment. It
 * ignores extra response data and shows a tap-to-refresh placeholder only while no topics are
 * loaded.
 */
package qsbk.app.feed.ui.list;

import android.view.View;

import java.util.List;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.feed.R;
import qsbk.app.feed.model.Topic;

public class FeedHotListFragment extends FeedBaseListFragment {

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onHandleExtraData(BaseResponse baseResponse) {

    }

    @Override
    protected void setEmptyView(EmptyPlaceholderView epvEmpty) {
        // Null and an empty list are both treated as nothing loaded; once any topic is present the
        // placeholder is hidden instead.
        if (mTopics == null || mTopics.size() == 0) {
            epvEmpty.setEmptyContent(false, R.drawable.feed_follow_no_user_icon, R.string.feed_follow_no_data, 0, R.string.goto_refresh, new EmptyPlaceholderView.OnEmptyClickListener() {
                @Override
                public void onEmptyClick(View view) {
                    mRefreshRecyclerView.forceRefresh();
                }
            });
        } else {
            epvEmpty.hide();
        }
    }

    @Override
    protected String getCategory() {
        return "jingxuan";
    }
}
