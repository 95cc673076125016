/*
 * Runs the shared live-room screen: it binds the chat list, the gift, love, barrage and enter
 * effects and the bottom input bar, and hands most features to presenter objects created in
 * initView. Incoming socket messages enter receiveMessageAndRefreshUI, which updates counters and
 * caches, drops duplicates, and routes each message to an effect queue, a view or a presenter;
 * anything not consumed goes to mShowQueue. mShowLiveMessageRunnable drains mShowQueue every 250
 * or 500 ms through filterMessage into mItems, the adapter's backing list. Outgoing messages go
 * through sendLiveMessageAndRefreshUI, which shows loves and comments locally at once. Subclasses
 * supply the room owner and the start and close behaviour, and releaseResource tears everything
 * down on finish and destroy.
 */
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
import qsbk.app.core.model.ColorTheme;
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
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ViewStub;
import android.widget.AdapterView;
import androidx.annotation.NonNull;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import qsbk.app.core.model.BannerInfo;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.FontHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BarrageListAdapter;
import qsbk.app.live.model.BoxMessage;
import qsbk.app.live.model.BigGiftMessage;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.CustomTypefaceSpan;
import qsbk.app.live.widget.gift.LiveGiftBox;
import android.content.Intent;
import android.media.AudioManager;
import android.text.InputType;
import qsbk.app.core.util.AudioVolumeManager;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.model.GiftMessage;
import qsbk.app.live.model.GiftCountMessage;
import qsbk.app.live.model.TopMessage;
import qsbk.app.live.model.DurationMessage;
import qsbk.app.live.model.WebMessage;
import qsbk.app.live.model.GuardMessage;
import qsbk.app.live.model.LiveDataContent;
import qsbk.app.live.model.LiveMessageEnvelope;
import qsbk.app.live.model.LiveErrorMessage;
import qsbk.app.live.util.ReportHelper;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.InputFilter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearSmoothScroller;
import org.json.JSONArray;
import org.json.JSONObject;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.widget.SafeLinearLayoutManager;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.model.RedirectMessage;
import qsbk.app.live.model.ShareLink;
import qsbk.app.live.model.ContentMessage;
import android.view.KeyEvent;
import qsbk.app.core.util.DeviceUtils;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qiushibaike.statsdk.StatSDK;
import qsbk.app.live.model.AnchorMessage;
import qsbk.app.live.model.BannerMessage;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.CouponMessage;
import qsbk.app.live.model.LiveRoomStatus;
import android.app.Dialog;
import android.view.LayoutInflater;
import com.facebook.common.util.UriUtil;
import qsbk.app.live.ui.noble.NobleListDialog;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.model.FreeGiftMessage;
import qsbk.app.live.model.GlobalGift;
import qsbk.app.live.model.HintMessage;
import qsbk.app.live.model.NobleInfo;
import qsbk.app.live.model.NobleMessage;
import qsbk.app.live.model.OnlineUsersMessage;
import qsbk.app.live.model.RankMessage;
import qsbk.app.live.model.TipMessage;
import qsbk.app.live.model.BarrageMessage;
import qsbk.app.live.widget.PicDialog;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

