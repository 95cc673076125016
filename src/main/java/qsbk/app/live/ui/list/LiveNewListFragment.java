/*
 * Supplies the new live list URL and the "newlist" tab key to the shared live list fragment.
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.request.ApiUrls;

public class LiveNewListFragment extends LiveListFragment {
    @Override
    public String getLiveRequestUrl() {
        return ApiUrls.LIVE_NEW_LIST;
    }

    @Override
    public String getTabIndex() {
        return "newlist";
    }
}
