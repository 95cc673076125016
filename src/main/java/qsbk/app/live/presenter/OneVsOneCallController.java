/*
 * Runs one one-to-one call over a websocket session: it fetches the server address, connects,
 * sends dial, reconnect and heartbeat requests, and moves a volatile call status between no-call,
 * ringing, accepted and ended as dial responses arrive. Incoming messages enter at
 * receiveMessageAndRefreshUI, which routes them to dial, gift, balance, game and close handlers;
 * these forward to the attached OneVsOneActivity only when attachActivity stored one. The round id
 * lives in the session and is mirrored to mRoundId. It is saved in PreferenceStore when the anchor
 * side accepts, and onConnect reads it back to reconnect. Ringing and cancel tones use one static
 * AudioPlayer, and a wake lock is held from the first ring until finish. initWebSocket assigns
 * isAnchor before calling super, so any session that createWebSocketHandler builds during that
 * call sees the role.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.AudioPlayer;
import qsbk.app.core.util.AudioVolumeManager;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.DialogBuilder.ConfirmDialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.match.OneOnOneSession;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.DialMessage;
import qsbk.app.live.model.GameMessage;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveAlertMessage;
import qsbk.app.live.model.LiveErrorMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.helper.UserRecommendHelper;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.ui.ovo.OvoGradeDialog;
import qsbk.app.live.util.VibratorHelper;
import qsbk.app.live.util.WakeLockHelper;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;

/**
 * 一对一通话
 */
public class OneVsOneCallController extends LiveSocketPresenter2 {
    /**
     * Heartbeat period in milliseconds (20 * 1000 = 20 s). It is the delay before the first
     * heartbeat after connect and also the gap between repeats.
     */
    public static final int HEART_BEAT_INTERVAL = 20 * 1000;
    /**
     * PreferenceStore key for the round id that the anchor side saves on accept; onConnect reads
     * it to send RECONNECT and clearRoundId removes it.
     */
    public static final String ONE_VS_ONE_ROUND_ID = "live_one_vs_one_round_id";
    /**
     * Local call states. Heartbeat replies carry a status in the same number space, and the value
     * 1, which has no constant here, is also handled there.
     */
    private static final int CALL_STATUS_NO_CALL = 0;
    private static final int CALL_STATUS_RINGING = 2;
    private static final int CALL_STATUS_ACCEPT = 3;
    private static final int CALL_STATUS_END = 4;

    private GiftLayout mGiftAnimLayout;
    private LargeGiftLayout mLargeGiftAnimLayout;
    /**
     * Static, so one player is shared by all controller instances; releaseTone nulls it and
     * playTone creates a new one on demand.
     */
    private static AudioPlayer sPlayerManager;
    private long mRoundId;
    private boolean isAnchor;
    private WakeLockHelper mPowerUtils;

    private OneVsOneActivity mActivity;
    /**
     * Start time passed to the call-state stat; it is reset each time ringing starts.
     */
    private long mCallTime = System.currentTimeMillis();
    /**
     * Text from a type-2 charge alert, kept until the grade dialog is dismissed and then broadcast
     * by showChargeAlertOnFinish.
     */
    private String mChargeAlertOnFinish;
    private long mCallDuration;
    private long mCouponCount;
    private long mGiftCount;
    /**
     * Resource id of the last tone passed to playTone, so a looping tone that is already playing
     * is not restarted.
     */
    private int mLastPlayResId;
    private boolean isAcceptor;
    /**
     * True when the anchor is calling the user. It is computed in setAcceptor and reported by
     * setVideoChatOver's stat.
     */
    private boolean isCallFromAnchor;
    private int mCallType = 1;// 1: 视频通话
    private boolean mRetweetUserVideo;
    private String mLivePushUrl;
    /**
     * Volatile so each read sees the latest write, whichever thread made it; handlers, runnables
     * and statEvent all read it.
     */
    private volatile int mCallStatus = CALL_STATUS_NO_CALL;
    /**
     * Read from the server-ip response field "freeCardCnt", on the user side only.
     */
    public int mFreeCardCount;//免费卡数量
    /**
     * Grade dialog shown after a call. It is set back to null on dismiss or by closeGradeDialog,
     * so the next call end builds a new one.
     */
    private OvoGradeDialog mOneVsOneGradeDialog;

    public OneVsOneCallController(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        // When the room parameters are missing, the failure is reported at once (justNow true) and
        // the screen is closed before false is returned to the base class.
        boolean result = super.checkGetWebSocketServerIpParams();
        if (!result) {
            statEvent("1v1_error_server_ip", String.valueOf(mLiveRoom), true);
            ToastUtils.Short("房间信息丢失");
            close();
        }
        return result;
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return ApiUrls.LIVE_ROOM_ONE_VS_ONE;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Only a OneVsOneActivity sets mActivity and the gift layouts. For any other activity
        // mActivity stays null, isOneVsOneActivity returns false, and all UI forwarding is
        // skipped.
        if (activity instanceof OneVsOneActivity) {
            mActivity = (OneVsOneActivity) activity;
            mLargeGiftAnimLayout = (LargeGiftLayout) findViewById(R.id.large_gift_anim);
            mGiftAnimLayout = (GiftLayout) findViewById(R.id.gift_anim);
        }
    }

