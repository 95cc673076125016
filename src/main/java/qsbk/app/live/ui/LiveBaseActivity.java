package qsbk.app.live.ui;

import android.content.BroadcastReceiver;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ElapsedTimer;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.BetUserInfo;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveBaseContent;
import qsbk.app.live.model.LiveCounters;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LoveColorMessage;
import qsbk.app.live.model.OnlineUser;
import qsbk.app.live.model.ToggleInfo;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.live.presenter.DecorEffectOverlay;
import qsbk.app.live.presenter.FamilyOverlay;
import qsbk.app.live.presenter.GameOverlay;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveGiftDialogs;
import qsbk.app.live.presenter.LiveMenuPanel;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LivePkPresenter;
import qsbk.app.live.presenter.LiveSocketPresenter;
import qsbk.app.live.presenter.LiveSwipeController;
import qsbk.app.live.presenter.LiveWidgetManager;
import qsbk.app.live.presenter.MicConnectManager;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.ScreenCaptureOverlay;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.live.widget.FollowTipsDialog;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.level.LevelUpView;
import qsbk.app.live.widget.live.AdminListDialog;
import qsbk.app.live.widget.live.BigGiftBoxView;
import qsbk.app.live.widget.live.ProTopRankView;
import qsbk.app.live.widget.live.WeekStarView;

