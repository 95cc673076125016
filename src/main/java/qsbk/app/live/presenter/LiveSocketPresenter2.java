/*
 * Keeps a live room's WebSocket connection up: it fetches the server address over HTTP, connects
 * through a handler that a subclass creates, and reschedules attempts with a growing delay.
 * initWebSocket stores the room, attaches the handler and starts tryReconnectWebSocket. The posted
 * runnable then either requests the address, when mLiveRoom has no srvIP, or calls
 * connectWebSocket. Incoming messages pass through onReceiveMessage and are routed by type to
 * system-message, send-error and server-reboot handling. The retry fields are shared by all these
 * callbacks and are reset by onConnect and disconnect.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.PackageUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.ListContent2;
import qsbk.app.live.model.LiveErrorMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageEnvelope;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomStatus;
import qsbk.app.live.model.ModeMessage;

public abstract class LiveSocketPresenter2 extends LiveComponent implements WebSocketClient.OnMessageListener {
    protected static final String TAG = "websocket";

    /**
     * 尝试重连的最大间隔（秒）
     */
    protected static int LIVE_RETRY_INTERVAL = 5;

    /**
     * Created in initWebSocket. getTag, sendMessage and tryReconnectWebSocket use it without a
     * null check, so initWebSocket must run before them.
     */
    protected WebSocketHandler mWebSocketHandler;
    /**
     * 当前直播间
     */
    protected LiveRoom mLiveRoom;
    /**
     * Set when a non-immediate attempt is posted. It is cleared by the runnable itself, by the
     * address request's success and failure, and by connect, disconnect and error callbacks, so at
     * most one such attempt waits at a time. It is volatile so writes are visible across threads.
     */
    private volatile boolean mTryReconnectWebSocketExecuted = false;//是否正在执行
    //尝试重连间隔
    private int mTryReconnectWebSocketDelay;
    /**
     * Counts attempts since the last reset. getWebSocketServerIp allows request retries only while
     * it is below 3, and tryReconnectWebSocket restarts the delay once it exceeds 3.
     */
    private int mTryReconnectWebSocketRetryCount;
    /**
     * Filled from the room's template when the address loads, handed to the handler on every
     * attach, and cleared in detachActivity.
     */
    protected Map<String, String> mImageTemplateMap = new HashMap<>();

    public LiveSocketPresenter2(Activity activity) {
        super(activity);
    }

    /**
     * The new room id comes from rank and the server address from title, so the runnable connects
     * straight away instead of fetching an address. count gives the delay in seconds: -1 becomes 1
     * and 45 is capped to 30. An immediate reconnect is then posted with that delay.
     */
    private void onServerReboot(LiveMessage data) {
        ListContent2 content = (ListContent2) data.getLiveMessageContent();
        if (content != null && content.rank > 0 && !TextUtils.isEmpty(content.title)) {
            if (null == mLiveRoom)
                mLiveRoom = new LiveRoom();
            mLiveRoom.roomID = content.rank;
            mLiveRoom.srvIP = content.title;
            int delay = content.count >= 0 ? content.count : 1;
            mTryReconnectWebSocketDelay = delay > 30 ? 30 : delay;
            tryReconnectWebSocket(true);
        }
    }

    /**
     * Only popup-type messages that are not the normal type get a confirm dialog. Normal messages
     * and all other types go to showLiveMessage.
     */
    private void onSystemMessage(ModeMessage msg) {
        boolean dialogShown = false;
        if (!msg.isNormalType()) {
            if (msg.isPopupWindowType()) {
                showConfirmDialog(msg, R.string.i_got_it);
                dialogShown = true;
            }
        }
        if (!dialogShown)
            showLiveMessage(msg);
    }

    /**
     * Shows a one-button dialog with the message's content as its text.
     */
    private void showConfirmDialog(LiveMessage msg, int buttonTextResId) {
        DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog);
        dialogBuilder.message(msg.getContent()).positiveAction(
                getString(buttonTextResId));
        AppHelper.showDialogFragment(getActivity(), dialogBuilder);
    }

    /****************************接收websocket消息间-开始*************************************/

    @Override
    public void onReceiveMessage(Object message) {
        // Every message is cast to LiveMessage. Only those with a sequence id of zero or below are
        // dispatched; the others cause no action in this method.
        LiveMessage data = (LiveMessage) message;
        if (data.getSeqId() > 0) {
        } else {
            receiveMessageAndRefreshUI(data);
        }
    }

    /**
     * The handler's sent queue is searched first, and only the first envelope with a matching
     * client message id is removed. Every queued entry is assumed to be a LiveMessageEnvelope,
     * because the loop casts each one.
     */
    protected void onSendError(LiveErrorMessage msg) {
        LinkedBlockingDeque<Object> sendedQueue = mWebSocketHandler.getSendedQueue();
        if (sendedQueue != null && sendedQueue.size() > 0) {
            Iterator<Object> it = sendedQueue.iterator();
            Object obj;
            LiveMessageEnvelope e;
            while (it.hasNext()) {
                obj = it.next();
                e = (LiveMessageEnvelope) obj;
                if (msg.getClientMessageId() == e.getClientMessageId()) {
                    // The break right after removing keeps the loop from advancing the iterator
                    // once the deque has changed.
                    sendedQueue.remove(obj);
                    break;
                }
            }
        }
        // Codes -2 and -37 show the pay dialog, -34 and -330 show bind dialogs, and -250 to -221
        // stay silent. Codes from -199 to -100 refresh the config and then also fall through to
        // the toast. For example, -150 refreshes the config and then toasts the message content.
        int errorCode = msg.getErrorCode();
        if (errorCode == -2) {
            showToPayDialog();
        } else {
            if (errorCode > -200 && errorCode <= -100) {
                if (!PackageUtils.isPackageBoBo(getActivity()))
                    ConfigManager.instance().updateConfigInfo(true);
                ConfigManager.instance().updateConfigInfo(true);
            }
            if (errorCode == -34) {
                // The positive button opens mobile binding for the current activity. The -330
                // dialog below does the same, passing the extra argument 2.
                DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        AppHelper.getInstance().getUserInfoProvider().toMobileBind(LiveSocketPresenter2.this.getActivity());
                    }
                };
                dialogBuilder.message(msg.getContent()).positiveAction(
                        getString(R.string.bind_now))
                        .negativeAction(getString(R.string.bind_later));
                AppHelper.showDialogFragment(getActivity(), dialogBuilder);
            } else if (errorCode == -37) {
                showToPayDialog();
            } else if (errorCode == -330) {
                DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        AppHelper.getInstance().getUserInfoProvider().toMobileBind(LiveSocketPresenter2.this.getActivity(), 2);
                    }
                };
                dialogBuilder.message(msg.getContent()).positiveAction(
                        getString(R.string.setting_confirm))
                        .negativeAction(getString(R.string.setting_cancel));
                AppHelper.showDialogFragment(getActivity(), dialogBuilder);
            } else if (errorCode >= -250 && errorCode <= -221) {
                // 此区间的错误码不提示
            } else {
                // Any code not matched above shows the server text, or the default send-error
                // string when that text is empty.
                String errorMsg = msg.getContent();
                if (TextUtils.isEmpty(errorMsg))
                    errorMsg = getString(R.string.live_send_error);
                ToastUtils.Long(errorMsg);
            }
        }
    }

    /****************************接收websocket消息间-结束*************************************/

    /**
     * 重连的runnable
     */
    protected Runnable mTryReconnectWebSocketRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.d(TAG, getTag() + " websocket try connect executing... ");

            // The flag is cleared and any other queued copy of this runnable is removed first, so
            // the calls below can schedule again. With no network, the runnable reschedules
            // through the normal path, which still requires an idle, attached handler.
            mTryReconnectWebSocketExecuted = false;
            removeDelayed(this);
            if (NetworkMonitor.getInstance().isNetworkAvailable()) {
                // When the address is missing, it is fetched first; connecting waits for
                // onWebSocketServerIpLoaded.
                if (mLiveRoom == null || TextUtils.isEmpty(mLiveRoom.srvIP)) {
                    getWebSocketServerIp();
                } else {
                    if (!mWebSocketHandler.isConnected() && isEnableConnectWebSocket())
                        connectWebSocket();
                }
            } else {
                if (isEnableConnectWebSocket())
                    tryReconnectWebSocket(false);
            }
        }

    };

    /**
     * After an activity change, the existing handler is attached again with the same template map
     * and listener. Nothing happens if initWebSocket has not run.
     */
    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        if (mWebSocketHandler != null) {
            mWebSocketHandler.attach(getBaseActivity(), mImageTemplateMap);
            mWebSocketHandler.setOnMessageListener(this);
        }
    }

    /**
     * This disconnects and detaches the handler and empties the template map. The retry fields
     * keep their values; disconnect() is the method that resets them.
     */
    @Override
    public void detachActivity() {
        super.detachActivity();
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
            mWebSocketHandler.detach();
        }
        if (mImageTemplateMap != null)
            mImageTemplateMap.clear();
    }

    /**
     * Depends on the handler, so it fails if called before initWebSocket.
     */
    public String getTag() {
        return mWebSocketHandler.getTag();
    }


    public void sendMessage(LiveMessageEnvelope msg) {
        if (msg != null)
            mWebSocketHandler.sendMessage(msg);
    }

    /**
     * 发送直播消息并刷新显示
     */
    public void sendLiveMessageAndRefreshUI(LiveMessage liveMessage) {
        // The message is sent and then handled locally as if it had been received. A message of
        // type 9, 11, 13 or 55 sent this way also triggers its handler here.
        if (liveMessage != null) {
            mWebSocketHandler.sendMessage(liveMessage);
            receiveMessageAndRefreshUI(liveMessage);
        }
    }

    /**
     * Resets the scheduling state, so the next tryReconnectWebSocket posts with a delay of 0 and
     * starts counting from 0 again.
     */
    public void disconnect() {
        if (mWebSocketHandler != null)
            mWebSocketHandler.disconnect();
        mTryReconnectWebSocketExecuted = false;
        mTryReconnectWebSocketRetryCount = 0;
        mTryReconnectWebSocketDelay = 0;
    }

    public void detach() {
        if (mWebSocketHandler != null)
            mWebSocketHandler.detach();
    }

    public WebSocketClient getAttachedWebSocketHandler() {
        return mWebSocketHandler;
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public User getLoginUser() {
        return AppHelper.getInstance().getUserInfoProvider().getUser();
    }

    public boolean isConnected() {
        return mWebSocketHandler != null && mWebSocketHandler.isConnected();
    }

    public boolean isConnecting() {
        return mWebSocketHandler != null && mWebSocketHandler.isConnecting();
    }

    /**
     * Types 13 and 55 are handled as system messages, 9 as send errors and 11 as server reboots;
     * other types are ignored here. Each cast assumes the object's class matches its type code.
     */
    public void receiveMessageAndRefreshUI(LiveMessage data) {
        int type = data.getMessageType();
        switch (type) {
            case 13:
            case 55: {//系统消息
                ModeMessage msg = (ModeMessage) data;
                onSystemMessage(msg);
            }
            break;
            case 9://发送错误
            {
                onSendError((LiveErrorMessage) data);
            }
            break;
            case 11: {//服务器重启
                onServerReboot(data);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Needs a non-null mLiveRoom. getWebSocketServerIp checks this through
     * checkGetWebSocketServerIpParams before it builds the callback that calls this method.
     */
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
        params.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());
        return params;
    }

    public void initWebSocket(LiveRoom room) {
        mLiveRoom = room;
        mWebSocketHandler = createWebSocketHandler();
        mWebSocketHandler.attach(getBaseActivity(), mImageTemplateMap);
        mWebSocketHandler.setOnMessageListener(this);
        tryReconnectWebSocket(false);
    }

    /**
     * The request is skipped while the activity is finishing or while the room is missing or has a
     * room id of 0 or below. On success, the pending runnable and the flag are cleared before the
     * response is parsed; failures go to onWebSocketServerIpFailed.
     */
    public void getWebSocketServerIp() {
        if (isFinishing()) {
            Logger.d(TAG, getTag() + " websocket get server ip ignored by activity is finishing");
            return;
        }
        if (!checkGetWebSocketServerIpParams()) {
            Logger.d(TAG, getTag() + " websocket get server ip ignored by " + mLiveRoom);
            return;
        }
        Logger.d(TAG, getTag() + " websocket get server ip");
        JsonResponseCallback callback = new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                return getWebSocketRequestParams();
            }

            @Override
            public void onFailed(int code, String message) {
                onWebSocketServerIpFailed(code, message);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                removeDelayed(mTryReconnectWebSocketRunnable);
                mTryReconnectWebSocketExecuted = false;
                onWebSocketServerIpLoaded(response);
            }
        };
        // The count has already been increased before the runnable runs. So attempts 1 and 2 allow
        // the request to retry, while attempts 3 and 4 do not.
        boolean canRetry = mTryReconnectWebSocketRetryCount < 3;
        executeNetworkRequest(getWebSocketServerIpUrl(), callback, "get_websocket_server_ip", canRetry);
    }

    protected boolean checkGetWebSocketServerIpParams() {
        return null != mLiveRoom && mLiveRoom.roomID > 0;
    }

    /**
     * A parsed room is accepted only if it has a server address. A room id of 0 in the response is
     * replaced by the previous id. Templates are merged into the map, a positive balance is
     * stored, and the retry count is reset. The socket connects unless room_status exists with
     * status 0.
     */
    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        long roomId = mLiveRoom != null ? mLiveRoom.roomID : 0;
        Logger.d(TAG, getTag() + " websocket " + ("room id " + roomId) + " server ip loaded");
        LiveRoom room = response.getResponse(new TypeToken<LiveRoom>() {
        });
        if (room != null && !TextUtils.isEmpty(room.srvIP)) {
            if (room.roomID == 0)
                room.roomID = roomId;
            mLiveRoom = room;

            if (mLiveRoom.template != null) {
                mImageTemplateMap.putAll(mLiveRoom.template);
            }
            if (mLiveRoom.balance > 0)
                AppHelper.getInstance().getUserInfoProvider().setBalance(mLiveRoom.balance, mLiveRoom.package_coin);
            mTryReconnectWebSocketRetryCount = 0;
            Logger.d(TAG, getTag() + " websocket " + ("address " + mLiveRoom.srvIP));
            //房间状态为0时不连接websocket
            LiveRoomStatus roomStatus = mLiveRoom.room_status;
            if (roomStatus == null || roomStatus.status != 0) {
                connectWebSocket();
            }
        }
        // This runs even when the room was not accepted. Because it runs after the room's balance,
        // its values win when both are present.
        if (response.contains("balance")) {
            long balance = response.getSimpleDataLong("balance");
            long package_coin = response.getSimpleDataLong("package_coin");
            AppHelper.getInstance().getUserInfoProvider().setBalance(balance, package_coin);
        }
    }

    /**
     * Subclasses may add conditions; by default, connecting is blocked only while the activity is
     * finishing.
     */
    protected boolean isEnableConnectWebSocket() {
        return !isFinishing();
    }

    /**
     * A negative code with a non-empty reason shows a toast. Since && binds tighter than ||, the
     * first test is -50 or any code from -538 to -509, and either one finishes the activity. Code
     * -20 opens login with request code 1001; every other code reschedules.
     */
    protected void onWebSocketServerIpFailed(int errorCode, String errorReason) {
        if (errorCode < 0) {
            if (!TextUtils.isEmpty(errorReason))
                ToastUtils.Short(errorReason);
        }
        mTryReconnectWebSocketExecuted = false;
        if (errorCode == -50 || errorCode <= -509 && errorCode >= -538) {
            finish();
        } else if (errorCode == -20) {
            AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
        } else {
            tryReconnectWebSocket(false);
        }
    }

    public int getTryReconnectWebSocketDelay() {
        return mTryReconnectWebSocketDelay;
    }

    /**
     * 尝试重新连接-websocket
     */
    public void tryReconnectWebSocket(boolean immediately) {
        // The immediate path ignores the flag and the handler's state. It posts with the current
        // delay and then sets the delay to 1; onServerReboot uses it this way. The other path
        // needs an attached handler that is neither connecting nor connected, with no attempt
        // already waiting.
        if (!isFinishing()) {
            Logger.d(TAG, getTag() + " websocket try connect preparing... " + mTryReconnectWebSocketDelay);
            if (immediately) {
                postDelayed(mTryReconnectWebSocketRunnable,
                        mTryReconnectWebSocketDelay * 1000);
                mTryReconnectWebSocketDelay = 1;
            } else if (mWebSocketHandler.isAttached() && !mWebSocketHandler.isConnecting() && !mWebSocketHandler.isConnected() && !mTryReconnectWebSocketExecuted) {

                mTryReconnectWebSocketExecuted = true;
                if (mTryReconnectWebSocketRetryCount > 3) {
                    mTryReconnectWebSocketDelay = 1;
                    mTryReconnectWebSocketRetryCount = 0;
                }
                mTryReconnectWebSocketRetryCount++;
                // This subclass hook runs once for each attempt that is scheduled, before the
                // runnable is posted.
                onBeforeConnectWebSocket();
                postDelayed(mTryReconnectWebSocketRunnable,
                        mTryReconnectWebSocketDelay * 1000);
                // The delay grows as d*2+1 and is capped at LIVE_RETRY_INTERVAL. Starting from the
                // field's initial 0, the posted delays run 0, 1, 3, 5 seconds, because 3 becomes 7
                // and is then clipped to 5. After four attempts the count passes 3 and the delays
                // start again at 1 (1, 3, 5, 5). onConnect resets it to 1.
                if (mTryReconnectWebSocketDelay < LIVE_RETRY_INTERVAL)
                    mTryReconnectWebSocketDelay = mTryReconnectWebSocketDelay * 2 + 1;
                if (mTryReconnectWebSocketDelay > LIVE_RETRY_INTERVAL)
                    mTryReconnectWebSocketDelay = LIVE_RETRY_INTERVAL;
            } else {
                Logger.d(TAG, getTag() + " websocket " +
                        "try connect " + "waiting... " +
                        ", handler attached " + mWebSocketHandler.isAttached() +
                        ", connecting " + mWebSocketHandler.isConnecting() +
                        ", connected " + mWebSocketHandler.isConnected() +
                        ", executed " + mTryReconnectWebSocketExecuted);
            }
        } else {
            // While the activity is finishing, any waiting attempt is removed and nothing new is
            // scheduled.
            removeDelayed(mTryReconnectWebSocketRunnable);
            mTryReconnectWebSocketExecuted = false;
        }
    }

    /**
     * A successful connect cancels the waiting attempt and resets the scheduling state.
     */
    @Override
    public void onConnect() {
        removeDelayed(mTryReconnectWebSocketRunnable);
        mTryReconnectWebSocketRetryCount = 0;
        mTryReconnectWebSocketDelay = 1;
        mTryReconnectWebSocketExecuted = false;
    }

    /**
     * Close code 403 does not trigger a reconnect; every other code schedules one through the
     * normal path.
     */
    @Override
    public void onDisconnect(int i, String s) {
        mTryReconnectWebSocketExecuted = false;
        if (i != 403) {
            tryReconnectWebSocket(false);
        }
    }

    /**
     * Errors always schedule a reconnect through the normal path, which still skips scheduling if
     * the handler is connecting or connected.
     */
    @Override
    public void onError(Throwable ex) {
        mTryReconnectWebSocketExecuted = false;
        tryReconnectWebSocket(false);
    }

    /**
     * Sends a GET through RequestManager with the given tag and retry permission. Subclasses can
     * override it to change how the request is sent.
     */
    protected void executeNetworkRequest(String url, JsonResponseCallback callback, String tag, boolean canRetry) {
        RequestManager.getInstance().get(url, callback, tag, canRetry);
    }

    public Map<String, String> getImageTemplateMap() {
        return mImageTemplateMap;
    }

    /**
     * Empty by default; it is called from tryReconnectWebSocket before each posted attempt.
     */
    protected void onBeforeConnectWebSocket() {

    }

    /**
     * Called by the runnable, and by onWebSocketServerIpLoaded once mLiveRoom holds a server
     * address.
     */
    protected abstract void connectWebSocket();

    /**
     * Called once by each initWebSocket call. The result replaces any earlier handler and is
     * attached immediately.
     */
    protected abstract WebSocketHandler createWebSocketHandler();

    /*获取websocket服务器地址的请求链接*/

    protected abstract String getWebSocketServerIpUrl();

    /*显示直播间消息*/
    protected abstract void showLiveMessage(LiveMessage msg);

    /*显示充值钱包弹窗*/
    protected abstract void showToPayDialog();
}