    @Override
    protected void onWebSocketServerIpFailed(int errorCode, String errorMsg) {
        super.onWebSocketServerIpFailed(errorCode, errorMsg);
        statEvent("1v1_error_server_ip", errorCode + "-" + errorMsg, false);
    }

    @Override
    public void detachActivity() {
        // Only the user side runs the base detach; gift layouts and the tone are released for both
        // roles.
        if (!isAnchor) {
            super.detachActivity();
        }

        if (mLargeGiftAnimLayout != null) {
            mLargeGiftAnimLayout.releaseResource();
        }
        if (mGiftAnimLayout != null) {
            mGiftAnimLayout.releaseResource();
        }
        // This also releases the static player that other instances share.
        releaseTone();
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse result) {
        super.onWebSocketServerIpLoaded(result);
        // User side only: a room whose status is 0 closes the screen before any response data is
        // applied.
        if (mActivity != null && !isAnchor()) {
            if (mLiveRoom != null && mLiveRoom.room_status != null && mLiveRoom.room_status.status == 0) {
                ToastUtils.Short(R.string.audio_room_ended);
                close();
                return;
            }

            mFreeCardCount = result.getSimpleDataInt("freeCardCnt");

            // The anchor is updated only when anchor_info has "name". Each opt call keeps the
            // current value when a key is missing, but the two prices default to 0.
            final JSONObject anchorInfo = result.getData("anchor_info");
            if (anchorInfo != null && anchorInfo.has("name")) {
                final User anchor = getAnchor();
                // getAnchor reads the session, so the session must already exist here.
                anchor.id = anchorInfo.optLong("user_id", anchor.id);
                anchor.origin = anchorInfo.optLong("source", anchor.origin);
                anchor.name = anchorInfo.optString("name", anchor.name);
                anchor.headurl = anchorInfo.optString("avatar", anchor.headurl);
                anchor.vip = anchorInfo.optInt("vip", anchor.vip);
                int oneVsOnePrice = anchorInfo.optInt("price");
                int audioOneVsOnePrice = anchorInfo.optInt("audio_price");
                mActivity.onUpdateOneVsOneData(oneVsOnePrice, audioOneVsOnePrice);
                mActivity.loadUserInfo();
            }
        }
    }

    public void initWebSocket(LiveRoom liveRoom, boolean isAnchor) {
        this.isAnchor = isAnchor;
        // Resetting from END lets onConnect send its dial again; onConnect skips the dial while
        // the status is END.
        this.mCallStatus = CALL_STATUS_NO_CALL;
        super.initWebSocket(liveRoom);
        // When already connected, the session's room, if it has a positive roomID, replaces
        // mLiveRoom and its templates are merged before the heartbeat is posted.
        if (isConnected()) {
            final LiveRoom connectedRoom = getWebSocketHandler().getLiveRoom();

            if (connectedRoom != null && connectedRoom.roomID > 0) {
                //如果存在连接中的房间号，恢复之前的房间信息查询逻辑
                mLiveRoom = connectedRoom;
                if (mLiveRoom.template != null) {
                    mImageTemplateMap.putAll(mLiveRoom.template);
                }
            }
            postDelayed(mSendCallHeartBeatRunnable);
        }
    }

    @Override
    protected WebSocketHandler createWebSocketHandler() {
        // Builds the session for the current role, which is why isAnchor must be assigned first.
        return OneOnOneSession.create(isAnchor);
    }

    @Override
    public void onConnect() {
        // Dial type: anchor and acceptor sends ANCHOR_DIAL; exactly one of the two sends
        // RECONNECT; neither, with a saved key, restores that round id and sends RECONNECT;
        // otherwise DIAL. For example, a user with no saved key sends DIAL, and sendDialRequest
        // then starts the calling tone.
        int dialType = DialMessage.DIAL;
        if (isAnchor && isAcceptor) {
            dialType = DialMessage.ANCHOR_DIAL;
        } else if (isAnchor || isAcceptor) {
            dialType = DialMessage.RECONNECT;
        } else if (PreferenceStore.instance().contains(ONE_VS_ONE_ROUND_ID)) {
            // 初始化时，尝试对之前断开连接时的数据重连。
            getWebSocketHandler().setRoundId(PreferenceStore.instance().getLong(ONE_VS_ONE_ROUND_ID, 0));
            dialType = DialMessage.RECONNECT;
        }
        // After a call has ended on this instance, a reconnect does not dial again, but heartbeats
        // still start after 20 s.
        if (mCallStatus != CALL_STATUS_END) {
            sendDialRequest(dialType);
        }
        postDelayed(mSendCallHeartBeatRunnable, HEART_BEAT_INTERVAL);
    }