/**
 * 直播间基类
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener,
        LiveRoomListener, PluginFocusable, PhoneStateReceiver.PhoneStateListener2 {
    protected final static String TAG=LiveBaseActivity.class.getSimpleName();
    protected static final long MAX_LIVE_DELAY = 5000;//延时5秒显示
    protected static final int REQUEST_CODE_GUARD = 20001;//守护请求码
    protected static final int LIVE_RETRY_INTERVAL = 5;//直播间重试间隔
    /**
     * The chat list is trimmed only once it holds more than twice this count, e.g. 2 * 200 = 400
     * items.
     */
    protected static final int LIVE_MESSAGE_MAX_SHOW_COUNT = 200;//最多只显示消息条数
    protected static final int SHOW_LIVE_MESSAGE_DELAY_MILLIS = 250;
    protected static final int SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS = 500;
    public LinearLayout llLiving;
    public FrameLayout flLayoutContent;
    public FrameLayout mTouchView;
    public FrameLayout mScrollView;
    //礼物BOX
    public GiftBox mGiftBox;
    public ImageView btnClose;//关闭按钮
    public ImageView btnCloseScroll;

    protected String mAtUserName;

    protected User mAtUser;

    public int mScreenWidth = ScreenUtils.getScreenWidth();
    public int mScreenHeight = ScreenUtils.getScreenExactHeight();

    public User mUser;
    public LiveRoom mLiveRoom;
    protected ViewGroup llLiveUserInfo;
    protected SimpleDraweeView ivAvatar;
    protected TextView tvStat;
    public LinearLayout llAction;
    public LinearLayout llComment;
    /*********消息滚动View********/
    public View mChatContainer;
    //新消息指引
    protected TextView tvHasNewMessage;
    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;

    public TextureView mCameraView;
    protected View mChatRoomBg;
    protected View mChatPlaceHolder;
    public RecyclerView mRecyclerView;
    /**
     * This starts as true, so the first oversized batch can be trimmed before any scroll events
     * arrive.
     */
    private boolean mRecyclerViewIdle = true;
    protected LinearLayoutManager mLinearLayoutManager;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    protected boolean isAlreadyShowSystemMessage;
    protected boolean isAlreadyShowHistoryMessage;
    protected LiveMessageAdapter mAdapter;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    protected List<LiveMessage> mItems = new LinkedList<LiveMessage>();

    protected List<OnlineUser> mOnlineUsers = new ArrayList<OnlineUser>();//用户头像
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    protected LinkedBlockingDeque<LoveColorMessage> mShowLoveQueue = new LinkedBlockingDeque<>();
    protected LinkedBlockingDeque<GiftMessage4> mShowGiftQueue = new LinkedBlockingDeque<GiftMessage4>();
    /**
     * This starts as true, so new messages auto-scroll until this flag is cleared.
     */
    private boolean mScrollToBottomRequired = true;
    protected GiftLayout mGiftAnimLayout;
    public LargeGiftLayout mLargeGiftAnimLayout;
    protected FavorLayout mFavorAnimLayout;

    private BigGiftBoxView mBigGiftBoxView;
    protected TextView btnFollowAnchor;//关注状态
    protected View btnComment;
    public FrameAnimationView btnLove;
    protected ImageView btnMore;
    public RelativeLayout dynamicAdjustContain;
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectSuccess;
    private String mLiveChatRoomConnectFailed;
    private String mLiveChatRoomConnectionLost;
    protected int mLiveRetryCountOnError = 0;
    protected ElapsedTimer mLiveChatRoomFirstConnectingDelta;
    protected boolean mToStatLiveData = false;
    protected int mGuardCount = 0;
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;

    protected long mLiveGiftTotal;

    protected int mGiftWeekRank;
    public String mLiveStreamId;

    protected long mGiftCount;//礼物数量
    protected long mLiveGiftCount;

    protected long mLiveDuration;//直播时长

    protected long mGiftWeekCount;

    protected long mLiveLikeCount;

    /**
     * The count starts at 1 rather than 0 before any server count arrives.
     */
    protected long mOnlineUserCount = 1;

    /**
     * These maps use the key as a set, each Long recorded once, so repeated events from the same
     * id are counted only once.
     */
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<Long, Boolean>();

    protected Map<Long, Boolean> mShareCountMap = new HashMap<Long, Boolean>();

    protected Map<Long, Boolean> mLoveCountMap = new HashMap<Long, Boolean>();

    protected Map<Long, Boolean> mFollowCountMap = new HashMap<Long, Boolean>();

    protected Map<String, String> mAvatarCacheMap = new HashMap<String, String>();

    protected int mLoveColorIndex = 0;

    protected long mShowSystemMessageDelay = 0;

    protected LiveSocketPresenter mWebSocketPresenter;
    protected FrameLayout flFollowAnchor;
    protected LinearLayout llTipsFollowAnchor;
    //邀请第一次充值
    protected SimpleDraweeView btnFirstCharge;
    protected SVGAImageView frameViewGuard;
    private ShareManager.ShareCallback mShareCallback = new ShareManager.ShareCallback() {

        @Override
        public void onShareSuccess(String type) {
            // Only a successful share is reported. Cancel and failure are ignored.
            doSendShare(type);
        }

        @Override
        public void onShareCancel(String type) {
        }

        @Override
        public void onShareFail(String type) {
        }
    };
    protected FollowTipsDialog mFollowTipsDialog;
    public boolean mShowBottomFollowTipsDialog = false;
    protected UserCardDialog mUserCardDialog;
    private BroadcastReceiver mLiveReceiver;
    private PhoneStateReceiver mPhoneStateReceiver;
    protected TextView tvName;
    protected TextView tvOnlineUserCount;
    protected RelativeLayout rlGiftCount;
    protected TextView tvGiftCountTotal;
    protected TextView tvGiftWeekStarRank;
    protected TextView tvGiftCountWeek;
    protected TextView tvNickIdPrefix;//ID前缀
    protected TextView tvNobleCount;//贵族总数
    protected TextView tvNickId;//ID
    protected LinearLayout llNickId;
    protected KeyboardUtils mKeyboardUtils;//键盘监听
    public HighLevelUserEnterView mEnterMarqueeView;//后台控制的动画入场
    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;//超级用户入场
    public GameOverlay mGamePresenter;
    public FamilyOverlay mFamilyPresenter;
    public ActivityOverlay mLiveActivityPresenter;
    protected String mScheduleNextRenderTarget;
    protected View mShadowView;
    public SimpleDraweeView ivBackground;
    protected LoadingBar ivConnecting;
    protected ProTopRankView mTopThreeView;
    protected ViewFlipper vfGiftCount;//礼物显示总数和榜一次数
    protected WeekStarView mWeekStarView;
    public GiftSendPresenter mGiftSendPresenter;//送礼物
    public LivePkPresenter mPkPresenter;
    public LiveSwipeController mLiveTouchPresenter;
    public MicConnectManager mMicPresenter;//连麦控制类
    public LiveWidgetManager mLiveWidgetPresenter;
    public LiveMessagePresenter mLiveMessagePresenter;
    public LiveMenuPanel mLiveButtonPresenter;//直播间底部按钮
    protected Button btnSendComment;
    public DecorEffectOverlay mDecorPresenter;
    public ScreenCaptureOverlay mCapturePresenter;//截图控制类
    public LiveGiftDialogs mPayPresenter;
    protected CommonEditText etComment;//输入框
    protected VolumeControllerView mVolumeControllerView;
    protected int mPCLiveChatHeight;

    protected LevelUpView mLevelUpView;
    public GlobalGiftView mGlobalGiftView;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public FreeGiftView mFreeGiftView;
    //弹幕动画Layout
    public BarrageLayout mBarrageAnimLayout;
    protected TextView tvBarrageSwitch;
    public double latitude;
    public double longitude;
    /**
     * This stays at -1 until a distance is assigned.
     */
    public double mDistance = -1;//与主播的距离
    public String mUserOnlineName;
    public boolean mLiving;
    public UserInfo mLoginUser;
    public CommonVideo mLive;
    private LiveMessage mLastShowComment;
    private WebPlugin mPlugin;

    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };

    //上一条是普通入场消息，或两条都是同一用户同一角色的投注消息且投注额未减少时，可以替换上一条
    private boolean canBeReplaced(LiveMessage message, LiveMessage lastMessage) {
        // No previous row means the new message is always appended.
        if (lastMessage == null) return false;
        if (lastMessage.isEnterMessage()) {
            // An enter message can be replaced only when it has no marquee level and no entry
            // animation. Every enter message reaching this point must be a FamilyEnterEffect, or
            // the cast throws.
            if (lastMessage.getUserLevel() > ConfigManager.instance().getEnterMarqueeMinLevel()//入场动画等级
                    || ((FamilyEnterEffect) lastMessage).getEnterAnimId() != 0) {
                return false;
            }
        } else {
            // Both messages must be of type 48, which are cast to BetUserInfo. Any other pair is
            // appended.
            if (message.getMessageType() == 48 && lastMessage.getMessageType() == 48) {
                BetUserInfo betUserMessage = (BetUserInfo) message;
                BetUserInfo lastBetUserMessage = (BetUserInfo) lastMessage;
                // The same game user, origin and role with a bet total that is equal or larger
                // replaces the previous row. A lower total starts a new row.
                if (betUserMessage.getGameUserId() != lastBetUserMessage.getGameUserId()
                        || betUserMessage.getGameUserOrigin() != lastBetUserMessage.getGameUserOrigin()
                        || betUserMessage.getRoleId() != lastBetUserMessage.getRoleId()
                        || betUserMessage.getGameRoleBetTotal() < lastBetUserMessage.getGameRoleBetTotal()) {
                    //不同用户或同一用户若不同角色不合并，若相同角色投注额累加
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    private Runnable mScrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // No scroll happens with one item or none.
            if (mAdapter.getItemCount() > 1) {
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    };

    private Runnable mShowSystemMessageRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "live show system message");
            // An empty sys_msg posts nothing and leaves the flag unchanged.
            if (!TextUtils.isEmpty(mLiveRoom.sys_msg)) {
                LiveMessage message = LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom.sys_msg);
                receiveMessageAndRefreshUI(message);
                isAlreadyShowHistoryMessage = true;
            }
        }
    };

    private Runnable mShowLiveMessageRunnable = new Runnable() {
        public void run() {
            // Removing any pending copy first keeps a single instance queued, since the finally
            // block below always posts this runnable again; the loop never stops on its own.
            removeDelayed(this);
            try {
                //处理评论
                synchronized (mShowQueue) {
                    // The whole drain runs under the mShowQueue lock. hasNewMessages covers
                    // replacements too, so the adapter is refreshed even when no row was appended.
                    boolean hasNewMessages = !mShowQueue.isEmpty();
                    boolean hasNewDisplayMessages = false;
                    while (!mShowQueue.isEmpty()) {
                        LiveMessage message = mShowQueue.poll();
                        if (message != null && !filterMessage(message)) {
                            final int size = mItems.size();
                            // Only the last shown item is ever a candidate for replacement.
                            // LinkedList reaches the tail without walking the whole list.
                            LiveMessage last = size > 0 ? (mItems.get(size - 1)) : null;

                            // A replacement rewrites the last row in place and leaves
                            // hasNewDisplayMessages false, so it neither scrolls nor shows the
                            // new-message hint.
                            if (canBeReplaced(message, last)) {
                                mItems.set(size - 1, message);
                            } else {
                                mItems.add(message);
                                hasNewDisplayMessages = true;
                            }
                        }
                    }
                    //无用户交互且列表消息超过400时移除旧消息
                    if (mRecyclerViewIdle && mItems.size() > 2 * LIVE_MESSAGE_MAX_SHOW_COUNT) {
                        // This runs only while mRecyclerViewIdle is true. Otherwise the list keeps
                        // growing past the limit until a later pass finds it idle.
                        removeOldMessages();
                        mAdapter.notifyDataSetChanged();
                    } else if (hasNewMessages) {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        if (hasNewDisplayMessages) {
                            // Scroll to the bottom only when that is still required. Otherwise
                            // show the hint, unless the device is overloaded or low-end, and hide
                            // it again after 3 seconds.
                            if (mScrollToBottomRequired) {
                                tvHasNewMessage.setVisibility(View.GONE);
                                scrollToBottom();
                            } else {
                                if (!isMessageOverloadOrLowDevice()) {
                                    tvHasNewMessage.setVisibility(View.VISIBLE);
                                    postDelayed(mShowBottomHasNewMessageRunnable, 3 * 1000);
                                }
                            }
                        }
                    } else {
                        tvHasNewMessage.setVisibility(View.GONE);
                        removeDelayed(mShowBottomHasNewMessageRunnable);
                    }
                }
            } catch (Throwable e) {
                Logger.e(TAG, "live show msg error", e);
            } finally {
                postDelayed(mShowLiveMessageRunnable, getShowLiveMessageDelay());
            }
        }
    };


    private Runnable mShowLoveLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            try {
                // One love message is shown per run, spaced 250 ms apart.
                LoveColorMessage liveMessage = mShowLoveQueue.poll();
                if (liveMessage != null) {
                    LiveCounters content = liveMessage.getLiveMessageContent();
                    // This return still passes through finally, so the rest of the queue keeps
                    // draining. The user's own messages and messages without content are dropped.
                    if (isMe(liveMessage) || content == null) {
                        return;
                    }
                    // Under overload, game rooms drop all of these, and other rooms keep only
                    // those whose count is 0.
                    if (isMessageOverloadOrLowDevice()) {
                        if (isGameLive() || content.count != 0) {
                            return;
                        }
                    }
                    mFavorAnimLayout.addFavor(liveMessage.getLoveColor(), content.level, content.count);
                }
            } catch (Exception e) {
                Logger.e(TAG, "live show love msg error", e);
            } finally {
                if (!mShowLoveQueue.isEmpty()){
                    postDelayed(this, 250);
                }
            }
        }
    };

    private Runnable mShowGiftLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            try {
                // Gifts wait here until 3200 ms (3300 - 100) have passed since getShowTime without
                // an update. Only then are they moved into mShowQueue for the chat list.
                long currentTime = System.currentTimeMillis();
                // The deque's iterator supports remove() while other threads add, so expired
                // entries are taken out during the scan.
                Iterator<GiftMessage4> iterator = mShowGiftQueue.iterator();
                while (iterator.hasNext()) {
                    GiftMessage4 message = iterator.next();
                    if (message != null && (currentTime - message.getShowTime() >= 3300 - 100) ) {//超时没有追加
                        iterator.remove();
                        mShowQueue.add(message);
                        // The full-screen animation needs a count of at least 999 of gift id 9. It
                        // always plays for the user's own gift, but for others only when the
                        // device is not overloaded.
                        if (message.getGiftCount() >= 999 && message.getGiftId() == 9) {
                            if (isMe(message) || !isMessageOverloadOrLowDevice()) {
                                mLargeGiftAnimLayout.showFullScreenAnimation();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "live show gift msg error", e);
            } finally {
                // The check repeats every second only while gifts remain. Once the queue is empty,
                // this runnable has to be posted again from outside.
                if (!mShowGiftQueue.isEmpty()) {
                    postDelayed(this, 1000);
                }
            }
        }
    };

    private Runnable mShowBottomHasNewMessageRunnable = new Runnable() {
        public void run() {
            removeDelayed(this);
            tvHasNewMessage.setVisibility(View.GONE);
        }
    };

    private Runnable mForceUpdateGiftConfigRunnable = new Runnable() {
        @Override
        public void run() {
            ConfigManager.instance().deleteConfigAndUpdate();
        }
    };

    private void checkGiftResUpdate() {
        // The callback is registered before the update starts, so a successful refresh rebuilds
        // the gift views. It is skipped if mGiftBox is not yet created.
        ConfigManager.instance().setUpdateConfigCallback(new ConfigManager.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                if (mGiftBox != null) {
                    mGiftBox.initGiftView();
                }
            }
        });
        ConfigManager.instance().updateConfigInfo(true);
    }

    private void doFilterAndBeauty(LiveBaseContent content) {
        // A null content is ignored. Any other content must be a ToggleInfo, or the cast throws.
        if (content != null) {
            ToggleInfo toggleInfo = (ToggleInfo) content;
            doFilterAndBeauty(toggleInfo.filter, toggleInfo.beauty);
        }
    }

    private Runnable mDoAnchorContinueRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "live author continue");
            toStartLive();
        }
    };


    private AdminListDialog mAdminListDialog;
    private View mPopupListView;

}
