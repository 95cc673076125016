/*
 * Voice-room list that overrides only the request URL, title, tab index and empty state of
 * LiveListFragment, so paging and refresh come from the parent.
 */
package qsbk.app.remix.ui.live;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

public class AudioListFragment extends LiveListFragment {

    @Override
    protected String getRequestUrl() {
        return ApiUrls.GET_AUDIO_LIST;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.action_audio);
    }

    @Override
    protected void setEmptyContent() {
        // The empty state's button starts a voice room.
        mEmpty.setEmptyContent(false,R.drawable.has_no_audio,
                getString(R.string.no_audio_list_data), 0, getString(R.string.live_start), v -> AppNavigator.toStartAudio(getActivity()));
        // Pull-to-refresh stays on so an empty list can still be pulled to retry.
        this.mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public String getTabIndex() {
        return "audiolist";
    }
}
