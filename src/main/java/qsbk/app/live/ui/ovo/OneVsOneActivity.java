/*
 * Base screen for one-to-one calls, shared by anchor and user subclasses that supply the child
 * layout and the peer. initView inflates and binds the views, then creates three presenters: a
 * call controller for signalling (dial requests, chat and gift messages, call state), a mic
 * presenter for the RTC media link, and a pay presenter for balance checks and charging. The
 * screen moves through a pre-call layout (showInitUIBeforeCall), a ringing layout
 * (showCallRingUI), a connected layout (onMicConnected) and a teardown (onMicDisconnected), and
 * the controller drives most of these moves. Camera, beauty rendering, audio and speaker settings
 * are shared flags that onCameraParamsChanged pushes to the RTC engine. Closing goes through
 * onCloseBtnClicked, then doClose, then close, which finishes or resets depending on
 * mStayAfterCallEnd.
 */
package qsbk.app.live.ui.ovo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.qiushibaike.statsdk.StatsAgent;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.AudioVolumeManager;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.NotificationUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.DialogBuilder.ConfirmDialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BeautyFilterAdapter;
import qsbk.app.live.adapter.EffectRecyclerAdapter;
import qsbk.app.live.adapter.OneVsOneMessageAdapter;
import qsbk.app.live.model.BeautyFilter;
import qsbk.app.live.model.DialMessage;
import qsbk.app.live.model.FreeGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageEnvelope;
import qsbk.app.live.model.OneVsOneMessage;
import qsbk.app.live.presenter.LiveGiftDialogs;
import qsbk.app.live.presenter.OneVsOneCallController;
import qsbk.app.live.presenter.OneVsOneMicConnect;
import qsbk.app.live.render.BeautyAuthPack;
import qsbk.app.live.render.BeautyRenderer;
import qsbk.app.live.render.DrawFrameListener;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.util.FileUtils;
import qsbk.app.live.util.PopupWindowHelper;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.live.BeautyPanel;
import qsbk.app.live.widget.live.LivePermissionDialog;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.camera.CameraManager;
import qsbk.app.ye.videotools.camera.CameraRenderer;

public abstract class OneVsOneActivity extends MicConnectBaseActivity implements View.OnClickListener, CameraRenderer.CameraStateListener, DrawFrameListener, GiftBox.GiftBoxListener, EffectRecyclerAdapter.OnEffectActivatedListener, PhoneStateReceiver.OnPhoneStateListener {
    protected static final String TAG = "OneVsOneActivity";

    /**
     * Request code compared in onRequestPermissionsResult; only a denial carrying this code opens
     * the permission dialog.
     */
    protected final int REQUEST_PERMISSION = 40001;

    protected View mContentContainer;
    protected View mCloseBtn;
    protected TextView mCloseCameraBtn;
    protected View mCallInfoLinearLayout;
    /** 通话时长 */
    protected TextView mCallDurationTv;
    /** 网络状态  */
    protected TextView mNetworkQualityTv;
    protected TextView mTipsTextView;
    protected TextView mAnchorInfoTextView;
    protected TextView mAnchorIntroTextView;
    protected View mCallActionLayout;
    protected TextView mFreeCardCountTv;
    /**
     * 连麦状态时隐藏
     */
    protected View mBottomBar;
    private GiftBox mGiftBox;

    protected View mCallLineView;
    /**
     * 连麦成功后显示, 断开后隐藏
     */
    protected RecyclerView mChatRecyclerView;
    /**
     * 连麦成功后显示, 断开后隐藏
     */
    protected LinearLayout mActionLinearLayout;
    protected Button mChatMenuBtn; // 聊天输入
    protected ImageView mChargeMenuIv; // 充值
    protected ImageView mOtherCameraMenuIv; // 切换对方摄像头(仅主播端)
    protected ImageView mPrivateMsgMenuIv; // 私聊
    protected View mUserIntroLinearLayout;
    /**
     * 相机预览视图
     */
    protected TextureView mCameraView;
    protected FrameLayout mTextureViewContainer;
    protected FrameLayout mPreviewContainer;
    /**
     * 全屏背景图
     */
    public SimpleDraweeView mFullScreenBackgroundSdv;
    private VolumeControllerView mVolumeControllerView;
    private LoadingBar mConnectingLoadingBar;
    protected LinearLayout mStartLiveTipsLinearLayout;
    protected View mUserInfoLinearLayout;
    protected TextView mNickIdTextView;
    private TextView mFollowBtn;
    protected TextView mStartLiveTipsTextView;

    protected TextView mHandOffBtn;
    protected TextView mAcceptBtn;

    protected EditText mChatEditText;


    protected CameraHelper mCameraHelper;
    protected CameraManager mCamera;
    protected CameraRenderer mRenderer;
    /**
     * Output size handed to the camera renderer in initCamera; it must be set before initCamera
     * runs for a subclass override to take effect.
     */
    protected int mVideoOutputWidth = 320;
    protected int mVideoOutputHeight = 568;

    protected OneVsOneCallController mWebSocketPresenter;
    protected OneVsOneMicConnect mMicPresenter;

    /**
     * Call data read from the intent's "data" extra in initData; a null value here makes the
     * screen stay open after a call ends, and prices in it are refreshed by onUpdateOneVsOneData.
     */
    public OneVsOne mOneVsOne;

    public String mFrom;

    protected User mUser;

    /**
     * Backing list shared with mChatAdapter, so clearing it must be followed by
     * notifyDataSetChanged, as onMicDisconnected and showInitUIBeforeCall do.
     */
    private List<LiveMessage> mChatData = new ArrayList<>();
    private OneVsOneMessageAdapter mChatAdapter;
    private GiftData mCurrentGift;
    private LiveGiftDialogs mPayPresenter;
    /**
     * Camera id opened by CameraManager; it holds the front camera id, or the back facing constant
     * when no front camera exists, and switching camera compares the current facing against it to
     * decide mirroring.
     */
    private int mFrontCameraId;
    /**
     * Camera and audio flags are applied to the RTC engine only through onCameraParamsChanged, so
     * any change to them must be followed by that call.
     */
    protected boolean mCameraOpen = true;
    protected boolean mAudioOpen = true;
    private boolean mSpeakerOpen = true;
    private BeautyPanel mBeautyDialog;
    protected BeautyRenderer mFuRenderer;
    private View mMuteBtn;
    private TextView mMuteTextView;
    /**
     * True between onMicConnected and onMicDisconnected.
     */
    protected boolean mMicConnect;
    /**
     * 通话结束后是否停留在当前页面
     */
    protected boolean mStayAfterCallEnd = true;
    /**
     * Registered in initView and unregistered in onDestroy; it calls back onCallOffHook and
     * onCallIdle.
     */
    private PhoneStateReceiver mPhoneStateReceiver;

    /**
     * Last network quality reported for this side and for the peer. Lower is better and values
     * above 6 are dropped, so the starting value 6 reads as the worst tier until each side has
     * reported once.
     */
    private int mNetworkQualityOwner = 6;
    private int mNetworkQualityOther = 6;

    @Override
    public void onGiftItemClick(GiftData gift) {
        mCurrentGift = gift;
    }

    /**
     * A user whose balance cannot cover the selected gift's price gets the pay dialog with
     * closeIfCancel false, so cancelling keeps the call; anchors skip the balance check. Otherwise
     * the gift is sent only if it is marked selected and a logged-in user exists. Nothing happens
     * before a gift has been clicked.
     */
    @Override
    public void doSendGift() {
        if (mCurrentGift != null) {
            if (isInsufficientBalance(mCurrentGift.pr) && !isAnchor()) {
                showToPayDialog(false);
            } else if (mCurrentGift.selected && AppHelper.getInstance().getUserInfoProvider().getUser() != null) {
                onSendGift();
            }
        }
    }

    @Override
    public void onEffectActivated(String effectName) {
        if (mFuRenderer != null) {
            mFuRenderer.onEffectItemSelected(effectName);
        }
    }

