package qsbk.app.live.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONObject;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.live.R;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageEnvelope;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomStatus;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.live.presenter.DecorEffectOverlay;
import qsbk.app.live.presenter.GameOverlay;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveMenuPanel;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LivePkPresenter;
import qsbk.app.live.presenter.LiveSocketPresenter;
import qsbk.app.live.presenter.LiveSwipeController;
import qsbk.app.live.presenter.MicConnectManager;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.live.AdminListDialog;
import qsbk.app.live.widget.live.ProTopRankView;

/**
 * This is the base for live room screens. It owns the room presenters, moves the chat and comment
 * views as the keyboard opens and closes, reacts to the chat socket connecting, and shows sent
 * hearts and comments locally.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveRoomListener, PluginFocusable , PhoneStateReceiver.PhoneStateListener{

    protected static final String TAG = LiveBaseActivity.class.getSimpleName();

    public LiveMessagePresenter mLiveMessagePresenter;
    public DecorEffectOverlay mDecorPresenter;
    public LiveMenuPanel mLiveButtonPresenter;
    public MicConnectManager mMicPresenter;
    public ActivityOverlay mLiveActivityPresenter;
    public LivePkPresenter mPkPresenter;
    public GameOverlay mGamePresenter;
    public GiftSendPresenter mGiftSendPresenter;

    public RelativeLayout dynamicAdjustContain;
    protected ProTopRankView mTopThreeView;
    public View mChatContainer;
    public HighLevelUserEnterView mEnterMarqueeView;
    private String mLiveChatRoomConnectSuccess;
    protected LoadingBar ivConnecting;
    public LinearLayout llLiving;
    protected CommonEditText etComment;

    protected UserCardDialog mUserCardDialog;
    private AdminListDialog mAdminListDialog;
    protected String mAtUserName;
    public User mUser;
    public UserInfo mLoginUser;
    public CommonVideo mLive;
    public LiveRoom mLiveRoom;
    public double mDistance = -1;
    public boolean mShowBottomFollowTipsDialog = false;

    protected LiveSocketPresenter mWebSocketPresenter;
    public LiveSwipeController mLiveTouchPresenter;
    protected List<LiveMessage> mItems = new LinkedList<>();
    protected View mChatPlaceHolder;
    protected View mChatRoomBg; //半径图片
    protected TextView tvBarrageSwitch;//弹幕开关
    protected int mLiveRetryCountOnError = 0;
    protected int mLoveColorIndex = 0;
    protected boolean isAlreadyShowHistoryMessage; //是否已显示过历史消息
    protected boolean isAlreadyShowSystemMessage; //是否已显示过全局消息
    public LinearLayout llComment;

    protected String mScheduleNextRenderTarget;
    private WebPlugin mPlugin;

    // hide 为 true 表示键盘收起
    public void onSoftKeyboardChanged(int keyboardHeight, final boolean hide) {
        if (hide) {
            hideInputCommentView();
        } else {
            ScreenUtils.setNonTransparentNavigationBar(this);
            //隐藏聊天热词Label
            ScrollView layoutLabels = (ScrollView) findViewById(R.id.container_chat_labels);
            if(layoutLabels != null && layoutLabels.getVisibility() == View.VISIBLE){
                    layoutLabels.setVisibility(View.GONE);
            }
        }
        // This stops a fade left over from an earlier keyboard change before deciding whether a
        // new one is needed.
        dynamicAdjustContain.clearAnimation();
        // Java binds && tighter than ||. The fade runs when the keyboard closes while the
        // container is hidden and no PK is active, or when the keyboard opens while the container
        // is visible. In every other case the container keeps its state.
        if (!isInPkMode() && dynamicAdjustContain.getVisibility() != View.VISIBLE && hide
                || dynamicAdjustContain.getVisibility() == View.VISIBLE && !hide) {
            // The one animation serves both directions. Closing the keyboard fades the container
            // in, and opening it fades the container out.
            Animation animHide = AnimationUtils.loadAnimation(getActivity(), hide ? R.anim.trans_fade_in : R.anim.trans_fade_out);
            animHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (!hide) {
                        mDecorPresenter.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dynamicAdjustContain.setVisibility(hide ? View.VISIBLE : View.INVISIBLE);
                    if (hide) {
                        mDecorPresenter.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            dynamicAdjustContain.startAnimation(animHide);
        }

        int commentHeight = llComment.getHeight();
        // Until the comment bar has been laid out, its height is 0. Every margin change is then
        // skipped, though the fade above has already started.
        if (commentHeight <= 0) {
            return;
        }
        // Every margin below starts from the keyboard height minus the navigation bar height. For
        // example, a keyboard of 800 and a navigation height of 120 give 680.
        int bottomMargin = keyboardHeight - getNavigationHideHeight();
        LinearLayout.LayoutParams commentParams = (LinearLayout.LayoutParams) llComment.getLayoutParams();
        commentParams.bottomMargin = bottomMargin;
        llComment.setLayoutParams(commentParams);

        // This is summed before a visible game view is subtracted from bottomMargin, so the
        // marquee uses the full margin. With a comment bar of 100, a margin of 680 and a chat of
        // 400, the marquee sits at 1180.
        int chatContainerHeight = llComment.getHeight() + bottomMargin + mChatContainer.getHeight();
        // With a game view showing, a closed keyboard raises the marquee by the game height. An
        // open keyboard lowers the placeholder, chat container and background margins by that
        // height. The comment bar margin set above keeps the full value.
        if (isGameVisible()) {
            if (hide) {
                chatContainerHeight = chatContainerHeight + mGamePresenter.getGameViewHeight();
            } else {
                bottomMargin = bottomMargin - mGamePresenter.getGameViewHeight();
            }
        }

        FrameLayout.LayoutParams chatParams = (FrameLayout.LayoutParams) mEnterMarqueeView.getLayoutParams();
        chatParams.bottomMargin = chatContainerHeight;
        mEnterMarqueeView.setLayoutParams(chatParams);

        LinearLayout.LayoutParams placeParams = (LinearLayout.LayoutParams) mChatPlaceHolder.getLayoutParams();
        placeParams.bottomMargin = bottomMargin;
        mChatPlaceHolder.setLayoutParams(placeParams);

        FrameLayout.LayoutParams rParams = (FrameLayout.LayoutParams) mChatContainer.getLayoutParams();
        // getHeight still reports the last layout pass here, because the new margin only applies
        // on the next layout.
        rParams.bottomMargin = llComment.getHeight() + bottomMargin;
        mChatContainer.setLayoutParams(rParams);

        // The decor animation is adjusted 200 ms later so that it sees the margins set here.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mDecorPresenter.adjustAnimation();
            }
        }, 200);

        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) mChatRoomBg.getLayoutParams();
        bgParams.bottomMargin = bottomMargin;
        mChatRoomBg.setLayoutParams(bgParams);
        mChatRoomBg.setSelected(!hide);

        int containerHeight = llLiving.getHeight();
        if (containerHeight > 0){
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) llLiving.getLayoutParams();
            if (hide){
                // When the keyboard closes, this removes what the previous keyboard added. For
                // example, 1500 - (800 - 120) gives 820. With no previous keyboard the height
                // stays unchanged.
                lParams.height = getPreviousKeyboardHeight() > 0
                        ? containerHeight - (getPreviousKeyboardHeight() - getNavigationHideHeight())
                        : containerHeight;
            }else{
                // When the keyboard opens, this grows by the change in keyboard height. For
                // example, 1000 + (800 - 0) gives 1800.
                lParams.height = containerHeight + (keyboardHeight - getPreviousKeyboardHeight());
            }
            llLiving.setLayoutParams(lParams);
        }

        // The top rank margin changes only on devices that support a transparent status bar.
        if (!AppHelper.isSupportForTransparentStatusBar()) return;
        if (hide) {
            RelativeLayout.LayoutParams topRankParams = (RelativeLayout.LayoutParams) mTopThreeView.getLayoutParams();
            topRankParams.topMargin = ScreenUtils.dp2Px(8);
            mTopThreeView.setLayoutParams(topRankParams);
        }else {
            AppHelper.addSupportForTransparentStatusBarMargin(mTopThreeView);
        }

    }

    /*
    停止直播
     */
    public void setStopLive() {
        // This raises the retry count from 0 to 1. Larger counts are left as they are.
        if (mLiveRetryCountOnError == 0){
            mLiveRetryCountOnError ++;
        }

        mMicPresenter.doMicCloseConfirm();
        passiveCloseLive();

        doDisconnectLiveChatRoom();

        // This parses as (mLive non-null and an audio room) or PK mode. Only these cases close the
        // screen.
        if (mLive != null && mLive.isAudioRoom() || isInPkMode()){
            doClose(null);
        }
    }

    /*
    如果礼物盒子，游戏界面，涂鸦界面，这几个有一个界面出现，则不切换到透明导航栏
     */
    public void setTransparentNavigationBarIfNeed() {
        if (isGiftBoxShowing() || isGameVisible() || mGiftSendPresenter.isDoodleGiftDrawing()) {
            return;
        }
        ScreenUtils.setTransparentNavigationBar(this);
    }

    @Override
    protected void onStop() {
        // The mic close is confirmed before the superclass stops.
        mMicPresenter.doMicCloseConfirm();
        super.onStop();
        Logger.d(TAG, "live onStop ");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mLiveTouchPresenter.onTouch(v, event);
    }

    public void onUserNameClicked(User user) {
        if (forwardIfNotLogin()) {
            return;
        }

        if (user != null && user.getOriginId() > 0) {

            //键盘打开情况
            if (isShowingInputCommentView()) {
                // With the keyboard open, a name click never opens the card. It inserts an @ only
                // if nothing was @-ed yet or the text is still exactly the previous @ name.
                if (mAtUserName == null || etComment.getText().toString().trim().equals(mAtUserName.trim()))
                    onAtTa(user);
                return;
            }

            // If a panel consumes the back press, the click only closes that panel.
            if (onInterceptBackPressed()) return;

            mUserCardDialog = new UserCardDialog(this, getLiveUser(),
                    mUser, user, getRoomId(), getUserPosition(user.getOriginId()) == 0);
            mUserCardDialog.setOnUserCardBtnClickListener(this);
            mUserCardDialog.setCanceledOnTouchOutside(true);
            // The dialog is built and its dismiss listener is set even when it is not shown, and
            // the field keeps the new instance.
            if (!isFinishing() && isOnResume) {
                mUserCardDialog.show();
            }
            // The navigation bar stays opaque while the card is open. Dismissing the card restores
            // transparency unless the gift box, game or doodle is showing.
            ScreenUtils.setNonTransparentNavigationBar(this);
            mUserCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setTransparentNavigationBarIfNeed();
                }
            });
        }
    }

    public void onWebSocketConnected() {
        // 直播聊天室链接成功，
        AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomWebSocketConnectedEvent(getLiveUser(), getRoomId(), getRoomType());

        // The connect success message is added only when the newest message is the connecting one,
        // so a reconnect does not stack duplicates.
        if (isRequiredShowLiveConnectMessage() && isLastConnectingMessage()){
            LiveMessage message = LiveMessage.createConnectMessage(mLiveChatRoomConnectSuccess);
            receiveMessageAndRefreshUI(message);
        }
        //显示系统消息
        if (!isAlreadyShowSystemMessage && !AppHelper.getInstance().getUserInfoProvider().isLogin() && mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.sys_msg)) {
            isAlreadyShowSystemMessage = true;
            isAlreadyShowHistoryMessage = true;

            LiveMessage msg = LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom.sys_msg);
            receiveMessageAndRefreshUI(msg);
        }

        //主播暂停直播提示
        if(mLiveRoom!=null){
            LiveRoomStatus roomStatus = mLiveRoom.room_status;
            // Room status 2 adds the anchor suspend message on every connect.
            if (roomStatus != null && roomStatus.status == 2) {
                receiveMessageAndRefreshUI(LiveMessage.createAnchorSuspendMessage(mUser.getOriginId(), mLiveRoom.room_status.message));
            }
        }

        postDelayed(mShowLiveMessageRunnable);

        anchorSendExitMsgWhenPull();

        requestBalance();

        mLiveMessagePresenter.showChatHotWordsLabel(false);

        // The scheduled target runs once on connect and is then cleared. An unknown value is
        // cleared without any action.
        if (!TextUtils.isEmpty(mScheduleNextRenderTarget)) {
            if (TextUtils.equals(mScheduleNextRenderTarget, "giftlist")) {
                doGift();
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "drawBox")) {
                doGameOption(1024L);
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "share")) {
                doShare();
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "follow")) {
                doFollowAnchor();
            }
            mScheduleNextRenderTarget = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The follow tips flag follows window focus, so it is false while a dialog or another
        // window has focus.
        this.mShowBottomFollowTipsDialog = hasFocus;
    }

    public void parseLiveRoomData(JSONObject room_data) {
        mLiveRoom = mWebSocketPresenter.getLiveRoom();
        if (mLiveRoom != null) {
            // A room with status 0 shows the end layout and skips all room setup. Transcoding
            // below is still updated in both branches.
            if (mLiveRoom.room_status != null && mLiveRoom.room_status.status == 0) {
                showLiveEndLayout();
            } else {
                postDelayed(mShowLiveMessageRunnable);
                tryConnectWebSocket();
                mLiveActivityPresenter.showActivity(mLiveRoom.activities);

                mDistance = mLiveRoom.distance;
                //update beauty and filter
                if (mLiveRoom.room_status != null) {
                    doFilterAndBeauty(mLiveRoom.room_status.filter, mLiveRoom.room_status.beauty);
                }

                if (!TextUtils.isEmpty(mLiveRoom.decor)) {
                    JSONObject jsonObject = ConfigManager.instance().getLiveDecoration(mLiveRoom.decor);
                    mDecorPresenter.loadDecorData(jsonObject);
                }

                // A missing pkStatus reads as 0. Any value outside 6 to 9 ends PK punishment, but
                // only while PK mode is active.
                int pkStatus = room_data.optInt("pkStatus");
                // Only the statuses 6, 7, 8 and 9 leave PK punishment running.
                if (pkStatus != 6 && pkStatus != 7 && pkStatus != 8 && pkStatus != 9) {
                    if (isInPkMode()) {
                        mPkPresenter.doPkPunishEnd();
                    }
                }

                mLiveButtonPresenter.showCustomButtons();

                relocationFreeGitView();
            }
        }
        mMicPresenter.updateLiveTranscoding(room_data);
        mPkPresenter.updateLiveTranscoding(room_data);
    }

    public void rePullIfMicStateChange(User roomAuthor) {
        rePullIfMicStateChange(roomAuthor, 5000);
    }

    public void receiveMessageAndRefreshUI(final LiveMessage message) {
        receiveMessageAndRefreshUI(message, true);
    }

    public void recoverLiveFromMic() {
        toStartLive();
    }

    /**
     * This drops up to 200 of the oldest messages from the head of the list. A shorter list is
     * emptied.
     */
    public void removeOldMessages() {
        int n = 0;
        Iterator<LiveMessage> it = mItems.iterator();
        while (it.hasNext()) {
            if (n >= 200) break;
            it.next();
            it.remove();
            n++;
        }
    }

    protected void requestBalance() {
        // Logged-out users never request the balance.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) return;
        RequestManager.getInstance().get(ApiUrls.GET_BALANCE, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Missing fields read as 0.
                long coin = data.optLong("coin");
                long packageCoin = data.optLong("package_coin");
                updateBalance(coin, packageCoin);
            }
        }, "request_balance", true);
    }

    public void sendComment(String text) {
        LiveMessageEnvelope message = LiveMessage.createCommentMessage(mUser.getOriginId(), text, getAtUser(text));
        sendCommentAndRefreshUI(message, text);
    }

    public void sendCommentAndRefreshUI(LiveMessageEnvelope message, String comment) {
        sendLiveMessageAndRefreshUI(message);

        AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomSendMessageEvent(getLiveUser(), getRoomId(), getRoomType(), getGameId(), comment, isBarrageOn() ? 1 : 0);
    }

    public void sendGift(GiftData giftData) {
        if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
            mGiftSendPresenter.sendGift(giftData, mLive.author);
        }
    }

    public void sendLiveMessageAndRefreshUI(LiveMessageEnvelope message) {
        if (message != null) {
            mWebSocketPresenter.sendMessage(message);
            // Messages are always sent. The local echo is skipped while mItems is empty, and only
            // types 3 (heart) and 1 (comment) are echoed.
            if (mItems.size() > 0) {
                // 在消息UI中显示心和评论消息
                LiveMessage displayMessage = null;
                if (message.getMessageType() == 3) {
                    displayMessage = LiveMessage.createLoveLiveMessage(mUser.getOriginId(), 1, mLoveColorIndex);
                } else if (message.getMessageType() == 1) {
                    displayMessage = LiveMessage.createCommentLiveMessage(mUser.getOriginId(), ((CommentMessage) message).m.c);
                }
                if (displayMessage != null) {
                    // When mLoginUser is missing or invalid, it is rebuilt from mUser. If mUser is
                    // also null, the echo carries whatever mLoginUser held.
                    if (mLoginUser == null || !mLoginUser.isValid()) {
                        if (mUser != null) {
                            mLoginUser = new UserInfo();
                            mLoginUser.name = mUser.name;
                            mLoginUser.avatar = mUser.headurl;
                            mLoginUser.level = mUser.level;
                            mLoginUser.fl = mUser.family_level;
                        }
                    }
                    displayMessage.setUser(mLoginUser);
                    receiveMessageAndRefreshUI(displayMessage, false);
                }
            }
        }
    }

    public void setChatRoomHeight(int h) {
        mChatContainer.getLayoutParams().height = h;
        llLiving.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChatPlaceHolder.getLayoutParams();
        layoutParams.height = h;
        mChatPlaceHolder.setLayoutParams(layoutParams);
    }

    @Override
    public void setFocusPlugin(WebPlugin plugin) {
        this.mPlugin = plugin;
    }

    protected void showAddTenButton() {
        if (mGiftSendPresenter != null) {
        mGiftSendPresenter.showAddTenButton();
        }
    }

    public void showAdminList() {
        if (!isFinishing() && isOnResume) {
            // The dialog is created once and reused. A reused dialog reloads its data before it is
            // shown again.
            if (mAdminListDialog == null) {
                mAdminListDialog = new AdminListDialog(getActivity(), getRoomId());
                mAdminListDialog.setCanceledOnTouchOutside(true);
            } else {
                mAdminListDialog.loadData();
            }
            ScreenUtils.setNonTransparentNavigationBar(this);
            // The listener is replaced on each show, so the navigation bar is restored on every
            // dismiss.
            mAdminListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setTransparentNavigationBarIfNeed();
                }
            });
            mAdminListDialog.show();
        }
    }

    protected void showBarrageSwitch() {
        if (!isBarrageSwitchOpen()) {
            tvBarrageSwitch.setVisibility(TextView.GONE);
        } else {
            showBarrageSwitch(getBarrageType());
        }
    }

    public void showConnecting() {
        ivConnecting.show(0);
    }

    protected void showConnectingDelayed(){
        ivConnecting.show(1000);
    }

    public void showGameView() {
        mGamePresenter.showGameView();

        // The PK first gift badge is hidden and the navigation bar made opaque while the game view
        // is showing.
        mPkPresenter.setPkFirstGiftVisible(false);
        ScreenUtils.setNonTransparentNavigationBar(this);
    }

    public void showInputCommentView() {
        showInputCommentView(1);
    }

}
