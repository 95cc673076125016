package qsbk.app.live.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ElapsedTimer;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.SafeLinearLayoutManager;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.presenter.GameOverlay;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveSwipeController;
import qsbk.app.live.presenter.LiveSocketPresenter;
import qsbk.app.live.presenter.LivePkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.LiveMenuPanel;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.RedirectMessage;
import qsbk.app.live.model.OnlineUser;
import qsbk.app.live.model.ShareLink;
import qsbk.app.live.model.ContentMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.gift.FreeGiftView;

/**
 * Shared base for live-room screens. It wires up the chat list, online users, comment input,
 * phone-state handling and the chat socket; subclasses provide the anchor or viewer specifics.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener,
        UserCardDialog.OnUserCardBtnClickListener, LiveRoomListener, PluginFocusable, PhoneStateReceiver.PhoneStateListener2 {

    protected static final String TAG = LiveBaseActivity.class.getSimpleName();
    protected long mGiftWeekCount;
    protected int mGiftWeekRank;

    public LivePkPresenter mPkPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;

    protected LinearLayoutManager mLinearLayoutManager;
    public CommonVideo mLive;
    /**
     * 当前登录用户信息
     */
    public User mUser;
    public LiveRoom mLiveRoom;

    public GameOverlay mGamePresenter;
    public LiveMessagePresenter mLiveMessagePresenter;
    public ActivityOverlay mLiveActivityPresenter;
    public LiveSwipeController mLiveTouchPresenter;
    public LiveMenuPanel mLiveButtonPresenter;
    public GiftSendPresenter mGiftSendPresenter;
    public FreeGiftView mFreeGiftView;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    /**
     * 直播间外层布局
     */
    public FrameLayout flLayoutContent;
    public LinearLayout llAction;
    /**
     * 输入框外部布局
     */
    public LinearLayout llComment;
    public RecyclerView mRecyclerView;

    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
    protected LoadingBar ivConnecting;
    protected CommonEditText etComment;
    private View mPopupListView;
    protected LiveMessageAdapter mAdapter;

    protected KeyboardUtils mKeyboardUtils;
    protected boolean isAlreadyShowHistoryMessage;
    protected long mGiftCount;
    private PhoneStateReceiver mPhoneStateReceiver;
    // 当前列表的滚动状态
    private boolean mRecyclerViewIdle = true;
    // 消息List，全局
    protected List<LiveMessage> mItems = new LinkedList<>();
    // 在线用户列表
    protected List<OnlineUser> mOnlineUsers = new ArrayList<>();
    // 记录第一次连接聊天室的时间
    protected ElapsedTimer mLiveChatRoomFirstConnectingDelta;
    // 是否需要滚动到底部
    private boolean mScrollToBottomRequired = true;
    // 缓存用户头像信息
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();

    // 连接聊天室ip地址获取失败
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    // 连接聊天室进度中
    private String mLiveChatRoomConnecting;
    // 连接聊天室失败
    private String mLiveChatRoomConnectFailed;
    // 聊天室连接断开
    private String mLiveChatRoomConnectionLost;
    // 聊天室连接成功
    private String mLiveChatRoomConnectSuccess;
    protected LiveSocketPresenter mWebSocketPresenter;

    protected int mLoveColorIndex = 0;

    // 未登录时延迟跳转登录页
    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };

    public boolean mShowBottomFollowTipsDialog = false;

    @Override
    public void finish() {
        // Released before super.finish() so presenters stop while the views still exist.
        releaseResource();
        Logger.d(TAG, "live finish ");
        super.finish();

        // 如果是侧滑finish，则覆盖退出动画
        if (mLiveTouchPresenter.isEdgeSlideClosed()) {
            // Must come after super.finish() to replace the exit animation; an edge-swipe close
            // already slid the page away.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 未登录时跳转登录页，返回是否未登录
     */
    public boolean forwardIfNotLogin() {
        mShowBottomFollowTipsDialog = false;
        // Cancels the pending one-minute redirect so the login page is not opened twice.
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
        if (mUser == null) {//用户未登录，则1分钟后自动跳转到登录页面
            // A blank User stands in so later code can read mUser without a null check; the login
            // redirect is scheduled for 60 s (60 * 1000 ms).
            mUser = new User();
            postDelayed(mForwardLoginRunnable, 60 * 1000);
        }
        initWebSocketPresenter();

        mLinearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Chooses the smooth-scroll target from the item count, not the requested
                // position: with items, the target is always the last one (10 items, position 3
                // gives target 9); with none, it is 0.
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
                        // Every smooth scroll lasts 250 ms whatever the distance, so a long jump
                        // to the newest message takes as long as a one-row step.
                        return 250;
                    }
                };
                smoothScroller.setTargetPosition(smoothScrollPosition);
                startSmoothScroll(smoothScroller);
            }
        };
        // Messages fill from the bottom, newest next to the input area.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new LiveMessageAdapter(getActivity(), mItems, isAnchor());
        // 增加消息点击events
        mAdapter.setLiveMessageListener(new LiveMessageAdapter.LiveMessageListener() {
            @Override
            public void onItemClick(View itemView, int position, boolean fromIcon) {
                // Positions can refer to a list that has since shrunk, so out-of-range taps are
                // ignored.
                if (position < mItems.size()) {
                    LiveMessage liveMessage = mItems.get(position);
                    // (文字)重定向
                    if (liveMessage.redirect != null && (fromIcon || TextUtils.isEmpty(liveMessage.redirect.text))) {
                        ShareLink redirect = liveMessage.redirect;
                        onChatMessageClick(redirect.type, redirect.data, redirect.uri);
                    } else {
                        // 跳转消息
                        if (liveMessage.getMessageType() == 225) {
                            // Type 225 messages are expected to be RedirectMessage instances; the
                            // cast fails for any other class.
                            RedirectMessage redirectMessage = (RedirectMessage) liveMessage;
                            onChatMessageClick(redirectMessage.getRedirectType(), redirectMessage.getRedirectUrl(), null);
                        } else if (!liveMessage.isRemindMessage() && !liveMessage.isGuideMessage()) {
                            // 点击用户名
                            onUserNameClicked(liveMessage.getConvertedUser());
                        }
                    }

                    // Runs after the branch above, so a remind or guide message with a redirect
                    // both opens it and is replaced by a follow-hint message.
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
                        // Rows after the removed one shift up by one, so they are rebound to keep
                        // their click positions right.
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
                // Tracks whether the message list is at rest; any drag or fling clears it.
                mRecyclerViewIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy >= 0) {
                    final int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    final int visibleItemCount = mLinearLayoutManager.getChildCount();
                    final int totalItemCount = mLinearLayoutManager.getItemCount();
                    //  (可见item数 + 首个可见item位置) >= 总item数，滚动到底
                    mScrollToBottomRequired = !isAlreadyShowHistoryMessage || ((firstVisibleItem + visibleItemCount) >= totalItemCount);
                } else {
                    // Any upward scroll stops auto-scroll to the bottom until the user scrolls
                    // back down to the last row.
                    mScrollToBottomRequired = false;
                }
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
                if (position < mOnlineUsers.size()) {
                    final User user = new User();
                    final OnlineUser onlineUser = mOnlineUsers.get(position);
                    user.id = onlineUser.id;
                    user.headurl = onlineUser.avatar;
                    // Only id, avatar, source and the mystery flag are copied to the User opened
                    // by the tap.
                    user.origin = onlineUser.source;
                    user.mysteryer = onlineUser.mysteryMan;
                    onUserNameClicked(user);
                }
            }
        });

        mOnlineUserRecyclerView.setLayoutManager(new SafeLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mOnlineUserRecyclerView.setAdapter(mOnlineUserAdapter);
        mOnlineUserRecyclerView.setHasFixedSize(true);

        // Comments are limited to 60 characters; longer input shows the comment_too_long message.
        InputFilter[] filters = {new MaxLengthFilter(60, R.string.comment_too_long)};
        etComment.setFilters(filters);

        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        mPhoneStateReceiver = new PhoneStateReceiver(this);
        // Android requires this receiver to be unregistered before the activity is destroyed.
        registerReceiver(mPhoneStateReceiver, phoneFilter);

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
        // Warns about mobile data only when the network type is known, is not "WiFi" and the
        // network is up.
        if (networkDetailType != null && !networkDetailType.equals("WiFi") && NetworkMonitor.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.netstate_mobile);
        }

        /*-------------- 初始化房间数据 ---------------*/

        if (mLiveRoom == null) {
            mLiveRoom = new LiveRoom();
        }

        // 初始化房间ID
        if (mLiveRoom.roomID == 0) {
            // The room id must be set before initWebSocket below, which connects with mLiveRoom.
            // getRoomId falls back to mLive.room_id, or 0 when mLive is null.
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
        // Taken from the clock, not a random source. A time ending in 1234 ms gives 4 + 1 = 5; the
        // result is always in [1, 10].
        return (int) (System.currentTimeMillis() % 10 + 1);
    }

    public User getCurrentUser() {
        return AppHelper.getInstance().getUserInfoProvider().getUser();
    }

    /**
     * 获取房间Id
     */
    public long getRoomId() {
        // An id already on the room wins over the one on mLive; 0 means no id is known.
        if (mLiveRoom != null && mLiveRoom.roomID > 0) {
            return mLiveRoom.roomID;
        }
        return mLive != null ? mLive.room_id : 0;
    }

    protected String getRoomType() {
        // Requires mLive to be non-null.
        return mLive.isAudioRoom() ? "audio" : "live";
    }

    protected long getShowLiveMessageDelay() {
        // 250 ms only while resumed and not overloaded or on a low-end device; otherwise 500 ms.
        return !isMessageOverloadOrLowDevice() && isOnResume ? 250L : 500L;
    }

    protected long getGameId() {
        return mLive != null ? mLive.game_id : 0;
    }

    public void getFreeGift(String giftId, long leftTime, long taskTime) {
        mFreeGiftView.setVisible(true, true);
        // The free-gift button is enabled only when no waiting time is left.
        mFreeGiftView.setEnabled(leftTime == 0);
        mFreeGiftView.setLiveButtonPresenter(mLiveButtonPresenter);
        mFreeGiftView.startNewTask(this, giftId, leftTime, taskTime);
    }

    protected void hideInputCommentView() {
        KeyboardUtils.hideSoftInput(this);
        setTransparentNavigationBarIfNeed();
        llAction.setVisibility(View.VISIBLE);
        // Each visibility change is also reported to the GrowingIO SDK so its view tracking stays
        // in step.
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
        // Both the anchor and the current user are needed to open the gift rank.
        if (user != null && mUser != null) {
            AppHelper.getInstance().getUserInfoProvider().toUserGiftRank(this, user, isAnchor(), mGiftCount);
        }
    }

    /**
     * 跳转直播收礼排行榜
     */
    protected void goToGiftReceiveRank() {
        final User user = getLiveUser();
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
            // The rank page is named by its class name string and opened on page 1.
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
        Point centerPoint = new Point();
        // A fixed offset from the bottom-right corner. On a 1080 px wide screen at density 3,
        // dp2Px(75) is 225, so x is 855. The hidden navigation height is subtracted from y.
        centerPoint.x = ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(75);
        centerPoint.y = ScreenUtils.getScreenExactHeight() - (ScreenUtils.dp2Px(32) + getNavigationHideHeight());
        return centerPoint;
    }

    public View getGiftBtn() {
        return mLiveButtonPresenter.getCustomBtn("gift");
    }

    public void hideGameView() {
        mLiveButtonPresenter.removeTaskMenuTips();
        mPkPresenter.setPkFirstGiftVisible(true);
        mGamePresenter.hideGameView(false);
        ScreenUtils.setTransparentNavigationBar(this);
    }

    public void hidePopupListView() {
        if (mPopupListView != null) {
            flLayoutContent.removeView(mPopupListView);
            // Cleared so that repeated calls do nothing.
            mPopupListView = null;
        }
    }

    public void hideConnecting() {
        ivConnecting.hide();
    }

    public void getOnlineUserAvatarCache(final List<OnlineUser> onlineUsers, final LiveOnlineUserAdapter onlineUserAdapter) {
        StringBuilder c = new StringBuilder();
        for (OnlineUser model : onlineUsers) {
            // The cache key is "id_source", for example "12_3". Uncached keys are joined with
            // commas, for example "12_3,45_3".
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
        // No request when every avatar is cached or the activity is finishing.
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
                    if (avatarObjArray != null && avatarObjArray.length() > 0) {
                        final Map<String, String> imageTemplateMap = mWebSocketPresenter.getImageTemplateMap();
                        for (int i = 0; i < avatarObjArray.length(); i++) {
                            final JSONObject avatarObj = avatarObjArray.optJSONObject(i);
                            // Entries are skipped while no image templates are known, because the
                            // avatar URL is built from a template.
                            if (avatarObj != null && !imageTemplateMap.isEmpty()) {
                                //缓存用户头像数据
                                String c = avatarObj.opt("i") + "_" + avatarObj.opt("s");
                                final String a = avatarObj.optString("a");
                                String t = imageTemplateMap.get(avatarObj.optString("t"));
                                // The template picked by "t" gets its "$" replaced by the avatar
                                // value "a".
                                t = t.replace("$", a);
                                mAvatarCacheMap.put(c, t);
                            }
                        }
                        // 递归，头像缓存以后再尝试赋值
                        getOnlineUserAvatarCache(onlineUsers, onlineUserAdapter);
                    }
                }
            }, "live_user_avatar_" + ids, true);
        }
        // Runs at once with the avatars already cached; the network request updates the list again
        // only when it returns.
        onlineUserAdapter.notifyDataSetChanged();
    }

}
