package qsbk.app.live.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.BannerMessage;
import qsbk.app.live.model.FreeGiftMessage;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.GlobalGift;
import qsbk.app.live.model.HintMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageEnvelope;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LoveColorMessage;
import qsbk.app.live.model.NobleInfo;
import qsbk.app.live.model.NobleMessage;
import qsbk.app.live.model.OnlineUser;
import qsbk.app.live.model.OnlineUsersMessage;
import qsbk.app.live.model.RankMessage;
import qsbk.app.live.model.ShareLink;
import qsbk.app.live.model.TipMessage;
import qsbk.app.live.model.BarrageMessage;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.live.presenter.DecorEffectOverlay;
import qsbk.app.live.presenter.GameOverlay;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveGiftDialogs;
import qsbk.app.live.presenter.LiveMenuPanel;
import qsbk.app.live.presenter.LivePkPresenter;
import qsbk.app.live.presenter.LiveSocketPresenter;
import qsbk.app.live.presenter.LiveWidgetManager;
import qsbk.app.live.presenter.MicConnectManager;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.PicDialog;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.live.WeekStarView;

/**
 * Base for live room screens; receiveMessageAndRefreshUI decides, per message type, whether a
 * message updates state, animates at once, waits in a queue or is dropped.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity
        implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveRoomListener, PluginFocusable, PhoneStateReceiver.OnPhoneStateListener {
    public DecorEffectOverlay mDecorPresenter;
    public GiftSendPresenter mGiftSendPresenter;
    public LivePkPresenter mPkPresenter;
    public LiveMenuPanel mLiveButtonPresenter;
    public GameOverlay mGamePresenter;

    public ActivityOverlay mLiveActivityPresenter;

    public LiveGiftDialogs mPayPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    protected LiveSocketPresenter mWebSocketPresenter;
    public MicConnectManager mMicPresenter;
    public LiveWidgetManager mLiveWidgetPresenter;

    public User mUser;
    public UserInfo mLoginUser;//当前用户
    public LiveRoom mLiveRoom;
    public CommonVideo mLive;

    public String mUserOnlineName;
    protected long mGiftCount;
    protected long mGiftWeekCount;
    protected int mGiftWeekRank;

    public GiftBox mGiftBox;
    public BarrageLayout mBarrageAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    protected GiftLayout mGiftAnimLayout;
    public GlobalGiftView mGlobalGiftView;
    public LargeGiftLayout mLargeGiftAnimLayout;
    protected WeekStarView mWeekStarView;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    protected List<OnlineUser> mOnlineUsers = new ArrayList<>();
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<LiveMessage>();
    protected LinkedBlockingDeque<LoveColorMessage> mShowLoveQueue = new LinkedBlockingDeque<LoveColorMessage>();
    protected LinkedBlockingDeque<GiftMessage4> mShowGiftQueue = new LinkedBlockingDeque<GiftMessage4>();
    /**
     * Starts at 1 so the anchor is counted. Messages only overwrite it with a positive, changed
     * value.
     */
    protected long mOnlineUserCount = 1;//至少包含主播
    protected boolean isAlreadyShowSystemMessage;
    protected boolean isAlreadyShowHistoryMessage;


    /**
     * Keyed by user id. A user's enter, share, follow or love notice is queued at most once while
     * this activity lives.
     */
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();

    public ImageView btnCloseScroll;
    /**
     * Keyed as "userId_origin", e.g. user 123 from origin 2 gives "123_2". Only messages with both
     * parts positive and a non-empty avatar write here.
     */
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();


    protected RelativeLayout rlGiftCount;
    protected TextView tvNobleCount;
    protected long mShowSystemMessageDelay = 0;

    /**
     * Steps run in a fixed order. The seqId check comes first, so sequenced messages change
     * nothing, not even the counts. The redirect check comes before the type switch, so it applies
     * to every type.
     */
    protected void receiveMessageAndRefreshUI(LiveMessage message, boolean needCheckSend) {
        // 1. 带有序列号的消息不处理
        if (message.getSeqId() > 0) {
            return;
        }

        // 2. 更新必要信息
        if (message.getOnlineUserCount() > 0 && message.getOnlineUserCount() != mOnlineUserCount) {
            // A zero or negative count means the message carries no count, so it never resets the
            // display.
            mOnlineUserCount = message.getOnlineUserCount();
            refreshOnlineUserCount();
        }
        boolean hasUpdateGiftCountUI = false;
        if (message.getReceivedGiftCount() > 0 && message.getReceivedGiftCount() != mGiftCount) {
            mGiftCount = message.getReceivedGiftCount();
            hasUpdateGiftCountUI = true;
        }
        if (message.getReceivedGiftWeekCount() > 0 && message.getReceivedGiftWeekCount() != mGiftWeekCount) {
            mGiftWeekCount = message.getReceivedGiftWeekCount();
            hasUpdateGiftCountUI = true;
        }
        if (hasUpdateGiftCountUI) {
            // Called once even when both the total and the weekly count changed.
            marqueeGiftCount();
        }

        // 2.1 首次收到消息时延迟展示系统消息
        if (!isAlreadyShowSystemMessage && mLiveRoom != null) {
            if (message.isHistoryCommentMessage()) {
                // Only the first message decides the delay: 3000 ms if it is a history comment,
                // otherwise the current value. If mLiveRoom is still null, a later message
                // retries. Once the flag is set, nothing here posts the runnable again.
                mShowSystemMessageDelay = 3 * 1000;
            }
            isAlreadyShowSystemMessage = true;
            postDelayed(mShowSystemMessageRunnable, mShowSystemMessageDelay);
        }

        // 2.2 更新当前用户的信息
        UserInfo userInfo = message.getUser();
        if (isMe(message)) {
            // mUser must be set whenever a message is from the current user.
            mUser.is_admin = message.getUserAdmin();
            if (userInfo != null && userInfo.isValid()) {
                // Keeps the larger fl of the stored and the incoming user. Stored 3 and incoming 1
                // keeps 3, so an older or partial message cannot lower it.
                int newFlag = userInfo.fl;
                if (mLoginUser != null && mLoginUser.fl > userInfo.fl) {
                    newFlag = mLoginUser.fl;
                }
                mLoginUser = userInfo;
                mLoginUser.fl = newFlag;
                mUserOnlineName = userInfo.getName();
            }
        }

        if (userInfo != null) {
            // Every message that carries a user gets its position filled in, not only the current
            // user's.
            int pos = getUserPosition(message.getUserId());
            userInfo.pos = pos;
        }

        //2.3 更新用户头像cache
        if (message.getUserId() > 0 && message.getOrigin() > 0 && !TextUtils.isEmpty(message.getUserAvatar())) {
            String key = message.getUserId() + "_" + message.getOrigin();
            String oldUrl = mAvatarCacheMap.get(key);
            if (!TextUtils.equals(oldUrl, message.getUserAvatar())) {
                mAvatarCacheMap.put(key, message.getUserAvatar());
            }
        }

        long userId = message.getUserId();
        // 3. 重复发送消息检测，如果和还在发送队列中的消息id重复，则从发送队列中移除，点赞和评论消息不再重复显示
        if (needCheckSend
                && message.getMessageType() != -1
                && message.getMessageType() != 4
                && message.getMessageType() != 8
                && message.getMessageType() != 9
                && message.getMessageType() != 11
                && message.getMessageType() != 25
                && message.getMessageType() != 13
                && message.getMessageType() != 55
                && message.getMessageType() != 14
                && message.getMessageType() != 17
                && message.getMessageType() != 18
                && message.getMessageType() != 41) {
            if (message.getMessageType() == 3) {
                if (userId > 0) {
                    LoveColorMessage loveColorMessage = (LoveColorMessage) message;
                    // A missing colour is derived from the user id and falls in 1..10. User 57
                    // gets 57 % 10 + 1 = 8.
                    if (loveColorMessage.getLoveColor() == 0) {
                        loveColorMessage.setLoveColor((int) (message.getUserId() % 10) + 1);
                    }

                    // A user's first love goes into the general show queue as well. Every love
                    // still goes to the love queue in the switch, unless the activity is stopped.
                    if (!mLoveCountMap.containsKey(userId)) {
                        mLoveCountMap.put(userId, true);
                        mShowQueue.add(message);
                    }
                }
            }
            // Every element must be a LiveMessageEnvelope or the cast throws. LinkedBlockingDeque
            // iterators are weakly consistent, so removing through the deque while iterating does
            // not throw ConcurrentModificationException. The loop keeps going after a match unless
            // the echo is a love or comment.
            LinkedBlockingDeque<Object> sendedQueue = mWebSocketPresenter.getSendedQueue();
            if (sendedQueue != null && sendedQueue.size() > 0) {
                Iterator<Object> iterator = sendedQueue.iterator();
                while (iterator.hasNext()) {
                    LiveMessageEnvelope element = (LiveMessageEnvelope) iterator.next();
                    if (message.getClientMessageId() == element.getClientMessageId()) {
                        sendedQueue.remove(element);
                        if (message.isLoveMessage() || message.isCommentMessage()) {
                            // filter love and comment
                            return;
                        }
                    }
                }
            }
        }

        // 4. 跳转类型为1且处于首充状态时不予显示
        ShareLink redirect = message.redirect;
        // While first charge is active, any message whose redirect type is 1 is dropped whatever
        // its type.
        if (redirect != null && redirect.type == 1 && ConfigManager.instance().isFirstCharge()) {
            return;
        }

        // 5. 具体消息的收集和过滤逻辑
        boolean isAlreadyUpdate = false;
        int messageType = message.getMessageType();
        switch (messageType) {
            case 3:
                if (!isOnStop) {
                    // The first love in an empty queue is scheduled at once; later ones are spaced
                    // by getShowLiveMessageDelay(). Loves that arrive while stopped are discarded,
                    // not queued.
                    postDelayed(mShowLoveLiveMessageRunnable, mShowLoveQueue.isEmpty() ? 0 : getShowLiveMessageDelay());
                    mShowLoveQueue.add((LoveColorMessage) message);
                }
                return;
            case 10:
            case 14:
            case 202:
                FreeGiftMessage freeGiftMessage = (FreeGiftMessage) message;
                if (freeGiftMessage.getLiveMessageContent() != null) {
                    long diamond = freeGiftMessage.getBalance();
                    long packageCoin = freeGiftMessage.getPackageCoin();
                    updateBalance(diamond, packageCoin);
                    onUpdateFreeGiftCount(freeGiftMessage.getFreeGiftId(), freeGiftMessage.getFreeGiftCount());
                    // Switches to diamonds only when package coins are used up (0) but diamonds
                    // remain, and only while the send-continue button shows. The gift box or game
                    // content is shown again so it reflects the switch.
                    if (!GiftBoxAdapter.usingDiamond && packageCoin == 0 && diamond > 0) {
                        if (mGiftSendPresenter.isSendContinueVisible()) {
                            GiftBoxAdapter.usingDiamond = true;
                            if (isGiftBoxShowing()) {
                                mGiftBox.show();
                            }
                            if (mGamePresenter.isGameContentVisible()) {
                                mGamePresenter.showGameContent();
                            }
                        }
                    }
                }
                return;
            case 22:
                OnlineUsersMessage onlineUsersMessage = (OnlineUsersMessage) message;
                List<OnlineUser> onlineUsers = onlineUsersMessage.getOnlineUsers();
                // The list is replaced, not merged. A null or empty list leaves it empty.
                mOnlineUsers.clear();
                if (onlineUsers != null && onlineUsers.size() > 0) {
                    mOnlineUsers.addAll(onlineUsers);
                }
                getOnlineUserAvatarCache(mOnlineUsers, mOnlineUserAdapter);
                return;
            case 29:
                if (isOnStop) {
                    return;
                }
                GlobalGift globalGift = (GlobalGift) message;
                // In PK mode the PK presenter shows global gifts instead of the normal view.
                if (isInPkMode()) {
                    mPkPresenter.addGlobalGift(globalGift);
                    return;
                }
                mGlobalGiftView.addGlobalGift(globalGift);
                return;
            case 140:
                NobleMessage nobleMessage = (NobleMessage) message;
                if (tvNobleCount != null) {
                    long nobleCount = nobleMessage.getNobleCount();
                    // A negative count leaves the text as it was but still makes the view visible.
                    if (nobleCount > 0) {
                        tvNobleCount.setText(String.valueOf(nobleCount));
                        mPkPresenter.updateNobleCount(String.valueOf(nobleCount));
                    } else if (nobleCount == 0) {
                        tvNobleCount.setText("");
                        mPkPresenter.updateNobleCount("");
                    }
                    tvNobleCount.setVisibility(View.VISIBLE);
                }
                return;
            case 142:
                HintMessage hintMessage = (HintMessage) message;
                String barrageType = hintMessage.getType();
                ConfigManager.instance().updateBarrageMap(barrageType, hintMessage.getHint());
                if (TextUtils.equals(barrageType, getBarrageType())) {
                    showBarrageSwitch(barrageType);
                }
                return;
            case 221:
                final NobleInfo picDialog = (NobleInfo) message;
                final PicDialog dialog = new PicDialog(LiveBaseActivity.this.getActivity(), picDialog);
                dialog.setClickListener(new PicDialog.PicClickListener() {
                    @Override
                    public void onClick(View v) {
                        String redirectType = picDialog.getRedirectType();
                        if ("noble".equals(redirectType)) {
                            NobleActivity.launch(LiveBaseActivity.this.getActivity(), picDialog.getNobleLv(), getLiveUser(), -1);
                        } else if ("charge".equals(redirectType)) {
                            toPayActivity();
                        } else if ("web".equals(redirectType)) {
                            WebActivity.launch(LiveBaseActivity.this.getActivity(), picDialog.getRedirectUrl());
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            case 400:
                checkGiftResUpdate();
                return;
            case 7:
            case 8:
                return;
            case 57:
                mGiftWeekRank = ((RankMessage) message).getRank();
                marqueeGiftCount();
                return;
            case 58:
                WeekStarView weekStarView = mWeekStarView;
                if (weekStarView != null) {
                    TipMessage tipMessage = (TipMessage) message;
                    weekStarView.showGiftWeekStarRank(rlGiftCount, tipMessage.getHint(), tipMessage.getShowTime());
                }
                return;
            case 59:
                WeekStarView giftWeekStarView = mWeekStarView;
                if (giftWeekStarView != null) {
                    giftWeekStarView.animateGiftCount(isAnchor(), message);
                }
                return;
            case 6:
            case 56:
                ImageView btnCloseScroll = this.btnCloseScroll;
                // While stopped, or while the close-scroll button shows, gifts are not animated.
                // They wait in the general show queue, which skips the merging below.
                if (isOnStop || (btnCloseScroll != null && btnCloseScroll.getVisibility() == View.VISIBLE)) {
                    mShowQueue.add(message);
                    return;
                }
                GiftMessage4 giftMessage = (GiftMessage4) message;
                if (userInfo != null && isMe(giftMessage)) {
                    if (mGiftBox instanceof LiveGiftBox) {
                        //更新经验值
                        ((LiveGiftBox) mGiftBox).onUpdateLevel(userInfo.getLevelExpProgress(), userInfo.getLevelExpMax());
                    }
                }

                // The large animation takes precedence. The normal layout only receives messages
                // that are gift messages.
                if (mLargeGiftAnimLayout.isSupportLargeAnim(giftMessage)) {
                    mLargeGiftAnimLayout.addGift(giftMessage);
                } else {
                    if (message.isGiftMessage()) {
                        mGiftAnimLayout.addGift(giftMessage);
                        hideGiftBoxIfNeed(giftMessage);
                    }
                }

                GiftData giftData = ConfigManager.instance().getGiftDataById(giftMessage.getGiftId());
                if (isMe(giftMessage)) {
                    AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomSendGiftEvent(mLive.author, getRoomId(), getRoomType(), getGameId(), giftData);

                    // 直播间送出礼物时展示“再送一个”，根据情况展示“+10”，允许批量投喂且不是多选投喂产生的礼物
                    if (message.isGiftMessage() && !giftMessage.isGroupSend() &&
                            giftData != null && !giftData.isWebNormal() && !giftData.isWebTransparent() &&
                            (giftData.cb || giftData.isMagicBox()) &&
                            (!giftData.isDoodleGift() || (giftMessage.getGiftDoodlePoints() == null || giftMessage.getGiftDoodlePoints().isEmpty()))) {
                        // "+10" is offered only for combo gifts sent 99 or more at once with l
                        // other than 1. Otherwise the plain send-again button shows.
                        if (giftMessage.getGiftCount() >= 99 && giftData.cb && giftData.l != 1) {
                            showAddTenButton();
                        } else {
                            showSendContinueBtn();
                        }
                    }
                }

                //连送合并
                for (GiftMessage4 msg : mShowGiftQueue) {
                    if (msg == null) {
                        continue;
                    }
                    //多选投喂产生的礼物暂不合并
                    if (msg.isGroupSend()) {
                        continue;
                    }
                    if (msg.getUserId() == giftMessage.getUserId() && msg.getGiftId() == giftMessage.getGiftId() && msg.getToId() == giftMessage.getToId()
                            && (giftData == null || giftData.cb)) {
                        isAlreadyUpdate = true;
                        msg.setShowTime(System.currentTimeMillis());
                        if (msg.getUser() != null && giftMessage.getUser() != null) {
                            msg.setUserLevel(giftMessage.getUserLevel());
                        }
                        if (giftMessage.getGiftCount() > msg.getGiftCount()) {
                            msg.setGiftCount(giftMessage.getGiftCount());
                            msg.setGiftShowContent(giftMessage.getGiftShowContent());
                            msg.setGiftContent(giftMessage.getGiftContent());
                        }
                        break;
                    }
                }
                if (!isAlreadyUpdate) {
                    giftMessage.setShowTime(System.currentTimeMillis());
                    mShowGiftQueue.add(giftMessage);
                }
                // Posted for every gift, merged or not, so the queue is drained again after 1100
                // ms.
                postDelayed(mShowGiftLiveMessageRunnable, 1100);

                return;
            default:
                // Types 4 and 144 share the enter map. On the anchor side type 4 is treated as
                // already shown and never recorded, so enter notices never reach the show queue
                // there.
                Map<Long, Boolean> tempMap = null;
                boolean anchor = false;
                if (messageType == 4) {
                    tempMap = mEnterCountMap;
                    anchor = isAnchor();
                } else if (messageType == 5) {
                    tempMap = mShareCountMap;
                } else if (messageType == 2) {
                    tempMap = mFollowCountMap;
                } else if (messageType == 144) {
                    tempMap = mEnterCountMap;
                }

                if (tempMap != null) {
                    isAlreadyUpdate = anchor || tempMap.containsKey(userId);

                    if (!isAlreadyUpdate) {
                        tempMap.put(userId, true);
                    }
                } else if (messageType == 24) {
                    // Barrages that arrive while not resumed are dropped.
                    if (!isOnResume) {
                        return;
                    }
                    final BarrageMessage barrageMessage = (BarrageMessage) message;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBarrageAnimLayout.addBarrage(barrageMessage);
                        }
                    });
                } else if (messageType == 97 || messageType == 117) {
                    if (isOnStop || AppHelper.getInstance().isSpecialApp()) {
                        return;
                    }
                    // During first charge a type 117 banner is shown only if its redirect type is
                    // 4.
                    if (messageType == 117
                            && ConfigManager.instance().isFirstCharge()
                            && ((BannerMessage) message).getRedirectType() != 4) {
                        return;
                    }
                    mGlobalBarrageAnimLayout.addBarrage(message);
                } else if (messageType == 1) {
                    //当历史消息进来时不弹出消息框
                    if (message.getClientMessageId() == -1 && isAlreadyShowHistoryMessage) {
                        isAlreadyUpdate = true;
                    }
                } else {
                    // 交给各个presenter处理，都未处理的消息加入显示队列
                    isAlreadyUpdate = mGamePresenter.filterMessage(message)
                            || mPkPresenter.filterMessage(message)
                            || mMicPresenter.filterMessage(message)
                            || mDecorPresenter.filterMessage(message)
                            || mRedEnvelopesPresenter.filterMessage(message)
                            || mPayPresenter.filterMessage(message)
                            || mLiveButtonPresenter.filterMessage(message)
                            || mLiveWidgetPresenter.filterMessage(message)
                            || mLiveActivityPresenter.filterMessage(message);
                }
                break;
        }
        // Only the default branch reaches here. Every other handled type returns inside the
        // switch.
        if (!isAlreadyUpdate) {
            mShowQueue.add(message);
        }
    }
}
