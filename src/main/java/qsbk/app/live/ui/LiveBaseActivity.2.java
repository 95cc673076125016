package qsbk.app.live.ui;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import qsbk.app.core.model.BannerInfo;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.FontHelper;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BarrageListAdapter;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.live.presenter.DecorEffectOverlay;
import qsbk.app.live.presenter.FamilyOverlay;
import qsbk.app.live.presenter.GameOverlay;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveGiftDialogs;
import qsbk.app.live.presenter.LiveMenuPanel;
import qsbk.app.live.presenter.LivePkPresenter;
import qsbk.app.live.presenter.LiveSocketPresenter;
import qsbk.app.live.presenter.LiveSwipeController;
import qsbk.app.live.presenter.LiveWidgetManager;
import qsbk.app.live.presenter.MicConnectManager;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.ScreenCaptureOverlay;
import qsbk.app.live.model.BoxMessage;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LoveColorMessage;
import qsbk.app.live.model.OnlineUser;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.model.BigGiftMessage;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.CustomTypefaceSpan;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.level.LevelUpView;
import qsbk.app.live.widget.live.BigGiftBoxView;
import qsbk.app.live.widget.live.ProTopRankView;

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveRoomListener, PluginFocusable, PhoneStateReceiver.PhoneStateListener2 {

    public User mUser;

    public boolean mLiving;

    public FreeGiftView mFreeGiftView;
    public LiveWidgetManager mLiveWidgetPresenter;
    public LiveMenuPanel mLiveButtonPresenter;
    public ActivityOverlay mLiveActivityPresenter;
    public ScreenCaptureOverlay mCapturePresenter;
    public LiveSwipeController mLiveTouchPresenter;
    public DecorEffectOverlay mDecorPresenter;
    public FamilyOverlay mFamilyPresenter;
    public LivePkPresenter mPkPresenter;
    public GameOverlay mGamePresenter;
    public MicConnectManager mMicPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    private PhoneStateReceiver mPhoneStateReceiver;
    public LiveGiftDialogs mPayPresenter;
    public GiftSendPresenter mGiftSendPresenter;

    protected LiveMessageAdapter mAdapter;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;

    protected List<LiveMessage> mItems = new LinkedList<LiveMessage>();
    protected List<OnlineUser> mOnlineUsers = new ArrayList<OnlineUser>();
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<LiveMessage>();
    protected LinkedBlockingDeque<LoveColorMessage> mShowLoveQueue = new LinkedBlockingDeque<LoveColorMessage>();
    /**
     * Pending messages for display. All queues are emptied when resources are released.
     */
    protected LinkedBlockingDeque<GiftMessage4> mShowGiftQueue = new LinkedBlockingDeque<GiftMessage4>();

    //用户提示信息
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectSuccess;
    private String mLiveChatRoomConnectFailed;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;

    //一些计数器
    protected long mOnlineUserCount = 1;
    /**
     * Per-user flags keyed by user id. They are cleared on release.
     */
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();

    //@
    protected User mAtUser;
    protected String mAtUserName;

    protected KeyboardUtils mKeyboardUtils;
    protected LiveSocketPresenter mWebSocketPresenter;
    private BigGiftBoxView mBigGiftBoxView;

    /**
     * Preference key whose value is "on", "off" or a type taken from the configured barrage list.
     */
    private static final String LIVE_BARRAGE_SWITCH = "live_barrage_switch";
    private static final String TYPE_ON = "on";
    private static final String TYPE_OFF = "off";

    /**
     * Defaults to "off" when nothing is stored.
     */
    private String getBarrageType() {
        return PreferenceStore.instance().getString(LIVE_BARRAGE_SWITCH, TYPE_OFF);
    }

    /**
     * Barrage is on only when the stored type is on and the switch is open.
     */
    private boolean isBarrageOn() {
        return isBarrageOn(getBarrageType()) && isBarrageSwitchOpen();
    }

    /**
     * Toggles the barrage preference. "On" always becomes "off". "Off" becomes the only configured
     * type, or "on" when no types are configured.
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
                // With several types, the current "off" value is written back unchanged below. The
                // user's pick is stored later by the popup's item click.
                showBarrageOptionList(barrageList);
            } else {
                type = TYPE_ON;
            }
        }
        showBarrageSwitch(type);
        PreferenceStore.instance().putString(LIVE_BARRAGE_SWITCH, type);
    }

    private void showBarrageOptionList(final List<BannerInfo> list) {
        final BarrageListAdapter adapter = new BarrageListAdapter(this, list);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the click to both tracking SDKs before the choice is applied.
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

    /**
     * The stored @ user applies only while the message still contains the @ name (both trimmed).
     * If the name was edited out, the message has no target. content must not be null.
     */
    private User getAtUser(String content) {
        return !TextUtils.isEmpty(mAtUserName) && content.trim().contains(mAtUserName.trim()) ? mAtUser : null;
    }

    private boolean isLastConnectingMessage() {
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
    /**
     * Never returns null, so callers can call equals on the result directly. Yields an empty
     * string when the list is empty or the last item is not a connection message.
     */
    private
    @NonNull
    String getLastConnectMessageContent() {
        if (mItems != null && mItems.size() > 0) {
            LiveMessage lastMessage = mItems.get(mItems.size() - 1);
            if (lastMessage != null && lastMessage.isConnectMessage()){
                return lastMessage.getContent();
            }
        }
        return "";
    }

    /**
     * Request code used when launching the guard activity.
     */
    private static final int REQUEST_CODE_GUARD = 20001;

    /**
     * A non-empty arg is treated as a route URI and takes priority: type and action are ignored.
     */
    private void onChatMessageClick(int type, String action, String arg) {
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
                // Only an all-digit action is parsed as a gift id. Anything else opens the gift
                // panel without a preselected gift.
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

    /**
     * The count is stored even when the views are absent. A count of zero or below shows the zero
     * text. Only tvGuardCount1 is null-checked, so tvGuardCount2 must exist whenever tvGuardCount1
     * does.
     */
    private void onUpdateGuardCount(int count) {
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

    /**
     * Returns early when the count is unchanged. The new count is stored before the UI is touched.
     * A gift whose old count was 0 makes the whole gift view rebuild. A count dropping to 0
     * deletes the gift right away only if it is a free gift, or if it sits in the bag category
     * while the bag is the category on screen. Any other change just refreshes the view.
     */
    private void onUpdateFreeGiftCount(long giftId, int count) {
        if (mGiftBox == null) {
            return;
        }
        int oldValue = ConfigManager.instance().getGiftCountById(giftId);
        if (oldValue == count) {//free礼物数量没有变化，无须更新界面
            return;
        }

        // Stored before the first-add early return, so the next call compares against this count.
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
                            // The bag category (id 6) is showing, so refresh now. Otherwise the
                            // refresh is deferred until the bag tab is selected. Both branches
                            // assume mGiftBox is a LiveGiftBox.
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

    /**
     * Two posts are needed. The first waits until the entry button is laid out, so its screen
     * position and width are real. The second waits for the free gift view before its params are
     * changed.
     */
    private void relocationFreeGitView() {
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
                            // The margin is taken from the button's screen x, so it lines up only
                            // when the free gift view's parent starts at the screen's left edge.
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

    /**
     * Negative counts are clamped to 0 before display. Both string templates must contain a "%"
     * placeholder. Without one, indexOf gives -1 and setSpan throws.
     */
    private void marqueeGiftCount() {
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
        int indexPercent = getString(R.string.live_week_gift).indexOf("%");
        int newLengthPercent = getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount)).length(); // 字符%长度
        String str1 = getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount));
        if (mGiftWeekRank > 0) {
            // Ranks above 100 show "100+". A rank of 0 or below shows no rank part at all.
            String tip = "100+";
            if (mGiftWeekRank <= 100) {
                tip = String.valueOf(mGiftWeekRank);
            }
            str1 = str1 + "  |  " + getString(R.string.live_gift_week_rank, tip);
        }

        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.remix_color_yellow));
        SpannableStringBuilder spanStr1 = new SpannableStringBuilder(str1);
        // The yellow span runs from the placeholder position to the end of the formatted week
        // text, not including the rank suffix. For example, a template with %s at index 6 and a
        // week count of 42 gives a span of 6 to 8.
        spanStr1.setSpan(span1, indexPercent, newLengthPercent, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int indexPercentGiftTotal = getString(R.string.live_gift_count).indexOf("%");
        // The trailing space is part of the highlighted, bold-italic span, which runs to the end
        // of the string.
        String str2 = getString(R.string.live_gift_count, mGiftCount + " ");
        SpannableStringBuilder spanStr2 = new SpannableStringBuilder(str2);
        spanStr2.setSpan(span1, indexPercentGiftTotal, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr2.setSpan(new CustomTypefaceSpan(FontHelper.getBloggerSansFontBoldItalic()), indexPercentGiftTotal, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvGiftCountTotal.setText(spanStr2);
        tvGiftCountWeek.setText(spanStr1);
    }

    /**
     * The online count is never shown below 1.
     */
    private void refreshOnlineUserCount() {
        if (mOnlineUserCount < 1) {
            mOnlineUserCount = 1;
        }
        tvOnlineUserCount.setText(String.valueOf(mOnlineUserCount));
    }

    /**
     * Inflates the stub at most once. Later calls reuse the cached view, since an inflated
     * ViewStub is removed from the hierarchy.
     */
    private void initBigGiftBox() {
        if (mBigGiftBoxView == null) {
            ViewStub bigGiftBox = (ViewStub) findViewById(R.id.view_stub_big_gift_box);
            if (bigGiftBox != null) {
                bigGiftBox.inflate();
            }
            mBigGiftBoxView = (BigGiftBoxView) findViewById(R.id.big_gift_box);
        }
    }

    private void showBigGiftBox(LiveMessage msg) {
        // The big gift box is skipped entirely in the special app.
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        // msg must be a BigGiftMessage here, or the cast throws.
        mBigGiftBoxView.showBigGiftBox((BigGiftMessage) msg);
    }

    private void openBigGiftBox(LiveMessage msg) {
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        // msg must be a BoxMessage here, or the cast throws.
        mBigGiftBoxView.openBigGiftBox((BoxMessage) msg);
    }

    private void showConfirmDialog(LiveMessage msg, int positiveTextResId) {
        DialogBuilder builder = new DialogBuilder(R.style.SimpleDialog);
        builder.message(msg.getContent()).positiveAction(getString(positiveTextResId));
        AppHelper.showDialogFragment(this, builder);
    }

    private void doUserLevelUp(UserInfo info) {
        if (info != null) {
            showLevelDialog(info);
        }
    }

    private void showLevelDialog(UserInfo info) {
        mLevelUpView.showLevelUp(info.avatar, info.level);
    }

    /**
     * Clears mLiving and the living-activity reference first, then empties lists, queues and
     * counters, releases the animation layouts, and detaches every presenter. All layouts and
     * presenters except the optional ones checked below must already exist.
     */
    private void releaseResource() {
        mLiving = false;
        LiveHelper.setLivingActivity(null);

        hideConnecting();

        AppHelper.getInstance().getImageProvider().clearMemoryCaches();

        mItems.clear();
        // Notified before release so the message list shows empty.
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
        // Null-checked because these views may never have been created. The big gift box only
        // exists once inflated.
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

        // If unregisterReceiver throws, onDestroy and the nulling are skipped and the receiver
        // reference is kept.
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
        long gameId = getGameId();
        return addGameView(gameId);
    }

    private Runnable mScrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls only when there are at least two items. A single item is left in place.
            if (mAdapter.getItemCount() > 1) {
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    };

    private void sendFreeGift() {
        // Requires mUser to be set.
        sendLiveMessageAndRefreshUI(LiveMessage.createFreeGiftMessage(mUser.getOriginId()));
    }

    protected long mGiftCount;
    protected long mGiftWeekCount;
    protected int mGiftWeekRank;
    protected int mGuardCount;

    protected ProTopRankView mTopThreeView;

    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;

    protected SVGAImageView frameViewGuard;
    public BarrageLayout mBarrageAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public GlobalGiftView mGlobalGiftView;
    public LargeGiftLayout mLargeGiftAnimLayout;
    public HighLevelUserEnterView mEnterMarqueeView;
    protected FavorLayout mFavorAnimLayout;
    protected GiftLayout mGiftAnimLayout;
    public GiftBox mGiftBox;
    protected LevelUpView mLevelUpView;

    protected TextView tvBarrageSwitch;
    protected TextView tvGiftCountWeek;
    protected TextView tvGiftCountTotal;
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;
    protected TextView tvOnlineUserCount;
}
