/*
 * Base live list pointed at the new-live endpoint with its own title and tab index. After the base
 * data setup it sets discoverType to "home_new" for this source.
 */
package qsbk.app.remix.ui.live;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.remix.R;

public class NewLiveListFragment extends BaseLiveListFragment {
    @Override
    protected String getRequestUrl() {
        return ApiUrls.GET_NEW_LIVE_LIST;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.grid_pager_live_new);
    }

    @Override
    protected void initData() {
        super.initData();
        //发现页来源
        discoverType = "home_new";
    }

    @Override
    public String getTabIndex() {
        return "newlist";
    }
}
