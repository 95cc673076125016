package qsbk.app.live.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGAImageView;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.live.R;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.live.presenter.DecorEffectOverlay;
import qsbk.app.live.presenter.GameOverlay;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveGiftDialogs;
import qsbk.app.live.presenter.LiveMenuPanel;
import qsbk.app.live.presenter.LivePkPresenter;
import qsbk.app.live.presenter.LiveSocketPresenter;
import qsbk.app.live.presenter.MicConnectManager;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.noble.NobleListDialog;
import qsbk.app.live.widget.LoadingBar;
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
import qsbk.app.live.widget.live.AdminListDialog;

/**
 * 直播间基类
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener,
        View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveRoomListener, PluginFocusable, PhoneStateReceiver.PhoneStateListener2 {

    /**
    * 用户自己
    */
    public User mUser;
    /**
    * 直播间Model（CommonVideo）
    */
    public CommonVideo mLive;
    /**
    * 麦位相关动作
    */
    public MicConnectManager mMicPresenter;
    /**
    * 直播间Socket
    */
    protected LiveSocketPresenter mWebSocketPresenter;

    public GiftBox mGiftBox;
    public LiveGiftDialogs mPayPresenter;
    protected GiftLayout mGiftAnimLayout;
    /**
    * 免费礼物
    */
    public FreeGiftView mFreeGiftView;
    /**
    * 礼物请求
    */
    public GiftSendPresenter mGiftSendPresenter;
    /**
    * 在线人数
    */
    protected TextView tvOnlineUserCount;
    /**
    * 直播间守护数
    */
    protected int mGuardCount;
    protected SVGAImageView frameViewGuard;
    protected TextView tvStat;
    protected ViewFlipper vfGiftCount;

    public LivePkPresenter mPkPresenter;

    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;
    public HighLevelUserEnterView mEnterMarqueeView;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public BarrageLayout mBarrageAnimLayout;
    public GlobalGiftView mGlobalGiftView;
    protected FavorLayout mFavorAnimLayout;
    public LargeGiftLayout mLargeGiftAnimLayout;

    public View mChatContainer;
    /**
    * BACKGROUND
    */
    public SimpleDraweeView ivBackground;
    /**
    * 连接中标识
    */
    protected LoadingBar ivConnecting;
    protected TextView tvHasNewMessage;
    protected TextView btnFollowAnchor;
    public LinearLayout llAction;
    public LinearLayout llComment;

    public LinearLayout llLiving;
    public FrameLayout flLayoutContent;

    protected LinearLayout llNickId;

    /**
     * 提示关注主播
     */
    protected LinearLayout llTipsFollowAnchor;

    /**
     * 管理员列表
     */
    private AdminListDialog mAdminListDialog = null;

    /**
     * 用户详情页
     */
    protected UserCardDialog mUserCardDialog;

    /**
    * PC直播摄像头
    */
    public TextureView mCameraView;

    /**
     * Live Button Menu
     */
    public LiveMenuPanel mLiveButtonPresenter;

    public GameOverlay mGamePresenter;
    public DecorEffectOverlay mDecorPresenter;
    public RelativeLayout dynamicAdjustContain;
    public ActivityOverlay mLiveActivityPresenter;

    protected View mShadowView;

    public RedEnvelopesPresenter mRedEnvelopesPresenter;

    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };

    /**
     * Tears down every live-room overlay when the broadcast ends. Returns at once if the activity
     * is already finishing. Dialogs are closed first so none stays over the end screen. The
     * presenters used here (red envelopes, game, mic, decor, pay, PK, menu) must already be
     * non-null.
     */
    protected void showLiveEndLayout() {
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

        // Cancels the delayed login check so no login prompt appears over the end screen.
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
        // INVISIBLE rather than GONE, so the comment bar still takes its space in the layout.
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

        // In PK mode the PK presenter ends the punishment phase; otherwise only the PK background
        // view is hidden, if the layout has one.
        if (isInPkMode()) {
            mPkPresenter.doPkPunishEnd();
        } else {
            View view = findViewById(R.id.view_pk_bg);
            if (null != view) view.setVisibility(View.GONE);
        }
        // Runs after the PK branch and before live_type is changed below, so it still uses the
        // room's current PC/PK state to choose the background.
        showLoadingBackground();

        // Runs after showLoadingBackground, which branches on isPCLive(), so the PC gradient is
        // chosen before live_type is reset to 0.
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
        llLiving.setVisibility(View.VISIBLE);
        tvOnlineUserCount.setVisibility(View.VISIBLE);

        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.VISIBLE);
        }

        // The guard count is re-applied from the cached mGuardCount, because the views may have
        // been hidden since it last changed.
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
        // The navigation bar is made non-transparent while the dialog shows and turned transparent
        // again on dismiss.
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

    private View mPopupListView;
    /**
     * 在 anchorView 上方弹出列表
     * @param adapter 列表数据
     */
    public void showPopupListView(RecyclerView.Adapter adapter, View anchorView) {
        // The popup is built only once. While mPopupListView exists, later calls do nothing,
        // including calls with a different adapter or anchor.
        if (mPopupListView == null) {
            mPopupListView = LayoutInflater.from(LiveBaseActivity.this).inflate(R.layout.live_barrage_list, flLayoutContent, false);
            int size = adapter.getItemCount();
            // Height is the item count plus 40dp per item. For example, 3 items give 3 +
            // dp2Px(120) pixels.
            int tempHeight = size + ScreenUtils.dp2Px(40 * size);

            RecyclerView rvBarrage = (RecyclerView)mPopupListView.findViewById(R.id.barrage_list);
            rvBarrage.setAdapter(adapter);
            rvBarrage.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

            rvBarrage.getLayoutParams().height = tempHeight;
            int[] pos = new int[2];
            anchorView.getLocationOnScreen(pos);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = pos[0];
            // Keeps the 140dp-wide popup at least 16dp from the right screen edge.
            if (params.leftMargin + ScreenUtils.dp2Px(140) > ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(16)) {
                params.leftMargin = ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(16) - ScreenUtils.dp2Px(140);
                ImageView ivBarrageArrow = mPopupListView.findViewById(R.id.iv_barrage_arrow);
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) ivBarrageArrow.getLayoutParams();
                // After the popup shifts left, the arrow moves by the same amount, plus 16dp, so
                // it still points at the anchor.
                margin.leftMargin = pos[0] - params.leftMargin + ScreenUtils.dp2Px(16);
            }

            // Places the popup above the anchor with a 10dp gap. Margins come from screen
            // coordinates of the anchor.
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

    //start plugin
    private WebPlugin mPlugin;

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        // Only one plugin is kept. A later call replaces it before an earlier result arrives.
        mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    public void toPayActivity() {
        mPayPresenter.toPayActivity();
    }

    protected void tryConnectWebSocket() {
        mWebSocketPresenter.tryReconnectWebSocket(false);
    }

    /**
     * The balance is stored in the shared user provider first, then pushed to the game view. The
     * gift box is updated only if it exists.
     */
    public void updateBalance(long balance, long intBalance) {
        AppHelper.getInstance().getUserInfoProvider().setBalance(balance, intBalance);
        mGamePresenter.updateBalance(balance, intBalance);
        if (null != mGiftBox) {
            mGiftBox.setBalanceView(balance, intBalance);
        }
    }

    private boolean isBarrageOn(String key) {
        // Any value other than "off", including null, counts as on.
        return !"off".equals(key);
    }

    protected boolean addGameView(long gameId) {
        boolean added = mGamePresenter.addGameView(gameId, false);
        // Hides the PK first-gift hint only when the game view was really added.
        if (added) mPkPresenter.setPkFirstGiftVisible(false);
        return added;
    }

    /**
     * 关注主播接口
     *
     * @param showSuccessToast 关注成功后是否显示toast
     */
    public void doFollowAnchor(final boolean showSuccessToast) {
        // Returns if the user was sent to log in.
        if (forwardIfNotLogin()) {
            return;
        }
        // The tip is hidden before the null check on the anchor, so it goes away even when no
        // request is sent.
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
                // Values are sent as strings built from the anchor's origin and origin id.
                params.put("f_source", "" + user.getOrigin());
                params.put("f_uid", "" + user.getOriginId());
                return params;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Shows the follow button again and hides the guard frame, so the UI reads as not
                // followed.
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
                // is_follow is set before the callback, so onFollowAnchorSuccess sees the followed
                // state.
                user.is_follow = true;
                onFollowAnchorSuccess(user);
            }
        }, "follow", true);
    }

    public void doGift(long defaultToUserId) {
        // Does nothing while the gift box is missing or already open, so the chooser never opens
        // twice.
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
        // user must not be null; it is dereferenced directly.
        return isAnchor(user.getOriginId(), user.getOrigin());
    }

    public boolean isMe(UserInfo user) {
        // A null user gives false. mUser must be non-null.
        return user != null && user.getOriginId() == mUser.getOriginId() && user.getOrigin() == mUser.getOrigin();
    }

    public void rePullIfMicStateChange(User user, long delayMillis) {
        // Parsed as (user != null && user.isMe()) || isAnchor(). It skips the re-pull for the
        // user's own change or when this room is the anchor's. A null user still re-pulls for
        // viewers.
        if (user != null && user.isMe() || isAnchor()) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stream is closed before it is started again, so the new pull does not
                // overlap the old one.
                passiveCloseLive();
                toStartLive();
            }
        }, delayMillis);
    }
}
