/*
 * Supplies the audio-room list URL and the "audiolist" tab key to the shared live list fragment.
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.request.ApiUrls;

public class LiveAudioListFragment extends LiveListFragment {
    @Override
    public String getLiveRequestUrl() {
        return ApiUrls.LIVE_AUDIO_LIST;
    }

    @Override
    public String getTabIndex() {
        return "audiolist";
    }
}
