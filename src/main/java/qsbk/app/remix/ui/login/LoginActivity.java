/*
 * Runs the login screen, which offers login either through the Shanyan one-key SDK auth page or
 * through this activity's own phone, WeChat, Sina, QQ and Qiubai buttons. Depending on the "from"
 * extra, startup either goes straight to the one-key check or first requires privacy consent, and
 * the SDK page is opened only after init and phone-info prefetch both return code 1022. Both the
 * one-key path and requestBind post to the server and converge on onLoginSuccess, which stores the
 * account and calls toNext to choose the next screen and finish. The shared flag
 * mOneKeyLoginPageOpen tells onResume whether to reveal this activity's own options, and a
 * server-supplied background video URL is cached in preferences as a fallback.
 */
package qsbk.app.remix.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.FeedItem2;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.live.util.DomainConfigManager;
import qsbk.app.live.util.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.nav.ExitHelper;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;
import qsbk.app.remix.ui.mobilebind.MobileBindActivity;
import qsbk.app.remix.ui.widget.VideoPlayerView;

/**
 * Registered under the ARouter path "/user/login", so it can be opened by path as well as through
 * the static launch methods.
 */
@Route(path = "/user/login")
public class LoginActivity extends BaseBindActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    /**
     * Values for the "from" intent extra read in init: FROM_SPLASH adds a version check and the
     * privacy gate, and FROM_ACCOUNT_MANAGER skips the exit handling in finish.
     */
    public static int FROM_NORMAL = 0;
    public static int FROM_ACCOUNT_MANAGER = 1;
    public static int FROM_SPLASH = 2;
    /**
     * Holds FROM_NORMAL until init reads the extra, and stays at that value when the extra is
     * absent.
     */
    protected int mFromType = FROM_NORMAL;

    /**
     * Matches the request code 1 that toBindPhone passes to ARouter, so returning from the phone
     * login page is handled in onActivityResult.
     */
    protected static final int REQUEST_CODE_REGISTER = 1;

    /**
     * Accepted in onActivityResult, together with REQUEST_CODE_REGISTER, as a request code after
     * which a logged-in user moves on through toNext.
     */
    private static final int REQUEST_CODE_INFO_COMPLETE = 1000;

    /**
     * The background video covers ivLoginBg once buffering ends; until then, or when no URL is
     * ever set, the static image stays visible.
     */
    protected VideoPlayerView mVideoPlayerView;
    protected ImageView ivLoginBg;
    /**
     * The five login buttons are disabled in onClick and re-enabled in onResume and
     * onWindowFocusChanged; mLoginPhone's clickable state also gates getOneKeyLoginPhoneSuccess.
     */
    protected View mLoginPhone;
    protected View mLoginWechat;
    protected View mLoginSina;
    protected View mLoginQQ;
    protected View mLoginQiubai;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppNavigator.isLogin() && (requestCode == REQUEST_CODE_INFO_COMPLETE || requestCode == REQUEST_CODE_REGISTER || requestCode == RESULT_CANCELED)) {
            toNext();
        } else {
            checkOneKeyLogin();
        }
    }

    protected void init() {
        mFromType = getIntent().getIntExtra("from", FROM_NORMAL);
        // Transparent window background, so the SDK page and the video layer show through without
        // an opaque window color.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Only non-splash entries attach Slidr's swipe-to-dismiss and start the one-key check at
        // once; a splash entry checks for updates and may have to pass the privacy dialog first.
        if (mFromType != FROM_SPLASH) {
            Slidr.attach(this, AppNavigator.getSlidrConfig());
            checkOneKeyLogin();
        } else {
            AppNavigator.checkVersionUpdate(this);
            // The "user_privacy_policy" flag defaults to false, so on a first splash launch the
            // one-key check waits until the dialog is dismissed with consent.
            if (!PreferenceStore.instance().getBoolean("user_privacy_policy", false)) {
                showUserPrivacyPolicyDialog();
            } else {
                checkOneKeyLogin();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mFromType != FROM_ACCOUNT_MANAGER && !AccountManager.getInstance().isLogin()) {
            ExitHelper.getInstance().onBackPressed(null, true);
        }
    }

    @Override
    protected void initView() {
        // setUp runs before the views are looked up; all five buttons share this activity's
        // onClick.
        setUp();
        mVideoPlayerView = findViewById(R.id.video_player_view);
        ivLoginBg = findViewById(R.id.iv_login_bg);
        mLoginPhone = findViewById(R.id.btn_phone);
        mLoginWechat = findViewById(R.id.btn_wechat);
        mLoginSina = findViewById(R.id.btn_sina);
        mLoginQQ = findViewById(R.id.btn_qq);
        mLoginQiubai = findViewById(R.id.btn_qiubai);
        mLoginPhone.setOnClickListener(this);
        mLoginWechat.setOnClickListener(this);
        mLoginSina.setOnClickListener(this);
        mLoginQQ.setOnClickListener(this);
        mLoginQiubai.setOnClickListener(this);

        initUserProtocol();

    }

    /**
     * Chains three asynchronous SDK steps: init, then getPhoneInfo when init returns 1022, then
     * the auth page when getPhoneInfo also returns 1022. Each result is logged and reported
     * through statOneKeyLogin. A failure is sent to StatsAgent, and the screen keeps the login
     * options that onResume has shown. It can run again from onActivityResult and from the privacy
     * dialog.
     */
    protected void checkOneKeyLogin() {
        // 初始化闪验SDK，成功后预取号
        OneKeyLoginManager.getInstance().setDebug(Logger.LOGGABLE);
        OneKeyLoginManager.getInstance().init(getApplicationContext(), "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Logger.d(TAG, "getInitStatus " + code + " - " + result);
                statOneKeyLogin("1", code, result);
                // Only code 1022 continues to the phone-info prefetch; any other init code ends
                // the chain here after the stats event.
                if (1022 == code) {
                    OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                        @Override
                        public void getPhoneInfoStatus(int code, String result) {
                            Logger.d(TAG, "getPhoneInfoStatus " + code + " - " + result);
                            statOneKeyLogin("2", code, result);
                            if (1022 == code) {
                                getOneKeyLoginPhoneSuccess();
                            } else {
                                StatsAgent.onEvent(getApplicationContext(), "OneKeyLogin", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(),
                                        "getPhoneInfoStatus", String.valueOf(code), result);
                            }
                        }
                    });
                } else {
                    StatsAgent.onEvent(getApplicationContext(), "OneKeyLogin", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(),
                            "init", String.valueOf(code), result);
                }
            }
        });
    }

    /**
     * Sends one "loginOneKeyInitResult" event with the step ("1" init, "2" phone info, "3" open
     * auth page, "4" login result), the code as a string and the SDK message. A JSONException is
     * only printed, and the event is still sent with whatever fields were put.
     */
    private void statOneKeyLogin(String loginStep, int loginCode, String loginMsg) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("loginOneKeyInitStep", loginStep);
            jo.put("loginOneKeyInitCode", loginCode + "");
            jo.put("loginOneKeyInitErrorMsg", loginMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("loginOneKeyInitResult", jo);
    }

    /**
     * Set true only when openLoginAuth reports 1000. It is cleared on open failure, on login
     * success and on any button click, so onResume shows this activity's options only while the
     * SDK page is not covering them.
     */
    private boolean mOneKeyLoginPageOpen;

    private void getOneKeyLoginPhoneSuccess() {
        // The callback can arrive late, so the page opens only while this activity is resumed and
        // not finishing, and while mLoginPhone is still clickable. A click in onClick has disabled
        // it, so a login already in progress is not covered by the SDK page.
        if (isOnResume && !isFinishing() && mLoginPhone.isClickable()) {
            // 隐藏原有的登录选项
            View containerLoginOptions = findViewById(R.id.container_login_options);
            if (containerLoginOptions != null) {
                containerLoginOptions.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(containerLoginOptions, View.GONE);
            }
            View ivUp = findViewById(R.id.iv_up);
            if (ivUp != null) {
                ivUp.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ivUp, View.GONE);
            }
            hideSavingDialog();
            ShanYanUIConfig.Builder mUior = new ShanYanUIConfig.Builder();
            mUior.setAuthBGImgPath(new ColorDrawable(Color.TRANSPARENT));
            mUior.setStatusBarColor(Color.TRANSPARENT);
            // 设置状态栏样式为亮色
            mUior.setLightColor(true);


            // 根布局部分
            mUior.setAuthNavTransparent(true);
            // 隐藏应用logo
            mUior.setLogoHidden(true);
            // 隐藏闪验标语
            mUior.setShanYanSloganHidden(true);
            // 应用自定义的关闭按键
            mUior.setNavReturnBtnHeight(12);
            mUior.setNavReturnBtnWidth(12);
            mUior.setNavReturnBtnOffsetX(12);
            mUior.setNavReturnImgPath(getResources().getDrawable(R.drawable.ic_login_close));
            mUior.setNavText("");
            // Login button width is the screen width minus 70dp, in pixels, divided by density to
            // convert back. Example: 1080px at density 3 gives 1080 - 210 = 870, then 870 / 3 =
            // 290. A density of 0 or less falls back to dividing by 3.
            int screenWidth = ScreenUtils.getScreenWidth();
            int logBtnX_y = screenWidth - ScreenUtils.dp2Px(70);
            int logBtnWidth = (int) (logBtnX_y / (getResources().getDisplayMetrics().density > 0 ? getResources().getDisplayMetrics().density : 3));

            mUior.setNumberBold(true);
            mUior.setNumberColor(Color.WHITE);
            mUior.setNumberSize(24);
            mUior.setNumFieldHeight(50);
            // Number field position: 151 from the left and 293 from the bottom. The phoneParam
            // label below uses the same bottom offset, so the two line up.
            mUior.setNumFieldOffsetX(151);
            mUior.setNumFieldOffsetBottomY(293);

            // Same width as the login button and 50dp tall. Its bottom margin of 238 + 55 = 293dp
            // matches setNumFieldOffsetBottomY(293), so this framed label sits behind the phone
            // number, and its 30dp left padding keeps the text clear of the number at offset 151.
            RelativeLayout.LayoutParams phoneParam = new RelativeLayout.LayoutParams(screenWidth - ScreenUtils.dp2Px(70), ScreenUtils.dp2Px(50));
            phoneParam.setMargins(0, 0, 0, ScreenUtils.dp2Px(238 +55));
            phoneParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            phoneParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            TextView tvUseSamePhoneNumber = new TextView(getActivity());
            tvUseSamePhoneNumber.setTextColor(Color.WHITE);
            tvUseSamePhoneNumber.setTextSize(16);
            tvUseSamePhoneNumber.setText("本机号码  |");
            tvUseSamePhoneNumber.setBackgroundResource(R.drawable.login_phone_btn_bg);
            tvUseSamePhoneNumber.setGravity(Gravity.CENTER_VERTICAL);
            tvUseSamePhoneNumber.setPadding(ScreenUtils.dp2Px(30), 0, 0, 0);
            tvUseSamePhoneNumber.setLayoutParams(phoneParam);
            mUior.addCustomView(tvUseSamePhoneNumber, false, false,null);

            // The one-key button reuses the WeChat button background and sits 223 from the bottom,
            // below the number row at 293.
            mUior.setLogBtnImgPath(getResources().getDrawable(R.drawable.login_wechat_btn_bg));
            mUior.setLogBtnWidth(logBtnWidth);
            mUior.setLogBtnHeight(50);
            mUior.setLogBtnText("一键登录");
            mUior.setLogBtnTextColor(Color.WHITE);
            mUior.setLogBtnTextSize(16);
            mUior.setLogBtnTextBold(true);
            mUior.setLogBtnOffsetBottomY(223);


            // Full-width row 50 + 44 = 94dp above the bottom. It reuses the normal button ids with
            // this activity as listener, so taps on the SDK page go through the same onClick
            // switch.
            RelativeLayout.LayoutParams customParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            customParams.setMargins(0, 0, 0, ScreenUtils.dp2Px(50 + 44));
            customParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            customParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            View customView = getLayoutInflater().inflate(R.layout.item_login_one_key_custom_view, null, false);
            customView.setLayoutParams(customParams);
            customView.findViewById(R.id.btn_phone).setOnClickListener(this);
            customView.findViewById(R.id.btn_wechat).setOnClickListener(this);
            customView.findViewById(R.id.btn_qq).setOnClickListener(this);
            customView.findViewById(R.id.btn_sina).setOnClickListener(this);
            customView.findViewById(R.id.btn_qiubai).setOnClickListener(this);
            mUior.addCustomView(customView, false, false, null);

            //协议部分
            int colorWhite50 = getResources().getColor(R.color.transparent_50_percent_white);
            // Privacy links use the same #32C5FF as the spans in initUserProtocol, and point to
            // the same URLs with "?package=" plus this app's package name.
            mUior.setAppPrivacyColor(colorWhite50, Color.parseColor("#32C5FF"));
            mUior.setAppPrivacyOne(getResources().getString(R.string.setting_about_user_protocol), ApiUrls.USER_POLICY + "?package=" + getPackageName());
            mUior.setAppPrivacyTwo(getResources().getString(R.string.setting_about_privacy_policy), ApiUrls.PRIVACY_POLICY + "?package=" + getPackageName());
            mUior.setPrivacyTextSize(12);
            mUior.setPrivacyOffsetBottomY(37);
            // 是否隐藏勾选框
            mUior.setCheckBoxHidden(true);
            mUior.setOperatorPrivacyAtLast(true);
            mUior.setPrivacyGravityHorizontalCenter(true);

            // Connector strings that the SDK puts around the two app agreements and the operator
            // agreement, which setOperatorPrivacyAtLast places last.
            mUior.setPrivacyText("登录即代表同意", "、", "和", "、", "并授权本平台获取手机号码");
            mUior.setSloganHidden(false);
            mUior.setSloganTextSize(12);
            int colorWhite = getResources().getColor(R.color.transparent_50_percent_white);
            mUior.setSloganTextColor(colorWhite);
            mUior.setSloganOffsetBottomY(15);

            // The theme must be set before openLoginAuth, which reads it when drawing the page.
            OneKeyLoginManager.getInstance().setAuthThemeConfig(mUior.build(), null);
            // The first listener reports whether the auth page opened; the second reports the
            // outcome of the one-key login itself.
            OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
                @Override
                public void getOpenLoginAuthStatus(int code, String result) {
                    Logger.d(TAG, "getOpenLoginAuthStatus " + code + " - " + result);
                    statOneKeyLogin("3", code, result);
                    // Code 1000 marks the page as open; if this activity began finishing
                    // meanwhile, the SDK page is closed so it does not remain on screen alone.
                    if (1000 == code) {
                        mOneKeyLoginPageOpen = true;
                        if (isFinishing()) {
                            OneKeyLoginManager.getInstance().finishAuthActivity();
                        }
                    } else {
                        mOneKeyLoginPageOpen = false;
                        StatsAgent.onEvent(getApplicationContext(), "OneKeyLogin", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(),
                                "getOpenLoginAuthStatus", String.valueOf(code), result);
                        // 如果授权页拉起失败，则显示老的登录页面
                        showLoginOptions();
                    }
                }
            }, new OneKeyLoginListener() {
                @Override
                public void getOneKeyLoginStatus(int code, String result) {
                    Logger.d(TAG, "getOneKeyLoginStatus " + code + " - " + result);
                    statOneKeyLogin("4", code, result);
                    // On 1000, the "token" from the result JSON is stored in the token field and
                    // sent as phone_token to MOBILE_FAST_SIGNIN. A parse failure leaves token at
                    // its earlier value. Success goes to onLoginSuccess with platform 0.
                    if (1000 == code) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            token = resultJson.optString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        statLoginOptionEvent("okl");
                        RequestManager.getInstance().post(ApiUrls.MOBILE_FAST_SIGNIN, new JsonResponseCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("phone_token", token);
                                return params;
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                onLoginSuccess(response, 0);
                            }
                        });
                    } else if (1011 == code) {
                        // Code 1011 closes the login screen, and finish then runs the exit
                        // handling if no account is logged in.
                        finish();
                    } else {
                        // Any other code shows the SDK message as a toast and falls back to the
                        // phone number login page.
                        ToastUtils.Short(result);
                        StatsAgent.onEvent(getApplicationContext(), "OneKeyLogin", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(),
                                "getOneKeyLoginStatus", String.valueOf(code), result);
                        toBindPhone();
                    }
                }
            });
        }
    }

    /**
     * Order matters: the SDK page is closed and its flag cleared, and the old account is cleared
     * before the new user, token and usersig are stored. Then the login is recorded in
     * LoginDataManager, the uid is remembered, push binding and config are refreshed, first-login
     * flags are saved, and toNext finishes the screen.
     */
    private void onLoginSuccess(BaseResponse response, int loginPlatform) {
        ToastUtils.Long(R.string.login_success);

        saveLastLoginPlatform(loginPlatform);

        OneKeyLoginManager.getInstance().finishAuthActivity();
        mOneKeyLoginPageOpen = false;

        User user = response.getResponse("user", new TypeToken<User>() {
        });
        AccountManager.getInstance().clearAccount(false);
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().setToken(response.getSimpleDataStr("token"));
        AccountManager.getInstance().setUserSig(response.getSimpleDataStr("usersig"));

        // Records this account, its token and the platform number, unless LoginDataManager already
        // holds it.
        LoginDataManager.getInstance().addNewLoginDataIfNotExists(new FeedItem2(user, response.getSimpleDataStr("token"), loginPlatform));

        if (user != null) {
            // Saved platform id, sent as "pre" by the next third-party sign-in in requestBind; it
            // is skipped when the response has no user.
            PreferenceStore.instance().putString("last_login_uid", String.valueOf(user.getPlatformId()));
        }

        toPushUserBind();
        ConfigManager.instance().deleteConfigAndUpdate();//清空config
        // "isnew" drives both the recommend_follow preference and GuideManager's state for this
        // uid.
        boolean isFirst = response.getSimpleDataBoolean("isnew");
        long uid = AccountManager.getInstance().getUserId();
        PreferenceStore.instance().putBoolean("recommend_follow", isFirst);

        GuideManager.setState(this, uid, isFirst);
        StatsAgent.onEvent(this, "login_success", String.valueOf(uid), String.valueOf(loginPlatform), Boolean.toString(isFirst), "");

        JSONObject user2 = response.getData("user");
        // bound_ph: 0 代表没绑定手机号 其它值代表已绑定
        int boundPhone = user2 != null ? user2.optInt("bound_ph", 1) : 1;
        PreferenceStore.instance().putBoolean("user_phone_bind", boundPhone == 0);

        toNext();
    }

    /**
     * Maps the login platform to the saved default share platform: 1 → 2, 2 → 3, 3 → 5. One-key
     * login (0) and any other value keep -1, so nothing is written.
     */
    private void saveLastLoginPlatform(int loginPlatform) {
        int lastSharePlatform = -1;
        switch (loginPlatform) {
            case 1:
                lastSharePlatform = 2;
                break;

            case 2:
                lastSharePlatform = 3;
                break;

            case 3:
                lastSharePlatform = 5;
                break;

        }
        if (lastSharePlatform > 0) {
            PreferenceStore.instance().putInt("live_push_default_share_platform", lastSharePlatform);
        }
    }

    /**
     * Adolescent mode is true only when a user exists and is_youngboys is 1. The phone-binding
     * page takes priority, then the adolescent list. The main screen is started only when this
     * activity is the task root; otherwise finishing returns to the screen underneath. RESULT_OK
     * and finish follow in every case.
     */
    private void toNext() {
        User user = AccountManager.getInstance().getUser();
        AccountManager.getInstance().setAdolescentMode(user != null && user.is_youngboys == 1);

        // 绑定手机号
        boolean isUserPhoneBind = PreferenceStore.instance().getBoolean("user_phone_bind", false);
        if (isUserPhoneBind) {
            MobileBindActivity.launch(this, 2);
        } else {
            if (AccountManager.getInstance().isAdolescentMode()) {
                AdolescentVideoListActivity.launch(this);
            } else if (isTaskRoot()) {
                AppHelper.getInstance().getUserInfoProvider().toMain(this);
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void requestBind(final int flag) {
        if (!isFinishing()) {
            showSavingDialog(R.string.login_processing);
        }

        RequestManager.getInstance().post(ApiUrls.SIGNIN, new JsonResponseCallback() {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Source", "android_" + DeviceUtils.getSystemVersion());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("token", token);
                params.put("sns", sns);
                params.put("openid", openid);
                params.put("expires", Long.toString(expires));

                String lastLoginUid = PreferenceStore.instance().getString("last_login_uid", "");
                if (!TextUtils.isEmpty(lastLoginUid)) {
                    params.put("pre", PreferenceStore.instance().getString("last_login_uid", ""));
                }
                return params;
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                onLoginSuccess(response, flag);
            }
        }, "Third_Part_Login");
    }

    /**
     * Request code 1 equals REQUEST_CODE_REGISTER, so onActivityResult either moves on after login
     * or restarts the one-key check.
     */
    protected void toBindPhone() {
        ARouter.getInstance().build("/user/mobile/login").navigation(this, 1);
        statLoginOptionEvent("ph");
    }

    private void showUserPrivacyPolicyDialog() {
        // The dialog cannot be closed by an outside tap. On dismiss, the
        // "login_user_protocol_checkbox" preference (default false) decides between finishing,
        // which may exit the app, and starting the one-key check.
        UserProtocolDialog dialog = new UserProtocolDialog(LoginActivity.this);
        dialog.setOnDismissListener(dialog1 -> {
            boolean hasCheckUserProtocol = PreferenceStore.instance().getBoolean("login_user_protocol_checkbox", false);
            if (!hasCheckUserProtocol) {
                // 用户未同意协议，关闭页面
                LoginActivity.this.finish();
            } else {
                checkOneKeyLogin();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // 关闭一键登录页面
        mOneKeyLoginPageOpen = false;
        OneKeyLoginManager.getInstance().finishAuthActivity();
        if (v.getId() != R.id.register && v.getId() != R.id.btn_phone) {
            showSavingDialog(getResources().getString(R.string.login_ready));
        }
        mLoginPhone.setClickable(false);
        mLoginWechat.setClickable(false);
        mLoginSina.setClickable(false);
        mLoginQQ.setClickable(false);
        mLoginQiubai.setClickable(false);

        switch (v.getId()) {
            case R.id.btn_phone:
                toBindPhone();
                break;
            case R.id.btn_wechat:
                toBindWechat();
                break;
            case R.id.btn_qq:
                toBindQQ();
                break;
            case R.id.btn_sina:
                toBindSina();
                break;
            case R.id.btn_qiubai:
                toBindQiubai();
                break;
            default:
                hideSavingDialog();
                break;
        }
    }

    public static void launch(Context context) {
        launch(context, FROM_NORMAL);
    }

    /**
     * A non-Activity context needs NEW_TASK, and CLEAR_TASK makes login the only screen in that
     * task. CLEAR_TOP always closes screens above an existing login instance, and "from" carries
     * the entry type read in init.
     */
    public static void launch(Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        setupVideoPlayerView();
    }

    /**
     * Turns two substrings of the view's existing text, found by matching the two string
     * resources, into link spans for the user agreement and privacy policy. For example, a
     * 4-character match at index 10 covers 10 to 14, end exclusive. A layout without the view logs
     * and returns.
     */
    protected void initUserProtocol() {
        TextView tvUserProtocol = findViewById(R.id.tv_user_protocol);
        if (tvUserProtocol == null) {
            Logger.e(TAG, "initUserProtocol: tvUserProtocol is null and return immediately");
            return;
        }

        String userProtocolStr = tvUserProtocol.getText().toString();
        String userProtocolPrefix = getString(R.string.login_user_protocol);
        int userPolicyStartIndex = userProtocolStr.indexOf(userProtocolPrefix);
        int userPolicyEndIndex = userPolicyStartIndex + userProtocolPrefix.length();

        SpannableString userProtocolSpannable = new SpannableString(userProtocolStr);
        userProtocolSpannable.setSpan(new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                AppNavigator.toOpenLocalWeb(getActivity(), ApiUrls.USER_POLICY + "?package=" + getPackageName(), "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#32C5FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, userPolicyStartIndex, userPolicyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyProtocolPrefix = getString(R.string.login_privacy_policy);
        int privacyPolicyStartIndex = userProtocolStr.indexOf(privacyProtocolPrefix);
        int privacyPolicyEndIndex = privacyPolicyStartIndex + privacyProtocolPrefix.length();
        userProtocolSpannable.setSpan(new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                AppNavigator.toOpenLocalWeb(getActivity(), ApiUrls.PRIVACY_POLICY + "?package=" + getPackageName(), "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#32C5FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, privacyPolicyStartIndex, privacyPolicyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvUserProtocol.setText(userProtocolSpannable);
        // A transparent highlight avoids a colored flash on tap, and LinkMovementMethod is
        // required for ClickableSpan to receive touches.
        tvUserProtocol.setHighlightColor(Color.TRANSPARENT);
        tvUserProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Configures the background player as a silent backdrop: autoplay and loop, with double-tap
     * like and the play button disabled. The static image is hidden once buffering ends, then the
     * URL is requested.
     */
    private void setupVideoPlayerView() {
        if (mVideoPlayerView == null) {
            Logger.d(TAG, "setupVideoPlayerView: mVideoPlayerView is null and return immediately");
            return;
        }

        mVideoPlayerView.setDoubleTapLike(false);
        mVideoPlayerView.setPlayBtnClickable(false);
        mVideoPlayerView.setAutoPlay(true);
        mVideoPlayerView.setLoop(true);
        mVideoPlayerView.setOnProgressUpdateListener(new VideoPlayerView.OnProgressUpdateListenerAdapter() {

            @Override
            public void onBufferingEnd() {
                ivLoginBg.setVisibility(View.GONE);
            }
        });
        requestBackgroundVideo();
    }

    /**
     * A non-empty "video_url" under "loginpagevideo" is played and cached. An empty URL or a
     * failed request falls back to the cached one. A response without the object returns without a
     * fallback, leaving the static image.
     */
    private void requestBackgroundVideo() {
        RequestManager.getInstance().get(ApiUrls.LOGIN_PAGE_VIDEO, new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                JSONObject data = response.parent.optJSONObject("loginpagevideo");
                if (data == null) {
                    return;
                }
                String videoUrl = data.optString("video_url");
                if (!TextUtils.isEmpty(videoUrl)) {
                    mVideoPlayerView.setVideoPath(videoUrl);
                    PreferenceStore.instance().putString("login_page_video_url", videoUrl);
                } else {
                    loadLastLoginBg();
                }
            }

            @Override
            public void onFailed(int errorNo, String error) {
                loadLastLoginBg();
            }
        }, TAG, true);
    }

    /**
     * Plays the URL cached by an earlier successful request; with nothing cached, the static
     * background image stays.
     */
    private void loadLastLoginBg() {
        String lastLoginUrl = PreferenceStore.instance().getString("login_page_video_url", "");
        if (!TextUtils.isEmpty(lastLoginUrl)) {
            mVideoPlayerView.setVideoPath(lastLoginUrl);
        }
    }

    /**
     * Shows the options and up arrow hidden in getOneKeyLoginPhoneSuccess and hides the progress
     * dialog, as a posted task rather than at once. Called from onResume when no SDK page is open
     * and when the page fails to open.
     */
    private void showLoginOptions() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                View containerLoginOptions = findViewById(R.id.container_login_options);
                if (containerLoginOptions != null) {
                    containerLoginOptions.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(containerLoginOptions, View.VISIBLE);
                }
                View ivUp = findViewById(R.id.iv_up);
                if (ivUp != null) {
                    ivUp.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(ivUp, View.VISIBLE);
                }
                hideSavingDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mOneKeyLoginPageOpen) {
            showLoginOptions();
        }

        hideSavingDialog();
        mLoginPhone.setClickable(true);
        mLoginWechat.setClickable(true);
        mLoginSina.setClickable(true);
        mLoginQQ.setClickable(true);
        mLoginQiubai.setClickable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mVideoPlayerView) {
            mVideoPlayerView.stop();
            mVideoPlayerView.release();
        }

        OneKeyLoginManager.getInstance().removeAllListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DomainConfigManager.refreshDomain();
        if (hasFocus) {
            hideSavingDialog();
            mLoginPhone.setClickable(true);
            mLoginWechat.setClickable(true);
            mLoginSina.setClickable(true);
            mLoginQQ.setClickable(true);
            mLoginQiubai.setClickable(true);
        }
    }
}
