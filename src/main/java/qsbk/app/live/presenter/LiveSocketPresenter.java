/*
 * Connects a live room's activity to its WebSocket session and forwards the socket's lifecycle
 * events to that activity. It builds the socket URL and query parameters from the room, the
 * activity, the current user and the anchor. It also keeps a per-second count of incoming messages
 * that feeds an overload flag. The `super` calls run before the activity hooks, so the base
 * presenter's handling always comes first.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.location.LocationManager2;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;

public class LiveSocketPresenter extends LiveSocketPresenter2 {
    private static final String TAG = "m";

    public LiveBaseActivity mActivity;
    /**
     * Start, in epoch milliseconds, of the current one-second counting window. Because it starts
     * at 0, the first message always opens a new window.
     */
    protected volatile long mStatMessageTime = 0;
    protected volatile int mStatMessageCount = 0;
    /**
     * Score of consecutive busy seconds, kept between 0 and 10 by statMessageCountPerSecond.
     */
    protected volatile int mStatMessageOverloadCount = 0;

    public LiveSocketPresenter(Activity activity) {
        super(activity);
        mActivity = (LiveBaseActivity) activity;
    }

    @Override
    protected void connectWebSocket() {
        String url;
        // A scheme prefix is removed from srvIP itself, so the room field keeps only the bare
        // host, and the URL is then rebuilt with wss.
        if (mLiveRoom.srvIP.startsWith("wss://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("wss://", "");
            url = String.format("wss://%s/access", mLiveRoom.srvIP);
        } else if (mLiveRoom.srvIP.startsWith("ws://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("ws://", "");
            url = String.format("wss://%s/access", mLiveRoom.srvIP);
        } else {
            url = !TextUtils.isDigitsOnly(mLiveRoom.srvIP.replace(".", "")) ? String.format("wss://%s/access", mLiveRoom.srvIP) : String.format("ws://%s/access", mLiveRoom.srvIP);
        }
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("room_type", Long.toString(mActivity.mLive.room_type));
        params.put("encoding", "text");

        // Feed-origin and tap tracking values are sent only for viewers; tapIndex goes along only
        // when stSource is set.
        if (mActivity instanceof LivePullActivity) {
            LivePullActivity livePullActivity = (LivePullActivity) mActivity;
            if (livePullActivity.stSource != null) {
                params.put("stSource", livePullActivity.stSource);
                params.put("tapIndex", livePullActivity.tapIndex + "");
            }

            //来自信息流
            if (livePullActivity.from == 2) {
                params.put("from", "feed");
            }
        }
        params.put("source", AppHelper.getInstance().getUserInfoProvider().getUserOrigin() + "");
        params.put("source_id", AppHelper.getInstance().getUserInfoProvider().getUserId() + "");
        if (mActivity.mLive != null && mActivity.mLive.author != null) {
            params.put("anchor_id", mActivity.mLive.author.getOriginId() + "");
            params.put("anchor_source", mActivity.mLive.author.getOrigin() + "");
        }
        // The finished URL comes from RequestManager.convertParams with the live salt applied to
        // these parameters.
        url = RequestManager.convertParams(url, params, 0, RequestManager.LIVE_SALT);
        mWebSocketHandler.connect(url);
    }

    @Override
    protected WebSocketHandler createWebSocketHandler() {
        return WebSocketHandler.create();
    }

    public LinkedBlockingDeque<Object> getSendedQueue() {
        return mWebSocketHandler.getSendedQueue();
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("room_type", Long.toString(mActivity.mLive.room_type));
        // The anchor and location fields are added only when the author has a positive platform
        // id.
        if (mActivity.mLive.author != null && mActivity.mLive.author.getPlatformId() > 0) {
            params.put("anchorid", mActivity.mLive.author.getOriginId() + "");
            params.put("anchorsource", mActivity.mLive.author.getOrigin() + "");
            // A saved location is preferred; otherwise the activity's coordinates are used, but
            // only if both differ from NON_LOCATION; with neither, no location is sent.
            LocationInfo lastSavedLocation = LocationManager2.getLastSavedLocation(false);
            if (lastSavedLocation != null) {
                params.put("longitude", lastSavedLocation.longitude + "");
                params.put("latitude", lastSavedLocation.latitude + "");
            } else {
                if (mActivity.longitude != LocationInfo.NON_LOCATION && mActivity.latitude != LocationInfo.NON_LOCATION) {
                    params.put("longitude", mActivity.longitude + "");
                    params.put("latitude", mActivity.latitude + "");
                }
            }
        }
        return params;
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return ApiUrls.LIVE_ROOM_SOURCE;
    }

    @Override
    protected boolean isEnableConnectWebSocket() {
        // Connecting is allowed only while the activity is not finishing, is resumed and has
        // mLiving set.
        return !isFinishing() && mActivity.mLiving && isOnResume();
    }

    public boolean isMessageOverload() {
        // True after at least five busy seconds in net. For example, five one-second windows in a
        // row with 60 or more messages each raise the score from 0 to 5.
        return mStatMessageOverloadCount >= 5;
    }

    @Override
    protected void onBeforeConnectWebSocket() {
        mActivity.onBeforeConnectWebSocket();
    }

    @Override
    public void onConnect() {
        super.onConnect();
        mActivity.onWebSocketConnected();
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        super.onWebSocketServerIpLoaded(response);
        // The activity parses the parent part of the same response after the base class has
        // handled it.
        mActivity.parseLiveRoomData(response.parent);
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage message) {
        super.receiveMessageAndRefreshUI(message);
        // Every message is counted before the activity refreshes its UI.
        statMessageCountPerSecond();
        mActivity.receiveMessageAndRefreshUI(message);
    }

    @Override
    protected void showLiveMessage(LiveMessage message) {

    }

    @Override
    protected void showToPayDialog() {
        mActivity.showToPayDialog();
    }

    /**
     * Counts messages into one-second windows, and a window is closed only when the next message
     * arrives. A silent gap therefore merges into one long window, and the count stays at least 1
     * at every rollover after the first.
     */
    public void statMessageCountPerSecond() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mStatMessageTime >= 1000) {
            Logger.d(TAG, "received message count " + mStatMessageCount + "/s and stat message overload count " + mStatMessageOverloadCount);
            // A window with 60 or more messages raises the score, capped at 10. From the cap, six
            // quieter windows are needed to drop back below 5.
            if (mStatMessageCount >= 60) {//1秒接收消息不少于60条
                if (mStatMessageOverloadCount < 10) {
                    mStatMessageOverloadCount += 1;
                }
            } else if (mStatMessageCount > 0 && mStatMessageOverloadCount > 0) {
                mStatMessageOverloadCount -= 1;
            }
            mStatMessageTime = currentTime;
            mStatMessageCount = 0;
        }
        // The message that triggered the rollover is counted in the new window.
        ++mStatMessageCount;
    }
}