    /**
     * Countdown started by onBalanceAlert; it is cancelled and cleared when the call disconnects
     * or a charge succeeds, which also stops the auto-close it would trigger at the end.
     */
    private ValueAnimator mBalanceAlertAnimator;

    @Override
    public void onSurfaceTextureAvailable() {
        Logger.d(TAG, "1v1 onSurfaceTextureAvailable " + mCameraOpen);
        if (mCamera != null && (mCameraOpen || isAnchor())) {
            try {
                mCamera.setUpCamera();
            } catch (Throwable t) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.Long(R.string.live_camera_open_error);
                    }
                });
                StatsAgent.onEvent(OneVsOneActivity.this, "1v1_camera_open_failed", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(), t.toString(), "", "");
            }
            if (mFuRenderer != null) {
                mFuRenderer.onSurfaceCreated();
            }
            mMicPresenter.setVideoSource();
        }
        StatsAgent.onEvent(OneVsOneActivity.this, "1v1_camera_surface_available", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(), String.valueOf(isCameraEnabled()), String.valueOf(worker()), String.valueOf(mFuRenderer));

    }

    @Override
    public void onSurfaceTextureDestroyed() {
        Logger.d(TAG, "live onSurfaceTextureDestroyed");
        if (mCamera != null) {
            mCamera.releaseCamera();
        }
        if (mFuRenderer != null) {
            mFuRenderer.onSurfaceDestroyed();
        }
        StatsAgent.onEvent(OneVsOneActivity.this, "1v1_camera_surface_destroyed", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(), String.valueOf(isCameraEnabled()), String.valueOf(worker()), String.valueOf(mFuRenderer));
    }

    @Override
    public void onCallOffHook() {
        doClose();
    }

    @Override
    public void onCallIdle() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_activity;
    }

    protected abstract int getChildLayoutId();

    protected abstract User getPeer();

    /**
     * The stub is replaced by the subclass layout on first call; findViewById returns null for the
     * stub id afterwards, so the null check makes a second call a no-op.
     */
    private void inflateChildLayout() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.stub_content);
        if (viewStub != null) {
            viewStub.setLayoutResource(getChildLayoutId());
            viewStub.inflate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void bindClickManually() {
        mFullScreenBackgroundSdv.setOnClickListener(this);
        mContentContainer.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mCloseCameraBtn.setOnClickListener(this);
        mUserInfoLinearLayout.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mHandOffBtn.setOnClickListener(this);
        mAcceptBtn.setOnClickListener(this);
        // 按下聊天列表时收起弹出的面板
        mChatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onInterceptBackPressed();
                }
                return false;
            }
        });
        mChatMenuBtn.setOnClickListener(this);
        mChargeMenuIv.setOnClickListener(this);
        this.findViewById(R.id.live_ovo_aty_iv_menu_gift).setOnClickListener(this);
        this.findViewById(R.id.live_ovo_aty_iv_menu_game).setOnClickListener(this);
        mOtherCameraMenuIv.setOnClickListener(this);
        mPrivateMsgMenuIv.setOnClickListener(this);
        this.findViewById(R.id.live_ovo_aty_iv_menus).setOnClickListener(this);
    }

    /**
     * Every view looked up here must exist in the base or child layout; a missing id leaves the
     * field null and the click binding that follows would fail.
     */
    protected void bindViewManually() {
        mContentContainer = findViewById(R.id.container_content);
        mCloseBtn = findViewById(R.id.btn_close);
        mCloseCameraBtn = (TextView) findViewById(R.id.btn_close_camera);
        mVolumeControllerView = (VolumeControllerView) findViewById(R.id.vc);
        mCameraView = (TextureView) findViewById(R.id.live_ovo_aty_ttv);
        mTextureViewContainer = (FrameLayout) findViewById(R.id.live_ovo_aty_fl_ttv_container);
        mPreviewContainer = (FrameLayout) findViewById(R.id.live_ovo_aty_fl_preview_container);
        mFullScreenBackgroundSdv = (SimpleDraweeView) findViewById(R.id.live_ovo_aty_full_screen_background);
        mConnectingLoadingBar = (LoadingBar) findViewById(R.id.live_ovo_aty_lb_connecting);
        mUserInfoLinearLayout = findViewById(R.id.ll_user_info);
        mNickIdTextView = (TextView) findViewById(R.id.tv_nick_id);
        mFollowBtn = (TextView) findViewById(R.id.tv_follow);
        mStartLiveTipsLinearLayout = (LinearLayout) findViewById(R.id.live_ovo_tips_ll_root);
        mStartLiveTipsTextView = (TextView) findViewById(R.id.live_ovo_tips_tv_content);
        mUserIntroLinearLayout = findViewById(R.id.ll_user_intro);
        mCallInfoLinearLayout = findViewById(R.id.ll_call_info);
        mCallLineView = findViewById(R.id.line);
        mCallDurationTv = (TextView) findViewById(R.id.tv_call_duration);
        mNetworkQualityTv = (TextView) findViewById(R.id.tv_network_quality);
        mTipsTextView = (TextView) findViewById(R.id.tv_tips);
        mAnchorInfoTextView = (TextView) findViewById(R.id.tv_anchor_info);
        mAnchorIntroTextView = (TextView) findViewById(R.id.tv_anchor_intro);
        mCallActionLayout = findViewById(R.id.ll_call_action);
        mHandOffBtn = (TextView) findViewById(R.id.btn_hand_off);
        mAcceptBtn = (TextView) findViewById(R.id.btn_accept);
        mFreeCardCountTv = (TextView)findViewById(R.id.tv_free_card_count);
        mBottomBar = findViewById(R.id.container_bottom_bar);
        mGiftBox = (GiftBox) findViewById(R.id.gift_box);
        mChatRecyclerView = (RecyclerView) findViewById(R.id.live_ovo_aty_ctv_chat);
        mActionLinearLayout = (LinearLayout) findViewById(R.id.live_ovo_aty_ll_bottom_actions);
        mChatMenuBtn = (Button) findViewById(R.id.live_ovo_aty_btn_menu_chat);
        mChargeMenuIv = (ImageView) findViewById(R.id.live_ovo_aty_ib_menu_charge);
        mOtherCameraMenuIv = (ImageView) findViewById(R.id.live_ovo_aty_iv_menu_other_camera);
        mPrivateMsgMenuIv = (ImageView) findViewById(R.id.live_ovo_aty_iv_menu_pm);
        mChatEditText = (EditText) findViewById(R.id.live_ovo_et_chat);
    }

    @Override
    protected void initView() {
        inflateChildLayout();
        bindViewManually();
        bindClickManually();
        AppHelper.addSupportForTransparentStatusBar(mContentContainer);
        AppHelper.addSupportForTransparentStatusBarMargin(mPreviewContainer);
        FileUtils.setCornerAfterLollipop(mPreviewContainer, ScreenUtils.dp2Px(5));
        mUser = AppHelper.getInstance().getUserInfoProvider().getUser();
        mGiftBox.setGiftType(3);
        mGiftBox.setGiftBoxListener(this);
        setupAnchorOrUserView();
        mMicPresenter = new OneVsOneMicConnect(this);
        mWebSocketPresenter = new OneVsOneCallController(this);
        mPayPresenter = new LiveGiftDialogs(this);

        cancelOneVsOneNotification();
        initMessageList();
        setupChatInput();
        initGiftConfig();
        initCamera();
        initFaceU();
        initKeyboardEvents();
        registerPhoneStateReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected void initData() {
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            ToastUtils.Short(R.string.user_not_login);
            finish();
            return;
        }
        if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.network_not_well);
            finish();
            return;
        }
        LiveHelper.stopLivingActivity();
        initData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    @Override
    public void finish() {
        super.finish();
        User peer = getPeer();
        AppHelper.getInstance().getUserInfoProvider().getStatService().onFollowEvent(peer);
        mMicPresenter.closeMicConnect();
        if (!isAnchor()) {
            mWebSocketPresenter.disconnect();
        }
        StatsAgent.forceReport(getApplicationContext());
        if (isTaskRoot()) {
            AppHelper.getInstance().getUserInfoProvider().toMain(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConfigManager.instance().setUpdateConfigCallback(null);
        if (mFuRenderer != null) {
            mFuRenderer.onSurfaceDestroyed();
        }
        mMicPresenter.detachActivity();
        mWebSocketPresenter.detachActivity();
        if (mPhoneStateReceiver != null) {
            try {
                unregisterReceiver(mPhoneStateReceiver);
                mPhoneStateReceiver.onDestroy();
                mPhoneStateReceiver = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (mGiftBox != null) {
            mGiftBox.releaseResource();
        }
        PopupWindowHelper.getInstance().dismiss();
        cancelOneVsOneNotification();
        System.gc();
        AppHelper.getInstance().getImageProvider().clearMemoryCaches();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            LivePermissionDialog.show(this, "约会", isAnchor(), 0);
        }
    }

    @Override
    protected void onResume() {
        // A logout while the screen was paused closes the call on return.
        super.onResume();
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            doClose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "live onStop ");
        mWebSocketPresenter.closeGradeDialog(false);
    }

    /**
     * Disconnects and then detaches, so no later controller callback reaches this screen.
     */
    protected void disconnectWebSocket() {
        mWebSocketPresenter.disconnect();
        mWebSocketPresenter.detach();
    }

    protected TextureView getCameraView() {
        return mCameraView;
    }

    @Override
    public void onBackPressed() {
        if (onInterceptBackPressed()) {
            return;
        }
        onCloseBtnClicked();
    }

    protected void onHandOffBtnClicked() {
        onCloseBtnClicked();
    }

    /**
     * The controller is reattached if it currently serves another screen. The anchor accepts
     * directly. The user resets the disturb counter to 1 and accepts the current round when one
     * exists (round id above 0); with no round but a live connection it asks to reconnect instead,
     * and with neither, only the connecting toast shows.
     */
    protected void onAcceptBtnClicked() {
        if (!mWebSocketPresenter.isOneVsOneActivity())
            mWebSocketPresenter.attachActivity(this);
        if (!mWebSocketPresenter.isConnected()) {
            ToastUtils.Short(R.string.live_one_vs_one_call_connecting);
        }
        if (isAnchor()) {
            mWebSocketPresenter.sendDialRequest(DialMessage.ACCEPT);
        } else {
            if (!isAnchor()) {
                PreferenceStore.instance().putInt("disturb_click", 1);
            }
            if (mWebSocketPresenter.getRoundId() > 0) {
                mWebSocketPresenter.sendDialRequest(DialMessage.USER_ACCEPT);
            } else if (mWebSocketPresenter.isConnected()) {
                mWebSocketPresenter.sendDialRequest(DialMessage.RECONNECT);
                ToastUtils.Short(R.string.live_one_vs_one_call_connecting);
            }
        }
    }

    /**
     * The engine is null before the media link starts, in which case nothing is applied and the
     * flags take effect on the next call. Local video is enabled or muted only on the user side,
     * so for the anchor only mute and speaker are applied here.
     */
    protected void onCameraParamsChanged() {
        RtcEngine engine = rtcEngine();
        if (engine != null) {
            if (!isAnchor()) {
                engine.enableLocalVideo(mCameraOpen);
                engine.muteLocalVideoStream(!mCameraOpen);
            }
            engine.muteLocalAudioStream(!mAudioOpen);
            engine.setEnableSpeakerphone(mSpeakerOpen);
        }
    }

    /**
     * Closes at most one layer, in this priority: gift box, beauty panel, popup window, then the
     * inflated menu. Returns true if something was closed, and only then resets the navigation bar
     * to transparent; callers use false to mean back may proceed.
     */
    protected boolean onInterceptBackPressed() {
        if (mGiftBox.isShowing()) {
            mGiftBox.hide();
        } else if (mBeautyDialog != null && mBeautyDialog.isShowing() && mBeautyDialog.getWindow() != null) {
            mBeautyDialog.dismiss();
        } else if (PopupWindowHelper.getInstance().isShowing()) {
            PopupWindowHelper.getInstance().dismiss();
        } else {
            View container_menu = findViewById(R.id.container_menu);
            if (container_menu != null && container_menu.getVisibility() == View.VISIBLE) {
                container_menu.setVisibility(View.GONE);
            } else {
                return false;
            }
        }
        ScreenUtils.setTransparentNavigationBar(getActivity());
        return true;
    }

    /**
     * Pressing close while neither ringing nor calling clears mStayAfterCallEnd, so the close
     * finishes the screen instead of resetting it. Off call, a user who was called bumps a stored
     * counter; on every fifth press (read values 5, 10, and so on up to 10000) a do-not-disturb
     * dialog is shown instead of closing. On a call, a confirm dialog guards the close.
     */
    protected void onCloseBtnClicked() {
        if (mStayAfterCallEnd && !mWebSocketPresenter.isRingingOrCalling()) {
            mStayAfterCallEnd = false;
        }
        if (!mWebSocketPresenter.isOnCall()) {
            if (!isAnchor() && mWebSocketPresenter.isAcceptor()) {
                // Trace: stored value 4 is read, 5 is written, no dialog; next press reads 5,
                // writes 6 and shows the dialog. Ignoring stores 10001, above the 10000 limit, and
                // since the counter only increments here the dialog stays off until an accept
                // resets it to 1.
                int disturb = PreferenceStore.instance().getInt("disturb_click", 1);
                PreferenceStore.instance().putInt("disturb_click", disturb + 1);
                if (disturb > 0 && disturb <= 10000 && disturb % 5 == 0) {
                    ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                            doDisturbRequest("0");
                            PreferenceStore.instance().putInt("disturb_click", 10001);
                        }

                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            doDisturbRequest("1");
                        }
                    };
                    dialog.title(getString(R.string.live_one_vs_one_disturb_title))
                            .message(getString(R.string.live_one_vs_one_disturb_tips))
                            .positiveAction(getString(R.string.live_one_vs_one_disturb_enable))
                            .negativeAction(getString(R.string.live_one_vs_one_disturb_ignore));
                    AppHelper.showDialogFragment(this, dialog, "ovo_close_dialog");
                    // Returning here leaves the call open; the dialog's buttons drive
                    // doDisturbRequest, whose success closes the call.
                    mWebSocketPresenter.closeBgMusic();
                    return;
                }
            }

            if (mWebSocketPresenter.isRing()) {
                if (isAnchor()) {
                    ToastUtils.Short(R.string.live_one_vs_one_cancel_chat);
                } else {
                    ToastUtils.Short(R.string.live_one_vs_one_cancel_dial);
                }
            }
            doClose();
        } else {
            ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    doClose();
                }
            };
            dialog.message(getString(mWebSocketPresenter.isVideoCallType() ? R.string.live_one_vs_one_close_tips : R.string.live_one_vs_one_close_audio_tips))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(this, dialog, "ovo_close_dialog");
        }
    }

    public void doClose() {
        // onCall is read before the CLOSE request so the branch below reflects the state at the
        // click. Off call the screen closes or resets at once. On call without a connection the
        // controller's local close path runs, since no reply can arrive; on call with a connection
        // only the CLOSE request is sent here.
        boolean onCall = mWebSocketPresenter.isOnCall();
        if (mWebSocketPresenter.isConnected()) {
            if (mWebSocketPresenter.isRingingOrCalling()) {
                mWebSocketPresenter.sendDialRequest(DialMessage.CLOSE);
            }
        }
        if (!onCall) {
            close();
        } else if (!mWebSocketPresenter.isConnected()) {
            mWebSocketPresenter.onVideoChatClose();
        }
    }

    /**
     * mStayAfterCallEnd decides between leaving the screen and returning to the pre-call layout.
     */
    public void close() {
        if (!mStayAfterCallEnd) {
            finish();
        } else {
            showInitUIBeforeCall();
        }
    }

    /**
     * The connect time is back-dated from the known duration so the ticker keeps counting from it.
     * Example: callDuration 90 sets mMicConnectedTime 90000 ms before now, so the first tick shows
     * about 90 seconds.
     */
    public void onUpdateCallData(long callDuration, long beginSeconds, long beginMiniSeconds){
        onUpdateCallDuration(callDuration);
        mMicConnectedTime = System.currentTimeMillis() - callDuration * 1000L;
        postDelayed(mRefreshCallDurationRunnable);
    }

    private long mMicConnectedTime;
    /**
     * Recomputes the duration from the back-dated start on each run rather than adding one per
     * tick, so missed or late ticks do not drift; it stops rescheduling once the controller
     * reports the call is no longer on.
     */
    private Runnable mRefreshCallDurationRunnable = new Runnable() {
        @Override
        public void run() {
            long duration = (System.currentTimeMillis() - mMicConnectedTime) / 1000;
            onUpdateCallDuration(duration);
            if (mWebSocketPresenter.isOnCall()) {
                postDelayed(this, 1000);
            }
        }
    };

    protected void onUpdateCallDuration(long duration) {
        String durationStr = TimeFormatter.formatDuration(duration);
        mCallDurationTv.setText(getString(R.string.live_one_vs_one_talk_duration, durationStr));
    }

    /**
     * Each report keeps the worse of receive and transmit quality for that side, uid 0 being this
     * side, then shows the worse of both sides. Below 3 reads as excellent with the good icon; 3
     * or 4 as fair; 5 or 6 as poor. For the last two tiers the text names this side when its value
     * equals the maximum, so a tie names this side. Example: owner 2, peer 4 gives 4, so the peer
     * is named fair with the warning icon.
     */
    public void onUpdateNetworkQuality(int uid, int rx, int tx){
        int quality = Math.max(rx, tx);
        if (quality > 6) {
            return;
        }

        if (uid == 0) { // 当前用户
            mNetworkQualityOwner = quality;
        } else { // 对方用户
            mNetworkQualityOther = quality;
        }
        quality = Math.max(mNetworkQualityOwner, mNetworkQualityOther);
        String text = "";
        if (quality < 3) {
            text += "网络极好";
        } else {
            if (quality == mNetworkQualityOwner) {
                text += "当前";
            } else {
                text += "对方";
            }
            if (quality < 5) {
                text += "网络一般";
            } else {
                text += "网络较差";
            }
        }
        @DrawableRes int iconId;
        if (quality < 3) {
            iconId = R.drawable.live_one_vs_one_network_quality_good;
        } else if (quality < 5) {
            iconId = R.drawable.live_one_vs_one_network_quality_warning;
        } else {
            iconId = R.drawable.live_one_vs_one_network_quality_bad;
        }
        int networkColor = Color.parseColor(quality < 3 ? "#49DE4D" : quality < 5 ? "#FFED1A" : "#FF3D00");
        mNetworkQualityTv.setVisibility(View.VISIBLE);
        mNetworkQualityTv.setText(text);
        mNetworkQualityTv.setTextColor(networkColor);
        mNetworkQualityTv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }

    /**
     * Shows the in-call layout: pushes current camera and audio flags to the engine, shows chat,
     * actions and call info, and hides the ringing buttons and bottom bar. The video containers
     * are shown only for video calls, so audio calls have no preview.
     */
    public void onMicConnected() {
        mMicConnect = true;
        StatsAgent.onEvent(this, "1v1_camera", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(), String.valueOf(isCameraEnabled()), "", "");
        onCameraParamsChanged();

        mCloseBtn.setVisibility(View.VISIBLE);
        mChatRecyclerView.setVisibility(View.VISIBLE);
        mActionLinearLayout.setVisibility(View.VISIBLE);
        mUserInfoLinearLayout.setVisibility(View.VISIBLE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        mCallInfoLinearLayout.setVisibility(View.VISIBLE);
        mCallLineView.setVisibility(View.VISIBLE);
        mCallDurationTv.setVisibility(View.VISIBLE);
        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);

        if (mWebSocketPresenter.isVideoCallType()) {
            mTextureViewContainer.setVisibility(View.VISIBLE);
            mPreviewContainer.setVisibility(View.VISIBLE);
        } else {
            mTextureViewContainer.setVisibility(View.GONE);
            mPreviewContainer.setVisibility(View.GONE);
        }
        cancelOneVsOneNotification();
    }

    /**
     * Reverses onMicConnected: the balance countdown is cancelled before it could auto-close, open
     * panels fold, chat history is cleared, the media link is closed and the close confirm dialog
     * is dismissed in case it is still up.
     */
    public void onMicDisconnected() {
        mMicConnect = false;
        setBalanceAlertVisible(false);
        if (mBalanceAlertAnimator != null) {
            mBalanceAlertAnimator.cancel();
            mBalanceAlertAnimator = null;
        }
        onInterceptBackPressed();
        mChatData.clear();
        mChatAdapter.notifyDataSetChanged();
        mCloseBtn.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mCallInfoLinearLayout.setVisibility(View.GONE);
        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);

        mMicPresenter.closeMicConnect();
        StatsAgent.forceReport(getApplicationContext());
        AppHelper.hideDialogFragment(this, "ovo_close_dialog");
    }

    /**
     * The anchor side passes the two ids in swapped order, so both ends hand the presenter the
     * same id first when each side's uid is its own. The in-call layout is shown right after the
     * connect request, without waiting for it to complete.
     */
    public void onPrepareMic(String channelKey, int uid, int peerUid) {
        if (!isAnchor()) {
            mMicPresenter.doMicConnect(channelKey, uid, peerUid);
        } else {
            mMicPresenter.doMicConnect(channelKey, peerUid, uid);
        }
        onMicConnected();
    }

    public void loadUserInfo() {
        loadUserInfo(getPeer());
    }

    public void showConnecting() {
        mConnectingLoadingBar.show(0);
    }

    /**
     * Unlike showConnecting, the bar appears only after a 1000 ms delay.
     */
    protected void showConnectingDelayed() {
        mConnectingLoadingBar.show(1000);
    }

    public void hideConnecting() {
        mConnectingLoadingBar.hide();
    }

    /**
     * The status line comes from the call data, falling back to the peer's state, and is placed
     * above the peer's intro; a missing intro uses the default text. Example: state "busy" with an
     * empty intro shows "busy" then the default text on the next line.
     */
    protected void onUpdateTipsContent() {
        String intro = null;
        if (mOneVsOne != null) {
            intro = mOneVsOne.state;
        }
        User user = getPeer();
        String tips = "暂无用户描述";
        if (user != null) {
            if (TextUtils.isEmpty(intro))
                intro = user.state;
            if (!TextUtils.isEmpty(user.intro)) {
                tips = user.intro;
            }
        }
        if (!TextUtils.isEmpty(intro)) {
            tips = intro + "\n" + tips;
        }
        mTipsTextView.setText(tips);
    }

    /**
     * Zero or negative prices are ignored so a partial update keeps the old value; nothing is
     * stored when no call data exists.
     */
    public void onUpdateOneVsOneData(int chat_price, int call_price) {
        if (mOneVsOne != null) {
            if (chat_price > 0) {
                mOneVsOne.price = chat_price;
            }
            if (call_price > 0) {
                mOneVsOne.audio_price = call_price;
            }
        }
    }

    public String getLivePushUrl() {
        return mWebSocketPresenter.getLivePushUrl();
    }

    /**
     * The response fields are copied into the passed object rather than replacing it, so whoever
     * holds that User sees the new data, which showUserInfo and onUpdateTipsContent then read
     * through getPeer. The anchor side also shows the price text when the response carries it.
     */
    public void loadUserInfo(final User user) {
        if (user == null) return;
        String api = String.format(ApiUrls.ONE_VS_ONE_USER_INFO, user.getPlatformId());
        RequestManager.getInstance().get(api, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", Long.toString(user.getOrigin()));
                params.put("query_source_id", Long.toString(user.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                User target = response.getResponse(new TypeToken<User>() {});
                if (target != null) {
                    user.avatar = target.avatar;
                    user.gender = target.gender;
                    user.age = target.age;
                    user.intro = target.intro;
                    user.is_follow = target.is_follow;
                    user.name = target.name;
                    user.nick_id = target.nick_id;
                    user.state = target.state;
                    showUserInfo();
                    onUpdateTipsContent();
                }
                if (isAnchor()) {
                    if (response.parent.has("price1v1")) {
                        mAnchorIntroTextView.setText(response.parent.optString("price1v1"));
                    }
                }
            }
        }, "ovo_user_info", true);
    }

    /**
     * Newlines are turned into spaces and blank input is refused with a toast. The field is
     * cleared once the message is handed to the controller; the message appears in the list only
     * when it comes back through showLiveMessage.
     */
    protected void sendMessage() {
        String content = mChatEditText.getText().toString().trim().replaceAll("\n", " ");
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Short(R.string.empty_input);
            return;
        }
        KeyboardUtils.hideSoftInput(getActivity());
        LiveMessageEnvelope envelope = LiveMessage.createCommentMessage(mUser.getOriginId(), content, null);
        mWebSocketPresenter.sendMessage(envelope);
        mChatEditText.setText("");
    }

    /**
     * Scrolls to the last item of the shared list, which the adapter has just extended.
     */
    public void showLiveMessage(LiveMessage message) {
        mChatAdapter.addItem(message);
        mChatRecyclerView.smoothScrollToPosition(mChatData.size() - 1);
    }

    protected void showUserInfo() {
        User user = getPeer();
        if (user != null) {
            mUserInfoLinearLayout.setVisibility(View.VISIBLE);
            // The peer's original avatar, blurred, fills the full-screen background.
            AppHelper.getInstance().getImageProvider().loadBlurImage(mFullScreenBackgroundSdv, user.getAvatarOriginUrl(), 5, 10);
            ((SimpleDraweeView) findViewById(R.id.iv_user_avatar)).setImageURI(user.getAvatar());
            ((TextView) findViewById(R.id.tv_user_name)).setText(user.getName());
            mNickIdTextView.setText(getString(R.string.user_nick_id, user.nick_id));
            mNickIdTextView.setVisibility(!TextUtils.isEmpty(user.nick_id) ? View.VISIBLE : View.GONE);
            mFollowBtn.setVisibility(user.isFollow() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stores the camera flag and applies it; the no-argument overload below toggles it.
     */
    public void onCameraSwitchChanged(boolean open) {
        mCameraOpen = open;
        onCameraParamsChanged();
    }

    protected void onCameraSwitchChanged() {
        onCameraSwitchChanged(!mCameraOpen);
    }

    /**
     * Looks the container up on each call.
     */
    public void setBalanceAlertVisible(boolean visible) {
        View container_balance_alert = findViewById(R.id.container_balance_alert);
        container_balance_alert.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            onCloseBtnClicked();
        } else if (id == R.id.btn_hand_off) {
            onHandOffBtnClicked();
        } else if (id == R.id.btn_accept) {
            onAcceptBtnClicked();
        } else if (id == R.id.btn_true_words) {
            mWebSocketPresenter.sendMessage(new OneVsOneMessage(OneVsOneMessage.TRUE_WORDS));
            PopupWindowHelper.getInstance().dismiss();
        } else if (id == R.id.btn_one_vs_one) {
            mWebSocketPresenter.sendMessage(new OneVsOneMessage(OneVsOneMessage.ONE_VS_ONE));
            PopupWindowHelper.getInstance().dismiss();
        } else if (id == R.id.recyclerview || id == R.id.container_content) {
            onInterceptBackPressed();
        } else if (id == R.id.iv_switch_camera) {
            if (!mCameraOpen && !isAnchor()) {
                ToastUtils.Short(R.string.live_camera_open_hint);
            } else {
                //切换摄像头
                if (mCamera != null) {
                    mCamera.switchCamera();
                    if (mRenderer != null) {
                        mRenderer.setFlipFlag(mCamera.getCameraFacing() != mFrontCameraId);
                    }
                }
            }
        } else if (id == R.id.iv_beauty || id == R.id.btn_beauty) {
            showBeautyDialog();
        } else if (id == R.id.ll_user_info) {
            onUserInfoClicked();
        } else if (id == R.id.iv_mute) {
            mAudioOpen = !mAudioOpen;
            onUpdateMuteBtn();
            onCameraParamsChanged();
        } else if (id == R.id.tv_follow) {
            doFollow(getPeer());
        } else if (id == R.id.live_ovo_aty_btn_menu_chat) {
            if (mWebSocketPresenter.isRingingOrCalling()) {
                KeyboardUtils.showSoftInput(this, mChatEditText);
            }
        } else if (id == R.id.live_ovo_aty_ib_menu_charge) {
            toPayActivity();
        } else if (id == R.id.live_ovo_aty_iv_menu_gift) {
            mGiftBox.show();
            ScreenUtils.setNonTransparentNavigationBar(this);
        } else if (id == R.id.live_ovo_aty_iv_menu_game) {
            if (mWebSocketPresenter.isRingingOrCalling()) {
                showGameOptions(v);
            }
        } else if (id == R.id.live_ovo_aty_iv_menu_other_camera) {
            switchOtherCamera();
        } else if (id == R.id.live_ovo_aty_iv_menu_pm) {
            Logger.d(TAG, "onclick: click pm menu");
        } else if (id == R.id.live_ovo_aty_iv_menus) {
            showMenuUI();
        } else if (id == R.id.live_ovo_aty_full_screen_background) {
            handleClickByEmptyArea();
        }
    }

    /**
     * Empty hook; subclasses can react to taps on the background.
     */
    protected void handleClickByEmptyArea() {
    }

    /**
     * The one-vs-one option is shown selected when the controller allows it, with its tip shown
     * otherwise. Above API level 23 the vertical offset is negated, so the popup sits 8 dp the
     * other way from its anchor view.
     */
    private void showGameOptions(View anchor) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_window_one_vs_one_game_options, null);
        View btn = view.findViewById(R.id.btn_one_vs_one);
        btn.setOnClickListener(this);
        btn.setSelected(mWebSocketPresenter.isBtnOneVsOneEnable);
        View tips = view.findViewById(R.id.tv_one_vs_one_tips);
        tips.setVisibility(mWebSocketPresenter.isBtnOneVsOneEnable ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_true_words).setOnClickListener(this);
        int margin = ScreenUtils.dp2Px(8);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            margin = -margin;
        }
        PopupWindowHelper.getInstance().makePopupWindow(this,
                ScreenUtils.dp2Px(160),
                ScreenUtils.dp2Px(121),
                view,
                getResources().getColor(R.color.transparent))
                .showLocationWithAnimation(this, anchor, 0, margin, Gravity.NO_GRAVITY);
    }

    /**
     * The anchor cannot switch when the user's camera is off. Otherwise the icon's selected state
     * is toggled, the toast reads "on" when it ends unselected, and the camera flag is flipped.
     */
    private void switchOtherCamera() {
        if ((isAnchor()) && (!mMicPresenter.mUserCameraOpen)) {
            ToastUtils.Short("用户已关闭摄像头");
        } else {
            mOtherCameraMenuIv.setSelected(!mOtherCameraMenuIv.isSelected());
            ToastUtils.Short(!mOtherCameraMenuIv.isSelected() ? R.string.live_ovo_switch_other_camera_on : R.string.live_ovo_switch_other_camera_off);
            onCameraSwitchChanged();
        }
    }

    /**
     * Opens the peer's profile only when no panel had to be folded and no call is ringing or
     * active.
     */
    private void onUserInfoClicked() {
        if (onInterceptBackPressed() || mWebSocketPresenter.isRingingOrCalling()) {
            return;
        }
        User user = getPeer();
        AppHelper.getInstance().getUserInfoProvider().toUserPage(this, user);
    }

    /**
     * Toggles the speaker flag, marks the icon selected when the speaker is off, and applies it to
     * the engine.
     */
    private void onSpeakerChanged() {
        mSpeakerOpen = !mSpeakerOpen;
        findViewById(R.id.iv_speaker).setSelected(!mSpeakerOpen);
        onCameraParamsChanged();
    }

    /**
     * The mute button shows selected while audio is on.
     */
    private void onUpdateMuteBtn() {
        mMuteBtn.setSelected(mAudioOpen);
        mMuteTextView.setText(mAudioOpen ? R.string.live_mphone_on : R.string.live_mphone_off);
    }

    /**
     * The follow button is disabled while the request runs and re-enabled when it finishes; on
     * success it is hidden, so a repeat follow is not offered.
     */
    private void doFollow(final User user) {
        if (user == null) {
            return;
        }
        RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", String.valueOf(user.getOrigin()));
                params.put("f_uid", String.valueOf(user.getOriginId()));
                return params;
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
                mFollowBtn.setClickable(true);
            }

            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.live_following);
                mFollowBtn.setClickable(false);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                mFollowBtn.setVisibility(View.GONE);
                ToastUtils.Short(R.string.live_follow_success);
            }
        }, "follow_anchor");
    }

    /**
     * Checks with the server whether this user may call the peer. The callback runs only on
     * success; a failure resets to the pre-call layout. Nothing is requested when there is no
     * peer.
     */
    protected void checkBeforeCall(final Runnable callback) {
        final User user = getPeer();
        if (user == null) return;
        RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_CALL_VALID, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source_id", AppHelper.getInstance().getUserInfoProvider().getUserIdStr());
                params.put("source", AppHelper.getInstance().getUserInfoProvider().getUserOriginStr());
                params.put("query_source_id", String.valueOf(user.getOriginId()));
                params.put("query_source", String.valueOf(user.getOrigin()));
                return params;
            }

            @Override
            public void onPreExecute() {
                showSavingDialog();
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onFailed(int status, String msg) {
                showInitUIBeforeCall();
            }
        });
    }

    /**
     * Resets the screen to the pre-call layout: chat cleared, video containers and close button
     * visible, call actions and the balance alert hidden, and the remote video view reset.
     */
    protected void showInitUIBeforeCall() {
        mWebSocketPresenter.closeGradeDialog(false);
        if (!mChatData.isEmpty()) {
            mChatData.clear();
            mChatAdapter.notifyDataSetChanged();
        }
        mTextureViewContainer.setVisibility(View.VISIBLE);
        mPreviewContainer.setVisibility(View.VISIBLE);
        mChatRecyclerView.setVisibility(View.GONE);
        mCloseBtn.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);
        mActionLinearLayout.setVisibility(View.GONE);
        mOtherCameraMenuIv.setSelected(false);
        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.GONE);
        setBalanceAlertVisible(false);
        mMicPresenter.resetVideoView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(AudioManager.ADJUST_RAISE);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(AudioManager.ADJUST_LOWER);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On a call the voice-call stream is adjusted, otherwise the music stream, and the new level
     * is shown against that stream's maximum.
     */
    private void adjustVolume(int adjustType) {
        int streamType = mWebSocketPresenter.isOnCall() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        AudioVolumeManager.getInstance().getAudioManager().adjustStreamVolume(streamType, adjustType, 0);
        int currentVolume = AudioVolumeManager.getInstance().getCurrentVolume(streamType);
        int maxVolume = AudioVolumeManager.getInstance().getMaxVolume(streamType);
        mVolumeControllerView.setVolume(currentVolume, maxVolume, adjustType);
    }

    /**
     * Ringing layout: the local preview is shown only for the called side on a video call, the
     * accept button only for the called side, and hang-up for both. The cached peer info is shown
     * at once and then refreshed from the server.
     */
    public void showCallRingUI() {
        boolean isVideoCall = mWebSocketPresenter.isVideoCallType();
        mTextureViewContainer.setVisibility(isVideoCall ? View.VISIBLE : View.GONE);
        mPreviewContainer.setVisibility(isVideoCall && mWebSocketPresenter.isAcceptor() ? View.VISIBLE : View.GONE);
        mCloseBtn.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        setBalanceAlertVisible(false);
        mCallActionLayout.setVisibility(View.VISIBLE);
        mHandOffBtn.setVisibility(View.VISIBLE);
        mAcceptBtn.setVisibility(mWebSocketPresenter.isAcceptor() ? View.VISIBLE : View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mMicPresenter.resetVideoView();

        showUserInfo();
        loadUserInfo();
    }

    /**
     * Type defaults to 1 when the intent or extra is missing. A missing call data extra sets
     * mStayAfterCallEnd, so a call with no data returns to the pre-call layout when it ends
     * instead of finishing.
     */
    protected void initData(Intent intent) {
        mWebSocketPresenter.closeGradeDialog(true);
        int type = 1;
        if (intent != null) {
            mOneVsOne = (OneVsOne) intent.getSerializableExtra("data");
            type = intent.getIntExtra("type", 1);
            mFrom = intent.getStringExtra("from");
        }
        mWebSocketPresenter.setCallType(type);
        mStayAfterCallEnd = mOneVsOne == null;
    }

    /**
     * Fading edges are turned off on certain device models matched by name. Stacking from the end
     * keeps new messages at the bottom.
     */
    private void initMessageList() {
        String deviceModel = DeviceUtils.getDeviceModel();
        // 美图机型上关闭列表渐隐边缘
        mChatRecyclerView.setVerticalFadingEdgeEnabled(!deviceModel.contains("Meitu") && !deviceModel.contains("meitu"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        mChatRecyclerView.setLayoutManager(layoutManager);
        mChatAdapter = new OneVsOneMessageAdapter(mChatData);
        mChatRecyclerView.setAdapter(mChatAdapter);
    }

    public boolean isAnchor() {
        return mWebSocketPresenter.isAnchor();
    }

    public boolean isRetweetUserVideo() {
        return mWebSocketPresenter.isRetweetUserVideo();
    }

    /**
     * The last argument is 0 when the gift box is paying with diamonds and 1 otherwise. Nothing is
     * sent when the controller has no anchor, but the gift panel is still folded.
     */
    private void onSendGift() {
        User anchor = mWebSocketPresenter.getAnchor();
        if (anchor != null) {
            mWebSocketPresenter.sendMessage(LiveMessage.createGiftMessage(mWebSocketPresenter.getLoginUser().getOriginId(), mCurrentGift.gd, anchor.getOrigin(), anchor.getOriginId(), mGiftBox.isUsingDiamond() ? 0L : 1L));
        }
        onInterceptBackPressed();
    }

    /**
     * The message must be a FreeGiftMessage, since it is cast without a check. The stored balance
     * updates at once, while the gift box display update is posted to run later.
     */
    public void onBalanceUpdate(LiveMessage message) {
        final FreeGiftMessage freeGiftMessage = (FreeGiftMessage) message;
        if (freeGiftMessage.getLiveMessageContent() != null) {
            final long balance = freeGiftMessage.getBalance();
            final long packageCoin = freeGiftMessage.getPackageCoin();
            AppHelper.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGiftBox.setBalanceView(balance, packageCoin);
                }
            });
        }
    }

    /**
     * Skipped entirely during review. A previous countdown is cancelled before a new one starts,
     * and the new one is built in a posted runnable. Tapping the alert opens charging for the user
     * only.
     */
    public void onBalanceAlert(final long duration, String balance_alert_msg) {
        if (ReviewChecker.isInReview) return;
        setBalanceAlertVisible(true);
        if (mBalanceAlertAnimator != null) {
            mBalanceAlertAnimator.cancel();
        }
        final CircleProgressView progressView = (CircleProgressView) findViewById(R.id.progress);
        progressView.setMaxProgress((int) duration);
        final TextView tvDuration = (TextView) findViewById(R.id.tv_duration);
        tvDuration.setText(String.valueOf(duration));
        TextView tvTips = (TextView) findViewById(R.id.tv_balance_alert_content);
        tvTips.setText(balance_alert_msg);
        findViewById(R.id.container_balance_alert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnchor())
                    toPayActivity();
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts down linearly from duration to 0 over duration seconds. Example: duration
                // 30 gives 30000 ms, and the view passes 15 about halfway through.
                mBalanceAlertAnimator = ValueAnimator.ofInt((int) duration, 0);
                mBalanceAlertAnimator.setDuration(duration * 1000);
                mBalanceAlertAnimator.setInterpolator(new LinearInterpolator());
                mBalanceAlertAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        progressView.setProgress(value);
                        tvDuration.setText(String.valueOf(value));
                    }
                });
                mBalanceAlertAnimator.addListener(new AnimatorListenerAdapter() {
                    // Per-animator flag, since onAnimationEnd also fires after a cancel and must
                    // not close the call then.
                    private boolean isCanceled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCanceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A finished, uncancelled countdown ends the user's call while it is still
                        // on; on the anchor side the alert is simply hidden.
                        if (!isAnchor() && !isCanceled && mWebSocketPresenter.isOnCall()) {
                            doClose();
                        } else {
                            if (isAnchor()) {
                                setBalanceAlertVisible(false);
                            }
                        }
                    }
                });
                mBalanceAlertAnimator.start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30001) {
            if (resultCode == RESULT_OK) {
                mGiftBox.hideFirstCharge();
                mGiftBox.initGiftView();
                if (mOneVsOne != null && !mPayPresenter.isInsufficientBalance(mWebSocketPresenter.isVideoCallType() ? mOneVsOne.price : mOneVsOne.audio_price)) {
                    setBalanceAlertVisible(false);
                    if (mBalanceAlertAnimator != null) {
                        mBalanceAlertAnimator.cancel();
                        mBalanceAlertAnimator = null;
                    }
                    if (!mWebSocketPresenter.isOnCall()) {
                        mWebSocketPresenter.onConnect();
                        return;
                    }
                    mWebSocketPresenter.sendDialRequest(DialMessage.CHARGE_SUCCESS);
                }
            }
            if (!mWebSocketPresenter.isOnCall()) {
                doClose();
            }
        }
    }

    public boolean isInsufficientBalance(long price) {
        return mPayPresenter.isInsufficientBalance(price);
    }

    // 需要充值
    public void showToPayDialog() {
        showToPayDialog(true);
    }

    /**
     * The called side gets the call-specific message and button; the caller gets the generic one,
     * or a hint when cancelling should keep the screen. Cancelling closes the call only when
     * closeIfCancel is true. Skipped entirely during review.
     */
    public void showToPayDialog(final boolean closeIfCancel) {
        if (ReviewChecker.isInReview) return;
        int messageId = R.string.live_balance_not_sufficient;
        int buttonId = R.string.live_charge;
        if (mWebSocketPresenter.isAcceptor()) {//用户余额不足
            messageId = R.string.live_one_vs_one_balance_not_sufficient;
            buttonId = R.string.live_one_vs_one_charge;
        } else if (!closeIfCancel) {
            messageId = R.string.live_balance_not_sufficient_hint;
        }
        mPayPresenter.showToPayDialog(messageId, buttonId, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeIfCancel) {
                    doClose();
                }
            }
        });
    }

    @Override // 充值
    public void toPayActivity() {
        mPayPresenter.toPayActivity();
    }

    /**
     * Panels are folded first. The panel is built once and reused; its listeners write straight to
     * the beauty renderer and save each change through statBeautyParams. Without a beauty renderer
     * only a toast is shown.
     */
    protected void showBeautyDialog() {
        onInterceptBackPressed();
        if (mFuRenderer == null) {
            ToastUtils.Short(R.string.live_beauty_close_tips);
            return;
        }
        if (mBeautyDialog == null) {
            mBeautyDialog = new BeautyPanel(OneVsOneActivity.this, false);
            mBeautyDialog.setBeautySwitchListener(new BeautyPanel.BeautySwitchListener() {
                @Override
                public void onBeautySwitch(boolean isOpen) {
                    if (mFuRenderer != null) {
                        mFuRenderer.setBeautyRender(isOpen);
                    }
                }
            });
            mBeautyDialog.setFilterListener(new BeautyFilterAdapter.OnFilterListener() {
                @Override
                public void setFilter(BeautyFilter filter) {
                    if (filter != null) {
                        mFuRenderer.setFilterName(filter.name());
                        statBeautyParams();
                    }
                }
            });
            mBeautyDialog.setOnEffectActiviatedListener(this);
            mBeautyDialog.setSeekBeautyListener(new BeautyPanel.BeautySeekListener() {
                @Override
                public void onEyeSeek(int progress) {
                    mFuRenderer.setFaceBeautyEnlargeEye(progress / 100f);
                    statBeautyParams();
                }

                @Override
                public void onFaceSeek(int progress) {
                    mFuRenderer.setFaceBeautyCheekThin(progress / 100f);
                    statBeautyParams();
                }

                @Override
                public void onGrindSeek(int progress) {
                    // Slider progress 0 to 100 maps to a blur level of 0 to 6. Example: 50 gives
                    // 3.0.
                    mFuRenderer.setFaceBeautyBlurLevel(progress / 100f * 6);
                    statBeautyParams();
                }

                @Override
                public void onSkinSeek(int progress) {
                    mFuRenderer.setFaceBeautyColorLevel(progress / 100f);
                    statBeautyParams();
                }
            });
        }
        mBeautyDialog.show();
        ScreenUtils.setNonTransparentNavigationBar(this);
        // Restores the transparent navigation bar each time the panel is dismissed.
        mBeautyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ScreenUtils.setTransparentNavigationBar(getActivity());
            }
        });
    }

    @Override
    public void onDrawFrame(int textureId) {
        if (mCamera != null) {
            mMicPresenter.onDrawFrame(textureId, mCamera.getCameraWidth(), mCamera.getCameraHeight(), mCamera.getCameraOrientation());
        }
    }

    /**
     * 美颜使用情况统计
     */
    private long lastTime = System.currentTimeMillis();

    /**
     * A report goes out only when at least five minutes separate this adjustment from the previous
     * one, covering that gap; since the time is updated on every call, steady adjusting never
     * reports. Blur is saved divided by 6, so stored values stay on the 0 to 1 scale that
     * initFaceU multiplies back.
     */
    private void statBeautyParams() {
        long currTime = System.currentTimeMillis();
        if (currTime - lastTime >= 5 * 60 * 1000) {
            //距上次调整满5分钟时上报美颜参数及使用时长
            String beautyParams = mFuRenderer.getFaceBeautyColorLevel() + "," + mFuRenderer.getFaceBeautyCheekThin() + "," +
                    mFuRenderer.getFaceBeautyBlurLevel() / 6 + "," + mFuRenderer.getFaceBeautyEnlargeEye();
            this.statEventDuration("filter_infos", "" + getFilterType(mFuRenderer.getFilterName()), currTime - lastTime, beautyParams, "", "");
        }
        lastTime = currTime;

        PreferenceStore.instance().putFloat("beauty_blur", mFuRenderer.getFaceBeautyBlurLevel() / 6);
        PreferenceStore.instance().putFloat("beauty_thin", mFuRenderer.getFaceBeautyCheekThin());
        PreferenceStore.instance().putFloat("beauty_color", mFuRenderer.getFaceBeautyColorLevel());
        PreferenceStore.instance().putFloat("beauty_eye", mFuRenderer.getFaceBeautyEnlargeEye());
        PreferenceStore.instance().putString("beauty_filter", mFuRenderer.getFilterName());
    }

    /**
     * (原初，自然，淡雅，粉嫩，清新，红润)
     */
    private int getFilterType(String filterName) {
        // Filter names map to types 1 through 6 in the listed order; any other name falls back to
        // 1.
        int type = 1;
        switch (filterName) {
            case "origin":
                type = 1;
                break;
            case "ziran":
                type = 2;
                break;
            case "danya":
                type = 3;
                break;
            case "fennen":
                type = 4;
                break;
            case "qingxin":
                type = 5;
                break;
            case "hongrun":
                type = 6;
                break;
        }
        return type;
    }

    private boolean isCameraEnabled() {
        return mCamera != null && mCamera.isCameraEnable();
    }

    /**
     * The menu stub is inflated on first use only; afterwards the stub id is gone and only
     * visibility is set. Listeners and mute state are bound on each show.
     */
    private void showMenuUI() {
        ViewStub stubMenu = (ViewStub) findViewById(R.id.stub_ovo_menu);
        if (stubMenu != null) {
            stubMenu.inflate();
        }
        View containerMenu = findViewById(R.id.container_menu);
        containerMenu.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_switch_camera).setOnClickListener(this);
        findViewById(R.id.iv_beauty).setOnClickListener(this);
        mMuteBtn = findViewById(R.id.iv_mute);
        mMuteBtn.setOnClickListener(this);
        mMuteTextView = (TextView) findViewById(R.id.tv_mute);
        onUpdateMuteBtn();
        ScreenUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * Both choices close the call; accepting also opens verification first.
     */
    public void showGoAuthDialog(final Activity activity) {
        ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                AppHelper.getInstance().getUserInfoProvider().toAuth(activity);
                doClose();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                doClose();
            }
        };
        dialog.message(activity.getString(R.string.auth_verify_ask_for))
                .positiveAction(activity.getString(R.string.auth_verify_to_do))
                .negativeAction(activity.getString(R.string.setting_cancel));

        if (activity instanceof FragmentActivity) {
            AppHelper.showDialogFragment((FragmentActivity)activity, dialog);
        }
    }

    /**
     * Stores the returned verification status on the current user. The runnable runs in
     * onFinished, so it runs whether or not the request succeeded.
     */
    public static void requestAuthInfo(final Runnable runnable) {
        RequestManager.getInstance().get(ApiUrls.AUTH_IS_VERIFIED, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
                params.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse data) {
                int code = data.getSimpleDataInt("code");
                int manual = data.getSimpleDataInt("manual");
                User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                user.setVerifyCode(code, manual);
                AppHelper.getInstance().getUserInfoProvider().setUser(user);
            }

            @Override
            public void onFinished() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Sends the do-not-disturb choice, "1" or "0"; only on success does the cancel toast show and
     * the call close.
     */
    private void doDisturbRequest(final String on) {
        RequestManager.getInstance().post(ApiUrls.ONE_VS_ONE_USER_SWITCH_OP, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("disturb_on", on);
                return params;
            }

            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.request_committing);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (isAnchor()) {
                    ToastUtils.Short(R.string.live_one_vs_one_cancel_chat);
                } else {
                    ToastUtils.Short(R.string.live_one_vs_one_cancel_dial);
                }
                doClose();
            }
        });
    }

    /**
     * A visible view becomes INVISIBLE, or GONE when gone is true; a view in any other state
     * becomes VISIBLE.
     */
    protected void reverseViewVisibility(View view, boolean gone) {
        if (view != null) {
            int visibility = View.INVISIBLE;
            if (view.getVisibility() == View.VISIBLE) {
                if (gone) visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            view.setVisibility(visibility);
        }
    }

    protected void reverseViewGone(View view) {
        reverseViewVisibility(view, true);
    }

    protected void reverseViewVisible(View view) {
        reverseViewVisibility(view, false);
    }

    private void cancelOneVsOneNotification() {
        NotificationUtils.cancelNotification(this, 20000);
    }

    private void hideChatInput() {
        mChatEditText.setVisibility(View.INVISIBLE);
    }

    /**
     * The input is made visible only when its bottom margin already equals the keyboard height;
     * otherwise this call only moves it to that height. Focus is requested either way.
     */
    private void showChatInput(int keyboardHeight) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mChatEditText.getLayoutParams();
        if (layoutParams.bottomMargin == keyboardHeight) {
            mChatEditText.setVisibility(View.VISIBLE);
        } else {
            layoutParams.bottomMargin = keyboardHeight;
            mChatEditText.setLayoutParams(layoutParams);
        }
        mChatEditText.requestFocus();
    }

    /**
     * hasFrontCamera returns -1 when no front camera exists; the back facing constant is used as
     * the camera id then.
     */
    protected void initCamera() {
        mRenderer = new CameraRenderer(this);
        TextureView cameraView = getCameraView();
        cameraView.setSurfaceTextureListener(mRenderer);
        mRenderer.setTextureView(cameraView, true, mVideoOutputWidth, mVideoOutputHeight);
        mCameraHelper = new CameraHelper(this);
        mFrontCameraId = mCameraHelper.hasFrontCamera();
        if (mFrontCameraId == -1) {
            mFrontCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        mCamera = new CameraManager(mFrontCameraId, mCameraHelper, mRenderer, getMainLooper());
        mCamera.setLiveFlag();
    }

    /**
     * Built only for video calls when the renderer exists, none has been built yet, and beauty
     * mode is enabled (default on). Saved values are restored, with blur stored on a 0 to 1 scale
     * and scaled by 6; defaults are blur 3, eye 0.5, thin 1, color 1.
     */
    private void initFaceU() {
        if (mWebSocketPresenter.isVideoCallType() && mRenderer != null && mFuRenderer == null && PreferenceStore.instance().getBoolean("live_push_beauty_mode", true)) {
            mFuRenderer = new BeautyRenderer.BeautyRendererBuilder("v3.bundle", BeautyAuthPack.getAuthPack(), this)
                    .maxFaces(1)
                    .faceBeautyBundle("face_beautification.bundle")
                    .inputTextureType(0)
                    .createEGLContext(false)
                    .needReadBackImage(false)
                    .inputImageOrientation(0)
                    .build();
            mFuRenderer.setFaceBeautyBlurLevel(PreferenceStore.instance().getFloat("beauty_blur", 0.5F) * 6);
            mFuRenderer.setFaceBeautyColorLevel(PreferenceStore.instance().getFloat("beauty_color", 1F));
            mFuRenderer.setFaceBeautyEnlargeEye(PreferenceStore.instance().getFloat("beauty_eye", 0.5F));
            mFuRenderer.setFaceBeautyCheekThin(PreferenceStore.instance().getFloat("beauty_thin", 1F));
            mFuRenderer.setFilterName(PreferenceStore.instance().getString("beauty_filter", "ziran"));
            mFuRenderer.createItemAtIndex(PreferenceStore.instance().getString("beauty_filter", "ziran"), 1);
            mRenderer.bindFuRender(mFuRenderer);
        }
    }

    /**
     * Warns when a network is up but not on WiFi, refreshes the gift view whenever the config
     * update succeeds, and starts that update; onDestroy clears the callback.
     */
    private void initGiftConfig() {
        String networkType = NetworkMonitor.getInstance().getNetworkDetailType();
        if (networkType != null && !networkType.equals("WiFi") && NetworkMonitor.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.netstate_mobile);
        }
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
     * The keyboard moves the chat input, and a navigation bar change sets the bottom padding to
     * the height reported by getNavigationHideHeight.
     */
    private void initKeyboardEvents() {
        KeyboardUtils.build().setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardSize, boolean hidden) {
                switchChatInput(keyboardSize, hidden);
            }

            @Override
            public void onNavigationBarChanged(int navigationHeight) {
                mContentContainer.setPadding(mContentContainer.getPaddingLeft(), mContentContainer.getPaddingTop(), mContentContainer.getPaddingRight(), getNavigationHideHeight());
            }
        });
    }

    private void switchChatInput(int keyboardHeight, boolean hidden) {
        if (hidden) {
            hideChatInput();
        } else {
            showChatInput(keyboardHeight);
        }
    }

    private void setupChatInput() {
        mChatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME send action or an Enter key event sends; other actions are passed
                // on.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Uses the class type because the call controller does not exist yet when initView calls this.
     * The other-camera switch is for the anchor only, charging for the user only.
     */
    private void setupAnchorOrUserView() {
        boolean isAnchor = this instanceof OneVsOneAnchorActivity;
        mOtherCameraMenuIv.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        mChargeMenuIv.setVisibility(isAnchor ? View.GONE : View.VISIBLE);
    }

    /**
     * Listens for phone state broadcasts so an incoming or outgoing phone call can end this one.
     */
    private void registerPhoneStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        mPhoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(mPhoneStateReceiver, filter);
    }
}