/**
 * 直播间基类
 */

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener,
        LiveRoomListener, PluginFocusable, PhoneStateReceiver.OnPhoneStateListener {
    protected final static String TAG=LiveBaseActivity.class.getSimpleName();
    protected static final long MAX_LIVE_DELAY = 5000;//延时5秒显示
    protected static final int REQUEST_CODE_GUARD = 20001;//守护请求码
    protected static final int LIVE_RETRY_INTERVAL = 5;//直播间重试间隔
    /**
     * The display loop trims only once the list holds more than twice this many rows (400), and
     * removeOldMessages then drops a fixed 200 from the head.
     */
    protected static final int LIVE_MESSAGE_MAX_SHOW_COUNT = 200;//最多只显示消息条数
    /**
     * Display loop periods; getShowLiveMessageDelay returns the same 250 and 500 as literals.
     */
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

    /**
     * Read once when the activity object is constructed, so these hold the screen size at that
     * moment; onAutoAdjustChatRoomHeight uses mScreenHeight for the PK chat height.
     */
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
     * Updated by the list's scroll listener and true only in SCROLL_STATE_IDLE. The display loop
     * trims old rows only while this is true, so rows are not removed during a scroll.
     */
    private boolean mRecyclerViewIdle = true;
    protected LinearLayoutManager mLinearLayoutManager;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    /**
     * Set when the system message is scheduled in receiveMessageAndRefreshUI or shown directly on
     * connect for logged-out viewers; both paths check it, so neither adds the message a second
     * time.
     */
    protected boolean isAlreadyShowSystemMessage;
    /**
     * Once true, the scroll listener decides auto-follow from the scroll position instead of
     * always following, and plain comments with client id -1 stop being added to the list.
     */
    protected boolean isAlreadyShowHistoryMessage;
    protected LiveMessageAdapter mAdapter;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    /**
     * Backing list handed to LiveMessageAdapter. It is changed by the display loop, item-click
     * removal, removeOldMessages and releaseResource, and each change must be followed by an
     * adapter notify.
     */
    protected List<LiveMessage> mItems = new LinkedList<LiveMessage>();

    protected List<OnlineUser> mOnlineUsers = new ArrayList<OnlineUser>();//用户头像
    /**
     * Staging queue between receiveMessageAndRefreshUI and the list: producers add, and
     * mShowLiveMessageRunnable drains it while holding its monitor and filters each entry.
     */
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    /**
     * Love messages waiting for the favor animation; mShowLoveLiveMessageRunnable takes one per
     * run.
     */
    protected LinkedBlockingDeque<LoveColorMessage> mShowLoveQueue = new LinkedBlockingDeque<>();
    /**
     * Gift messages being merged into combos; each stays here until 3200 ms pass without a new
     * matching hit, then moves to mShowQueue as one row.
     */
    protected LinkedBlockingDeque<GiftMessage4> mShowGiftQueue = new LinkedBlockingDeque<GiftMessage4>();
    /**
     * True when the list is at its bottom, or before history has been shown; new rows then scroll
     * into view, otherwise the new-message hint appears.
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
    /**
     * Backoff counter for doReconnectLive, used directly as seconds: it goes 0, 1, 3, 5 and then
     * stays at 5. Reset on resume and when the network returns.
     */
    protected int mLiveRetryCountOnError = 0;
    /**
     * Started in initData; isRequiredShowLiveConnectMessage waits for 3000 ms on it before any
     * connection status line is added.
     */
    protected ElapsedTimer mLiveChatRoomFirstConnectingDelta;
    /**
     * Sampling flag drawn in onCreate from the clock: millis % 100 lies in 0..99, so with a
     * configured percent of 20 about one session in five is sampled.
     */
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
     * Starts at 1, and refreshOnlineUserCount lifts any value below 1 back to 1 before writing the
     * label.
     */
    protected long mOnlineUserCount = 1;

    /**
     * Per-session "already shown" sets keyed by user id: enter (types 4 and 144 share
     * mEnterCountMap), share (5), love (3) and follow (2). Only a user's first such message
     * reaches the list, until releaseResource clears them.
     */
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<Long, Boolean>();

    protected Map<Long, Boolean> mShareCountMap = new HashMap<Long, Boolean>();

    protected Map<Long, Boolean> mLoveCountMap = new HashMap<Long, Boolean>();

    protected Map<Long, Boolean> mFollowCountMap = new HashMap<Long, Boolean>();

    /**
     * Avatar URLs keyed "userId_origin", filled from every incoming message that carries an avatar
     * and from the avatar request; read when building the online-user strip.
     */
    protected Map<String, String> mAvatarCacheMap = new HashMap<String, String>();

    /**
     * Colour index in 1..10 from genRandomLoveColorIndex, sent with each love and used for the
     * local favor animation.
     */
    protected int mLoveColorIndex = 0;

    /**
     * Delay before the system message: 0, or 3000 ms when the first received message is a history
     * comment.
     */
    protected long mShowSystemMessageDelay = 0;

    protected LiveSocketPresenter mWebSocketPresenter;
    protected FrameLayout flFollowAnchor;
    protected LinearLayout llTipsFollowAnchor;
    //邀请第一次充值
    protected SimpleDraweeView btnFirstCharge;
    protected SVGAImageView frameViewGuard;
    /**
     * Registered in onResume and removed in onDestroy; only a successful share is reported to the
     * room, through doSendShare.
     */
    private ShareManager.ShareCallback mShareCallback = new ShareManager.ShareCallback() {

        @Override
        public void onShareSuccess(String type) {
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
    /**
     * Mirrors window focus through onWindowFocusChanged and is cleared by forwardIfNotLogin.
     */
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
    /**
     * One-shot action name ("giftlist", "drawBox", "share" or "follow") run by
     * onWebSocketConnected after the socket connects, then cleared.
     */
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
     * Stays -1 until parseLiveRoomData copies the room's distance.
     */
    public double mDistance = -1;//与主播的距离
    public String mUserOnlineName;
    public boolean mLiving;
    /**
     * Current user's profile as the server last sent it; sendLiveMessageAndRefreshUI rebuilds it
     * from mUser when it is null or not valid before showing a local love or comment.
     */
    public UserInfo mLoginUser;
    public CommonVideo mLive;
    /**
     * Previous comment or barrage seen by filterMessage, compared with the next one to mark
     * repeated text with +1.
     */
    private LiveMessage mLastShowComment;
    /**
     * Web plugin that receives onActivityResult; set by setFocusPlugin or by the plugin form of
     * startActivityForResult.
     */
    private WebPlugin mPlugin;

    /**
     * Posted with a 60 s delay by initData when nobody is logged in; forwardIfNotLogin and
     * showLiveEndLayout cancel it.
     */
    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };

    //上一条是普通入场消息，或两条都是同一用户同一角色的投注消息且投注额未减少时，可以替换上一条
    private boolean canBeReplaced(LiveMessage message, LiveMessage lastMessage) {
        // Decides whether the new message overwrites the last list row instead of being appended.
        // A trailing plain enter row (level not above the marquee minimum and enter animation id
        // 0) is overwritten by whatever arrives next. Two consecutive type 48 messages, read as
        // BetUserInfo, merge only for the same game user, origin and role with a total that did
        // not drop: totals 100 then 300 merge, 300 then 200 append. A null last row, or any other
        // pair, appends.
        if (lastMessage == null) return false;
        if (lastMessage.isEnterMessage()) {
            if (lastMessage.getUserLevel() > ConfigManager.instance().getEnterMarqueeMinLevel()//入场动画等级
                    || ((FamilyEnterEffect) lastMessage).getEnterAnimId() != 0) {
                return false;
            }
        } else {
            if (message.getMessageType() == 48 && lastMessage.getMessageType() == 48) {
                BetUserInfo betUserMessage = (BetUserInfo) message;
                BetUserInfo lastBetUserMessage = (BetUserInfo) lastMessage;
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

    /**
     * Posted by scrollToBottom; it scrolls only when there are at least 2 rows, and the custom
     * layout manager turns any target into the last row.
     */
    private Runnable mScrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter.getItemCount() > 1) {
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    };

    /**
     * Runs once after mShowSystemMessageDelay, adds the room's sys_msg as a local row, and marks
     * history as shown so auto-follow starts depending on the scroll position.
     */
    private Runnable mShowSystemMessageRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "live show system message");
            if (!TextUtils.isEmpty(mLiveRoom.sys_msg)) {
                LiveMessage message = LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom.sys_msg);
                receiveMessageAndRefreshUI(message);
                isAlreadyShowHistoryMessage = true;
            }
        }
    };

    /**
     * Self-rescheduling display loop. parseLiveRoomData and onWebSocketConnected start it; it
     * drains mShowQueue into mItems and reposts itself in finally every 250 ms, or 500 ms when
     * overloaded, on a low-spec device or not resumed. Removing its own pending post first leaves
     * a single pending instance even when several callers post it.
     */
    private Runnable mShowLiveMessageRunnable = new Runnable() {
        public void run() {
            removeDelayed(this);
            try {
                //处理评论
                synchronized (mShowQueue) {
                    // hasNewMessages covers any dequeued entry and triggers a notify;
                    // hasNewDisplayMessages covers only appended rows, so an overwrite from
                    // canBeReplaced refreshes in place without scrolling.
                    boolean hasNewMessages = !mShowQueue.isEmpty();
                    boolean hasNewDisplayMessages = false;
                    while (!mShowQueue.isEmpty()) {
                        LiveMessage message = mShowQueue.poll();
                        // filterMessage returns true for messages it fully handled, such as
                        // effects and counters, and those never enter the list.
                        if (message != null && !filterMessage(message)) {
                            final int size = mItems.size();
                            LiveMessage last = size > 0 ? (mItems.get(size - 1)) : null;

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
                        // Reached only while idle with more than 2 * 200 = 400 rows; removing the
                        // oldest 200 of, say, 401 rows leaves 201.
                        removeOldMessages();
                        mAdapter.notifyDataSetChanged();
                    } else if (hasNewMessages) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // With the list visible, new rows either scroll into view at the bottom or,
                    // when scrolled up, show the hint for 3 s unless overloaded or low-spec. With
                    // the list hidden, the hint is removed and its timer cancelled.
                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        if (hasNewDisplayMessages) {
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
                // finally keeps the loop alive even when the body throws.
                postDelayed(mShowLiveMessageRunnable, getShowLiveMessageDelay());
            }
        }
    };


    /**
     * Takes one love per run and reposts itself every 250 ms while more are queued; the early
     * returns still pass through finally, so the chain goes on. The current user's loves are
     * skipped because doSendLove already animated them, and when overloaded or on a low-spec
     * device only count-zero loves outside game rooms animate.
     */
    private Runnable mShowLoveLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            try {
                LoveColorMessage liveMessage = mShowLoveQueue.poll();
                if (liveMessage != null) {
                    LiveCounters content = liveMessage.getLiveMessageContent();
                    if (isMe(liveMessage) || content == null) {
                        return;
                    }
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

    /**
     * Checked every 1000 ms while gifts remain, first posted 1100 ms after a gift. A combo whose
     * last hit is at least 3300 - 100 = 3200 ms old is flushed to mShowQueue as one row: a combo
     * updated at t=2000 flushes at the first check at or after t=5200.
     */
    private Runnable mShowGiftLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            try {
                long currentTime = System.currentTimeMillis();
                Iterator<GiftMessage4> iterator = mShowGiftQueue.iterator();
                while (iterator.hasNext()) {
                    GiftMessage4 message = iterator.next();
                    if (message != null && (currentTime - message.getShowTime() >= 3300 - 100) ) {//超时没有追加
                        iterator.remove();
                        mShowQueue.add(message);
                        // A flushed combo of 999 or more of gift id 9 plays the full-screen
                        // animation, always for the sender and for others only without overload or
                        // a low-spec device.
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
                if (!mShowGiftQueue.isEmpty()) {
                    postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Hides the new-message hint; posted 3 s after the hint appears and whenever the list returns
     * to its bottom.
     */
    private Runnable mShowBottomHasNewMessageRunnable = new Runnable() {
        public void run() {
            removeDelayed(this);
            tvHasNewMessage.setVisibility(View.GONE);
        }
    };

    /**
     * Posted 20 s after the current user levels up, to delete the config and fetch it again.
     */
    private Runnable mForceUpdateGiftConfigRunnable = new Runnable() {
        @Override
        public void run() {
            ConfigManager.instance().deleteConfigAndUpdate();
        }
    };

    /**
     * Installs a config callback that rebuilds the gift box views, then forces a config update.
     * Runs on every resume and for type 400 messages; onDestroy clears the callback, and
     * filterMessage's type 9 branch installs its own.
     */
    private void checkGiftResUpdate() {
        ConfigManager.instance().setUpdateConfigCallback(new ConfigManager.ConfigUpdateCallback() {
            @Override
            public void onSuccess() {
                if (mGiftBox != null) {
                    mGiftBox.initGiftView();
                }
            }
        });
        ConfigManager.instance().updateConfigInfo(true);
    }

    /**
     * Room toggle content is cast to ToggleInfo and null content is ignored; the two-argument
     * overload it calls is an empty hook here.
     */
    private void doFilterAndBeauty(LiveBaseContent content) {
        if (content != null) {
            ToggleInfo toggleInfo = (ToggleInfo) content;
            doFilterAndBeauty(toggleInfo.filter, toggleInfo.beauty);
        }
    }

    /**
     * Runs 5 s after a continue message and restarts the stream through the subclass's
     * toStartLive.
     */
    private Runnable mDoAnchorContinueRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "live author continue");
            toStartLive();
        }
    };


    /**
     * Created on the first showAdminList and reused afterwards with loadData.
     */
    private AdminListDialog mAdminListDialog;
    /**
     * The single popup list attached to flLayoutContent; null means none is shown.
     */
    private View mPopupListView;

    /**
     * Preference key and values for the barrage switch; any stored value except "off" counts as
     * on, and other values name a barrage type from config.
     */
    private static final String LIVE_BARRAGE_SWITCH = "live_barrage_switch";
    private static final String TYPE_ON = "on";
    private static final String TYPE_OFF = "off";

    /**
     * Defaults to off when nothing is stored.
     */
    private String getBarrageType() {
        return PreferenceStore.instance().getString(LIVE_BARRAGE_SWITCH, TYPE_OFF);
    }

    /**
     * Needs both a stored value other than off and an open switch (not the anchor, not the special
     * app, and a non-empty barrage list).
     */
    private boolean isBarrageOn() {
        return isBarrageOn(getBarrageType()) && isBarrageSwitchOpen();
    }

    /**
     * Toggles the switch: on becomes off; off picks the single configured type, opens a chooser
     * when there are several (the stored value stays off until a row is picked), or stores "on"
     * when the list is empty.
     */
    private void doTriggerBarrageSwitch() {
        String type = getBarrageType();
        if (isBarrageOn(type)) {
            type = TYPE_OFF;
        } else {
            List<BannerInfo> barrageList = ConfigManager.instance().getBarrageList();
            if (barrageList.size() == 1) {
                type = barrageList.get(0).type;
            } else if (barrageList.size() > 1) {
                showBarrageOptionList(barrageList);
            } else {
                type = TYPE_ON;
            }
        }
        showBarrageSwitch(type);
        PreferenceStore.instance().putString(LIVE_BARRAGE_SWITCH, type);
    }

    private void showBarrageOptionList(final List<BannerInfo> list) {
        // A row click stores its type, updates the switch and closes the popup; the tracking calls
        // run first.
        final BarrageListAdapter adapter = new BarrageListAdapter(this, list);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                VdsAgent.onItemClick(this, parent, view, position, id);
                String type = list.get(position).type;
                showBarrageSwitch(type);
                PreferenceStore.instance().putString(LIVE_BARRAGE_SWITCH, type);
                hidePopupListView();
            }
        });
        showPopupListView(adapter, tvBarrageSwitch);
    }

    private User getAtUser(String content) {
        // Returns the pending @ target only while the text still contains the trimmed @name, so
        // deleting the mention sends the message without a target.
        return !TextUtils.isEmpty(mAtUserName) && content.trim().contains(mAtUserName.trim()) ? mAtUser : null;
    }

    private boolean isLastConnectingMessage() {
        // These four checks compare the last list row's text with the cached status strings, so
        // they only answer for a connect row that sits at the very bottom.
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnecting);
    }

    private boolean isLastConnectSuccessMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnectSuccess);
    }

    private boolean isLastConnectFailedMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnectFailed) || content.equals(mLiveChatRoomConnectionLost);
    }

    private boolean isLastFetchIpAddressFailedMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomFetchIpAddressFailedAndRetrying);
    }
    private
    @NonNull
    String getLastConnectMessageContent() {
        // Returns a row's content only when the last row is a connect message; otherwise an empty
        // string.
        if (mItems != null && mItems.size() > 0) {
            LiveMessage lastMessage = mItems.get(mItems.size() - 1);
            if (lastMessage != null && lastMessage.isConnectMessage()){
                return lastMessage.getContent();
            }
        }
        return "";
    }

    private void onChatMessageClick(int type, String action, String arg) {
        // A non-empty uri argument wins and is opened as a route path; otherwise type selects a
        // screen or action, with action as its argument. Unknown types do nothing.
        if (!TextUtils.isEmpty(arg)) {
            ARouter.getInstance().build(Uri.parse(arg)).navigation();
            return;
        }
        switch (type) {
            case 14:
                GuardActivity.launch(this, getLiveUser(), REQUEST_CODE_GUARD);
                break;
            case 6:
                AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), action, 2L);
                break;
            case 12:
                doFollowAnchor();
                break;
            case 9:
                AppHelper.getInstance().getUserInfoProvider().toMain(getActivity(), action);
                break;
            case 2:
                WebActivity.launch(getActivity(), action);
                break;
            case 3:
                FullScreenWebActivity.launch(getActivity(), action);
                break;
            case 11:
                // For type 11 an all-digit action is parsed and passed to doGift; otherwise the
                // gift box opens with its default argument.
                if (!TextUtils.isEmpty(action) && TextUtils.isDigitsOnly(action)) {
                    doGift(Long.parseLong(action));
                } else {
                    doGift();
                }
                break;

            case 5:
                UserTaskActivity.launch(getActivity(), 1, 1111);
                break;
            case 10:
                BagActivity.launch(getActivity());
                break;
            case 7:
                MarketActivity.launch(getActivity());
                break;
            case 13:
                doShare();
                break;
            case 8:
                mPayPresenter.toPayActivity();
                break;
            case 4:
                NobleActivity.launch(getActivity(), getLiveUser());
                break;
            case 1:
                doGameOption(1024L);
                break;
            case 15:
                doGameOption(1026L);
                break;
            default:
                break;
        }
    }

    private void onUpdateGuardCount(int count) {
        // Stores the count and writes the same text to both guard labels; a count of zero or below
        // uses the zero string.
        mGuardCount = count;
        if (tvGuardCount1 != null) {
            if (count <= 0) {
                tvGuardCount1.setText(getString(R.string.live_guard_count_zero));
                tvGuardCount2.setText(getString(R.string.live_guard_count_zero));
            } else {
                tvGuardCount1.setText(getString(R.string.live_guard_count, count));
                tvGuardCount2.setText(getString(R.string.live_guard_count, count));
            }
        }
    }

    private void onUpdateFreeGiftCount(long giftId, int count) {
        // Syncs a free or bag gift count into ConfigManager and refreshes the gift box as little
        // as possible. No change does nothing, and a previous count of 0 rebuilds the box. A new
        // count of 0 refreshes at once for a gift flagged free; for any other gift only when it is
        // in category 6 and that category is open, and if category 6 holds it but another tab is
        // open the refresh waits for the next bag selection. Other changes call
        // notifyDataSetChanged(false).
        if (mGiftBox == null) {
            return;
        }
        int oldValue = ConfigManager.instance().getGiftCountById(giftId);
        if (oldValue == count) {//free礼物数量没有变化，无须更新界面
            return;
        }

        ConfigManager.instance().setGiftCountById(giftId, count);

        if (oldValue == 0) {//免费礼物首次添加到背包
            mGiftBox.initGiftView();
            return;
        }
        boolean delFreeGift = count == 0;
        if (delFreeGift) {
            GiftData giftData = ConfigManager.instance().getGiftDataById(giftId);
            //背包礼物被删除时，如果是背包这一栏，立即刷新界面
            //                如果不是背包这一栏，在切换到背包时刷新
            //0 count并且本身免费礼物
            if (giftData != null && giftData.isFreeGift()) {
                delFreeGift = true;
            } else {
                //0 count 并且不是本身免费礼物，是其他普通礼物
                //1、在背包中，需要立即刷新
                //2、不在背包中，其他情况，切换到背包中再刷新
                List<GiftCategory> cates = ConfigManager.instance().getGiftCategories();
                boolean quickNotify = false;
                if (cates != null) {
                    for (GiftCategory cat : cates) {
                        //6 为背包分类；0 count的礼物在背包中
                        if (cat.id == 6L && cat.order.contains(giftId)) {
                            if (((LiveGiftBox) mGiftBox).getCurrentCategoryId() == 6L) {
                                quickNotify = true;
                            } else {
                                ((LiveGiftBox) mGiftBox).setRefreshWhenSelectBag();
                            }
                            break;
                        }
                    }
                }
                delFreeGift = quickNotify;
            }
        }
        //是0 count 接受的是免费礼物 或 背包礼物数量为 0 且 在背包中
        mGiftBox.notifyDataSetChanged(delFreeGift); // 更新界面
    }

    private void relocationFreeGitView() {
        // Centres the free gift view over the gift entry button. The first post waits for the
        // button's layout so its screen position and width are real, and the second sets the
        // margin once the free gift view is laid out. At 3x density, 79 dp = 237 px; a 120 px
        // button at x=900 gives an offset of (237-120)/2 = 58 and a leftMargin of 842.
        final View entryBtn = findViewById(R.id.live_gift_entry_btn);
        if (entryBtn == null) {
            return;
        }
        entryBtn.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                entryBtn.getLocationOnScreen(location);
                final int left = location[0];
                mFreeGiftView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFreeGiftView.getLayoutParams();
                            int width = entryBtn.getWidth();
                            // 免费礼物视图宽 79dp，与入口按钮居中对齐
                            int offset = (ScreenUtils.dp2Px(79) - width) / 2;
                            layoutParams.leftMargin = left - offset;
                            mFreeGiftView.setLayoutParams(layoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void marqueeGiftCount() {
        // Renders the weekly and total received-gift labels with highlight spans; negative counts
        // are shown as 0.
        if (tvGiftCountTotal == null) {
            return;
        }
        if (tvGiftCountWeek == null) {
            return;
        }
        if (mGiftCount < 0) {
            mGiftCount = 0;
        }
        if (mGiftWeekCount < 0) {
            mGiftWeekCount = 0;
        }
        // The weekly span runs from the placeholder's position in the raw format to the end of the
        // formatted weekly text, so a rank part appended after it stays uncoloured.
        int indexPercent = getString(R.string.live_week_gift).indexOf("%");
        int newLengthPercent = getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount)).length(); // 字符%长度
        String str1 = getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount));
        // A rank of 1..100 is shown as a number, anything above as "100+", and 0 or below adds no
        // rank part: rank 57 shows "57", rank 150 shows "100+".
        if (mGiftWeekRank > 0) {
            String tip = "100+";
            if (mGiftWeekRank <= 100) {
                tip = String.valueOf(mGiftWeekRank);
            }
            str1 = str1 + "  |  " + getString(R.string.live_gift_week_rank, tip);
        }

        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.remix_color_yellow));
        SpannableStringBuilder spanStr1 = new SpannableStringBuilder(str1);
        spanStr1.setSpan(span1, indexPercent, newLengthPercent, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int indexPercentGiftTotal = getString(R.string.live_gift_count).indexOf("%");
        String str2 = getString(R.string.live_gift_count, mGiftCount + " ");
        SpannableStringBuilder spanStr2 = new SpannableStringBuilder(str2);
        // The total label gets the colour and the bold italic typeface from the placeholder to the
        // end, which includes the space after the count.
        spanStr2.setSpan(span1, indexPercentGiftTotal, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr2.setSpan(new CustomTypefaceSpan(FontHelper.getBloggerSansFontBoldItalic()), indexPercentGiftTotal, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvGiftCountTotal.setText(spanStr2);
        tvGiftCountWeek.setText(spanStr1);
    }

    private void refreshOnlineUserCount() {
        if (mOnlineUserCount < 1) {
            mOnlineUserCount = 1;
        }
        tvOnlineUserCount.setText(String.valueOf(mOnlineUserCount));
    }

    private void initBigGiftBox() {
        // Inflates the big gift box stub on first use; later calls reuse the view already bound.
        if (mBigGiftBoxView == null) {
            ViewStub bigGiftBox = (ViewStub) findViewById(R.id.view_stub_big_gift_box);
            if (bigGiftBox != null) {
                bigGiftBox.inflate();
            }
            mBigGiftBoxView = (BigGiftBoxView) findViewById(R.id.big_gift_box);
        }
    }

    private void showBigGiftBox(LiveMessage msg) {
        // Both big gift box entry points return early in the special app and inflate the view when
        // first needed; the message is cast to BigGiftMessage here and to BoxMessage in
        // openBigGiftBox.
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        mBigGiftBoxView.showBigGiftBox((BigGiftMessage) msg);
    }

    private void openBigGiftBox(LiveMessage msg) {
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        mBigGiftBoxView.openBigGiftBox((BoxMessage) msg);
    }

    private void showConfirmDialog(LiveMessage msg, int positiveTextResId) {
        // One-button confirm dialog showing the message text, used for admin status changes.
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog);
        builder.message(msg.getContent()).positiveAction(getString(positiveTextResId));
        AppHelper.showDialogFragment(this, builder);
    }

    private void doUserLevelUp(UserInfo info) {
        // Shows the level-up animation with the user's avatar and level; null info does nothing.
        if (info != null) {
            showLevelDialog(info);
        }
    }

    private void showLevelDialog(UserInfo info) {
        mLevelUpView.showLevelUp(info.avatar, info.level);
    }

    private void releaseResource() {
        // Shared teardown called from finish() and again from onDestroy(). In order it stops the
        // living state and the connecting indicator, empties the list and the queues, clears the
        // dedup and avatar maps, releases the animation views, detaches the presenters,
        // unregisters the phone-state receiver and stops the guard animation.
        mLiving = false;
        LiveHelper.setLivingActivity(null);

        hideConnecting();

        AppHelper.getInstance().getImageProvider().clearMemoryCaches();

        mItems.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.release();
        }

        mOnlineUsers.clear();
        if (mOnlineUserAdapter != null) {
            mOnlineUserAdapter.notifyDataSetChanged();
        }

        mShowQueue.clear();
        mShowLoveQueue.clear();
        mShowGiftQueue.clear();
        mEnterCountMap.clear();
        mFollowCountMap.clear();
        mLoveCountMap.clear();
        mShareCountMap.clear();
        mAvatarCacheMap.clear();

        mFavorAnimLayout.releaseResource();
        mGiftAnimLayout.releaseResource();
        mLargeGiftAnimLayout.releaseResource();
        mEnterMarqueeView.releaseResource();
        mGlobalGiftView.releaseResource();
        mBarrageAnimLayout.releaseResource();
        mGlobalBarrageAnimLayout.releaseResource();
        mTopThreeView.releaseResource();
        if (mSuperUserEnterAnimLayout != null) {
            mSuperUserEnterAnimLayout.releaseResource();
        }
        if (mBigGiftBoxView != null) {
            mBigGiftBoxView.release();
        }

        mFamilyPresenter.detachActivity();
        mDecorPresenter.detachActivity();
        mMicPresenter.detachActivity();
        mPkPresenter.detachActivity();
        mGamePresenter.detachActivity();

        if (mWebSocketPresenter != null) {
            mWebSocketPresenter.detachActivity();
        }
        mRedEnvelopesPresenter.detachActivity();
        mPayPresenter.detachActivity();
        mGiftSendPresenter.detachActivity();
        mLiveButtonPresenter.detachActivity();
        mLiveWidgetPresenter.detachActivity();
        mLiveActivityPresenter.detachActivity();
        mCapturePresenter.detachActivity();
        mLiveTouchPresenter.detachActivity();

        // Unregistering sits inside a catch-all; the field is set to null only when it succeeds,
        // so a later teardown skips this step.
        if (mPhoneStateReceiver != null) {
            try {
                unregisterReceiver(mPhoneStateReceiver);
                mPhoneStateReceiver.onDestroy();
                mPhoneStateReceiver = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mKeyboardUtils.release(this);
        if (frameViewGuard != null) {
            frameViewGuard.stopAnimation(true);
        }
    }

    private void scrollToBottom() {
        postDelayed(mScrollToBottomRunnable);
    }

    protected boolean addGameView() {
        // Adds the game view for the room's game id, which is 0 when mLive is null.
        long gameId = getGameId();
        return addGameView(gameId);
    }

    private void sendFreeGift() {
        sendLiveMessageAndRefreshUI(LiveMessage.createFreeGiftMessage(mUser.getOriginId()));
    }

    public void dim() {
        // dim and light fade the action row and the message rows together between 20% and full
        // opacity.
        llAction.setAlpha(0.2f);
        mAdapter.setAlpha(0.2f);
    }

    protected void adjustVolume(int direction) {
        // During a mic link or PK the music and voice-call streams move together and the indicator
        // shows their sum: music 5 of 15 plus call 3 of 7 shows 8 of 22. Otherwise only the music
        // stream changes. Flag 0 keeps the system volume UI hidden.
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

    protected void doAnchorContinue() {
        // Shows the connecting indicator, then restarts the stream after 5 s through
        // mDoAnchorContinueRunnable.
        showConnecting();
        postDelayed(mDoAnchorContinueRunnable, 5000L);
    }

    protected void doAnchorSuspend() {
        showConnecting();
    }

    protected void doComment() {
        // Resets the content layout's scroll before the text input opens.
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

    public void doGameOption(long gameId) {
        // Opens a game panel. Game 1024 is refused while the first-charge offer applies. If that
        // game is already live it is shown when hidden; when already visible the navigation bar
        // turns opaque and game 1024 shows a toast. Otherwise any running game view is removed
        // before the new one is added.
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
        // Opens the gift box with -1 as the default argument.
        doGift(-1L);
    }

    protected void doReconnectLive(Runnable reconnectCallback) {
        // Backoff before a retry: attempts wait 1 s, then 3 s, then 5 s for every later try (1*2+1
        // = 3, 3*2+1 = 7 capped to 5).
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

    protected void doSendComment() {
        // Text is trimmed and newlines become spaces; empty text only shows a toast.
        String content = etComment.getText().toString().trim().replaceAll("\n", " ");
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Short(R.string.empty_input);
            return;
        }
        // The exact text "@@ping" opens NetworkDiagnosisActivity with the stream URL instead of
        // sending anything.
        if ("@@ping".equals(content)) {
            Intent intent = new Intent(this, NetworkDiagnosisActivity.class);
            intent.putExtra("url", mLive.getLiveUrl());
            startActivity(intent);
            return;
        }
        // In number mode the field holds a gift send count: it is cleared, handed to the gift box,
        // and the gift box reopens.
        if (etComment.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            etComment.setText("");
            ((LiveGiftBox) mGiftBox).onUpdateSendCount(content);
            hideInputCommentView();
            doGift();
            return;
        }
        boolean clearEditText = true;
        // Barrage mode charges the configured price of the chosen type; with too little balance
        // the pay dialog opens and the text is kept. After a send, type "b2" keeps the text in the
        // field, while every other type and plain comments clear both the text and the @name.
        if (isBarrageOn()) {
            String barrageType = getBarrageType();
            long needMoney = ConfigManager.instance().getBarragePrice(barrageType);
            if (isInsufficientBalance(needMoney)) {
                showToPayDialog();
                return;
            }
            LiveMessageEnvelope messageEnvelope = LiveMessage.createBarrageMessage(mUser.getOriginId(),
                    content, barrageType, needMoney, getAtUser(content));
            sendCommentAndRefreshUI(messageEnvelope, content);
            clearEditText = !"b2".equals(barrageType);
        } else {
            sendComment(content);
        }

        if (clearEditText) {
            mAtUserName = "";
            etComment.setText("");
        }
    }

    public void doSendLove() {
        // Only pull-side screens with a love button send loves. The love is sent and shown
        // locally, the button plays if idle, and the favor view gets one coloured heart plus 0 to
        // 3 plain ones taken from clock millis % 4.
        if (btnLove != null && this instanceof LivePullActivity) {
            LiveMessageEnvelope love = LiveMessage.createLoveMessage(mUser.getOriginId(), mLoveColorIndex);
            sendLiveMessageAndRefreshUI(love);
            if (btnLove.getVisibility() == View.VISIBLE && !btnLove.isPlaying()) {
                btnLove.play();
            }
            mFavorAnimLayout.addFavor(mLoveColorIndex, 1, 0);
            long cc = System.currentTimeMillis() % 4;
            for (int i = 0; i < cc; i++) {
                mFavorAnimLayout.addFavor(0, 1, 0);
            }
        }
    }

    protected void doSendShare(String platform) {
        // Called by the share callback on success; broadcasts a share message and records a stat
        // event.
        sendLiveMessageAndRefreshUI(LiveMessage.createShareMessage(mUser.getOriginId(), platform));
        AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomShareEvent(getLiveUser(), getRoomId(), getRoomType(), getGameId(), platform);
    }

    public void doShare() {
        AppHelper.getInstance().getUserInfoProvider().toShare(getActivity(), mLive);
        statEvent("share_live", mLive.stream_id, "", "button", mUser.getOrigin() + "_" + mUser.getOriginId());
    }

    @Override
    public void doSilent(final User user, final int silent) {
        // silent 0 does nothing. After confirmation, 1 sends a silence message and any other value
        // sends a cancel, both naming the target's origin and id.
        if (silent == 0) {
            return;
        }
        DialogBuilder.ConfirmDialogBuilder confirmDialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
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

    public void dynamicUpdateEnterMarqueeLocation() {
        // Puts the enter marquee just above the action row plus the chat area, raised further by
        // the game view's height when it is visible, and moves the mic windows by the same game
        // offset.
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

    protected boolean filterMessage(LiveMessage message) {
        // Called by the display loop for each dequeued message; returns true when the message must
        // stay out of the chat list. The types in the first group are shown as they are; the rest
        // trigger side effects and are consumed unless a branch sets consume to false.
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
            case 12:
                // 直播关闭, 观众端延迟处理
                mLiving = false;
                // Type 12 sets mLiving to false at once and still shows the row; pull-side screens
                // call doLiveClose after 5 s, others right away.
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
            // Types 27 and 28 set the current user's admin flag to 1 or 0, update the listed
            // messages from this user and show a confirm dialog.
            case 28:
                // 房管状态变更
                mUser.is_admin = message.getMessageType() == 27 ? 1 : 0;
                onAdminStatusUpdate(mUser);
                showConfirmDialog(message, R.string.setting_confirm);
                break;
            case 104:
                // Type 104 is hidden only in the special app.
                consume = AppHelper.getInstance().isSpecialApp();
                break;
            case 118:
            case 119:
                showBigGiftBox(message);
                break;
            case 1:
            // A non-history message from another user that repeats the previous comment's text
            // gets its client id marked for a +1; otherwise the marker goes back to the sentinel
            // -1024. The message is remembered either way and always shown.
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
                mLastShowComment = message;
                consume = false;
                break;
            case 4:
            case 144:
                // 进场消息
                consume = isAnchor(message) || (isAnchor() && message.getMessageType() == 4);
                // Enter rows from the anchor are hidden, and so are type 4 rows when the current
                // user is the anchor. The other rows stay in the list, but no enter animation
                // plays while stopped, for other users under overload, or for a mystery user.
                if (consume || isOnStop) {
                    break;
                }
                FamilyEnterEffect familyEnterEffect = (FamilyEnterEffect) message;
                if ((!isMe(message) && isMessageOverloadOrLowDevice()) || message.isMysteryMan()) {
                    break;
                }

                // Super users without the small-frame flag get the full-screen layout, inflated on
                // first use. Levels with an enter config always get the marquee; levels at or
                // below the marquee minimum without the small-frame flag get it only if the user's
                // family enter effect is enabled; everything else gets the marquee.
                if (isSuperUserComing(familyEnterEffect) && !familyEnterEffect.isSmallFrameAnim()) {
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
                // Error codes -199..-100 refresh the config; once it loads, -101, -102 and -103
                // also clear the stored barrage choice and redraw the switch. Error messages are
                // consumed.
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
                // Type 19 stats overwrite the counters from the short fields i, c, d, v and p,
                // then call the refreshLiveData hook; mOnlineUserCount is assigned here without
                // the lower bound of 1.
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
                    // On the current user's own level-up the level is stored, a config refetch is
                    // scheduled in 20 s, and the gift box refreshes its level display.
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
                if (!TextUtils.isEmpty(giftUrl)) {
                    getFreeGift(giftUrl, giftMessage.getDuration(), giftMessage.getGiftCount());
                }
                break;
            case 73:
                // Type 73 disables the free gift button, shows it only if another round follows,
                // syncs the count and opens the gift box with argument 6.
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

    @Override
    public void finish() {
        // releaseResource runs before super.finish(), and onDestroy calls it again.
        releaseResource();
        Logger.d(TAG, "live finish ");
        super.finish();

        // 如果是侧滑finish，则覆盖退出动画
        if (mLiveTouchPresenter.isEdgeSlideClosed()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 未登录时跳转登录页，返回是否未登录
     */
    public boolean forwardIfNotLogin() {
        // Also clears the follow-tip flag and cancels the 60 s auto-forward, so a direct check
        // replaces the timed one; the login screen opens with request code 1001.
        mShowBottomFollowTipsDialog = false;
        removeDelayed(mForwardLoginRunnable);
        boolean notLogin = !AppHelper.getInstance().getUserInfoProvider().isLogin();
        if (notLogin) {
            AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
        }
        return notLogin;
    }

    /* 初始化资源 */
    @Override
    protected void initData() {
        mUser = getCurrentUser();
        // Without a login a placeholder User keeps the id comparisons working and login is forced
        // after 60 s. Needs initView to have run first, since this method uses mRecyclerView,
        // mOnlineUserRecyclerView, etComment and tvBarrageSwitch.
        if (mUser == null) {//用户未登录，则1分钟后自动跳转到登录页面
            mUser = new User();
            postDelayed(mForwardLoginRunnable, 60 * 1000);
        }
        initWebSocketPresenter();

        // Custom smooth scroll: for a non-empty list the target becomes the last row whatever
        // position was passed, an empty list targets 0, and calculateTimeForScrolling returns 250
        // for any distance.
        mLinearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                final int size = mLinearLayoutManager.getItemCount();
                int smoothScrollPosition = position;
                if (size > 0) {
                    smoothScrollPosition = position == size - 1 ? position : size - 1;
                }
                if (size <= 0 && smoothScrollPosition != 0) {
                    smoothScrollPosition = 0;
                }
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mRecyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return mLinearLayoutManager.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        return 250;
                    }
                };
                smoothScroller.setTargetPosition(smoothScrollPosition);
                startSmoothScroll(smoothScroller);
            }
        };
        // Stacks from the end so a short list sits at the bottom.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // The adapter receives mItems itself, not a copy, so every change to mItems must be
        // followed by a notify.
        mAdapter = new LiveMessageAdapter(getActivity(), mItems, isAnchor());
        // 增加消息点击events
        mAdapter.setLiveMessageListener(new LiveMessageAdapter.LiveMessageListener() {
            @Override
            public void onItemClick(View itemView, int position, boolean fromIcon) {
                // Row click: a redirect is followed when tapped on its icon or when it has no link
                // text; type 225 rows follow their own redirect; other rows except reminders and
                // guides open the sender's card. Reminder and guide rows then send a follow hint
                // of their type and are removed, and the rows after them are rebound.
                if (position < mItems.size()) {
                    LiveMessage liveMessage = mItems.get(position);
                    // (文字)重定向
                    if (liveMessage.redirect != null && (fromIcon || TextUtils.isEmpty(liveMessage.redirect.text))) {
                        ShareLink redirect = liveMessage.redirect;
                        onChatMessageClick(redirect.type, redirect.data, redirect.uri);
                    } else {
                        // 跳转消息
                        if (liveMessage.getMessageType() == 225) {
                            RedirectMessage redirectMessage = (RedirectMessage) liveMessage;
                            onChatMessageClick(redirectMessage.getRedirectType(), redirectMessage.getRedirectUrl(), null);
                        } else if (!liveMessage.isRemindMessage() && !liveMessage.isGuideMessage()) {
                            // 点击用户名
                            onUserNameClicked(liveMessage.getConvertedUser());
                        }
                    }

                    if (liveMessage.isRemindMessage() || liveMessage.isGuideMessage()) {
                        // 发送关注提示消息
                        ContentMessage reminderMessage = (ContentMessage) liveMessage;
                        int type = reminderMessage.getType();
                        LiveMessage contentMessage = LiveMessage
                                .createFollowHintMessage(AppHelper.getInstance().getUserInfoProvider().getUserId(), type);
                        sendLiveMessageAndRefreshUI(contentMessage);

                        // 移除提醒、引导消息
                        mItems.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        mAdapter.notifyItemRangeChanged(position, mItems.size() - position);
                    }
                }
            }

            @Override
            public void onSendComment(String message) {
                sendComment(message);
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        // 消息列表的触摸事件
        mRecyclerView.setOnTouchListener(this);
        // 列表滚动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mRecyclerViewIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down or staying: the list counts as at the bottom when the first
                // visible position plus the visible count reaches the total (90 + 10 >= 100), and
                // always before history is shown. Any upward scroll stops auto-follow.
                if (dy >= 0) {
                    final int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    final int visibleItemCount = mLinearLayoutManager.getChildCount();
                    final int totalItemCount = mLinearLayoutManager.getItemCount();
                    //  (可见item数 + 首个可见item位置) >= 总item数，滚动到底
                    mScrollToBottomRequired = !isAlreadyShowHistoryMessage || ((firstVisibleItem + visibleItemCount) >= totalItemCount);
                } else {
                    mScrollToBottomRequired = false;
                }
                // Back at the bottom, the new-message hint is hidden.
                if (mScrollToBottomRequired) {
                    postDelayed(mShowBottomHasNewMessageRunnable);
                }
            }
        });
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);

        // 初始化在线用户列表
        mOnlineUserAdapter = new LiveOnlineUserAdapter(this, mOnlineUsers);
        mOnlineUserAdapter.setOnItemClickListener(new LiveOnlineUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Builds a minimal User (id, avatar, origin, mystery flag) from the tapped
                // OnlineUser for the user card.
                if (position < mOnlineUsers.size()) {
                    final User user = new User();
                    final OnlineUser onlineUser = mOnlineUsers.get(position);
                    user.id = onlineUser.id;
                    user.headurl = onlineUser.avatar;
                    user.origin = onlineUser.source;
                    user.mysteryer = onlineUser.mysteryMan;
                    onUserNameClicked(user);
                }
            }
        });

        mOnlineUserRecyclerView.setLayoutManager(new SafeLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mOnlineUserRecyclerView.setAdapter(mOnlineUserAdapter);
        mOnlineUserRecyclerView.setHasFixedSize(true);

        // Comment length capped at 60; showInputCommentView sets the filter again for each mode.
        InputFilter[] filters = {new MaxLengthFilter(60, R.string.comment_too_long)};
        etComment.setFilters(filters);

        // Phone-state broadcasts drive the PhoneStateReceiver callbacks; the receiver is
        // unregistered in releaseResource.
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        mPhoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(mPhoneStateReceiver, phoneFilter);

        // The status strings are cached for the connect-row checks, which compare by equals.
        mLiveChatRoomFirstConnectingDelta = new ElapsedTimer();
        mLiveChatRoomFetchIpAddressFailedAndRetrying = getString(R.string.live_chat_room_fetch_ip_address_failed_and_retrying);
        mLiveChatRoomConnecting = getString(R.string.live_chat_room_connecting);
        mLiveChatRoomConnectFailed = getString(R.string.live_chat_room_connect_failed);
        mLiveChatRoomConnectionLost = getString(R.string.live_chat_room_connection_lost);
        mLiveChatRoomConnectSuccess = getString(R.string.live_chat_room_connect_success);
        // 生成随机的 colorIndex
        mLoveColorIndex = genRandomLoveColorIndex();
        // 显示弹幕开关
        showBarrageSwitch();
        // 显示网络状态提示
        final String networkDetailType = NetworkMonitor.getInstance().getNetworkDetailType();
        // Warns about a mobile connection when the detail type is present, not "WiFi", and the
        // network is up.
        if (networkDetailType != null && !networkDetailType.equals("WiFi") && NetworkMonitor.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.netstate_mobile);
        }

        /*-------------- 初始化房间数据 ---------------*/

        if (mLiveRoom == null) {
            // The room id falls back to getRoomId before the socket is set up with this room.
            mLiveRoom = new LiveRoom();
        }

        // 初始化房间ID
        if (mLiveRoom.roomID == 0) {
            mLiveRoom.roomID = getRoomId();
        }

        mWebSocketPresenter.initWebSocket(mLiveRoom);

        // 更新贵族信息
        NobleManager.instance().updateNobleInfo();
    }

    /**
     * 生成随机的 colorIndex ,取值范围是 [1-10]
     */
    protected int genRandomLoveColorIndex() {
        // For clock millis ending in 7 the index is 8.
        return (int) (System.currentTimeMillis() % 10 + 1);
    }

    public User getCurrentUser() {
        return AppHelper.getInstance().getUserInfoProvider().getUser();
    }

    /**
     * 获取房间Id
     */
    public long getRoomId() {
        // Prefers a positive id from room data, then the video's room_id, else 0.
        if (mLiveRoom != null && mLiveRoom.roomID > 0) {
            return mLiveRoom.roomID;
        }
        return mLive != null ? mLive.room_id : 0;
    }

    protected String getRoomType() {
        // Needs mLive to be set.
        return mLive.isAudioRoom() ? "audio" : "live";
    }

    protected long getShowLiveMessageDelay() {
        // 250 ms only when resumed and neither overloaded nor low-spec; otherwise 500 ms.
        return !isMessageOverloadOrLowDevice() && isOnResume ? 250L : 500L;
    }

    protected long getGameId() {
        return mLive != null ? mLive.game_id : 0;
    }

    public void getFreeGift(String giftId, long leftTime, long taskTime) {
        // Starts a free gift countdown; the button is enabled only when no time is left.
        mFreeGiftView.setVisible(true, true);
        mFreeGiftView.setEnabled(leftTime == 0);
        mFreeGiftView.setLiveButtonPresenter(mLiveButtonPresenter);
        mFreeGiftView.startNewTask(this, giftId, leftTime, taskTime);
    }

    protected void hideInputCommentView() {
        // Returns the bottom bar to normal: hides the keyboard, restores the action row, makes the
        // input row INVISIBLE (it keeps its measured height, which onSoftKeyboardChanged reads)
        // and shows activity, game and red envelope content again.
        KeyboardUtils.hideSoftInput(this);
        setTransparentNavigationBarIfNeed();
        llAction.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(llAction, View.VISIBLE);
        llComment.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(llComment, View.INVISIBLE);
        mLiveActivityPresenter.setActivityVisibility(View.VISIBLE);
        hidePopupListView();
        mGamePresenter.showGameContent();
        mRedEnvelopesPresenter.showOnHideInputContentView();
        // 隐藏热门评论样式
        mLiveMessagePresenter.hideChatHotWordsLabel();
    }

    public int getNavigationHideHeight() {
        return mKeyboardUtils.getNavigationHideHeight();
    }

    public int getPreviousKeyboardHeight() {
        return mKeyboardUtils.getPreviousKeyboardHeight();
    }

    /**
     * 跳转送礼排行榜
     */
    protected void goToGiftRank() {
        final User user = getLiveUser();
        // Needs both the live user and the current user.
        if (user != null && mUser != null) {
            AppHelper.getInstance().getUserInfoProvider().toUserGiftRank(this, user, isAnchor(), mGiftCount);
        }
    }

    /**
     * 跳转直播收礼排行榜
     */
    protected void goToGiftReceiveRank() {
        final User user = getLiveUser();
        // Builds GiftRankData from the live user plus the weekly count and rank, and opens the
        // rank screen by class name on page 1.
        if (user != null) {
            Intent intent = new Intent();
            intent.putExtra("page", 1);
            GiftRankData data = new GiftRankData();
            data.p = user.getPlatformId();
            data.n = user.name;
            data.l = user.level;
            data.la = user.level_anchor;
            data.fl = user.family_level;
            data.d = user.badge;
            data.c = mGiftWeekCount;
            data.a = user.headurl;
            data.s = user.getOrigin();
            data.r = mGiftWeekRank;
            intent.putExtra("anchor", data);
            intent.setClassName(this, "qsbk.app.live.ui.LiveRankActivity");
            startActivity(intent);
        }
    }

    public int getGameViewHeight() {
        return mGamePresenter.getGameViewHeight();
    }

    protected void hideGiftBoxIfNeed(GiftMessage4 message4) {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.hideGiftBoxIfNeed(message4);
        }
    }

    public Point getGiftBtnCenterPoint() {
        // Estimated gift button centre: 75 dp from the right edge and 32 dp plus the hidden
        // navigation height above the bottom; a 1080x2340 screen at 3x with no navigation offset
        // gives (855, 2244).
        Point centerPoint = new Point();
        centerPoint.x = ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(75);
        centerPoint.y = ScreenUtils.getScreenExactHeight() - (ScreenUtils.dp2Px(32) + getNavigationHideHeight());
        return centerPoint;
    }

    public View getGiftBtn() {
        return mLiveButtonPresenter.getCustomBtn("gift");
    }

    public void hideGameView() {
        // Hiding the game shows the PK first-gift badge again and makes the navigation bar
        // transparent; showGameView reverses both.
        mLiveButtonPresenter.removeTaskMenuTips();
        mPkPresenter.setPkFirstGiftVisible(true);
        mGamePresenter.hideGameView(false);
        ScreenUtils.setTransparentNavigationBar(this);
    }

    public void hidePopupListView() {
        if (mPopupListView != null) {
            flLayoutContent.removeView(mPopupListView);
            mPopupListView = null;
        }
    }

    public void hideConnecting() {
        ivConnecting.hide();
    }

    public void getOnlineUserAvatarCache(final List<OnlineUser> onlineUsers, final LiveOnlineUserAdapter onlineUserAdapter) {
        // Fills avatars from mAvatarCacheMap and fetches the rest in one request of comma-joined
        // "id_source" keys: with (10,1) cached and (11,2) and (12,1) not, the ids are "11_2,12_1".
        // The adapter is notified right away with what is cached.
        StringBuilder c = new StringBuilder();
        for (OnlineUser model : onlineUsers) {
            final String id_source = model.id + "_" + model.source;
            //取出已经缓存的头像数据
            if (mAvatarCacheMap.containsKey(id_source)) {
                model.avatar = mAvatarCacheMap.get(id_source);
            } else {
                //把没有头像缓存的用户整理归类，方便请求数据
                if (c.length() > 0) {
                    c.append(",");
                }
                c.append(id_source);
            }
        }
        // No request when nothing is uncached or the activity is finishing; the request tag
        // carries the ids.
        if (c.length() > 0 && !isFinishing()) {
            final String ids = c.toString();
            RequestManager.getInstance().get(ApiUrls.LIVE_USER_AVATAR, new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ids", ids);
                    return params;
                }

                @Override
                public void onSuccess(JSONObject response) {
                    final JSONArray avatarObjArray = response.optJSONArray("a");
                    // Each item maps its template key t to a URL template whose "$" is replaced by
                    // the avatar value a, cached under "i_s"; items are skipped while the socket
                    // presenter holds no templates.
                    if (avatarObjArray != null && avatarObjArray.length() > 0) {
                        final Map<String, String> imageTemplateMap = mWebSocketPresenter.getImageTemplateMap();
                        boolean cachedNew = false;
                        for (int i = 0; i < avatarObjArray.length(); i++) {
                            final JSONObject avatarObj = avatarObjArray.optJSONObject(i);
                            if (avatarObj != null && !imageTemplateMap.isEmpty()) {
                                //缓存用户头像数据
                                String c = avatarObj.opt("i") + "_" + avatarObj.opt("s");
                                final String a = avatarObj.optString("a");
                                String t = imageTemplateMap.get(avatarObj.optString("t"));
                                t = t.replace("$", a);
                                if (mAvatarCacheMap.put(c, t) == null) {
                                    cachedNew = true;
                                }
                            }
                        }
                        // 递归，头像缓存以后再尝试赋值
                        if (cachedNew) {
                            // Runs again only when at least one key was new, so the second pass
                            // assigns the fetched avatars and a response with nothing new ends the
                            // cycle.
                            getOnlineUserAvatarCache(onlineUsers, onlineUserAdapter);
                        }
                    }
                }
            }, "live_user_avatar_" + ids, true);
        }
        onlineUserAdapter.notifyDataSetChanged();
    } // 全站礼物滚动

	@Override
	protected void initView() {
		// Height changes that the navigation check accepts relayout the content; other changes are
		// keyboard show or hide, handled only when hiding or while the comment box has focus, and
		// ignored while the extra chat label panel is open.
		mKeyboardUtils = KeyboardUtils.build();
		mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.KeyboardListener() {
			@Override
			public void onKeyboardHiddenChanged(int previousKeyboardHeight, boolean hidden) {
				int increasedHeight = previousKeyboardHeight - getPreviousKeyboardHeight();
				if (isVirtualNavigationChanged(increasedHeight)) { // 导航栏变化
					onNavigationBarChanged(previousKeyboardHeight);
				} else {// 软键盘变化
					if (hidden || (etComment != null && etComment.isFocused())) {
						if (!mLiveMessagePresenter.isShowingMoreChatLabels()) // 显示聊天更多标签直接退出,不走softkeyboard回调
							onSoftKeyboardHiddenChanged(previousKeyboardHeight, hidden);
					}
				}
			}

			@Override
			public void onNavigationBarChanged(int navigationBarHeight) {
				onNavigationBarStatusChanged();
			}

			@Override
			public void onSoftKeyboardHiddenChanged(int softKeyboardHeight, boolean softKeyboardHidden) {
				onSoftKeyboardChanged(softKeyboardHeight, softKeyboardHidden);

			}
		});
		mCameraView = (TextureView) findViewById(R.id.textureview);
		mTouchView = (FrameLayout) findViewById(R.id.touch_view);
		// The touch overlay is made clickable so its touch events reach onTouch and
		// mLiveTouchPresenter.
		mTouchView.setClickable(true);
		mTouchView.setOnTouchListener(this);
		ivConnecting = (LoadingBar) findViewById(R.id.iv_connecting);
		ivConnecting.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(ivConnecting, View.GONE);
		ivBackground = (SimpleDraweeView) findViewById(R.id.iv_background);
		dynamicAdjustContain = (RelativeLayout) findViewById(R.id.dynamic_adjust_position_contain);

		mGlobalGiftView = (GlobalGiftView) findViewById(R.id.broadbast_marquee);

		llLiveUserInfo = $(R.id.ll_live_user_info);
		llLiveUserInfo.setOnClickListener(this);
		ivAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		tvName = (TextView) findViewById(R.id.tv_name);
		llLiving = (LinearLayout) findViewById(R.id.ll_living);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mChatContainer = findViewById(R.id.chat_container);
		mChatPlaceHolder = findViewById(R.id.chat_placeholder);
		mChatRoomBg = findViewById(R.id.live_chatroom_bg);
		tvOnlineUserCount = (TextView) findViewById(R.id.tv_online_user_count);
		frameViewGuard = (SVGAImageView) findViewById(R.id.guard_frame_view);

		btnFollowAnchor = (TextView) findViewById(R.id.btn_follow_anchor);
		flFollowAnchor = (FrameLayout) findViewById(R.id.fl_follow_anchor);
		flFollowAnchor.setOnClickListener(this);
		tvHasNewMessage = (TextView) findViewById(R.id.tv_has_new_message);
		tvHasNewMessage.setOnClickListener(this);
		llAction = (LinearLayout) findViewById(R.id.ll_action);
		btnClose = (ImageView) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		btnComment = findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(this);
		btnLove = (FrameAnimationView) findViewById(R.id.btn_love);
		if (btnLove != null) {
			btnLove.setOnClickListener(this);
		}
		btnMore = (ImageView) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		btnFirstCharge = (SimpleDraweeView) findViewById(R.id.btn_first_charge);
		btnFirstCharge.setOnClickListener(this);
		llComment = (LinearLayout) findViewById(R.id.ll_comment);
		tvBarrageSwitch = (TextView) findViewById(R.id.tv_barrage_switch);
		tvBarrageSwitch.setOnClickListener(this);
		etComment = (CommonEditText) findViewById(R.id.et_comment);
		etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				doSendComment();
				return true;
			}
		});
		etComment.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The delete key on a field that holds only the @name clears the mention in one
				// press; returning false lets the key continue as usual.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					if (mAtUserName != null && etComment.getText().toString().equals(mAtUserName.trim())) {
						mAtUserName = "";
						etComment.setText("");
					}
				}

				return false;
			}
		});

		btnSendComment = (Button) findViewById(R.id.btn_send);
		btnSendComment.setOnClickListener(this);

		// 点赞
		mFavorAnimLayout = (FavorLayout) findViewById(R.id.fl_favor_anim);
		mFavorAnimLayout.setLiveMessageListener(this);

		// 送礼物
		mGiftAnimLayout = (GiftLayout) findViewById(R.id.fl_gift_anim);
		mGiftAnimLayout.setLiveMessageListener(this);

		// 发弹幕
		mBarrageAnimLayout = (BarrageLayout) findViewById(R.id.fl_barrage_anim);
		mBarrageAnimLayout.setLiveMessageListener(this);

		mGlobalBarrageAnimLayout = (GlobalBarrageLayout) findViewById(R.id.fl_global_barrage_anim);
		mGlobalBarrageAnimLayout.setLiveMessageListener(this);

		// 用户进入
		mEnterMarqueeView = (HighLevelUserEnterView) findViewById(R.id.enter_marquee);
		mEnterMarqueeView.setLiveMessageListener(this);

		// 大礼物
		mLargeGiftAnimLayout = (LargeGiftLayout) findViewById(R.id.fl_large_gift_anim);
		mLargeGiftAnimLayout.setLiveMessageListener(this);
		mLargeGiftAnimLayout.setHideUserInfo(false);

		mVolumeControllerView = (VolumeControllerView) findViewById(R.id.vc);
		llNickId = (LinearLayout) findViewById(R.id.ll_nick_id);
		tvNickIdPrefix = (TextView) findViewById(R.id.tv_nick_id_prefix);
		tvNickId = (TextView) findViewById(R.id.tv_nick_id);

		// TopThree View

		mTopThreeView = (ProTopRankView) findViewById(R.id.top_three_view);
		mTopThreeView.setLiveMessageListener(this);
		mLevelUpView = (LevelUpView) $(R.id.level_up_view);
		tvGuardCount1 = (TextView) findViewById(R.id.tv_guard_count_1);
		tvGuardCount2 = (TextView) findViewById(R.id.tv_guard_count_2);
		if (tvGuardCount1 != null) {
			tvGuardCount1.setOnClickListener(this);
			tvGuardCount2.setOnClickListener(this);
		}

		vfGiftCount = (ViewFlipper) findViewById(R.id.vf_gift_count);
		tvGiftCountTotal = $(R.id.tv_gift_count_total);
		tvGiftCountTotal.setOnClickListener(this);
		tvGiftCountWeek = $(R.id.tv_gift_count_week);
		rlGiftCount = $(R.id.rl_gift_count);
		mWeekStarView = (WeekStarView) findViewById(R.id.fl_zhouxing);
		tvGiftWeekStarRank = (TextView)$(R.id.tv_zhouxing_rank);
		// The gift count flipper and its children are optional in the layout; a click on any of
		// them opens the receive rank.
		if (vfGiftCount != null) {
			vfGiftCount.setOnClickListener(this);
			tvGiftCountWeek.setOnClickListener(this);
			tvGiftWeekStarRank.setOnClickListener(this);
		}

		tvNobleCount = (TextView) findViewById(R.id.tv_noble_count);
		if (tvNobleCount != null)
			tvNobleCount.setOnClickListener(this);
		mOnlineUserRecyclerView = (CustomFadingEdgeRecyclerView) findViewById(R.id.live_online_user);

		llTipsFollowAnchor = (LinearLayout) findViewById(R.id.tips_follow);

		flLayoutContent = (FrameLayout) findViewById(R.id.layout_content);
		mScrollView = flLayoutContent;
		btnCloseScroll = (ImageView) findViewById(R.id.btn_close_scroll);
		if (btnCloseScroll != null) {
			btnCloseScroll.setOnClickListener(this);
			AppHelper.addSupportForTransparentStatusBarMargin(btnCloseScroll);
		}

		tvStat = (TextView) findViewById(R.id.tv_stat);
		if (tvStat != null) {
			tvStat.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AppHelper.copyToClipboard(getActivity(), tvStat.getText().toString());
					return true;
				}
			});
		}

		AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.adjust_contain));

		AppHelper.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

		// The fading edge is turned off for device models whose name contains a particular vendor
		// string.
		String model = DeviceUtils.getDeviceModel();
		mRecyclerView.setVerticalFadingEdgeEnabled(!(model.contains("Meitu") || model.contains("meitu")));

		// 首次送礼
		mFreeGiftView = (FreeGiftView) findViewById(R.id.ll_free_gift);
		mFreeGiftView.setOnClickListener(this);
		mFreeGiftView.setEnabled(false);

		// Each presenter receives this activity in its constructor.
		mFamilyPresenter = new FamilyOverlay(this);

		mDecorPresenter = new DecorEffectOverlay(this);

		mPkPresenter = new LivePkPresenter(this);

		mMicPresenter = new MicConnectManager(this);

		mRedEnvelopesPresenter = new RedEnvelopesPresenter(this);

		mGamePresenter = new GameOverlay(this);

		mPayPresenter = new LiveGiftDialogs(this);

		mLiveMessagePresenter = new LiveMessagePresenter(this);

		mGiftSendPresenter = new GiftSendPresenter(this);

		mLiveButtonPresenter = new LiveMenuPanel(this);

		mLiveWidgetPresenter = new LiveWidgetManager(this);

		mLiveActivityPresenter = new ActivityOverlay(this);

		mCapturePresenter = new ScreenCaptureOverlay(this);

		mLiveTouchPresenter = new LiveSwipeController(this);

	}

	protected void initWebSocketPresenter() {
		// Overridable factory; initData calls it before anything that reads the socket presenter.
		mWebSocketPresenter = new LiveSocketPresenter(this);
	}
	public boolean isAnchor() {
		// True when the current user is the room's live user.
		return isAnchor(mUser);
	}

	protected boolean isBarrageSwitchOpen() {
		// Closed for the anchor, in the special app, or with a null or empty barrage list.
		if (isAnchor() || AppHelper.getInstance().isSpecialApp()) {
			return false;
		}
		List<?> barrageList = ConfigManager.instance().getBarrageList();
		return barrageList != null && !barrageList.isEmpty();
	}

	public boolean isGameLive() {
		return mGamePresenter.isGameLive();
	}

	public boolean isGameVisible() {
		return mGamePresenter.isGameVisible();
	}

	public boolean isGiftBoxShowing() {
		return mGiftBox != null && mGiftBox.isShowing();
	}

	public boolean isInPkMode() {
		return mPkPresenter != null && mPkPresenter.isInPkMode();
	}

	public boolean isInsufficientBalance(long mCost) {
		return mPayPresenter.isInsufficientBalance(mCost);
	}

	public boolean isKeyboardHide() {
		return mKeyboardUtils.isKeyboardHide();
	}

	public boolean isMe(LiveMessage lm) {
		// Compares the sender's id and origin with the current user's.
		return lm.getUserId() == mUser.getOriginId() && lm.getOrigin() == mUser.getOrigin();
	}

	@Override
	public boolean isMessageOverload() {
		return mWebSocketPresenter.isMessageOverload();
	}

	@Override
	public boolean isMessageOverloadOrLowDevice(){
		// Low-spec devices are treated like socket overload, so optional effects are dropped on
		// them too.
		return isMessageOverload() || AppHelper.getInstance().isLowSpecificationDevice();
	}

	public boolean isMicConnecting() {
		return mMicPresenter != null && mMicPresenter.isMicConnecting();
	}

	public boolean isPCLive() {
		return mLive != null && mLive.isPCLive();
	}

	public boolean isPKLive() {
		// PK statuses 6 to 9 count as PK; parseLiveRoomData uses the same set.
		if (mLive != null) {
			int liveStatus = mLive.pk_status;
			return liveStatus == 6 || liveStatus == 8 || liveStatus == 9 || liveStatus == 7;
		}
		return false;
	}
	public boolean isPopupListViewShowing() {
		return mPopupListView != null;
	}

	protected boolean isRequiredShowLiveConnectMessage() {
		// Status rows appear only after the reconnect delay exceeds 1 and at least 3000 ms have
		// passed since initData started the timer.
		return mWebSocketPresenter.getTryReconnectWebSocketDelay() > 1 && mLiveChatRoomFirstConnectingDelta.getDelta() >= 3000;
	}

	public boolean isShouldShowFreeGift() {
		return mFreeGiftView.isShouldShow();
	}

	protected boolean isShowLiveInfoRequired() {
		// Debug info needs both the preference and a test-only channel.
		return PreferenceStore.instance().getBoolean("show_live_info", false) && AppHelper.getInstance().isTestOnlyChannel();
	}

	protected boolean isShowingInputCommentView(){
		return llComment.getVisibility() == View.VISIBLE;
	}

	protected boolean isShowingUserCardDialog() {
		return mUserCardDialog != null && mUserCardDialog.isShowing();
	}

	public boolean isSuperUserComing(FamilyEnterEffect fee) {
		// Qualifies in three ways: a specific id and origin pair while a config flag is on, a
		// level at or above the configured super-user minimum, or a frame or SVGA enter animation.
		return ((fee.getUserId() == 578888L && fee.getOrigin() == 1L && ConfigManager.instance().isJiaMingSpecOn()) || (fee.getUserLevel() >= ConfigManager.instance().getSuperUserMinLevel()) || fee.isFrameOrSVGAAnim());
	}
	public void light() {
		llAction.setAlpha(1);
		mAdapter.setAlpha(1);
	}

	public static final int REQUEST_GO_TO_PAY = 30001;
	public static final int REQUEST_GO_TO_RECHARGE = 30002;
	/**
	 * REQ_OPEN_GUARD shares 20001 with REQUEST_CODE_GUARD, so both kinds of launch land in the
	 * same onActivityResult branch.
	 */
	public static final int REQ_OPEN_GUARD = 20001;
	public static final int REQ_OPEN_TASK = 1111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToStatLiveData = System.currentTimeMillis() % 100 < ConfigManager.instance().getQbaPercent();
		// Keeps the screen on (showLiveEndLayout clears it) and draws a transparent window over a
		// black decor view.
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.getDecorView().setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches are exclusive and tried in order: screen capture result; return from pay, which
		// refreshes balances whatever the result code; recharge OK; task OK; guard OK, which
		// reopens the gift box with the returned category or -1. The focused web plugin sees every
		// result.
		if (requestCode == 2008 && mCapturePresenter != null) {
			mCapturePresenter.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_GO_TO_PAY) {
			long coin = mPayPresenter.getBalance();
			long packageCoin = mPayPresenter.getPackageCoin();

			mGamePresenter.updateBalance(coin, packageCoin);
			if (mGiftBox != null) {
				mGiftBox.setBalanceView(coin, packageCoin);
			}
		} else if (requestCode == REQUEST_GO_TO_RECHARGE && resultCode == RESULT_OK) {
			mPayPresenter.dismissDialog();
		} else if (requestCode == REQ_OPEN_TASK && resultCode == RESULT_OK) {
			mLiveButtonPresenter.showCustomBtnRedDot("task", false);
		} else if (requestCode == REQ_OPEN_GUARD && resultCode == RESULT_OK) {
			long categoryId = data.getLongExtra("giftCategoryId", -1);
			doGift(categoryId);
		}

		if (mPlugin != null) {
			mPlugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onAddOrCancelAdminSuccess(User user) {
		// Updates the local rows, then broadcasts the admin change.
		onAdminStatusUpdate(user);
		LiveMessage msg = LiveMessage.createAdminMessage(mUser.getOriginId(), user.getOriginId(), user.getOrigin(), user.isAdmin());
		sendLiveMessageAndRefreshUI(msg);
	}

	public void onAdminStatusUpdate(User user) {
		// Copies the admin flag into the user info of every listed message whose sender id
		// matches.
		for (LiveMessage message : mItems) {
			if (message.getUserId() == user.getOriginId()) {
				if (message.getUser() != null) {
					message.getUser().admin = user.is_admin;
				}
			}
		}
	}

	@Override
	public void onAnimAvatarClick(User user) {
		onUserNameClicked(user);
	}

	public void onAtTa(final User user) {
		// A null or nameless user clears the mention; otherwise the mention becomes "@name " with
		// a trailing space and the input opens after 100 ms.
		if (user == null || TextUtils.isEmpty(user.name)) {

			mAtUser = null;
			mAtUserName = "";
		} else {
			mAtUser = user;
			mAtUserName = "@" + user.name.trim() + " ";

			postDelayed(new Runnable() {
				@Override
				public void run() {
					doComment();
				}
			}, 100);
		}
	}

	public void onAutoAdjustChatRoomHeight() {
		// PC live uses 72 dp while a game shows, else mPCLiveChatHeight minus the hidden
		// navigation height. PK uses screen height minus 430 dp, the action row and the status
		// bar, then the navigation offset: at 3x on 2340 px with a 150 px row and a 75 px status
		// bar that is 2340-1290-150-75 = 825. Otherwise 144 dp.
		if (isPCLive()) {
			if (isGameVisible()) {
				setChatRoomHeight(ScreenUtils.dp2Px(72));
			} else {
				setChatRoomHeight(mPCLiveChatHeight - getNavigationHideHeight());
			}
		} else if (isInPkMode()) {
			int chatViewAbsHeight = mScreenHeight - ScreenUtils.dp2Px(430) - llAction.getHeight() - ScreenUtils.getStatusBarHeight();
			setChatRoomHeight(chatViewAbsHeight - getNavigationHideHeight());
		} else {
			setChatRoomHeight(ScreenUtils.dp2Px(144));
		}
	}

	@Override
	public void onBackPressed() {
		doClose(false);
	}

	/**
	 * Before a reconnect, adds one status row unless the list is empty, it is too early, a
	 * connection is in progress, or a failure row is already last. A trailing "connecting" row is
	 * followed by "connect failed", otherwise "connection lost" is shown.
	 */
	public void onBeforeConnectWebSocket() {
		// 正在连接过程中不再显示连接断开通知
		if (mItems.size() > 0 && isRequiredShowLiveConnectMessage() && !mWebSocketPresenter.isConnecting()
				// 不与网络连接失败等状态重复
				&& !isLastFetchIpAddressFailedMessage() && !isLastConnectFailedMessage()) {

			String message = isLastConnectingMessage() ? mLiveChatRoomConnectFailed : mLiveChatRoomConnectionLost;
			LiveMessage msg = LiveMessage.createConnectMessage(message);
			receiveMessageAndRefreshUI(msg);
		}
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		Tracker.onClick(view);
		VdsAgent.onClick(this, view);
		// Dispatches by view id; the tracking calls run first for every click.
		int id = view.getId();
		if (id == R.id.live_gift_entry_btn) {
			doGift();
		} else if (id == R.id.ll_live_user_info) {
			onLiveUserClicked();
		} else if (id == R.id.btn_close || id == R.id.btn_close_scroll) {
			doClose(true);
		} else if (id == R.id.btn_comment) {
			doComment();
		} else if (id == R.id.btn_send) {
			doSendComment();
		} else if (id == R.id.tv_has_new_message) {
			tvHasNewMessage.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(tvHasNewMessage, View.GONE);
			// Tapping the hint turns auto-follow back on before scrolling.
			mScrollToBottomRequired = true;
			scrollToBottom();
		} else if (id == R.id.tv_barrage_switch) {
			doTriggerBarrageSwitch();
		} else if (id == R.id.fl_follow_anchor) {
			if (getLiveUser() != null && getLiveUser().is_follow) {
				GuardActivity.launch(this, getLiveUser(), REQ_OPEN_GUARD);
			} else {
				doFollowAnchor();
			}
		} else if (id == R.id.btn_first_charge) {
			toPayActivity();
		} else if (id == R.id.ll_free_gift) {
			sendFreeGift();
		} else if (id == R.id.tv_noble_count) {
			showNobleList();
		} else if (id == R.id.tv_guard_count_1 || id == R.id.tv_guard_count_2) {
			GuardActivity.launch(this, getLiveUser(), REQ_OPEN_GUARD);
		} else if (id == R.id.vf_gift_count || id == R.id.tv_gift_count_week || id == R.id.tv_zhouxing_rank) {
			goToGiftReceiveRank();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.d(TAG, "live onDestroy ");

		// Clears the config and share callbacks, detaches the activity overlay, forces a stats
		// report, then tears down before super.onDestroy().
		ConfigManager.instance().setUpdateConfigCallback(null);
		ShareManager.getInstance().removeShareCallback(mShareCallback);
		mLiveActivityPresenter.detachActivity();
		StatSDK.forceReport(getApplicationContext());
		releaseResource();

		super.onDestroy();
		System.gc();
	}

	@Override
	public void onFamilyEnterEffect(FamilyEnterEffect msg) {
		mFamilyPresenter.onFamilyEnterEffect(msg);
	}

	public void onFollowAnchorSuccess(User user) {
		// Acts only when the followed user is the anchor: marks the follow, hides the follow tip,
		// plays the guard animation when its view exists (otherwise just selects the follow
		// button) and broadcasts a follow message. In PK mode the follow state is refreshed for
		// any user.
		if (isAnchor(user)) {
			user.is_follow = true;
			if (llTipsFollowAnchor != null) {
				llTipsFollowAnchor.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(llTipsFollowAnchor, View.GONE);
			}

			mDecorPresenter.layoutUserInfoBg();

			if (frameViewGuard != null) {
				// The shared parser decodes the asset asynchronously; a decode error goes straight
				// to the end state.
				SVGAParser parser = SVGAParser.Companion.shareParser();
				parser.init(AppHelper.getInstance().getAppContext());
				parser.decodeFromAssets("live_follow_guard_anim.svga", new SVGAParser.ParseCompletion() {
					@Override
					public void onError() {
						onGuardSVGAAnimEnd();
					}

					@Override
					public void onComplete(SVGAVideoEntity videoItem) {
						SVGADrawable drawable = new SVGADrawable(videoItem);
						frameViewGuard.setImageDrawable(drawable);
						frameViewGuard.setVisibility(View.VISIBLE);
						frameViewGuard.setLoops(1);

						frameViewGuard.setCallback(new SVGACallback() {
							@Override
							public void onPause() {
							}

							@Override
							public void onFinished() {
								onGuardSVGAAnimEnd();
							}

							@Override
							public void onRepeat() {
							}

							@Override
							public void onStep(int frame, double percentage) {
							}
						});
						frameViewGuard.startAnimation();

						// 显示守护膜，隐藏关注按钮
						btnFollowAnchor.setVisibility(View.INVISIBLE);
						VdsAgent.onSetViewVisibility(btnFollowAnchor, View.INVISIBLE);

						// 隐藏头像，与守护膜共同显示
						View linearLayout = findViewById(R.id.ll_anchor);
						// The anchor info row fades out over 1200 ms while the one-loop animation
						// plays; onGuardSVGAAnimEnd fades it back in over 400 ms only if it
						// reached alpha 0.
						ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, View.ALPHA, 1, 0).setDuration(1200);
						animator.start();
					}

					private void onGuardSVGAAnimEnd() {
						// 显示关注按钮，隐藏守护膜
						if (frameViewGuard != null) {
							frameViewGuard.setVisibility(View.GONE);
						}
						if (btnFollowAnchor != null) {
							btnFollowAnchor.setVisibility(View.VISIBLE);
							VdsAgent.onSetViewVisibility(btnFollowAnchor, View.VISIBLE);
							btnFollowAnchor.setSelected(true);
						}
						View linearLayout = findViewById(R.id.ll_anchor);
						if (linearLayout != null && linearLayout.getAlpha() == 0) {
							ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, View.ALPHA, 0, 1).setDuration(400);
							animator.start();
						}
					}
				});
			} else {
				// 显示关注按钮
				if (btnFollowAnchor != null) {
					btnFollowAnchor.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(btnFollowAnchor, View.VISIBLE);
					btnFollowAnchor.setSelected(true);
				}
			}

			LiveMessage msg = LiveMessage.createFollowMessage(mUser.getOriginId(), user.getOriginId());
			sendLiveMessageAndRefreshUI(msg);
		}

		if (isInPkMode()) {
			mPkPresenter.refreshAnchorFollowStatus(user);
		}
	}

	@Override
	public void onGlobalBarrageClicked(LiveMessage msg) {
		User anchor = getLiveUser();
		// Ignored without a live user, on a fast double tap, or when the current user owns the
		// room.
		if (anchor == null || AppHelper.isFastDoubleClick() || anchor.isMe()) {
			return;
		}

		// Anchor and banner messages for the current room only show a toast; otherwise they
		// navigate. Banner redirect 0 or 1 switches room, 2 and 3 open web pages, and 4 opens game
		// 1024 unless its content already shows.
		if (msg instanceof AnchorMessage) {
			AnchorMessage anchorMessage = (AnchorMessage) msg;
			if (anchorMessage.getAnchorId() == anchor.getOriginId() && anchorMessage.getAnchorOrigin() == anchor.getOrigin()) {
				ToastUtils.Short(R.string.live_already_in_room);
				return;
			}

			AppHelper.getInstance().getUserInfoProvider().toLive(this, String.valueOf(anchorMessage.getAnchorId()), anchorMessage.getAnchorOrigin(), anchorMessage.getRoomTag());
		} else if (msg instanceof BannerMessage) {
			BannerMessage bannerMessage = (BannerMessage) msg;
			switch (bannerMessage.getRedirectType()) {
				// 跳转到对应主播的直播间
				case 0:
				case 1:
					if (bannerMessage.getAnchorId() == anchor.getOriginId() && bannerMessage.getAnchorOrigin() == anchor.getOrigin()) {
						ToastUtils.Short(R.string.live_already_in_room);
						return;
					}

					AppHelper.getInstance().getUserInfoProvider().toLive(this, String.valueOf(bannerMessage.getAnchorId()), bannerMessage.getAnchorOrigin(), bannerMessage.getRoomTag());
					break;

				case 2:
					WebActivity.launch(getActivity(), bannerMessage.getWebUrl());
					break;

				case 3:
					FullScreenWebActivity.launch(getActivity(), bannerMessage.getWebUrl());
					break;

				// 打开抽奖游戏
				case 4:
					if (mGamePresenter.getGameId() == 1024L && mGamePresenter.isGameContentVisible()) {
						ToastUtils.Short(R.string.game_lottery_go_now);
					} else {
						doGameOption(1024L);
					}
					break;

				default:
					break;
			}
		}
	}

	public boolean onInterceptBackPressed() {
		// Closes the top open layer, one per call, in this priority order, and returns true; with
		// nothing open it makes the action row visible and returns false.
		if (mLiveWidgetPresenter.onInterceptBackPressed()) {
			ScreenUtils.setTransparentNavigationBar(this);
		} else if (mLiveButtonPresenter.onInterceptBackPressed()) {
			ScreenUtils.setTransparentNavigationBar(this);
		} else if (mCapturePresenter.isShowing()) {
			mCapturePresenter.hideIfNotWork();
		} else if (isPopupListViewShowing()) {
			hidePopupListView();
		} else if (mLiveMessagePresenter.isShowingMoreChatLabels()) {
			mLiveMessagePresenter.hideMoreChatLabels();
		} else if (isShowingInputCommentView()) {
			KeyboardUtils.hideSoftInput(this);
		} else if (isGiftBoxShowing()) {
			mGiftSendPresenter.hideChooseGift();
		} else if (mGiftSendPresenter.isDoodleGiftDrawing()) {
			mGiftSendPresenter.clearGiftDoodle(false);
		} else if (mGamePresenter.isGameVisible()) {
			hideGameView();
		} else {
			if (llAction.getVisibility() != View.VISIBLE) {
				llAction.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(llAction, View.VISIBLE);
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys are consumed here so the custom indicator and the two-stream logic
		// apply.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			adjustVolume(AudioManager.ADJUST_RAISE);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			adjustVolume(AudioManager.ADJUST_LOWER);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onLiveUserClicked() {
		onUserNameClicked(getLiveUser());
	}

	protected void onNavigationBarStatusChanged() {
		// The content frame sits above the hidden navigation height, then the chat height and mic
		// layout are recomputed.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flLayoutContent.getLayoutParams();
		params.bottomMargin = getNavigationHideHeight();
		flLayoutContent.setLayoutParams(params);
		onAutoAdjustChatRoomHeight();
		mMicPresenter.onNavigationBarStatusChanged();
	}

	protected void onNetworkConnected() {
		Logger.e(TAG, "live onNetworkConnected ");
		// A returning network resets the backoff before reconnecting.
		mLiveRetryCountOnError = 0;
		tryConnectWebSocket();
	}

	protected void onNetworkDisconnected() {
		Logger.e(TAG, "live onNetworkDisconnected ");
		ToastUtils.Short(R.string.net_error);
		showConnecting();
		doDisconnectLiveChatRoom();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the connectivity receiver added in onResume and ignores failures; LiveHelper
		// still points at this activity while paused.
		LiveHelper.setLivingActivity(this);
		if (mLiveReceiver != null) {
			try {
				unregisterReceiver(mLiveReceiver);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		Logger.d(TAG, "live onPause " + isOnResume);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume checks the gift config again, resets the backoff, registers connectivity
		// with a single reused LiveReceiver, adds the share callback again and reconnects the
		// socket.
		LiveHelper.setLivingActivity(this);
		checkGiftResUpdate();
		mLiveRetryCountOnError = 0;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (mLiveReceiver == null) {
			mLiveReceiver = new LiveReceiver();
		}
		registerReceiver(mLiveReceiver, filter);
		ShareManager.getInstance().addShareCallback(mShareCallback);

		if (mCapturePresenter != null) {
			mCapturePresenter.onResume();
		}

		tryConnectWebSocket();
	}

	@Override
	public void onShowLuckyReward(Point point, GiftMessage4 msg) {
		if (AppHelper.getInstance().isSpecialApp()) {
			return;
		}
		// 非自己送出且非主播时，受幸运奖励特效开关控制
		if (isMe(msg) || isAnchor() || PreferenceStore.instance().getBoolean("config_luck_reward_effect_on", true)) {
			// Own gifts start at the gift button; others start 20 dp from the left edge, 10 dp
			// above the target point. Other viewers see it only while the preference is on, which
			// is the default.
			Point start;
			if (isMe(msg)) {
				start = getGiftBtnCenterPoint();
			} else {
				start = new Point();
				start.x = ScreenUtils.dp2Px(20);
				start.y = point.y - ScreenUtils.dp2Px(10);
			}
			mLargeGiftAnimLayout.showLuckyReward(point, start, msg.getGiftId(), msg.getLuckyReward());
		}
	}

	@Override
	public void onShowSmallGiftAnim(GiftMessage4 msg) {
		mGiftAnimLayout.addGift(msg);
	}

	@Override
	public void onShowSpecialAnimWhenMeetACertainNumber(Point point, long giftId) {
		mLargeGiftAnimLayout.showSpecialAnimation(point, giftId);
	}

	public boolean onSingleTap() {
		// The login redirect takes priority; otherwise the tap closes the top overlay. True means
		// the tap was used.
		return forwardIfNotLogin() || onInterceptBackPressed();
	}

    // hide 为 true 表示键盘收起
    public void onSoftKeyboardChanged(int keyboardHeight, final boolean hide) {
        // Hiding restores the bottom bar; showing makes the navigation bar opaque and hides the
        // chat labels panel.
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
        dynamicAdjustContain.clearAnimation();
        // Fades the top container in on hide when it is not visible and not in PK, or fades it out
        // on show when it is visible; && binds tighter than ||.
        if (!isInPkMode() && dynamicAdjustContain.getVisibility() != View.VISIBLE && hide
                || dynamicAdjustContain.getVisibility() == View.VISIBLE && !hide) {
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
        // The layout math needs a measured input row; before that nothing is moved.
        if (commentHeight <= 0) {
            return;
        }
        // Everything above the keyboard moves by keyboard height minus the hidden navigation
        // height: 900 and 120 give 780 px.
        int bottomMargin = keyboardHeight - getNavigationHideHeight();
        LinearLayout.LayoutParams commentParams = (LinearLayout.LayoutParams) llComment.getLayoutParams();
        commentParams.bottomMargin = bottomMargin;
        llComment.setLayoutParams(commentParams);

        // The marquee sits above the input row, its margin and the chat; with a game visible it is
        // raised by the game height on hide, while on show the placeholder and background margins
        // drop by that height.
        int chatContainerHeight = llComment.getHeight() + bottomMargin + mChatContainer.getHeight();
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
        rParams.bottomMargin = llComment.getHeight() + bottomMargin;
        mChatContainer.setLayoutParams(rParams);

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
                // llLiving grows by the keyboard change on show (1200 + (900 - 0) = 2100) and on
                // hide shrinks by the previous keyboard height minus the navigation height (900 -
                // 120 = 780 off the current height).
                lParams.height = getPreviousKeyboardHeight() > 0
                        ? containerHeight - (getPreviousKeyboardHeight() - getNavigationHideHeight())
                        : containerHeight;
            }else{
                lParams.height = containerHeight + (keyboardHeight - getPreviousKeyboardHeight());
            }
            llLiving.setLayoutParams(lParams);
        }

        // Status bar handling only where a transparent status bar is supported: the top rank view
        // sits 8 dp from the top on hide and gets the status bar margin on show.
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
        // Raises a zero retry count to 1, closes any mic link and the player and disconnects chat;
        // audio rooms and PK also close the screen with a null source.
        if (mLiveRetryCountOnError == 0){
            mLiveRetryCountOnError ++;
        }

        mMicPresenter.doMicCloseConfirm();
        passiveCloseLive();

        doDisconnectLiveChatRoom();

        if (mLive != null && mLive.isAudioRoom() || isInPkMode()){
            doClose(null);
        }
    }

    /*
    如果礼物盒子，游戏界面，涂鸦界面，这几个有一个界面出现，则不切换到透明导航栏
     */
    public void setTransparentNavigationBarIfNeed() {
        // Keeps the navigation bar opaque while the gift box, a game or a doodle is up.
        if (isGiftBoxShowing() || isGameVisible() || mGiftSendPresenter.isDoodleGiftDrawing()) {
            return;
        }
        ScreenUtils.setTransparentNavigationBar(this);
    }

    @Override
    protected void onStop() {
        // Closes the mic link before the activity stops.
        mMicPresenter.doMicCloseConfirm();
        super.onStop();
        Logger.d(TAG, "live onStop ");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mLiveTouchPresenter.onTouch(v, event);
    }

    public void onUserNameClicked(User user) {
        // Opens a user's card after a login check; ids of 0 or below are ignored. With the input
        // open, it adds an @mention only when no mention was set or the field holds just the
        // current mention. Otherwise a first tap closes any overlay, and the card opens only when
        // resumed and not finishing.
        if (forwardIfNotLogin()) {
            return;
        }

        if (user != null && user.getOriginId() > 0) {

            //键盘打开情况
            if (isShowingInputCommentView()) {
                if (mAtUserName == null || etComment.getText().toString().trim().equals(mAtUserName.trim()))
                    onAtTa(user);
                return;
            }

            if (onInterceptBackPressed()) return;

            // The last argument is true only when the subclass puts this user at position 0; the
            // base getUserPosition returns -1.
            mUserCardDialog = new UserCardDialog(this, getLiveUser(),
                    mUser, user, getRoomId(), getUserPosition(user.getOriginId()) == 0);
            mUserCardDialog.setOnUserCardBtnClickListener(this);
            mUserCardDialog.setCanceledOnTouchOutside(true);
            if (!isFinishing() && isOnResume) {
                mUserCardDialog.show();
            }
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

        // Appends a success row only when the last row is a "connecting" row and status rows are
        // due.
        if (isRequiredShowLiveConnectMessage() && isLastConnectingMessage()){
            LiveMessage message = LiveMessage.createConnectMessage(mLiveChatRoomConnectSuccess);
            receiveMessageAndRefreshUI(message);
        }
        //显示系统消息
        if (!isAlreadyShowSystemMessage && !AppHelper.getInstance().getUserInfoProvider().isLogin() && mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.sys_msg)) {
            // Logged-out viewers get the system message once, here; logged-in users get it through
            // receiveMessageAndRefreshUI.
            isAlreadyShowSystemMessage = true;
            isAlreadyShowHistoryMessage = true;

            LiveMessage msg = LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom.sys_msg);
            receiveMessageAndRefreshUI(msg);
        }

        //主播暂停直播提示
        if(mLiveRoom!=null){
            LiveRoomStatus roomStatus = mLiveRoom.room_status;
            // Room status 2 adds the anchor-suspended notice.
            if (roomStatus != null && roomStatus.status == 2) {
                receiveMessageAndRefreshUI(LiveMessage.createAnchorSuspendMessage(mUser.getOriginId(), mLiveRoom.room_status.message));
            }
        }

        // Starts or restarts the display loop, then runs the subclass hook, the balance fetch and
        // the hot words label.
        postDelayed(mShowLiveMessageRunnable);

        anchorSendExitMsgWhenPull();

        requestBalance();

        mLiveMessagePresenter.showChatHotWordsLabel(false);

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
        this.mShowBottomFollowTipsDialog = hasFocus;
    }

    public void parseLiveRoomData(JSONObject room_data) {
        // Applies room data from the socket presenter. Status 0 shows the end layout; otherwise it
        // starts the display loop, connects, shows activities, copies the distance, applies filter
        // and beauty, loads decor, ends PK punishment when pkStatus is outside 6–9, shows the
        // buttons and realigns the free gift view. Mic and PK transcoding update in both cases.
        mLiveRoom = mWebSocketPresenter.getLiveRoom();
        if (mLiveRoom != null) {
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
                    mDecorPresenter.loadDecorData(jsonObject != null ? AppHelper.getGson().fromJson(jsonObject.toString(), ColorTheme.class) : null);
                }

                int pkStatus = room_data.optInt("pkStatus");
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

    public void removeOldMessages() {
        // Removes up to 200 rows from the head of mItems through the iterator; callers notify the
        // adapter.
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
        // Logged-out users skip the fetch; coin and package_coin are read as 0 when absent.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) return;
        RequestManager.getInstance().get(ApiUrls.GET_BALANCE, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                long coin = data.optLong("coin");
                long packageCoin = data.optLong("package_coin");
                updateBalance(coin, packageCoin);
            }
        }, "request_balance", true);
    }

    public void sendComment(String text) {
        // The mention is attached only while the text still contains the @name.
        LiveMessageEnvelope message = LiveMessage.createCommentMessage(mUser.getOriginId(), text, getAtUser(text));
        sendCommentAndRefreshUI(message, text);
    }

    public void sendCommentAndRefreshUI(LiveMessageEnvelope message, String comment) {
        sendLiveMessageAndRefreshUI(message);

        // The stat records barrage as 1 when barrage mode is on at send time.
        AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomSendMessageEvent(getLiveUser(), getRoomId(), getRoomType(), getGameId(), comment, isBarrageOn() ? 1 : 0);
    }

    public void sendGift(GiftData giftData) {
        if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
            mGiftSendPresenter.sendGift(giftData, mLive.author);
        }
    }

    public void sendLiveMessageAndRefreshUI(LiveMessageEnvelope message) {
        // Sends, then shows loves (type 3) and comments (type 1) locally with the current profile;
        // an incoming copy whose client id is still in the sent queue is dropped in
        // receiveMessageAndRefreshUI. Nothing is shown locally while the list is still empty, and
        // the local row passes needCheckSend false to skip that check.
        if (message != null) {
            mWebSocketPresenter.sendMessage(message);
            if (mItems.size() > 0) {
                // 在消息UI中显示心和评论消息
                LiveMessage displayMessage = null;
                if (message.getMessageType() == 3) {
                    displayMessage = LiveMessage.createLoveLiveMessage(mUser.getOriginId(), 1, mLoveColorIndex);
                } else if (message.getMessageType() == 1) {
                    // Comment envelopes are read as CouponMessage to get the text field m.c.
                    displayMessage = LiveMessage.createCommentLiveMessage(mUser.getOriginId(), ((CouponMessage) message).m.c);
                }
                if (displayMessage != null) {
                    // Fallback profile built from mUser when the server has not supplied a valid
                    // one.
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
        // The chat container and the placeholder get the same height, and llLiving goes back to
        // wrap content.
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
        // Runs only while resumed and not finishing; the navigation bar stays opaque while the
        // dialog is up.
        if (!isFinishing() && isOnResume) {
            if (mAdminListDialog == null) {
                mAdminListDialog = new AdminListDialog(getActivity(), getRoomId());
                mAdminListDialog.setCanceledOnTouchOutside(true);
            } else {
                mAdminListDialog.loadData();
            }
            ScreenUtils.setNonTransparentNavigationBar(this);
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
        // Hidden when the switch is closed; otherwise drawn from the stored type.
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

        mPkPresenter.setPkFirstGiftVisible(false);
        ScreenUtils.setNonTransparentNavigationBar(this);
    }

    public void showInputCommentView() {
        showInputCommentView(1);
    }

    protected void showLiveEndLayout() {
        // Tears down the room UI when the stream ends: dismisses dialogs and inputs, cancels the
        // login timer, detaches PK, hides the overlay views, shows the cover background and drops
        // keep-screen-on. Returns early while finishing.
        if (isFinishing()) {
            return;
        }

        if (isShowingUserCardDialog()) {
            mUserCardDialog.dismiss();
        }
        if ( null != mAdminListDialog && mAdminListDialog.isShowing()) {
            mAdminListDialog.dismiss();
        }
        if ( mRedEnvelopesPresenter.isShowingInputDialog() ) {
            mRedEnvelopesPresenter.closeInputDialog();
        }
        if ( mGamePresenter.isShowingInputDialog() ) {
            mGamePresenter.closeInputDialog();
        }

        removeDelayed(mForwardLoginRunnable);
        mGamePresenter.hideGameView();
        mMicPresenter.hideMicConnectDialog();
        mDecorPresenter.setVisibility(View.GONE);
        mPayPresenter.dismissDialog();
        mPkPresenter.detachActivity();
        mLiveButtonPresenter.removeTaskMenuTips();

        // make sure runnable destroy
        ivConnecting.releaseResource();
        hideInputCommentView();
        hidePopupListView();

        if (mCameraView != null) {
            mCameraView.setVisibility(View.GONE);
        }
        llAction.setVisibility(View.GONE);
        llComment.setVisibility(View.INVISIBLE);
        mChatContainer.setVisibility(View.GONE);
        llLiving.setVisibility(View.GONE);
        flLayoutContent.setVisibility(View.GONE);

        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.GONE);
        }

        mFavorAnimLayout.setVisibility(View.GONE);
        mGiftAnimLayout.setVisibility(View.GONE);
        mEnterMarqueeView.setVisibility(View.GONE);
        llNickId.setVisibility(View.GONE);
        mFreeGiftView.setVisibility(View.GONE);

        if (mSuperUserEnterAnimLayout != null) {
            mSuperUserEnterAnimLayout.setVisibility(View.GONE);
        }

        if (mGlobalBarrageAnimLayout != null) {
            mGlobalBarrageAnimLayout.setVisibility(View.GONE);
        }

        if (mBarrageAnimLayout != null) {
            mBarrageAnimLayout.setVisibility(View.GONE);
        }

        if (mGlobalGiftView != null) {
            mGlobalGiftView.setVisibility(View.GONE);
        }

        mLargeGiftAnimLayout.releaseResource();
        mLargeGiftAnimLayout.setVisibility(View.GONE);

        tvHasNewMessage.setVisibility(View.GONE);
        if (tvStat != null) {
            tvStat.setVisibility(View.GONE);
        }

        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        dynamicAdjustContain.setVisibility(View.GONE);

        if (isInPkMode()) {
            mPkPresenter.doPkPunishEnd();
        } else {
            View view = findViewById(R.id.view_pk_bg);
            if (null != view) view.setVisibility(View.GONE);
        }
        showLoadingBackground();

        // The PC type is cleared only after showLoadingBackground has chosen the PC gradient.
        if (isPCLive()) {
            mLive.live_type = 0;
        }

        if (null != mShadowView) {
            mShadowView.setVisibility(View.GONE);
        }
        // 直播结束，暗屏
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void showLiveStartLayout() {
        // Opposite of the end layout for a starting stream: shows the counters, refreshes guard
        // and gift labels, adds the game view, calls showBtnActions and hides the keyboard.
        llLiving.setVisibility(View.VISIBLE);
        tvOnlineUserCount.setVisibility(View.VISIBLE);

        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.VISIBLE);
        }

        refreshOnlineUserCount();
        onUpdateGuardCount(mGuardCount);
        marqueeGiftCount();

        addGameView();
        showBtnActions();

        KeyboardUtils.hideSoftInput(getActivity());
    }

    /**
     * 显示具体直播封面图
     */
    public void showLoadingBackground() {
        // PC live gets a gradient, PK a fixed image, and anything else the blurred cover when
        // mLive is set; the view is then forced visible and opaque.
        if (isPCLive()) {
            ivBackground.setImageResource(R.drawable.live_pc_gradient_bg);
        } else if (isInPkMode()) {
            ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.bg_live_pk));
        } else {
            if (mLive != null) {
                AppHelper.getInstance().getImageProvider().loadBlurImage(ivBackground, mLive.getLiveBgUrl(), 5, 10);
            }
        }
        ivBackground.setVisibility(View.VISIBLE);
        ivBackground.setAlpha(1f);
    }

    /**
    * 贵族列表dialog
    */
    public void showNobleList() {
        // The navigation bar turns opaque after the dialog shows and transparent when it closes.
        NobleListDialog nobleListDialog = new NobleListDialog(this, getLiveUser(), getRoomId());
        nobleListDialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ScreenUtils.setTransparentNavigationBar(LiveBaseActivity.this.getActivity());
            }
        });
        nobleListDialog.show();
        ScreenUtils.setNonTransparentNavigationBar(LiveBaseActivity.this);
    }
    /**
     * 在 anchorView 上方弹出列表
     * @param adapter 列表数据
     */
    public void showPopupListView(RecyclerView.Adapter adapter, View anchorView) {
        // Builds the popup once; calls while one is shown do nothing. Each row is 40 dp plus 1 px:
        // 3 rows at 3x give 3 + 360 = 363 px.
        if (mPopupListView == null) {
            mPopupListView = LayoutInflater.from(LiveBaseActivity.this).inflate(R.layout.live_barrage_list, flLayoutContent, false);
            int size = adapter.getItemCount();
            int tempHeight = size + ScreenUtils.dp2Px(40 * size);

            RecyclerView rvBarrage = (RecyclerView)mPopupListView.findViewById(R.id.barrage_list);
            rvBarrage.setAdapter(adapter);
            rvBarrage.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

            rvBarrage.getLayoutParams().height = tempHeight;
            int[] pos = new int[2];
            anchorView.getLocationOnScreen(pos);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = pos[0];
            // A popup 140 dp wide that would pass 16 dp from the right edge is pulled left to end
            // there, and the arrow is moved so it still points at the anchor.
            if (params.leftMargin + ScreenUtils.dp2Px(140) > ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(16)) {
                params.leftMargin = ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(16) - ScreenUtils.dp2Px(140);
                ImageView ivBarrageArrow = mPopupListView.findViewById(R.id.iv_barrage_arrow);
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) ivBarrageArrow.getLayoutParams();
                margin.leftMargin = pos[0] - params.leftMargin + ScreenUtils.dp2Px(16);
            }

            // Placed above the anchor with a 10 dp gap.
            params.topMargin = pos[1] - tempHeight - ScreenUtils.dp2Px(10);
            mPopupListView.setLayoutParams(params);

            flLayoutContent.addView(mPopupListView);
        }
    }

    protected void showSendContinueBtn() {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.showSendContinueBtn();
        }
    }

    public void showSendRedEnvelopesDialog() {
        mRedEnvelopesPresenter.showSendRedEnvelopesDialog();
    }

    public void showToPayDialog() {
        mPayPresenter.showToPayDialog();
    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        // Stores the plugin so onActivityResult passes the result to it.
        mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    public void toPayActivity() {
        mPayPresenter.toPayActivity();
    }

    protected void tryConnectWebSocket() {
        mWebSocketPresenter.tryReconnectWebSocket(false);
    }

    public void updateBalance(long balance, long intBalance) {
        // Stores the balances and updates the game and gift box displays.
        AppHelper.getInstance().getUserInfoProvider().setBalance(balance, intBalance);
        mGamePresenter.updateBalance(balance, intBalance);
        if (null != mGiftBox) {
            mGiftBox.setBalanceView(balance, intBalance);
        }
    }

    private boolean isBarrageOn(String key) {
        // Only the literal "off" is off; null or any type name counts as on.
        return !"off".equals(key);
    }

    protected boolean addGameView(long gameId) {
        // A successful add hides the PK first-gift badge.
        boolean added = mGamePresenter.addGameView(gameId, false);
        if (added) mPkPresenter.setPkFirstGiftVisible(false);
        return added;
    }

    /**
     * 关注主播接口
     *
     * @param showSuccessToast 关注成功后是否显示toast
     */
    public void doFollowAnchor(final boolean showSuccessToast) {
        // Needs a login and a live user; hides the follow tip and then posts the follow request
        // with the user's origin and id.
        if (forwardIfNotLogin()) {
            return;
        }
        if (llTipsFollowAnchor != null) {
            llTipsFollowAnchor.setVisibility(View.GONE);
        }
        final User user = getLiveUser();
        if (user == null) {
            return;
        }
        RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", "" + user.getOrigin());
                params.put("f_uid", "" + user.getOriginId());
                return params;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Failure shows the follow button again and hides the guard animation.
                btnFollowAnchor.setVisibility(View.VISIBLE);
                if (frameViewGuard != null)
                    frameViewGuard.setVisibility(View.GONE);

                ToastUtils.Short(errorMsg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (showSuccessToast) {
                    ToastUtils.Short(R.string.live_follow_success);
                }
                user.is_follow = true;
                onFollowAnchorSuccess(user);
            }
        }, "follow", true);
    }

    public void doGift(long defaultToUserId) {
        // Does nothing while the gift box is null or already showing; opening it hides the game
        // content.
        if (mGiftBox == null || mGiftBox.isShowing()) {
            return;
        }
        mGiftSendPresenter.showChooseGift(defaultToUserId);
        // 隐藏游戏界面
        mGamePresenter.hideGameContent();
    }

    /**
     * 判断 User 是否为主播
     *
     * @param user 不可为空
     * @return true：为主播
     */
    public boolean isAnchor(User user) {
        // The user must be non-null; compared with getLiveUser through isAnchor(long, long).
        return isAnchor(user.getOriginId(), user.getOrigin());
    }

    public boolean isMe(UserInfo user) {
        // Null-safe form for UserInfo.
        return user != null && user.getOriginId() == mUser.getOriginId() && user.getOrigin() == mUser.getOrigin();
    }

    public void rePullIfMicStateChange(User user, long delayMillis) {
        // Skipped when the user is the current user or the current user is the anchor; the null
        // check groups only with isMe. After the delay the player is closed and started again.
        if (user != null && user.isMe() || isAnchor()) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                passiveCloseLive();
                toStartLive();
            }
        }, delayMillis);
    }

    /**
     * Entry point for every incoming and locally shown message. It drops sequenced messages,
     * updates counters and caches, checks against the sent queue, then routes by type to an effect
     * queue, a view or a presenter; whatever is not consumed goes to mShowQueue for the display
     * loop.
     */
    protected void receiveMessageAndRefreshUI(LiveMessage message, boolean needCheckSend) {
        // 1. 带有序列号的消息不处理
        if (message.getSeqId() > 0) {
            // Messages with a positive sequence id are ignored here entirely.
            return;
        }

        // 2. 更新必要信息
        if (message.getOnlineUserCount() > 0 && message.getOnlineUserCount() != mOnlineUserCount) {
            // Counters change only on positive, different values, so a 0 in a message never resets
            // them.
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
            marqueeGiftCount();
        }

        // 2.1 首次收到消息时延迟展示系统消息
        if (!isAlreadyShowSystemMessage && mLiveRoom != null) {
            // The first message of any type schedules the system message; a history comment
            // arriving first delays it 3 s.
            if (message.isHistoryCommentMessage()) {
                mShowSystemMessageDelay = 3 * 1000;
            }
            isAlreadyShowSystemMessage = true;
            postDelayed(mShowSystemMessageRunnable, mShowSystemMessageDelay);
        }

        // 2.2 更新当前用户的信息
        UserInfo userInfo = message.getUser();
        // For the current user's messages the admin flag is copied, and a valid profile replaces
        // mLoginUser but keeps the higher family level: stored 5 and incoming 3 stays 5.
        if (isMe(message)) {
            mUser.is_admin = message.getUserAdmin();
            if (userInfo != null && userInfo.isValid()) {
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
            // The position from the subclass (base -1) is written onto the sender info.
            int pos = getUserPosition(message.getUserId());
            userInfo.pos = pos;
        }

        //2.3 更新用户头像cache
        if (message.getUserId() > 0 && message.getOrigin() > 0 && !TextUtils.isEmpty(message.getUserAvatar())) {
            // The avatar cache changes only when id and origin are positive and the URL differs.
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
            // The listed types skip this block. For a type 3 from a real user, a zero colour
            // becomes id % 10 + 1 (id 12345 gives 6), and only that user's first love enters the
            // chat list.
            if (message.getMessageType() == 3) {
                if (userId > 0) {
                    LoveColorMessage loveColorMessage = (LoveColorMessage) message;
                    if (loveColorMessage.getLoveColor() == 0) {
                        loveColorMessage.setLoveColor((int) (message.getUserId() % 10) + 1);
                    }

                    if (!mLoveCountMap.containsKey(userId)) {
                        mLoveCountMap.put(userId, true);
                        mShowQueue.add(message);
                    }
                }
            }
            // A message matching a queued sent envelope by client id removes it from the sent
            // queue; loves and comments then stop here because the local copy is already shown.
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
        // Redirect type 1 is hidden entirely during the first-charge offer.
        if (redirect != null && redirect.type == 1 && ConfigManager.instance().isFirstCharge()) {
            return;
        }

        // 5. 具体消息的收集和过滤逻辑
        boolean isAlreadyUpdate = false;
        int messageType = message.getMessageType();
        switch (messageType) {
            case 3:
                // Loves feed the favor queue (ignored while stopped) and never reach the list from
                // here; the runnable is posted at once for the first queued love and after the
                // show delay otherwise.
                if (!isOnStop) {
                    postDelayed(mShowLoveLiveMessageRunnable, mShowLoveQueue.isEmpty() ? 0 : getShowLiveMessageDelay());
                    mShowLoveQueue.add((LoveColorMessage) message);
                }
                return;
            case 10:
            case 14:
            case 202:
                // Balance and free gift count update; with no package coin, diamonds available and
                // the continue button showing, the gift box and game switch to diamond mode once.
                FreeGiftMessage freeGiftMessage = (FreeGiftMessage) message;
                if (freeGiftMessage.getLiveMessageContent() != null) {
                    long diamond = freeGiftMessage.getBalance();
                    long packageCoin = freeGiftMessage.getPackageCoin();
                    updateBalance(diamond, packageCoin);
                    onUpdateFreeGiftCount(freeGiftMessage.getFreeGiftId(), freeGiftMessage.getFreeGiftCount());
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
                // The online user list is replaced as a whole, then avatars are resolved.
                OnlineUsersMessage onlineUsersMessage = (OnlineUsersMessage) message;
                List<OnlineUser> onlineUsers = onlineUsersMessage.getOnlineUsers();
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
                // Global gifts are skipped while stopped, and PK mode routes them to the PK
                // presenter.
                GlobalGift globalGift = (GlobalGift) message;
                if (isInPkMode()) {
                    mPkPresenter.addGlobalGift(globalGift);
                    return;
                }
                mGlobalGiftView.addGlobalGift(globalGift);
                return;
            case 140:
                NobleMessage nobleMessage = (NobleMessage) message;
                if (tvNobleCount != null) {
                    // Positive noble counts are shown and zero clears the text; the label becomes
                    // visible either way, and a negative count keeps the previous text.
                    long nobleCount = nobleMessage.getNobleCount();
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
                // Barrage hint update; the switch is redrawn only when the hint concerns the
                // stored type.
                String barrageType = hintMessage.getType();
                ConfigManager.instance().updateBarrageMap(barrageType, hintMessage.getHint());
                if (TextUtils.equals(barrageType, getBarrageType())) {
                    showBarrageSwitch(barrageType);
                }
                return;
            case 221:
                // Picture dialog whose click opens noble, charge or web by redirect type and then
                // dismisses.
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
            // Types 7 and 8 are dropped.
            case 7:
            case 8:
                return;
            case 57:
                // A weekly rank refreshes the gift label.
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
                    vfGiftCount.setDisplayedChild(1); // the star shows, then takes turns with the counts
                    vfGiftCount.startFlipping();
                }
                return;
            case 6:
            case 56:
                ImageView btnCloseScroll = this.btnCloseScroll;
                // Gifts arriving while stopped, or while the scroll-close button is visible, go
                // straight to the list with no animation.
                if (isOnStop || (btnCloseScroll != null && btnCloseScroll.getVisibility() == View.VISIBLE)) {
                    mShowQueue.add(message);
                    return;
                }
                GiftMessage4 giftMessage = (GiftMessage4) message;
                // Own gifts that carry sender info update the gift box's level progress.
                if (userInfo != null && isMe(giftMessage)) {
                    if (mGiftBox instanceof LiveGiftBox) {
                        //更新经验值
                        ((LiveGiftBox) mGiftBox).onUpdateLevel(userInfo.getLevelExpProgress(), userInfo.getLevelExpMax());
                    }
                }

                // Gifts the large layout supports go there; otherwise only gift-type messages play
                // the small animation and may close the gift box.
                if (mLargeGiftAnimLayout.isSupportLargeAnim(giftMessage)) {
                    mLargeGiftAnimLayout.addGift(giftMessage);
                } else {
                    if (message.isGiftMessage()) {
                        mGiftAnimLayout.addGift(giftMessage);
                        hideGiftBoxIfNeed(giftMessage);
                    }
                }

                GiftData giftData = ConfigManager.instance().getGiftDataById(giftMessage.getGiftId());
                // For own gifts: a stat event, then a follow-up button when the gift is a
                // single-target, non-web gift that is combo-able (cb) or a magic box, and not a
                // doodle with points. 99 or more of a combo gift whose l is not 1 offers "+10";
                // otherwise "send again".
                if (isMe(giftMessage)) {
                    AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomSendGiftEvent(mLive.author, getRoomId(), getRoomType(), getGameId(), giftData);

                    // 直播间送出礼物时展示“再送一个”，根据情况展示“+10”，允许批量投喂且不是多选投喂产生的礼物
                    if (message.isGiftMessage() && !giftMessage.isGroupSend() &&
                            giftData != null && !giftData.isWebNormal() && !giftData.isWebTransparent() &&
                            (giftData.cb || giftData.isMagicBox()) &&
                            (!giftData.isDoodleGift() || (giftMessage.getGiftDoodlePoints() == null || giftMessage.getGiftDoodlePoints().isEmpty()))) {
                        if (giftMessage.getGiftCount() >= 99 && giftData.cb && giftData.l != 1) {
                            showAddTenButton();
                        } else {
                            showSendContinueBtn();
                        }
                    }
                }

                //连送合并
                for (GiftMessage4 msg : mShowGiftQueue) {
                    // Combo merge needs the same sender, gift and recipient, with a combo-able or
                    // unconfigured gift; group sends never merge. The held entry's timer restarts
                    // and its count only grows: held 10 and incoming 20 gives 20, incoming 5 keeps
                    // 10.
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
                // A new combo is queued with the current time, and the flusher is posted 1100 ms
                // out.
                if (!isAlreadyUpdate) {
                    giftMessage.setShowTime(System.currentTimeMillis());
                    mShowGiftQueue.add(giftMessage);
                }
                postDelayed(mShowGiftLiveMessageRunnable, 1100);

                return;
            default:
                // Dedup maps: enter types 4 and 144 share one map, so a user shows once across
                // both; for the anchor every type 4 counts as already shown.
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
                    // Barrages animate and enter the list only while resumed.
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
                    // Global barrages are skipped while stopped or in the special app, and type
                    // 117 banners during first charge pass only with redirect type 4; those that
                    // pass are also queued for the list.
                    if (isOnStop || AppHelper.getInstance().isSpecialApp()) {
                        return;
                    }
                    if (messageType == 117
                            && ConfigManager.instance().isFirstCharge()
                            && ((BannerMessage) message).getRedirectType() != 4) {
                        return;
                    }
                    mGlobalBarrageAnimLayout.addBarrage(message);
                } else if (messageType == 1) {
                    //当历史消息进来时不弹出消息框
                    if (message.getClientMessageId() == -1 && isAlreadyShowHistoryMessage) {
                        // History comments (client id -1) that arrive after history has been shown
                        // are kept out of the list.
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
        // Everything not consumed goes to the display loop.
        if (!isAlreadyUpdate) {
            mShowQueue.add(message);
        }
    }


    /**
     * Room owner; may be null, which isAnchor(long, long) checks for.
     */
    public abstract User getLiveUser();

    /**
     * Stops playback without closing the screen; used by setStopLive and rePullIfMicStateChange.
     */
    public abstract void passiveCloseLive();

    /**
     * Closes the screen; callers pass true for the close buttons, false for back, and null from
     * setStopLive.
     */
    public abstract void doClose(Boolean fromSocket);

    /**
     * Starts or restarts the stream; used after a continue, mic recovery and a re-pull.
     */
    public abstract void toStartLive();

    /*********************************************
     ************** 输入框&键盘 start ***************
     *********************************************/

    public void showInputCommentView(int inputType) {
        // Switches the bottom bar to input mode; inputType 1 (InputType.TYPE_CLASS_TEXT) is the
        // comment box, any other value the gift count box.
        ScreenUtils.setNonTransparentNavigationBar(this);
        LinearLayout llAction = this.llAction;
        llAction.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(llAction, View.INVISIBLE);
        LinearLayout llComment = this.llComment;
        llComment.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(llComment, View.VISIBLE);
        if (inputType == InputType.TYPE_CLASS_TEXT) {
            showBarrageSwitch();
            // Puts the pending @name back unless the field already starts with it.
            if (!TextUtils.isEmpty(mAtUserName) && !etComment.getText().toString().startsWith(mAtUserName))
                etComment.setText(mAtUserName);

            etComment.setFilters(new InputFilter[]{new MaxLengthFilter(60, R.string.comment_too_long)});
            etComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            btnSendComment.setText(R.string.comment_send);
        } else {
            // Count mode hides the barrage switch, fills in the current send count and limits
            // input to 4 characters.
            TextView tvBarrageSwitch = this.tvBarrageSwitch;
            tvBarrageSwitch.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvBarrageSwitch, View.GONE);
            etComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etComment.setHint(R.string.live_gift_send_count_hint);
            etComment.setText(String.valueOf(((LiveGiftBox) mGiftBox).getSendCount()));
            etComment.setFilters(new InputFilter[]{new MaxLengthFilter( 4, R.string.comment_too_long)});
            btnSendComment.setText(R.string.setting_confirm);
        }
        // The input type is set after the filters; the cursor goes to the end and the field takes
        // focus, then the overlays are hidden and the keyboard raised.
        etComment.setInputType(inputType);
        etComment.setSelection(etComment.getText().length());
        etComment.requestFocus();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mGamePresenter.hideGameContent();
        mRedEnvelopesPresenter.hideOnShowInputContentView();
        mLiveMessagePresenter.showChatHotWordsLabel(true);
        KeyboardUtils.showSoftInput(this);
    }

    /**
     * 显示弹幕开关，并按开关状态设置输入框提示
     */
    private void showBarrageSwitch(String pid) {
        // The selected state and right alignment mark barrage as on; the hint comes from the
        // type's config entry when there is one.
        boolean on = isBarrageOn(pid);
        TextView tvBarrageSwitch = this.tvBarrageSwitch;
        tvBarrageSwitch.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvBarrageSwitch, View.VISIBLE);
        this.tvBarrageSwitch.setTag("barrage");
        this.tvBarrageSwitch.setSelected(on);
        if (on) {
            this.tvBarrageSwitch.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            Map<String, BannerInfo> barrageMap = ConfigManager.instance().getBarrageMap();
            if (barrageMap != null && barrageMap.containsKey(pid))
                etComment.setHint(barrageMap.get(pid).hint);
            else
                etComment.setHint(R.string.live_barrage_hint);
        } else {
            this.tvBarrageSwitch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            etComment.setHint(R.string.comment_hint);
        }
    }

    /**
     * 确认按钮点击事件
     */
    public void doConfirm(boolean showInputView) {
        // do nothing
    }

    /**
     * Empty hook called by showLiveStartLayout.
     */
    protected void showBtnActions() {
    }

    /**
     * Empty hook; filterMessage calls it for type 12 after the delay.
     */
    protected void doLiveClose(){

    }


    /**
     * @return 状态栏透明
     */
    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }


    /**
     * @return 是否开启沉浸式导航栏
     */
    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    /**
     * 获取当前ACTIVITY实例
     */
    @Override
    public Activity getCurActivity() {
        return this;
    }


    /**
     * Connectivity receiver registered on each resume. It reacts only to changes: coming up while
     * resumed reconnects, and any other change, including coming up while not resumed, runs the
     * disconnect path.
     */
    protected class LiveReceiver extends BroadcastReceiver {
        /**
         * Captured once at construction; the same receiver is reused across resumes, so this value
         * carries over between them.
         */
        private boolean mLastNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();

        public LiveReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent == null)
                return;

            String action = intent.getAction();
            Logger.e(TAG, "live receiver " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean avaliable = NetworkMonitor.getInstance().isNetworkAvailable();
                if (avaliable != mLastNetworkAvailable) {
                    if (avaliable && isOnResume) {
                        onNetworkConnected();
                    } else {
                        onNetworkDisconnected();
                    }
                }
                mLastNetworkAvailable = avaliable;
            }
        }
    }

    /**
     * 连麦接口动作
     *
     * @param requestMic 请求上麦的用户
     */
    @Override
    public void doMicConnect(User requestMic) {

    }

    /**
     * 获取观众位置
     */
    protected int getUserPosition(long userId) {
        // The base returns -1; subclasses map a user id to a seat, and seat 0 is passed on to the
        // user card.
        return -1;
    }

    /**
     * Empty hook called after type 19 updates the counters.
     */
    protected void refreshLiveData(){

    }

    /**
     * Empty hook called on every socket connect.
     */
    protected void anchorSendExitMsgWhenPull(){

    }

    /**
     * Empty hook for filter and beauty values from room status and type 16.
     */
    protected void doFilterAndBeauty(String filterIndex, boolean doChange){

    }



    public boolean isAnchor(LiveMessage message){
        // Compares the sender's id and origin with the live user's.
        return isAnchor(message.getUserId(),message.getOrigin());
    }

    public boolean isAnchor(long userId, long origin){
        // False when there is no live user.
        User liveUser = getLiveUser();
        return liveUser != null && (liveUser.getOriginId() == userId && liveUser.getOrigin() == origin);
    }

    public boolean isMe(User user){
        // Compares id and origin with the current user; user must be non-null.
        return mUser.getOriginId() == user.getOriginId() &&
                mUser.getOrigin() == user.getOrigin();
    }
}