    @Override
    public void onDisconnect(int code, String reason) {
        super.onDisconnect(code, reason);
        // Heartbeats stop while disconnected. Clearing isAcceptor means the next onConnect picks
        // the dial type from role and saved round id alone.
        removeDelayed(mSendCallHeartBeatRunnable);
        isAcceptor = false;
    }

    @Override
    public void onError(Throwable exp) {
        super.onError(exp);
        removeDelayed(mSendCallHeartBeatRunnable);
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage webSocketMessage) {
        super.receiveMessageAndRefreshUI(webSocketMessage);
        // Dispatch on the numeric message type; each cast assumes the message class matches that
        // type.
        switch (webSocketMessage.getMessageType()) {
            // Dial responses drive the call state machine.
            case 122:
                onDialResponse((LiveAlertMessage) webSocketMessage);
                break;
            case 1:
                if (isOneVsOneActivity()) {
                    mActivity.showLiveMessage(webSocketMessage);
                }
                break;
            // Both types play a gift animation.
            case 6:
            case 56:
                onShowGiftAnim((GiftMessage4) webSocketMessage);
                break;
            // Both types forward a balance update.
            case 14:
            case 202:
                onBalanceUpdate(webSocketMessage);
                break;
            // Closes the call screen when it is attached.
            case 12:
                if (isOneVsOneActivity()) {
                    mActivity.doClose();
                }
                break;
            case 124:
                onOVOGameResponse((GameMessage) webSocketMessage);
                break;
            default:
                break;
        }
    }

    private void onOVOGameResponse(GameMessage message) {
        // Stores the server's flag for the one-vs-one button, then shows the message.
        isBtnOneVsOneEnable = message.isOneVsOneEnable();
        showLiveMessage(message);
    }

    private void onShowGiftAnim(GiftMessage4 giftMessage) {
        // Animates only when attachActivity found both layouts, using the large layout when it
        // supports the gift and the regular one otherwise. The message is shown in every case.
        if (mLargeGiftAnimLayout != null && mGiftAnimLayout != null) {
            if (mLargeGiftAnimLayout.isSupportLargeAnim(giftMessage)) {
                mLargeGiftAnimLayout.addGift(giftMessage);
            } else {
                mGiftAnimLayout.addGift(giftMessage);
            }
        }
        // Only the user side reports the gift-send stat, with gift data looked up by the message's
        // gift id.
        if (!isAnchor()) {
            GiftData giftData = ConfigManager.instance().getGiftDataById(giftMessage.getGiftId());
            AppHelper.getInstance().getUserInfoProvider().getStatService().onSendGiftEvent(getAnchor(), giftData, "1v1");
        }
        showLiveMessage(giftMessage);
    }

    @Override
    protected void showLiveMessage(LiveMessage webSocketMessage) {
        if (isOneVsOneActivity()) {
            mActivity.showLiveMessage(webSocketMessage);
        }
    }

    /**
     * Written from type-124 game messages.
     */
    public boolean isBtnOneVsOneEnable = false;

    private void onBalanceUpdate(LiveMessage message) {
        if (isOneVsOneActivity()) {
            mActivity.onBalanceUpdate(message);
        }
    }

    private void onMessageAlert(LiveAlertMessage alertMessage) {
        // Type 1 shows a balance alert with duration; type 2 saves the text for after the call;
        // any other type shows a toast only when the text is non-empty.
        if (alertMessage.getAlertType() == 1) {
            onBalanceAlert(alertMessage);
        } else if (alertMessage.getAlertType() == 2) {
            onChargeAlert(alertMessage);
        } else if (!TextUtils.isEmpty(alertMessage.getAlert())) {
            ToastUtils.Short(alertMessage.getAlert());
        }
    }

    private void onBalanceAlert(LiveAlertMessage alertMessage) {
        if (isOneVsOneActivity()) {
            mActivity.onBalanceAlert(alertMessage.getDuration(), alertMessage.getAlert());
        }
    }

    private void onChargeAlert(LiveAlertMessage alertMessage) {
        //显示充值提示
        if (isOneVsOneActivity()) {
            // Saved only when the call screen is attached.
            mChargeAlertOnFinish = alertMessage.getAlert();
        }
    }

    private void onChargeSuccess(LiveAlertMessage alertMessage) {
        if (isOneVsOneActivity()) {
            mActivity.setBalanceAlertVisible(false);
        }
    }

