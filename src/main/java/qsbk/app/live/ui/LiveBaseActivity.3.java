package qsbk.app.live.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.AudioVolumeManager;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveSocketPresenter;
import qsbk.app.live.presenter.MicPresenter;
import qsbk.app.live.model.GiftMessage;
import qsbk.app.live.model.GiftCountMessage;
import qsbk.app.live.model.TopMessage;
import qsbk.app.live.model.DurationMessage;
import qsbk.app.live.model.WebMessage;
import qsbk.app.live.model.GuardMessage;
import qsbk.app.live.model.LiveDataContent;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageEnvelope;
import qsbk.app.live.model.LiveErrorMessage;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.util.ReportHelper;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.live.ProTopRankView;

/**
 * Shared base for live room screens: holds the chat, gift, entry-effect and game views and routes
 * incoming live messages through filterMessage.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener,
        View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener,
        LiveRoomListener, PluginFocusable,
        PhoneStateReceiver.PhoneStateListener2{

    protected static final String TAG = LiveBaseActivity.class.getSimpleName();

    protected LiveSocketPresenter mWebSocketPresenter;

    /**
     * Holds the delay in seconds for the next reconnect attempt, not a plain attempt count; see
     * doReconnectLive.
     */
    protected int mLiveRetryCountOnError = 0;
    public CommonVideo mLive;
    protected LiveMessageAdapter mAdapter;

    public FrameAnimationView btnLove;

    protected VolumeControllerView mVolumeControllerView;
    public HighLevelUserEnterView mEnterMarqueeView;//入场跑道
    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;//入场动画
    protected ProTopRankView mTopThreeView;

    //gift
    public GiftBox mGiftBox;

    public FreeGiftView mFreeGiftView;

    private LiveMessage mLastShowComment;

    protected String mAtUserName;

    protected FavorLayout mFavorAnimLayout;

    protected CommonEditText etComment;
    public LinearLayout llAction;
    public View mChatContainer;
    public GamePresenter mGamePresenter;
    public LiveActivityPresenter mLiveActivityPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    protected long mLiveDuration;
    protected long mLiveGiftCount;
    protected long mLiveGiftTotal;
    protected long mLiveLikeCount;
    public boolean mLiving;
    public MicPresenter mMicPresenter;
    public FrameLayout mScrollView;
    public User mUser;
    /**
     * Starts at 1 until the first statistics message (type 19) replaces it.
     */
    protected long mOnlineUserCount = 1L;
    protected int mLoveColorIndex = 0;

    /**
     * Fades the action bar and the chat list to 20% opacity.
     */
    public void dim() {
        llAction.setAlpha(0.2f);
        mAdapter.setAlpha(0.2f);
    }

    /**
     * During a mic connection or a PK, both the music and the voice-call streams are adjusted, and
     * the controller shows their sums. For example, music at 7 of 15 and voice call at 3 of 5 show
     * as 10 of 20. Otherwise only the music stream is used.
     */
    protected void adjustVolume(int direction) {
        if (isMicConnecting() || isInPkMode()) {
            AudioVolumeManager.getInstance().getAudioManager().
                    adjustStreamVolume(AudioManager.STREAM_MUSIC, direction,
                            0);
            AudioVolumeManager.getInstance().getAudioManager().
                    adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction,
                            0);

            int currentVolume = AudioVolumeManager.getInstance().
                    getCurrentVolume(AudioManager.STREAM_MUSIC) +
                    AudioVolumeManager.getInstance().
                            getCurrentVolume(AudioManager.STREAM_VOICE_CALL);
            int maxVolume = AudioVolumeManager.getInstance().
                    getMaxVolume(AudioManager.STREAM_MUSIC) +
                    AudioVolumeManager.getInstance().
                            getMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mVolumeControllerView.
                    setVolume(currentVolume, maxVolume,
                            direction);
        } else {
            AudioVolumeManager.getInstance().getAudioManager().adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, direction, 0);
            mVolumeControllerView.
                    setVolume(
                            AudioVolumeManager.getInstance().
                                    getCurrentVolume(AudioManager.STREAM_MUSIC),
                            AudioVolumeManager.getInstance().
                                    getMaxVolume(AudioManager.STREAM_MUSIC),
                            direction);
        }
    }

    private Runnable mForceUpdateGiftConfigRunnable = new Runnable() {
        @Override
        public void run() {
            ConfigManager.instance().deleteConfigAndUpdate();
        }
    };

    /**
     * Shows the connecting state at once, then restarts the stream after 5 seconds.
     */
    protected void doAnchorContinue() {
        showConnecting();
        postDelayed(mDoAnchorContinueRunnable, 5000L);
    }

    private Runnable mDoAnchorContinueRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "live author continue");
            toStartLive();
        }
    };

    protected void doAnchorSuspend() {
        showConnecting();
    }

    /**
     * Scrolls the container back to its origin before the comment input opens.
     */
    protected void doComment() {
        mScrollView.scrollTo(0, 0);
        showInputCommentView();
    }

    public void doFollowAnchor() {
        doFollowAnchor(false);
    }

    protected void doDisconnectLiveChatRoom() {
        if (mWebSocketPresenter != null) {
            mWebSocketPresenter.disconnect();
        }
    }

    /**
     * Game 1024 is refused while the first-charge flag is set. When the game is already live, a
     * hidden game view is shown again. A different game replaces the current one, so the old view
     * is removed before the new one is added.
     */
    public void doGameOption(long gameId) {
        if (gameId == 1024L && ConfigManager.instance().isFirstCharge()) {
            ToastUtils.Short(R.string.live_game_lottery_error);
            return;
        }
        ViewGroup gameOptionsContainer = mLiveButtonPresenter.mGameOptionsContainer;
        gameOptionsContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(gameOptionsContainer, View.GONE);
        if (isGameLive() && mGamePresenter.getGameId() == gameId) {
            if (!mGamePresenter.isGameContentVisible()) {
                showGameView();
            } else {
                // The game is already showing, so only the navigation bar is made opaque and the
                // 1024 game shows a toast.
                ScreenUtils.setNonTransparentNavigationBar(this);
                if (gameId == 1024L) {
                    ToastUtils.Short(R.string.game_lottery_opened);
                }
            }
        } else {
            if (mGamePresenter.isGameLive()) {
                mGamePresenter.removeGameView();
            }
            addGameView(gameId);
        }
    }

    public void doGift() {
        doGift(-1L);
    }

    /**
     * Backoff sequence: 0 -> 1 -> 3 -> 7, capped at 5. The delays are therefore 1s, 3s, then 5s
     * for every later attempt. The counter is never reset here.
     */
    protected void doReconnectLive(Runnable reconnectCallback) {
        if (mLiveRetryCountOnError < 5) {
            mLiveRetryCountOnError = mLiveRetryCountOnError * 2 + 1;
        }
        if (mLiveRetryCountOnError > 5) {
            mLiveRetryCountOnError = 5;
        }
        postDelayed(reconnectCallback, mLiveRetryCountOnError * 1000);
    }

    @Override
    public void doReport(User user) {
        ReportHelper.doReport(this, user);
    }

    /**
     * The text is trimmed and newlines become spaces before any check. Empty input shows a toast
     * and sends nothing.
     */
    protected void doSendComment() {
        String content = etComment.getText().toString().trim().replaceAll("\n", " ");
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Short(R.string.empty_input);
            return;
        }
        // This exact text opens network diagnosis for the current stream URL instead of being sent
        // as a comment.
        if ("@@ping".equals(content)) {
            Intent intent = new Intent(this, NetworkDiagnosisActivity.class);
            intent.putExtra("url", mLive.getLiveUrl());
            startActivity(intent);
            return;
        }
        // Numeric input type means the field is collecting a gift send count, not a comment. The
        // count is handed to the gift box and the gift panel reopens.
        if (etComment.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            etComment.setText("");
            ((LiveGiftBox) mGiftBox).onUpdateSendCount(content);
            hideInputCommentView();
            doGift();
            return;
        }
        boolean clearEditText = true;
        if (isBarrageOn()) {
            String barrageType = getBarrageType();
            long needMoney = ConfigManager.instance().getBarragePrice(barrageType);
            // A paid barrage is checked against the balance before sending. When funds are short,
            // the text is kept and the pay dialog opens.
            if (isInsufficientBalance(needMoney)) {
                showToPayDialog();
                return;
            }
            LiveMessageEnvelope messageEnvelope = LiveMessage.createBarrageMessage(mUser.getOriginId(),
                    content, barrageType, needMoney, getAtUser(content));
            sendCommentAndRefreshUI(messageEnvelope, content);
            // A "b2" barrage leaves the typed text and the @ target in place after sending. Every
            // other send clears them.
            clearEditText = !"b2".equals(barrageType);
        } else {
            sendComment(content);
        }

        if (clearEditText) {
            mAtUserName = "";
            etComment.setText("");
        }
    }

    /**
     * Only runs on the viewer (pull) screen when the love button exists.
     */
    public void doSendLove() {
        if (btnLove != null && this instanceof LivePullActivity) {
            LiveMessageEnvelope love = LiveMessage.createLoveMessage(mUser.getOriginId(), mLoveColorIndex);
            sendLiveMessageAndRefreshUI(love);
            if (btnLove.getVisibility() == View.VISIBLE && !btnLove.isPlaying()) {
                btnLove.play();
            }
            mFavorAnimLayout.addFavor(mLoveColorIndex, 1, 0);
            // Adds 0 to 3 extra default-colour hearts, chosen by the current millisecond modulo 4.
            long cc = System.currentTimeMillis() % 4;
            for (int i = 0; i < cc; i++) {
                mFavorAnimLayout.addFavor(0, 1, 0);
            }
        }
    }

    protected void doSendShare(String platform) {
        sendLiveMessageAndRefreshUI(LiveMessage.createShareMessage(mUser.getOriginId(), platform));
        AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomShareEvent(getLiveUser(), getRoomId(), getRoomType(), getGameId(), platform);
    }

    public void doShare() {
        AppHelper.getInstance().getUserInfoProvider().toShare(getActivity(), mLive);
        statEvent("share_live", mLive.stream_id, "", "button", mUser.getOrigin() + "_" + mUser.getOriginId());
    }

    /**
     * silent 0 does nothing. 1 asks to silence the user, and any other value asks to cancel the
     * silence. The message is sent only after the dialog is confirmed.
     */
    @Override
    public void doSilent(final User user, final int silent) {
        if (silent == 0) {
            return;
        }
        SimpleDialog.ConfirmDialogBuilder confirmDialogBuilder = new SimpleDialog.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                LiveMessageEnvelope message;
                if (silent == 1) {
                    message = LiveMessage.createSilentMessage(mUser.getOriginId(), user.getOrigin(), user.getOriginId());
                } else {
                    message = LiveMessage.createSilentCancelMessage(mUser.getOriginId(), user.getOrigin(), user.getOriginId());
                }
                sendLiveMessageAndRefreshUI(message);
            }
        };
        confirmDialogBuilder.message(getString(silent == 1 ? R.string.live_silent_hint : R.string.live_silent_cancel_hint,
                user.name))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, confirmDialogBuilder);
    }

    /**
     * The entry marquee sits above the action bar and chat container. When the game view is
     * visible, its height is added both to the marquee margin and to the mic area's bottom offset.
     */
    public void dynamicUpdateEnterMarqueeLocation() {
        int height = llAction.getHeight() + mChatContainer.getHeight();
        int mMicMarginBottom = mMicPresenter.getMicMarginBottom();
        if (isGameVisible()) {
            height = height + mGamePresenter.getGameViewHeight();
            mMicMarginBottom = mMicMarginBottom + mGamePresenter.getGameViewHeight();
        }
        FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mEnterMarqueeView.getLayoutParams();
        params.bottomMargin = height;
        mEnterMarqueeView.setLayoutParams(params);

        mMicPresenter.dynamicUpdateMicLocation(mMicMarginBottom);
    }

    /**
     * Returns whether the message is consumed. consume starts true, so unlisted types and cases
     * that leave it alone count as consumed. Cases that set it false leave the message unconsumed.
     */
    protected boolean filterMessage(LiveMessage message) {
        boolean consume = true;
        int messageType = message.getMessageType();
        switch (messageType) {
            case -2:
            case -1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 13:
            case 21:
            case 22:
            case 51:
            case 55:
            case 105:
            case 133:
            case 138:
            case 154:
            case 225:
                consume = false;
                break;
            // Live has ended. mLiving is cleared at once, but closing waits 5 seconds on the
            // viewer screen and runs immediately elsewhere.
            case 12:
                // 直播关闭, 观众端延迟处理
                mLiving = false;
                long closeDelay = getActivity() instanceof LivePullActivity ? 5000L : 0L;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "live close message");
                        doLiveClose();
                    }
                }, closeDelay);
                consume = false;
                break;
            case 27:
            case 28:
                // 房管状态变更
                mUser.is_admin = message.getMessageType() == 27 ? 1 : 0;
                onAdminStatusUpdate(mUser);
                showConfirmDialog(message, R.string.setting_confirm);
                break;
            case 104:
                // Consumed only in the special app build. Elsewhere it is left unconsumed.
                consume = AppHelper.getInstance().isSpecialApp();
                break;
            case 118:
            case 119:
                showBigGiftBox(message);
                break;
            case 1:
            case 24:
                // 评论消息, 与上一条内容相同时显示 +1
                if (mAdapter != null) {
                    if (mLastShowComment != null &&
                            !message.isHistoryCommentMessage() &&
                            !isMe(message) &&
                            TextUtils.equals(mLastShowComment.getContent(), message.getContent())) {
                        mAdapter.setShowCommentAddOneMsgId(message.getClientMessageId());
                    } else {
                        mAdapter.setShowCommentAddOneMsgId(-1024L);
                    }
                }
                // Every comment becomes the comparison base, including the user's own and history
                // comments.
                mLastShowComment = message;
                consume = false;
                break;
            case 4:
            case 144:
                // 进场消息
                consume = isAnchor(message) || (isAnchor() && message.getMessageType() == 4);
                if (consume || isOnStop) {
                    break;
                }
                FamilyEnterEffect familyEnterEffect = (FamilyEnterEffect) message;
                // Other users' entry effects are dropped when messages are overloaded or the
                // device is low-end. Mystery users never get an effect.
                if ((!isMe(message) && isMessageOverloadOrLowDevice()) || message.isMysteryMan()) {
                    break;
                }

                if (isSuperUserComing(familyEnterEffect) && !familyEnterEffect.isSmallFrameAnim()) {
                    // The stub is inflated on first use only. After inflation findViewById no
                    // longer finds the stub, so the null check covers both that case and layouts
                    // without it.
                    if (mSuperUserEnterAnimLayout == null) {
                        ViewStub viewStub = (ViewStub) findViewById(R.id.special_user_enter_view_stub);
                        if (viewStub != null) {
                            mSuperUserEnterAnimLayout = (SuperUserEnterAnimLayout) viewStub.inflate();
                            mSuperUserEnterAnimLayout.setLiveMessageListener(this);
                        }
                    }
                    if (mSuperUserEnterAnimLayout != null) {
                        mSuperUserEnterAnimLayout.addEnterMessage(familyEnterEffect);
                    }
                } else if (ConfigManager.instance().getEnterConfigByLevel(familyEnterEffect.getActivityLevel()) != null) {
                    mEnterMarqueeView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                    mEnterMarqueeView.addEnterMessage((FamilyEnterEffect) message);
                } else if (familyEnterEffect.getUserLevel() <= ConfigManager.instance().getEnterMarqueeMinLevel() && !familyEnterEffect.isSmallFrameAnim()) {
                    if (familyEnterEffect.getUser() != null && familyEnterEffect.getUser().showFamilyEnterEffect()) {
                        mEnterMarqueeView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                        mEnterMarqueeView.addEnterMessage((FamilyEnterEffect) message);
                    }
                } else {
                    mEnterMarqueeView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                    mEnterMarqueeView.addEnterMessage((FamilyEnterEffect) message);
                }
                break;
            case 9:
                LiveErrorMessage errorMessage = (LiveErrorMessage) message;
                final int errorCode = errorMessage.getErrorCode();
                // Codes in (-200, -100] force a config refresh. After a successful refresh, -101,
                // -102 and -103 also clear the saved barrage switch and show it again.
                if (errorCode > -200 && errorCode <= -100) {
                    ConfigManager.instance().setUpdateConfigCallback(new ConfigManager.ConfigUpdateCallback() {
                        @Override
                        public void onSuccess() {
                            if (errorCode == -101 || errorCode == -102 || errorCode == -103) {
                                PreferenceStore.instance().removeKey("live_barrage_switch");
                                showBarrageSwitch();
                            }
                        }
                    });
                    ConfigManager.instance().updateConfigInfo(true);
                }
                break;
            case 41:
                TopMessage topMessage = (TopMessage) message;
                mTopThreeView.addProMessage(topMessage);
                break;
            case 61:
                WebMessage webMessage = (WebMessage) message;
                mLiveActivityPresenter.showFullActivity(webMessage.getWebUrl(), webMessage.getShowTime());
                break;
            case 131:
                openBigGiftBox(message);
                break;
            case 150:
                GuardMessage guardMessage = (GuardMessage) message;
                onUpdateGuardCount(guardMessage.getGuardCount());
                break;
            case 16:
                doFilterAndBeauty(message.getLiveMessageContent());
                break;
            case 17:
                doAnchorSuspend();
                consume = false;
                break;
            case 18:
                doAnchorContinue();
                consume = false;
                break;
            case 19:
                // 直播间统计数据
                LiveDataContent liveDataContent = (LiveDataContent) message.getLiveMessageContent();
                if (liveDataContent != null) {
                    mOnlineUserCount = liveDataContent.i;
                    mLiveGiftCount = liveDataContent.c;
                    mLiveDuration = liveDataContent.d;
                    mLiveLikeCount = liveDataContent.v;
                    mLiveGiftTotal = liveDataContent.p;
                    refreshLiveData();
                }
                break;
            case 23:
                UserInfo user = message.getUser();
                if (user != null) {
                    doUserLevelUp(user);
                    // After the user's own level-up, the stored level and the gift box are updated
                    // now. The gift config is force-refreshed 20 seconds later.
                    if (isMe(message)) {
                        AppHelper.getInstance().getUserInfoProvider().setLevel(user.level);
                        postDelayed(mForceUpdateGiftConfigRunnable, 20 * 1000);
                        if (mGiftBox instanceof LiveGiftBox) {
                            ((LiveGiftBox) mGiftBox).onUpdateLevel();
                        }
                    }
                }
                break;
            case 71:
                DurationMessage durationMessage = (DurationMessage) message;
                getFreeGift(durationMessage.getGiftUrl(), durationMessage.getDuration(), durationMessage.getCount());
                break;
            case 72:
                GiftMessage giftMessage = (GiftMessage) message;
                String giftUrl = giftMessage.getGiftUrl();
                // A gift message without a URL grants no free gift.
                if (!TextUtils.isEmpty(giftUrl)) {
                    getFreeGift(giftUrl, giftMessage.getDuration(), giftMessage.getGiftCount());
                }
                break;
            case 73:
                // The free gift view is disabled and stays visible only if another round follows.
                // The gift panel then opens at item 6.
                mFreeGiftView.setEnabled(false);
                GiftCountMessage countMessage = (GiftCountMessage) message;
                boolean visible = countMessage.hasNextRound();
                mFreeGiftView.setVisible(visible, visible);
                onUpdateFreeGiftCount(countMessage.getGiftId(), countMessage.getGiftCount());
                doGift(6L);
                break;
            default:
                break;
        }
        return consume;
    }

}
