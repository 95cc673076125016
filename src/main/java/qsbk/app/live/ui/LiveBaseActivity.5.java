package qsbk.app.live.ui;

import android.view.KeyEvent;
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
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import java.util.List;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.ElapsedTimer;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.presenter.ScreenCaptureOverlay;
import qsbk.app.live.presenter.DecorEffectOverlay;
import qsbk.app.live.presenter.FamilyOverlay;
import qsbk.app.live.presenter.GameOverlay;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.live.presenter.LiveMenuPanel;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveSwipeController;
import qsbk.app.live.presenter.LiveSocketPresenter;
import qsbk.app.live.presenter.LiveWidgetManager;
import qsbk.app.live.presenter.MicConnectManager;
import qsbk.app.live.presenter.LiveGiftDialogs;
import qsbk.app.live.presenter.LivePkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.level.LevelUpView;
import qsbk.app.live.widget.live.ProTopRankView;
import qsbk.app.live.widget.live.WeekStarView;

/**
 * Shared base for live room screens. It binds the common views, wires itself as their click and
 * touch listener, and builds the presenters that the rest of the room reaches through the public
 * fields.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener,
		View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveRoomListener, PluginFocusable, PhoneStateReceiver.PhoneStateListener {

	public TextureView mCameraView;

	public FrameLayout mScrollView;

	public LinearLayout llAction;

	protected Button btnSendComment; // 大厅 聊天
	protected TextView tvHasNewMessage;

	public LinearLayout llComment;
	protected CommonEditText etComment;
	protected TextView tvBarrageSwitch;
	protected View btnComment;
	public FrameAnimationView btnLove;
	protected SimpleDraweeView btnFirstCharge;
	protected ImageView btnMore;
	public ImageView btnClose;
	public ImageView btnCloseScroll;
	protected FavorLayout mFavorAnimLayout;
	protected GiftLayout mGiftAnimLayout;
	public BarrageLayout mBarrageAnimLayout;
	public GlobalBarrageLayout mGlobalBarrageAnimLayout;
	public LargeGiftLayout mLargeGiftAnimLayout;

	protected SimpleDraweeView ivAvatar;
	protected TextView tvName;

	public SimpleDraweeView ivBackground;
	protected LoadingBar ivConnecting;
	protected LinearLayout llNickId;
	protected TextView tvNickIdPrefix;
	protected TextView tvNickId;
	protected VolumeControllerView mVolumeControllerView;
	protected TextView tvOnlineUserCount;
	public FrameLayout mTouchView;
	protected View mChatPlaceHolder;
	protected View mChatRoomBg;
	protected ViewGroup llLiveUserInfo;
	public LinearLayout llLiving;

	// 关注主播
	protected TextView btnFollowAnchor;
	protected LinearLayout llTipsFollowAnchor;
	protected FrameLayout flFollowAnchor;

	protected KeyboardUtils mKeyboardUtils;

	protected SVGAImageView frameViewGuard;

	public HighLevelUserEnterView mEnterMarqueeView;

	public RecyclerView mRecyclerView;
	protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
	public View mChatContainer;// 聊天室入口

	protected TextView tvStat;

	public User mUser;

	protected TextView tvGuardCount1;
	protected TextView tvGuardCount2;
	protected TextView tvGiftCountTotal;
	protected TextView tvGiftCountWeek;
	protected RelativeLayout rlGiftCount;
	protected ViewFlipper vfGiftCount;
	protected WeekStarView mWeekStarView;
	protected TextView tvGiftWeekStarRank;
	protected TextView tvNobleCount;
	public FreeGiftView mFreeGiftView;

	public CommonVideo mLive;
	public LiveSwipeController mLiveTouchPresenter;
	public FamilyOverlay mFamilyPresenter;
	public DecorEffectOverlay mDecorPresenter;
	public LivePkPresenter mPkPresenter;
	public MicConnectManager mMicPresenter;
	public LiveGiftDialogs mPayPresenter;
	public LiveMessagePresenter mLiveMessagePresenter;
	public GiftSendPresenter mGiftSendPresenter;
	public LiveMenuPanel mLiveButtonPresenter;
	public LiveWidgetManager mLiveWidgetPresenter;
	public ActivityOverlay mLiveActivityPresenter;
	public ScreenCaptureOverlay mCapturePresenter;
	public GameOverlay mGamePresenter;
	public RedEnvelopesPresenter mRedEnvelopesPresenter;
	protected LiveSocketPresenter mWebSocketPresenter;
	protected ElapsedTimer mLiveChatRoomFirstConnectingDelta;

	protected String mAtUserName;

	protected ProTopRankView mTopThreeView;

	protected LevelUpView mLevelUpView;

	public FrameLayout flLayoutContent;
	public RelativeLayout dynamicAdjustContain;
	public GiftBox mGiftBox;

	protected UserCardDialog mUserCardDialog;// 用户信息浮层
	protected LiveMessageAdapter mAdapter;// 聊天适配器
	public GlobalGiftView mGlobalGiftView; // 全站礼物滚动

	@Override
	protected void initView() {
		mKeyboardUtils = KeyboardUtils.build();
		mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.KeyboardListener() {
			@Override
			public void onKeyboardHiddenChanged(int previousKeyboardHeight, boolean hidden) {
				// The difference between the reported height and the stored previous height
				// decides whether this is a navigation bar change or a keyboard change. For
				// example, 300 against a stored 300 gives 0.
				int increasedHeight = previousKeyboardHeight - getPreviousKeyboardHeight();
				if (isVirtualNavigationChanged(increasedHeight)) { // 导航栏变化
					onNavigationBarChanged(previousKeyboardHeight);
				} else {// 软键盘变化
					// A keyboard that opens for some other input is ignored. Only a hide, or a
					// show while the comment box has focus, is forwarded. etComment is bound
					// further down in initView, so the null check covers callbacks that arrive
					// before that.
					if (hidden || (etComment != null && etComment.isFocused())) {
						// While the extra chat labels are shown, keyboard changes are swallowed
						// here and the soft keyboard callback is skipped.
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
		mTouchView.setClickable(true);
		mTouchView.setOnTouchListener(this);
		ivConnecting = (LoadingBar) findViewById(R.id.iv_connecting);
		ivConnecting.setVisibility(View.GONE);
		// The visibility change is also reported to the tracking SDK, because setVisibility alone
		// does not reach it.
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
		// Not every layout has a love button, so it may be null.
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
				// Every editor action, including the IME done or enter key, sends the comment.
				// Returning true stops the IME from running its default action as well.
				doSendComment();
				return true;
			}
		});
		etComment.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// When the box holds only the trimmed @ mention, a delete clears the whole mention
				// and resets mAtUserName. Returning false lets the key keep its normal handling.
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
		// The two guard counters exist or are missing together, so only the first is checked.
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
		// tvGiftCountWeek and tvGiftWeekStarRank are assumed present whenever the flipper exists.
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
		// This is the same view object as flLayoutContent, not a separate container.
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
					// Returning true consumes the long press, so no click follows the copy.
					AppHelper.copyToClipboard(getActivity(), tvStat.getText().toString());
					return true;
				}
			});
		}

		AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.adjust_contain));

		AppHelper.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

		String model = DeviceUtils.getDeviceModel();
		// The vertical fading edge is turned off only for device models containing one of the two
		// listed spellings. Any other casing keeps it on.
		mRecyclerView.setVerticalFadingEdgeEnabled(!(model.contains("Meitu") || model.contains("meitu")));

		// 首次送礼
		mFreeGiftView = (FreeGiftView) findViewById(R.id.ll_free_gift);
		mFreeGiftView.setOnClickListener(this);
		// Taps are ignored until the view is enabled.
		mFreeGiftView.setEnabled(false);

		// The presenters are built last, after every view field above is assigned. The keyboard
		// listener registered at the top calls mLiveMessagePresenter, which only exists from here
		// on.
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

	/**
	 * The socket presenter is not built in initView. isMessageOverload,
	 * isMessageOverloadOrLowDevice and isRequiredShowLiveConnectMessage need this to run first.
	 */
	protected void initWebSocketPresenter() {
		mWebSocketPresenter = new LiveSocketPresenter(this);
	}
	public boolean isAnchor() {
		return isAnchor(mUser);
	}

	protected boolean isBarrageSwitchOpen() {
		// The barrage switch is never open for the anchor or in the special app. Otherwise it is
		// open only when the configured barrage list is non-null and non-empty.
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
		// A match needs both the user id and the origin to be equal. The same id coming from
		// another origin is not the current user.
		return lm.getUserId() == mUser.getOriginId() && lm.getOrigin() == mUser.getOrigin();
	}

	@Override
	public boolean isMessageOverload() {
		return mWebSocketPresenter.isMessageOverload();
	}

	@Override
	public boolean isMessageOverloadOrLowDevice(){
		return isMessageOverload() || AppHelper.getInstance().isLowSpecificationDevice();
	}

	public boolean isMicConnecting() {
		return mMicPresenter != null && mMicPresenter.isMicConnecting();
	}

	public boolean isPCLive() {
		return mLive != null && mLive.isPCLive();
	}

	public boolean isPKLive() {
		if (mLive != null) {
			int liveStatus = mLive.pk_status;
			// Only pk_status 6, 7, 8 or 9 counts. Any other value, or no live at all, gives false.
			return liveStatus == 6 || liveStatus == 8 || liveStatus == 9 || liveStatus == 7;
		}
		return false;
	}

	private View mPopupListView;
	/**
	 * Showing is tracked by whether the reference is set, not by the view's visibility.
	 */
	public boolean isPopupListViewShowing() {
		return mPopupListView != null;
	}

	protected boolean isRequiredShowLiveConnectMessage() {
		// Both conditions must hold: a reconnect delay above 1, and at least 3000 on the first
		// connecting timer. That timer must already be set before this is called.
		return mWebSocketPresenter.getTryReconnectWebSocketDelay() > 1 && mLiveChatRoomFirstConnectingDelta.getDelta() >= 3000;
	}

	public boolean isShouldShowFreeGift() {
		return mFreeGiftView.isShouldShow();
	}

	protected boolean isShowLiveInfoRequired() {
		// This needs both the stored flag, which defaults to false, and a test only channel.
		// Either one alone shows nothing.
		return PreferenceStore.instance().getBoolean("show_live_info", false) && AppHelper.getInstance().isTestOnlyChannel();
	}

	protected boolean isShowingInputCommentView(){
		return llComment.getVisibility() == View.VISIBLE;
	}

	protected boolean isShowingUserCardDialog() {
		return mUserCardDialog != null && mUserCardDialog.isShowing();
	}

	public boolean isSuperUserComing(FamilyEnterEffect fee) {
		// Any one of three cases is enough: the single listed user id with origin 1 while that
		// config switch is on, a user level at or above the configured minimum (inclusive), or an
		// effect with a frame or SVGA animation.
		return ((fee.getUserId() == 578888L && fee.getOrigin() == 1L && ConfigManager.instance().isJiaMingSpecOn()) || (fee.getUserLevel() >= ConfigManager.instance().getSuperUserMinLevel()) || fee.isFrameOrSVGAAnim());
	}
	/**
	 * Restores full opacity on the action bar and the chat list adapter. mAdapter must already be
	 * assigned.
	 */
	public void light() {
		llAction.setAlpha(1);
		mAdapter.setAlpha(1);
	}
}
