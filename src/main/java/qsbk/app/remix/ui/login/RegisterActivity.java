/*
 * Drives one phone-number screen that either signs the user in with an SMS code or, when started
 * with the "forgetPwd" origin, resets the password using a code plus a new password. initData
 * reads the origin and a prefilled phone from the intent, and text watchers then keep the submit
 * and get-code buttons enabled only while the fields they need are non-empty. A code request that
 * succeeds starts a 60-second countdown, and the running timer also blocks the get-code button.
 * Submitting validates the fields, posts to one of two endpoints, stores the returned account and
 * finishes with RESULT_OK. onDestroy cancels the countdown, and finish opens the main screen first
 * when this activity is the task root.
 */
package qsbk.app.remix.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.EncryptUtils;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.model.FeedItem2;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.util.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.receiver.PushHandler;

/**
 * 手机登录/注册
 */
@Route(path = "/user/mobile/login")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult handles both request codes the same way: it passes RESULT_OK on to the
     * caller, then closes this screen.
     */
    private static final int REQUEST_MOBILE_LOGIN = 1;
    private static final int REQUEST_INFO_COMPLETE = 2;
    private TextView mGetCodeTV;
    private Button mRegisterBTN;
    private EditText mPhoneET;
    private EditText mPwdET;
    private EditText mCodeET;
    private ImageView mClearPhoneIV;
    private ImageView mClearPwdIV;
    private ImageView mClearCodeIV;

    /**
     * Origin tag from the launching intent. The value "forgetPwd" switches the whole screen into
     * password-reset mode, and it is read through isFromForgetPwd.
     */
    private String from;
    /**
     * Non-null only while a resend countdown runs. setGetCodeBtnEnable relies on this to keep
     * get-code disabled, and both onFinish and onDestroy set it back to null.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the activity underneath show through while the
        // Slidr swipe gesture drags this screen away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }

    @Override
    protected void initView() {
        setUp();

        mGetCodeTV = findViewById(R.id.btn_get_code);
        mRegisterBTN = findViewById(R.id.btn_register);
        mPhoneET = findViewById(R.id.et_phone);
        mPwdET = findViewById(R.id.et_pwd);
        mCodeET = findViewById(R.id.et_code);
        mClearPhoneIV = findViewById(R.id.iv_clear);
        mClearPwdIV = findViewById(R.id.iv_clear_pwd);
        mClearCodeIV = findViewById(R.id.iv_clear_code);

        mGetCodeTV.setOnClickListener(this);
        mRegisterBTN.setOnClickListener(this);
        mClearPhoneIV.setOnClickListener(this);
        mClearPwdIV.setOnClickListener(this);
        mClearCodeIV.setOnClickListener(this);

        // The listener is set in both modes, but initData makes the password-login link visible
        // only in sign-in mode.
        $(R.id.tv_pwd_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "content" extra yields null, which setText shows as empty text.
            from = intent.getStringExtra("from");
            mPhoneET.setText(intent.getStringExtra("content"));
        }

        // Reset mode reveals the new-password row and its divider. Sign-in mode hides the tips and
        // shows the password-login link and the login-way tip instead.
        if (isFromForgetPwd()) {
            setTitle(getResources().getString(R.string.register_forget_pwd));
            mPwdET.setHint(getResources().getString(R.string.login_pwd_hint_new));
            View passwordLayout = findViewById(R.id.ll_password);
            passwordLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(passwordLayout, View.VISIBLE);
            View passwordLine = findViewById(R.id.line_password);
            passwordLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(passwordLine, View.VISIBLE);
        } else {
            View tips = findViewById(R.id.tv_tips);
            tips.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tips, View.GONE);
            View pwdLogin = findViewById(R.id.tv_pwd_login);
            pwdLogin.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(pwdLogin, View.VISIBLE);
            View loginWayTips = findViewById(R.id.tv_login_way_tips);
            loginWayTips.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(loginWayTips, View.VISIBLE);
            setTitle(getResources().getString(R.string.login_register));
        }

        mPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon here follows only whether the field is empty. The focus listener
                // below also hides it when the field loses focus.
                mClearPhoneIV.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                // The phone field drives both buttons, while the password and code fields drive
                // only submit.
                setCommitBtnEnable();
                setGetCodeBtnEnable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        mPhoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                com.bytedance.applog.q3.a_2.onFocusChange(v, hasFocus);
                VdsAgent.onFocusChange(this, v, hasFocus);
                // The icon shows only when the field is focused and non-empty, so just the field
                // being edited offers a clear icon.
                mClearPhoneIV.setVisibility(mPhoneET.length() != 0 && hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        mPwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mClearPwdIV.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                // The password counts toward enabling submit only in reset mode; see
                // setCommitBtnEnable.
                setCommitBtnEnable();
            }
        });
        mPwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                com.bytedance.applog.q3.a_2.onFocusChange(v, hasFocus);
                VdsAgent.onFocusChange(this, v, hasFocus);
                mClearPwdIV.setVisibility(mPwdET.length() != 0 && hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        mCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mClearCodeIV.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                setCommitBtnEnable();
            }
        });
        mCodeET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                com.bytedance.applog.q3.a_2.onFocusChange(v, hasFocus);
                VdsAgent.onFocusChange(this, v, hasFocus);
                mClearCodeIV.setVisibility(mCodeET.length() != 0 && hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // Runs once so the buttons match the prefilled phone before any typing. For example, a
        // prefilled number with an empty code enables get-code but leaves submit disabled.
        setCommitBtnEnable();
        setGetCodeBtnEnable();
    }

    /**
     * The constant is compared first, so a null from (no extra) simply means sign-in mode.
     */
    protected boolean isFromForgetPwd() {
        return "forgetPwd".equals(from);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request closes this screen whatever the outcome. Only RESULT_OK is passed on; any
        // other result leaves the caller's default result.
        switch (requestCode) {
            case REQUEST_MOBILE_LOGIN:
            case REQUEST_INFO_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_get_code:
                // The old code is cleared and the field focused before the new request, so a stale
                // code is not left in place while a new one is pending.
                if (checkPhone()) {
                    mCodeET.setText("");
                    mCodeET.requestFocus();
                    requestCode();
                }
                break;

            case R.id.btn_register:
                // Checks short-circuit: the first failing check shows its own snackbar and stops
                // the rest. The password is checked only in reset mode.
                if (checkPhone() && checkCode()) {
                    if (!isFromForgetPwd() || checkPwd()) {
                        requestRegister();
                    }
                }
                // The keyboard is hidden whether or not validation passed.
                KeyboardUtils.hideSoftInput(this);
                break;

            case R.id.iv_clear:
                mPhoneET.setText("");
                break;

            case R.id.iv_clear_pwd:
                mPwdET.setText("");
                break;

            case R.id.iv_clear_code:
                mCodeET.setText("");
                break;

            case R.id.tv_pwd_login:
                Intent intent = new Intent();
                intent.setClass(this, MobileLoginActivity.class);
                // Passes the typed phone under the same "content" key that this screen reads for
                // prefilling.
                intent.putExtra("content", getPhone());
                // this screen closes: its caller gets the password sign-in's result
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        //作为任务栈根时先打开主页
        if (isTaskRoot()) {
            // Runs before super.finish so the user reaches the main screen instead of leaving the
            // app when nothing sits below this activity.
            AppHelper.getInstance().getUserInfoProvider().toMain(this);
        }
        super.finish();
    }

    private void requestRegister() {
        final String phone = getPhone();
        final String code = getCode();
        final String pwd = getPwd();
        // Code sign-in and password reset share this flow. They differ only in the endpoint and
        // the extra password parameter.
        String path = ApiUrls.MOBILE_CODE_SIGNIN;
        if (isFromForgetPwd()) {
            path = ApiUrls.MOBILE_FORGET_PWD;
        }

        RequestManager.getInstance().post(path, new JsonResponseCallback() {
            @Override
            public void onPreExecute() {
                showSavingDialog(getString(R.string.register_commit_processing));
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone_number", phone);
                map.put("ident_code", code);
                if (isFromForgetPwd()) {
                    // The new password is sent as its MD5 hash.
                    map.put("password", EncryptUtils.encryptMD5(pwd));
                }

                // The uid saved by the previous successful login (see onSuccess) is sent as "pre".
                // An empty stored value leaves the key out.
                if(!TextUtils.isEmpty(PreferenceStore.instance().getString("last_login_uid", ""))){
                    map.put("pre", PreferenceStore.instance().getString("last_login_uid", ""));
                }
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Any value other than 1 counts as an existing user. This flag picks the success
                // toast and sets the guide and follow-recommendation state below.
                boolean isNewUser = response.getSimpleDataInt("isnewid") == 1;
                if (isFromForgetPwd()) {
                    ToastUtils.Long(R.string.registerreset_password);
                } else {
                    ToastUtils.Long(isNewUser ? R.string.register_success : R.string.login_success);
                }

                User user = (User) response.getResponse("user", new TypeToken<User>() {
                });
                // Old account data is cleared before the new user, token and signature are stored,
                // so values from a previous session do not mix with this one.
                AccountManager.getInstance().clearAccount(false);
                AccountManager.getInstance().setUser(user);
                AccountManager.getInstance().setToken((String) response.getSimpleDataStr("token"));
                AccountManager.getInstance().setUserSig(response.getSimpleDataStr("usersig"));
                LoginDataManager.getInstance().addNewLoginDataIfNotExists(new FeedItem2(user,
                        response.getSimpleDataStr("token"), 0));
                // This remembered uid is what getParams sends as "pre" on the next submit.
                if(user != null) {
                    PreferenceStore.instance().putString("last_login_uid",  user.getPlatformId() + "");
                }

                toPushUserBind();
                // Reset mode skips the first-login bookkeeping: the share-platform default, follow
                // recommendation, guide state, login_success event and phone-bind flag.
                if (!isFromForgetPwd()) {
                    PreferenceStore.instance().putInt("live_push_default_share_platform", 0);
                    long userId = AccountManager.getInstance().getUserId();
                    PreferenceStore.instance().putBoolean("recommend_follow", isNewUser);
                    GuideManager.setState(getApplicationContext(), userId, isNewUser);
                    StatsAgent.onEvent(getActivity(), "login_success", String.valueOf(userId), "0", Boolean.toString(isNewUser), "");
                    PreferenceStore.instance().putBoolean("user_phone_bind", false);
                }
                // Config is refreshed for the new account before RESULT_OK tells the caller the
                // user is signed in and the screen closes.
                ConfigManager.instance().deleteConfigAndUpdate();
                setResult(RESULT_OK);
                finish();
            }
        }, "register");
    }

    public String getCode() {
        return mCodeET.getText().toString();
    }

    public String getPhone() {
        return mPhoneET.getText().toString();
    }

    public String getPwd() {
        return mPwdET.getText().toString();
    }

    /**
     * Asks for an SMS code. "source" tells the server whether the code is for a reset ("retrieve")
     * or a sign-in ("codesign"). The progress dialog is shown after the request is issued and is
     * hidden from onFinished through the handler.
     */
    private void requestCode() {
        final String phone = getPhone();
        RequestManager.getInstance().get(ApiUrls.GET_CODE, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone_number", phone);
                map.put("source", isFromForgetPwd() ? "retrieve" : "codesign");
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                showSnackbar(getString(R.string.register_verify_code_sent));
                // The countdown starts only on success, so a failed send leaves get-code usable
                // for a retry.
                startCountDown();
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                showSnackbar(msg);
            }

            @Override
            public void onFinished() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideSavingDialog();
                    }
                });
            }
        }, "get_check_code", true);
        showSavingDialog(getString(R.string.register_verify_code_processing));
    }

    /**
     * Disables get-code for 60 s and updates the label once a second. Integer division floors the
     * time, so 42300 ms left shows "42s".
     */
    private void startCountDown() {
        mGetCodeTV.setEnabled(false);
        mGetCodeTV.setAlpha(0.5f);
        mGetCodeTV.setText(getString(R.string.register_verify_code_resent_60));
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeTV.setText(getString(R.string.register_verify_code_resent) + ": " + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Set to null before setGetCodeBtnEnable runs, so that method sees no live timer
                // and re-enables the button if a phone is present.
                mCountDownTimer = null;
                setGetCodeBtnEnable();
                mGetCodeTV.setAlpha(1);
                mGetCodeTV.setText(getString(R.string.register_get_verify_code));
            }
        }.start();
    }

    /**
     * Tests run in order and only the first problem is reported: empty, contains a space, not 11
     * characters, not all digits. For example, "1380013800" has 10 characters and fails on length.
     */
    private boolean checkPhone() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            showSnackbar(getString(R.string.login_phone_number_require));
        } else if (phone.contains(" ")) {
            showSnackbar(getString(R.string.login_phone_number_not_blank));
        } else if (phone.length() != 11) {
            showSnackbar(getString(R.string.login_phone_number_length_not_right));
        } else if (!TextUtils.isDigitsOnly(phone)) {
            showSnackbar(getString(R.string.login_phone_number_format_not_right));
        } else {
            return true;
        }
        return false;
    }


    /**
     * The code must be exactly 6 characters with no spaces. Digits are not enforced, so "12ab56"
     * passes.
     */
    private boolean checkCode() {
        String code = getCode();
        if (TextUtils.isEmpty(code)) {
            showSnackbar(getString(R.string.register_verify_code_require));
        } else if (code.contains(" ")) {
            showSnackbar(getString(R.string.register_verify_code_not_blank));
        } else if (code.length() != 6) {
            showSnackbar(getString(R.string.register_verify_code_error));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Password length must be from 6 to 20 inclusive. Only the reset-mode submit calls this check.
     */
    private boolean checkPwd() {
        String pwd = getPwd();
        if (TextUtils.isEmpty(pwd)) {
            showSnackbar(getString(R.string.register_password_require));
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            showSnackbar(getString(R.string.register_password_condition));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Enables submit when phone and code are non-empty, and in reset mode also the password, then
     * swaps the background drawable to match. Format checks wait until the click.
     */
    public void setCommitBtnEnable() {
        boolean b = mPhoneET.length() > 0 && mCodeET.length() > 0;
        if (isFromForgetPwd()) {
            b = b && mPwdET.length() > 0;
        }

        mRegisterBTN.setEnabled(b);
        if (!b) {
            mRegisterBTN.setBackgroundResource(R.drawable.login_btn_bg_disable);
        } else {
            mRegisterBTN.setBackgroundResource(R.drawable.login_btn_bg);
        }
    }

    /**
     * Get-code is enabled only when the phone is non-empty and no countdown is running.
     */
    public void setGetCodeBtnEnable() {
        boolean b = false;
        if (mPhoneET.length() > 0 && mCountDownTimer == null) {
            b = true;
        }
        mGetCodeTV.setEnabled(b);
        if (!b) {
            mGetCodeTV.setBackgroundResource(R.drawable.login_btn_bg_disable);
        } else {
            mGetCodeTV.setBackgroundResource(R.drawable.login_btn_bg);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views after the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Protected hook run after each successful sign-in or reset; it passes true to the push
     * binder.
     */
    protected void toPushUserBind(){
        PushHandler.toBindPush(true);
    }
}