    private void onDialResponse(LiveAlertMessage alertMessage) {
        // Responses without content are ignored. Call data is merged and any pending ring timeout
        // is cancelled before the switch; only statuses 1, 2, 9 and 10 start a new one.
        if (alertMessage.getLiveMessageContent() == null) {
            return;
        }
        onUpdateCallData(alertMessage);
        removeDelayed(mCloseOnTimeOutRunnable);
        final int dialStatus = alertMessage.getDialStatus();
        statEvent("1v1_logic", String.valueOf(dialStatus), false);
        // 1 and 9 start the timeout and tone; 2 and 10 also mark this side as acceptor and ring; 4
        // cancels; 3 prepares the mic; 7 rings or prepares depending on whether the screen is
        // attached; 8 alerts; 11 hides the balance alert; 5 alerts and ends the call; 999
        // reconciles a heartbeat.
        switch (dialStatus) {
            case 1:
            case 9:
                closeOnTimeOut(alertMessage.getDuration());//振铃超时限制
                break;
            case 4:
                if (!TextUtils.isEmpty(alertMessage.getAlert())) {
                    ToastUtils.Short(alertMessage.getAlert());
                }
                onVideoChatRequestCancel();
                break;
            case 2:
            case 10:
                closeOnTimeOut(alertMessage.getDuration());//振铃超时限制
                // closeOnTimeOut has already started the tone, so that playTone read isAcceptor
                // before this assignment.
                isAcceptor = true;
                onVideoChatRequest(alertMessage);
                break;
            case 3:
                onVideoChatPrepare(alertMessage);
                break;
            case 7:
                if (!isOneVsOneActivity()) {
                    onVideoChatRequest(alertMessage);
                } else {
                    onVideoChatPrepare(alertMessage);
                }
                break;
            case 8:
                onMessageAlert(alertMessage);
                break;
            case 11:
                onChargeSuccess(alertMessage);
                break;
            case 5:
                onMessageAlert(alertMessage);
                onVideoChatClose();
                break;
            case 999:
                // On a mismatch, if local and remote are both in {0, 1, 4}, the local status
                // adopts the remote one. Any other pair sends RECONNECT; for example, local 3
                // (accepted) against remote 0 reconnects, while local 4 against remote 0 just sets
                // 0.
                int remote = alertMessage.getHeartBeatStatus();
                if (mCallStatus != remote) {
                    Logger.d("websocket", getTag() + " websocket heart beat status not equals, local " + mCallStatus + ", remote " + remote);
                    int local = mCallStatus;
                    if ((local == CALL_STATUS_NO_CALL ||
                            local == 1 ||
                            local == CALL_STATUS_END) && (remote == CALL_STATUS_NO_CALL ||
                            remote == 1 ||
                            remote == CALL_STATUS_END)) {
                        mCallStatus = remote;
                    } else {
                        sendDialRequest(DialMessage.RECONNECT);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onVideoChatRequest(LiveAlertMessage alertMessage) {
        mCallStatus = CALL_STATUS_RINGING;
        mCallTime = System.currentTimeMillis();
        // The wake lock helper is created once per controller and released in finish.
        if (mPowerUtils == null) {
            mPowerUtils = new WakeLockHelper(getActivity());
        }
        mPowerUtils.handleWakeLock(true);
        // Removing the dismiss listener first keeps the old grade dialog from closing the screen
        // that this new call needs.
        closeGradeDialog(true);
        if (isAnchor) {
            if (isOneVsOneActivity()) {
                mActivity.showCallRingUI();
            } else {
                // Anchor side without the call screen: navigates to "/ovo/new" with the call type
                // and the "websocket" source so the screen opens.
                ARouter
                        .getInstance()
                        .build("/ovo/new")
                        .withInt("type", mCallType)
                        .withString("from", "websocket")   //统计来源
                        .withTransition(R.anim.roll_up, R.anim.still_when_down)
                        .navigation(mBaseActivity);
            }

            // Passes the ring duration to the anchor's session.
            getWebSocketHandler().setDuration(alertMessage.getDuration());

        } else {
            if (isOneVsOneActivity()) {
                mActivity.showCallRingUI();
            } else {
                // A user side without the call screen cannot ring; the event is only reported.
                statEvent("1v1_error_request", getActivity().getClass().getName(), true);
            }
        }
    }

    private void onVideoChatPrepare(LiveAlertMessage alertMessage) {
        mCallStatus = CALL_STATUS_ACCEPT;
        // Clearing isAcceptor means a later onConnect sends RECONNECT only for the anchor.
        isAcceptor = false;
        if (isOneVsOneActivity()) {
            mActivity.onPrepareMic(alertMessage.getMicChannel(), alertMessage.getMicAnchorId(), alertMessage.getMicUserId());
        } else {
            // Without the screen it falls back to the request path, which sets the status back to
            // RINGING.
            onVideoChatRequest(alertMessage);
            statEvent("1v1_error_prepare", getActivity().getClass().getName(), true);
        }
        // The room's system message is shown once and then cleared.
        if (mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.sys_msg)) {
            showLiveMessage(LiveMessage.createSystemMessage(getLoginUser().getOriginId(), mLiveRoom.sys_msg));
            mLiveRoom.sys_msg = null;
        }
        if (isAnchor) {
            // Only the anchor side saves the round id, so reconnect data exists only after an
            // accepted call.
            PreferenceStore.instance().putLong(ONE_VS_ONE_ROUND_ID, alertMessage.getRoundId());//主播接听通话时才记录
        }
        // Stops the ringing tone once the call is accepted.
        if (sPlayerManager != null) {
            sPlayerManager.stop();
        }
    }

    private void onVideoChatRequestCancel() {
        // Plays the cancel tone if ringing, marks END and clears the round id before closing.
        setVideoChatOver();
        if (isOneVsOneActivity()) {
            close();
        }
    }

    private void onUpdateCallData(LiveAlertMessage alertMessage) {
        // The screen's call figures are refreshed only for statuses 3, 5, 6 and 7.
        if (isOneVsOneActivity() && (alertMessage.getDialStatus() == 3
                || alertMessage.getDialStatus() == 5
                || alertMessage.getDialStatus() == 6
                || alertMessage.getDialStatus() == 7)) {
            mActivity.onUpdateCallData(alertMessage.getDuration(), alertMessage.getCouponCount(), alertMessage.getGiftCount());
        }
        final OneOnOneSession webSocketHandler = getWebSocketHandler();

        // Fields are copied only when the message carries a positive or non-empty value, so
        // partial messages keep known data.
        if (alertMessage.getRoundId() > 0) {
            mRoundId = alertMessage.getRoundId();
            webSocketHandler.setRoundId(alertMessage.getRoundId());
        }
        if (alertMessage.getAnchorId() > 0) {
            // Origin and vip are overwritten whenever the id is positive; name and avatar change
            // only when non-empty.
            webSocketHandler.mAnchor.origin_id = alertMessage.getAnchorId();
            webSocketHandler.mAnchor.origin = alertMessage.getAnchorSource();
            if (!TextUtils.isEmpty(alertMessage.getAnchorName())) {
                webSocketHandler.mAnchor.name = alertMessage.getAnchorName();
            }
            if (!TextUtils.isEmpty(alertMessage.getAnchorAvatar())) {
                webSocketHandler.mAnchor.headurl = alertMessage.getAnchorAvatar();
            }
            webSocketHandler.mAnchor.vip = alertMessage.getAnchorVip();
        }

        if (alertMessage.getUserSourceId() > 0) {
            webSocketHandler.mUser.origin_id = alertMessage.getUserSourceId();
            webSocketHandler.mUser.origin = alertMessage.getUserSource();
            if (!TextUtils.isEmpty(alertMessage.getUserSourceName())) {
                webSocketHandler.mUser.name = alertMessage.getUserSourceName();
            }
            if (!TextUtils.isEmpty(alertMessage.getUserSourceAvatar())) {
                webSocketHandler.mUser.headurl = alertMessage.getUserSourceAvatar();
            }
            webSocketHandler.mUser.vip = alertMessage.getUserVip();
        }
        if (alertMessage.getDuration() > 0) {
            mCallDuration = alertMessage.getDuration();
        }
        // Status 5 also accepts zero. A coupon count of 0 with status 5 sets mCouponCount to 0,
        // while 0 with status 3 keeps the old value.
        if (alertMessage.getCouponCount() > 0 || alertMessage.getDialStatus() == 5) {
            mCouponCount = alertMessage.getCouponCount();
        }
        if (alertMessage.getGiftCount() > 0 || alertMessage.getDialStatus() == 5) {
            mGiftCount = alertMessage.getGiftCount();
        }
        if (!TextUtils.isEmpty(alertMessage.getLivePushUrl())) {
            mLivePushUrl = alertMessage.getLivePushUrl();
        }
        if (alertMessage.getRetweetUserVideo() > 0) {
            // Any positive value updates the flag, and only 1 makes it true; for example, 2 sets
            // it false.
            mRetweetUserVideo = alertMessage.getRetweetUserVideo() == 1;
        }
        if (alertMessage.getCallType() > 0) {
            mCallType = alertMessage.getCallType();
        }
    }

    /**
     * Fires when no dial response arrives within the ring limit plus 5 s. It acts only with the
     * call screen attached, and the user side also gets an offline toast.
     */
    private Runnable mCloseOnTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isOneVsOneActivity()) {
                if (!isAnchor()) {
                    ToastUtils.Short(R.string.live_one_vs_one_anthor_is_offline);
                }
                mActivity.doClose();
            }
        }
    };

