package qsbk.app.live.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qiushibaike.statsdk.StatSDK;
import java.util.LinkedList;
import java.util.List;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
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
import qsbk.app.live.presenter.LiveWidgetManager;
import qsbk.app.live.presenter.MicConnectManager;
import qsbk.app.live.presenter.ScreenCaptureOverlay;
import qsbk.app.live.model.AnchorMessage;
import qsbk.app.live.model.BannerMessage;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, UserCardDialog.OnUserCardBtnClickListener, LiveRoomListener, PluginFocusable, PhoneStateReceiver.PhoneStateListener2, View.OnTouchListener {
	protected static final String TAG = LiveBaseActivity.class.getSimpleName();

	public User mUser;
	// 输入操作窗
	public LinearLayout llAction;

	protected List<LiveMessage> mItems = new LinkedList<LiveMessage>();

	public int mScreenHeight = ScreenUtils.getScreenExactHeight();

	protected String mAtUserName;
	protected User mAtUser;

	protected int mLiveRetryCountOnError = 0;

	private String mLiveChatRoomConnectionLost;
	private String mLiveChatRoomConnectFailed;

	private WebPlugin mPlugin;

	private BroadcastReceiver mLiveReceiver;

	public LiveWidgetManager mLiveWidgetPresenter;
	public GiftSendPresenter mGiftSendPresenter;
	public LiveMessagePresenter mLiveMessagePresenter;
	public LiveMenuPanel mLiveButtonPresenter;
	public LiveGiftDialogs mPayPresenter;
	public MicConnectManager mMicPresenter;
	protected LiveSocketPresenter mWebSocketPresenter;
	public ActivityOverlay mLiveActivityPresenter;
	public GameOverlay mGamePresenter;
	public LivePkPresenter mPkPresenter;
	public FamilyOverlay mFamilyPresenter;
	public DecorEffectOverlay mDecorPresenter;
	public ScreenCaptureOverlay mCapturePresenter;

	public FrameLayout flLayoutContent;
	protected GiftLayout mGiftAnimLayout;
	public LargeGiftLayout mLargeGiftAnimLayout;
	public GiftBox mGiftBox;

	protected SVGAImageView frameViewGuard;
	protected TextView btnFollowAnchor;
	protected LinearLayout llTipsFollowAnchor;
	protected TextView tvHasNewMessage;
	private boolean mScrollToBottomRequired = true;

	public static final int REQUEST_GO_TO_PAY = 30001;
	public static final int REQUEST_GO_TO_RECHARGE = 30002;
	public static final int REQ_OPEN_GUARD = 20001;
	public static final int REQ_OPEN_TASK = 1111;

	protected int mPCLiveChatHeight;
	protected boolean mToStatLiveData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Samples stats sessions: the current time modulo 100 gives 0–99, so a percent of 20 lets
		// values 0–19 through, about one session in five; 0 never samples and 100 or more always
		// does.
		mToStatLiveData = System.currentTimeMillis() % 100 < ConfigManager.instance().getQbaPercent();
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.getDecorView().setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This request code is routed only when the capture overlay exists; otherwise it matches
		// none of the branches below.
		if (requestCode == 2008 && mCapturePresenter != null) {
			mCapturePresenter.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_GO_TO_PAY) {
			// The balance is refreshed whatever the result code, since a payment may have happened
			// before the user backed out.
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

		// The plugin sees every result, including those already handled above.
		if (mPlugin != null) {
			mPlugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onAddOrCancelAdminSuccess(User user) {
		onAdminStatusUpdate(user);
		LiveMessage msg = LiveMessage.createAdminMessage(mUser.getOriginId(), user.getOriginId(), user.getOrigin(), user.isAdmin());
		sendLiveMessageAndRefreshUI(msg);
	}

	/**
	 * Keeps the admin flag on already cached messages from this user in step with the new status.
	 * Messages without a user object are skipped.
	 */
	public void onAdminStatusUpdate(User user) {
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

	/**
	 * Chat height depends on layout mode. For example, a 1920 px screen at density 3 in PK mode
	 * gives 1920 - 1290 (430dp) - action bar height - status bar height, minus the hidden
	 * navigation height. The action bar reads as 0 before it is laid out.
	 */
	public void onAutoAdjustChatRoomHeight() {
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

	public void onBeforeConnectWebSocket() {
		// 正在连接过程中不再显示连接断开通知
		if (mItems.size() > 0 && isRequiredShowLiveConnectMessage() && !mWebSocketPresenter.isConnecting()
				// 不与网络连接失败等状态重复
				&& !isLastFetchIpAddressFailedMessage() && !isLastConnectFailedMessage()) {

			// If the last message already said "connecting", the attempt failed; otherwise an
			// existing connection was lost.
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
			// Re-enables auto-scroll so later messages keep the list at the bottom.
			mScrollToBottomRequired = true;
			scrollToBottom();
		} else if (id == R.id.tv_barrage_switch) {
			doTriggerBarrageSwitch();
		} else if (id == R.id.fl_follow_anchor) {
			// A follower is taken to the guard page; anyone else follows first.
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
		}
	}

	@Override
	protected void onDestroy() {
		Logger.d(TAG, "live onDestroy ");

		// Callbacks are detached and stats are flushed before resources are released and before
		// super.onDestroy.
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
		// Only following the room's anchor changes the follow UI and posts a follow message. The
		// PK refresh below runs for any followed user.
		if (isAnchor(user)) {
			user.is_follow = true;
			if (llTipsFollowAnchor != null) {
				llTipsFollowAnchor.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(llTipsFollowAnchor, View.GONE);
			}

			mDecorPresenter.layoutUserInfoBg();

			if (frameViewGuard != null) {
				SVGAParser parser = SVGAParser.Companion.shareParser();
				parser.init(AppHelper.getInstance().getAppContext());
				parser.decodeFromAssets("live_follow_guard_anim.svga", new SVGAParser.ParseCompletion() {
					@Override
					public void onError() {
						// If decoding fails, the follow button is restored at once so it never
						// stays hidden.
						onGuardSVGAAnimEnd();
					}

					@Override
					public void onComplete(SVGAVideoEntity videoItem) {
						SVGADrawable drawable = new SVGADrawable(videoItem);
						frameViewGuard.setImageDrawable(drawable);
						frameViewGuard.setVisibility(View.VISIBLE);
						// Plays once; onFinished restores the button and avatar.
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
						// The avatar fades out over 1200 ms while the guard animation plays.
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
						// The avatar is faded back only when its alpha reached exactly 0.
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
		// Ignored with no anchor, on a fast double click, or when the viewer is the anchor.
		if (anchor == null || AppHelper.isFastDoubleClick() || anchor.isMe()) {
			return;
		}

		if (msg instanceof AnchorMessage) {
			AnchorMessage anchorMessage = (AnchorMessage) msg;
			// The same id and origin mean the target is this room, so the user is not sent away.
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
				// Redirect types 0 and 1 both open the anchor's room; 2 opens a web page; 3 a
				// full-screen web page; 4 game 1024. Unknown types do nothing.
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
					// A toast is shown instead of reopening when game 1024 is already on screen.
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

	/**
	 * Closes only the topmost open layer, in this priority order, and returns true when something
	 * was closed. When nothing is open it makes sure the action bar is visible and returns false,
	 * so the caller may go on to close the room.
	 */
	public boolean onInterceptBackPressed() {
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
		// Volume keys are consumed here and adjusted through adjustVolume, so they never reach the
		// default handling.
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
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flLayoutContent.getLayoutParams();
		// The content sits above the navigation bar area, and chat height is recomputed because it
		// subtracts the same value.
		params.bottomMargin = getNavigationHideHeight();
		flLayoutContent.setLayoutParams(params);
		onAutoAdjustChatRoomHeight();
		mMicPresenter.onNavigationBarStatusChanged();
	}

	protected void onNetworkConnected() {
		Logger.e(TAG, "live onNetworkConnected ");
		// A restored network starts a fresh retry budget before reconnecting.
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
		LiveHelper.setLivingActivity(this);
		if (mLiveReceiver != null) {
			// unregisterReceiver throws if the receiver is not registered; catching it keeps
			// onPause from crashing.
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
		LiveHelper.setLivingActivity(this);
		checkGiftResUpdate();
		mLiveRetryCountOnError = 0;

		// Registered in every onResume and unregistered in onPause, so network changes are only
		// handled while the room is in front.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (mLiveReceiver == null) {
			mLiveReceiver = new LiveReceiver();
		}
		registerReceiver(mLiveReceiver, filter);
		// Paired with the removal in onDestroy.
		ShareManager.getInstance().addShareCallback(mShareCallback);

		if (mCapturePresenter != null) {
			mCapturePresenter.onResume();
		}

		// Each resume tries to reconnect the chat socket, with the retry count reset above.
		tryConnectWebSocket();
	}

	@Override
	public void onShowLuckyReward(Point point, GiftMessage4 msg) {
		// The special app build shows no lucky reward effects.
		if (AppHelper.getInstance().isSpecialApp()) {
			return;
		}
		// 非自己送出且非主播时，受幸运奖励特效开关控制
		if (isMe(msg) || isAnchor() || PreferenceStore.instance().getBoolean("config_luck_reward_effect_on", true)) {
			Point start;
			// The sender's own reward starts from the gift button. Others start 20dp from the left
			// edge, 10dp above the target point.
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
		// Short-circuits: when the login redirect happens, no layer is closed by the same tap.
		return forwardIfNotLogin() || onInterceptBackPressed();
	}

	private ShareManager.ShareCallback mShareCallback = new ShareManager.ShareCallback() {

		@Override
		public void onShareSuccess(String channel) {
			doSendShare(channel);
		}

		@Override
		public void onShareFail(String channel) {
		}

		@Override
		public void onShareCancel(String channel) {
		}
	};
}
