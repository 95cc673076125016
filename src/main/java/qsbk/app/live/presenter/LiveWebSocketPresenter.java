/*
 * Gives the socket presenter its inputs for fetching a websocket server: a POST to the room-create
 * URL with the user id, stream id and filter "None".
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;

public class LiveWebSocketPresenter extends LiveSocketPresenter {
    public LiveWebSocketPresenter(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        // Requires a stream id and a user, since getWebSocketRequestParams reads both without null
        // checks.
        return !TextUtils.isEmpty(mActivity.mLiveStreamId) && mActivity.mUser != null;
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return ApiUrls.LIVE_ROOM_CREATE;
    }

    @Override
    protected void executeNetworkRequest(String url, JsonResponseCallback callback, String tag, boolean shouldCache) {
        RequestManager.getInstance().post(url, callback, tag, shouldCache);
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> map = new HashMap<>();
        map.put("userID", "" + mActivity.mUser.getOriginId());
        map.put("streamID", mActivity.mLiveStreamId);
        map.put("filter", "None");
        return map;
    }
}