    /**
     * Without the screen it calls finish, which releases the wake lock, tone and round id but
     * skips super.finish.
     */
    private void close() {
        if (isOneVsOneActivity()) {
            mActivity.doClose();
        } else {
            finish();
        }
    }

    public void closeOnTimeOut(long timeOut) {
        // Converts seconds to milliseconds with 5 s added, for example 30 -> 35 000 ms, then
        // starts the looping calling tone.
        postDelayed(mCloseOnTimeOutRunnable, (timeOut + 5) * 1000);//多加5秒
        playCallingTone();
    }

    private String getCallTypeText() {
        return mCallType == 1 ? "video" : "audio";
    }

    public boolean isVideoCallType() {
        return mCallType == 1;
    }

    public boolean isOneVsOneActivity() {
        return mActivity != null;
    }

    /**
     * The cast relies on createWebSocketHandler having built a OneOnOneSession.
     */
    private OneOnOneSession getWebSocketHandler() {
        return ((OneOnOneSession) mWebSocketHandler);
    }

    private void playCallingTone() {
        // Status and call time are reset even when playTone skips a tone that is already looping.
        mCallStatus = CALL_STATUS_RINGING;
        mCallTime = System.currentTimeMillis();
        playTone(R.raw.live_one_vs_one_calling_anchor);
    }

    /**
     * Reposts itself every 20 s until onDisconnect or onError removes it; statEvent drops
     * heartbeat labels.
     */
    private Runnable mSendCallHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendDialRequest(DialMessage.HEART_BEAT);
            postDelayed(this, HEART_BEAT_INTERVAL);
        }
    };

    /**
     * The request carries the session's round id, both parties' origin ids and sources, and the
     * call type. DIAL and ANCHOR_DIAL then start the calling tone, and CLOSE runs the end-of-call
     * steps after sending.
     */
    public void sendDialRequest(int reason) {
        final DialMessage call = new DialMessage(reason, getWebSocketHandler().getRoundId(),
                getAnchor().getOriginId(), getAnchor().getOrigin(),
                getUser().getOriginId(), getUser().getOrigin(),
                mCallType);
        sendMessage(call);
        if (reason == DialMessage.DIAL || reason == DialMessage.ANCHOR_DIAL) {
            playCallingTone();
        } else if (reason == DialMessage.CLOSE) {
            setVideoChatOver();
        }
        statEvent("1v1_send", String.valueOf(reason), false);
    }

    /**
     * 铃声循环播放，同一铃声不重复播放；取消提示音只播放一次
     */
    private void playTone(int resId) {
        if (sPlayerManager == null) {
            sPlayerManager = AudioPlayer.getInstance(AudioManager.STREAM_MUSIC);
        }
        // Every tone loops except the cancel tone. A new resource stops the old tone and plays;
        // the same looping resource returns early; the same cancel tone plays again. For example,
        // two ring calls play once, but two cancel calls play twice.
        boolean loop = resId != R.raw.live_one_vs_one_cancel;
        if (mLastPlayResId != resId) {
            mLastPlayResId = resId;
            sPlayerManager.stop();
        } else if (loop) {
            return;  //避免重复调用ring，上次已在播放中
        }
        // Only an acceptor with a looping tone gets maximum volume and vibration. The earlier
        // volume is read first and restored in onStop.
        final boolean changeVolume = isAcceptor() && loop;
        final int curVolume = AudioVolumeManager.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC);
        if (changeVolume) {
            final int maxVolume = AudioVolumeManager.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
            AudioVolumeManager.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
            VibratorHelper.vibrator(new long[]{0, 180, 80, 120}, 2);
        }
        // Builds a resource URI from the app package name and the raw id.
        final String path = UriUtil.getUriForQualifiedResource(AppHelper.getInstance().getAppContext().getPackageName(), resId).toString();
        sPlayerManager.play(path, loop, new AudioPlayer.PlayerCallback() {
            @Override
            public void onStop() {
                VibratorHelper.cancel();
                if (changeVolume) {
                    AudioVolumeManager.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
    }

    private void releaseTone() {
        if (sPlayerManager != null) {
            sPlayerManager.stop();
            // After release, the next playTone creates a new player.
            sPlayerManager.release();
            sPlayerManager = null;
        }
    }

    public void onVideoChatClose() {
        Logger.d("websocket", "live close message");
        if (isOneVsOneActivity()) {
            final User oppositeUser = getOppositeUser();
            // The stat's last argument is coupons minus gifts for this call.
            AppHelper.getInstance().getUserInfoProvider().getStatService().onCallCloseEvent(oppositeUser, isAnchor, mRoundId, mCallDuration, mCouponCount - mGiftCount);
        }
        setVideoChatOver();

        // With the screen attached and still running, the mic is disconnected. In review mode the
        // screen closes with no dialog. An open grade dialog gets the new figures; otherwise a new
        // dialog is built whose dismiss broadcasts the charge alert and closes the screen.
        if (isOneVsOneActivity() && !isFinishing()) {
            mActivity.onMicDisconnected();
            if (ReviewChecker.isInReview) {
                close();
                return;//审查模式下不显示弹窗
            }
            if (mOneVsOneGradeDialog != null && mOneVsOneGradeDialog.isShowing()) {
                if (mOneVsOneGradeDialog.isShowing() && mOneVsOneGradeDialog.getWindow() != null) {
                    mOneVsOneGradeDialog.updateCallData(mCallDuration, mCouponCount, mGiftCount);
                }
            } else {
                User anchor = getOppositeUser();
                mOneVsOneGradeDialog = new OvoGradeDialog(getActivity(), isVideoCallType(), mRoundId, isAnchor, anchor, mCallDuration, mCouponCount, mGiftCount);
                mOneVsOneGradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mOneVsOneGradeDialog = null;
                        showChargeAlertOnFinish();
                        close();
                    }
                });
                mOneVsOneGradeDialog.show();
                VdsAgent.showDialog(mOneVsOneGradeDialog);
            }
        }
    }

    private void showChargeAlertOnFinish() {
        // Needs both saved alert text and a gift layout; the broadcast is posted on that layout 2
        // s later.
        if (!TextUtils.isEmpty(mChargeAlertOnFinish) && mGiftAnimLayout != null) {
            mGiftAnimLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("chargeAlertOnVideoCallOver");
                    intent.putExtra("content", mChargeAlertOnFinish);
                    mActivity.sendBroadcast(intent);
                }
            }, 2000);
        }
    }

    @Override
    protected void showToPayDialog() {
        // Only with the call screen attached: the tone and vibration stop before the pay dialog is
        // shown.
        if (isOneVsOneActivity()) {
            closeBgMusic();
            mActivity.showToPayDialog();
        }
    }

    public void closeBgMusic() {
        if (sPlayerManager != null) {
            sPlayerManager.stop();
        }
        VibratorHelper.cancel();
    }

    public void closeGradeDialog(boolean needRemoveOnDismiss) {
        // Passing true removes the dismiss listener, so dismissal skips the charge alert and
        // close. Dismiss exceptions are swallowed, and each close is reported with a stack trace.
        if (mOneVsOneGradeDialog != null && mOneVsOneGradeDialog.isShowing() && mOneVsOneGradeDialog.getWindow() != null) {
            if (needRemoveOnDismiss) {
                mOneVsOneGradeDialog.setOnDismissListener(null);//关闭时不触发结束回调
            }
            try {
                mOneVsOneGradeDialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mOneVsOneGradeDialog = null;
            statEvent("1v1_error_close_grade_dialog", needRemoveOnDismiss + " - " + Logger.getFormattedStackTrace(new Throwable()), false);
        }
    }

    public void setUser(User user) {
        getWebSocketHandler().mUser = user;
    }

    public void setAnchor(User anchor) {
        getWebSocketHandler().mAnchor = anchor;
    }

    public void setCallType(int callType) {
        this.mCallType = callType;
    }

    public void setAcceptor(boolean isAcceptor) {
        this.isAcceptor = isAcceptor;
        // True when exactly one of anchor and acceptor holds. An anchor that is not the acceptor
        // sends ANCHOR_DIAL at once.
        isCallFromAnchor = (isAnchor && !isAcceptor) || (!isAnchor && isAcceptor);
        if (isAnchor && !isAcceptor) { //主播主动打电话给用户
            sendDialRequest(DialMessage.ANCHOR_DIAL);
        }
    }

    public boolean isAcceptor() {
        return isAcceptor;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public boolean isOnCall() {
        return mCallStatus == CALL_STATUS_ACCEPT;
    }

    public boolean isRingingOrCalling() {
        return mCallStatus == CALL_STATUS_ACCEPT || mCallStatus == CALL_STATUS_RINGING;
    }

    public boolean isCalling() {
        // True for both no-call and ringing.
        return mCallStatus == CALL_STATUS_NO_CALL || mCallStatus == CALL_STATUS_RINGING;
    }

    public boolean isRing() {
        return mCallStatus == CALL_STATUS_RINGING;
    }

    public User getUser() {
        return getWebSocketHandler() != null ? getWebSocketHandler().mUser : null;
    }

    public User getAnchor() {
        return getWebSocketHandler() != null ? getWebSocketHandler().mAnchor : null;
    }

    protected User getOppositeUser() {
        return isAnchor ? getUser() : getAnchor();
    }

    public void setVideoChatOver() {
        // The call-state stat is sent once per call: it is skipped when already ended or when no
        // round id was received.
        if (isOneVsOneActivity() && mCallStatus != CALL_STATUS_END && mRoundId > 0) {
            final User oppositeUser = getOppositeUser();
            final String from = mActivity.mFrom;
            AppHelper.getInstance().getUserInfoProvider().getStatService().onCallStateEvent(oppositeUser, isAnchor, mRoundId, getCallTypeText(), mCallTime, from, isCallFromAnchor, isOnCall());
        }

        // Recommendations load only for a video call on the user side that never reached accepted
        // and had not already ended.
        if (isVideoCallType() && !isAnchor() && mCallStatus != CALL_STATUS_ACCEPT && mCallStatus != CALL_STATUS_END && !ReviewChecker.isInReview && UserRecommendHelper.needShow()) {//秒拒、接通不显示
            UserRecommendHelper.loadUserRecommendAnthor(mActivity.mOneVsOne);
        }
        // The cancel tone plays if ringing or accepted. Then the status becomes END and the round
        // id is wiped from the session and from storage.
        if (isRingingOrCalling()) {
            playTone(R.raw.live_one_vs_one_cancel);
        }
        mCallStatus = CALL_STATUS_END;
        isAcceptor = false;
        clearRoundId();
    }


    @Override
    public void finish() {
        // Releases the wake lock, tone and round id in every case; the base finish runs only with
        // the call screen attached.
        if (mPowerUtils != null) {
            mPowerUtils.handleWakeLock(false);
        }
        releaseTone();
        clearRoundId();
        if (isOneVsOneActivity()) {
            super.finish();
        }
    }

    private void clearRoundId() {
        getWebSocketHandler().setRoundId(0);
        PreferenceStore.instance().removeKey(ONE_VS_ONE_ROUND_ID);
    }

    private void statEvent(String event, String label, boolean justNow) {
        // Heartbeat labels are never reported. The extra field joins round id, status and call
        // type, for example "123 - 2 - 1".
        if (TextUtils.equals(label, String.valueOf(DialMessage.HEART_BEAT))) {
            return;
        }
        final Context context = AppHelper.getInstance().getAppContext();
        final String extra = getWebSocketHandler().getRoundId() + " - " + mCallStatus + " - " + mCallType;
        StatsAgent.onEvent(context, event, label, String.valueOf(getAnchor().getOriginId()), String.valueOf(getUser().getOriginId()), extra);
        if (justNow) {
            StatsAgent.forceReport(context);
        }
    }

    private void toAuth(String message) {
        // Both buttons finish the controller; the positive one opens authentication first.
        final ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                OneVsOneCallController.this.finish();
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                AppHelper.getInstance().getUserInfoProvider().toAuth(mActivity);
                OneVsOneCallController.this.finish();
            }
        };
        dialogBuilder.message(message).positiveAction(getString(R.string.auth_verify_to_do)).negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(getActivity(), dialogBuilder);
    }

    @Override
    protected void onSendError(LiveErrorMessage errorMessage) {
        final int code = errorMessage.getErrorCode();
        final String content = errorMessage.getContent();
        statEvent("1v1_error", code + "-" + content, false);

        // -419 clears the round only when neither ringing nor accepted. -421 shows pay and -422
        // shows auth. Other codes from -400 down to -599 toast except -410, -415 and -420, and
        // close except -433 to -436; for example, -433 toasts but stays open and -410 closes
        // silently. -999 closes, and the rest go to the base class.
        if (code == -419 && !isRingingOrCalling()) {
            clearRoundId();
        } else if (code == -421) {
            showToPayDialog();
        } else if (code == -422) {
            toAuth(content);
        } else if (code <= -400 && code > -600) {
            if (code != -410 && code != -415 && code != -420) {
                ToastUtils.Short(content);
            }

            if (code != -433 && code != -434 && code != -435 && code != -436) {
                close();
            }
        } else if (code == -999) {
            close();
        } else {
            super.onSendError(errorMessage);
        }
    }

    public long getRoundId() {
        return mRoundId;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        final Map<String, String> paramMap = super.getWebSocketRequestParams();
        // Adds chat_type "video" or "audio" from mCallType.
        paramMap.put("chat_type", getCallTypeText());
        return paramMap;
    }

    @Override
    protected void connectWebSocket() {
        getWebSocketHandler().setLiveRoom(mLiveRoom);
        String socketServerUrl;
        // A scheme-prefixed srvIP loses its prefix (mLiveRoom.srvIP itself changes) and is rebuilt
        // as wss with /access1v1. A bare host uses wss unless it is only digits once dots are
        // removed, in which case it uses ws.
        if (mLiveRoom.srvIP.startsWith("wss://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("wss://", "");
            socketServerUrl = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
        } else if (mLiveRoom.srvIP.startsWith("ws://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("ws://", "");
            socketServerUrl = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
        } else {
            if (!TextUtils.isDigitsOnly(mLiveRoom.srvIP.replace(".", ""))) {
                socketServerUrl = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
            } else {
                socketServerUrl = String.format("ws://%s/access1v1", mLiveRoom.srvIP);
            }
        }
        // Room id, text encoding and the user's source and id go into the query, which
        // RequestManager.convertParams builds with LIVE_SALT.
        final Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("encoding", "text");
        params.put("source", AppHelper.getInstance().getUserInfoProvider().getUserOriginStr());
        params.put("source_id", AppHelper.getInstance().getUserInfoProvider().getUserIdStr());
        socketServerUrl = RequestManager.convertParams(socketServerUrl, params, 0, RequestManager.LIVE_SALT);
        mWebSocketHandler.connect(socketServerUrl);
    }

    public String getLivePushUrl() {
        return mLivePushUrl;
    }

    public boolean isRetweetUserVideo() {
        return mRetweetUserVideo;
    }

    static {
        // Sets the inherited static LIVE_RETRY_INTERVAL to 1 when this class loads; since it is
        // static, this applies wherever that field is read.
        LIVE_RETRY_INTERVAL = 1;
    }
}
