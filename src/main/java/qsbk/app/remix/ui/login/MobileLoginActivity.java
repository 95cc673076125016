/*
 * Phone-and-password login screen: two fields drive their clear icons and the login button's
 * enabled state, and tapping login checks the phone, then the password, before posting to the
 * sign-in API. A successful response replaces the stored account with the returned user, token and
 * signature, and records the uid, the new-user flags and a stats event. It then finishes with
 * RESULT_OK. The forgot-password and code-login entries both open RegisterActivity with the typed
 * phone; the first waits for its result, the second hands its result straight through and closes
 * this screen.
 */
package qsbk.app.remix.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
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
import qsbk.app.core.model.FeedItem2;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.EncryptUtils;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.util.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.receiver.PushHandler;

public class MobileLoginActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for the forgot-password launch of RegisterActivity; onActivityResult reacts
     * only to this code.
     */
    private static final int REQUEST_CODE_REGISTER = 1;

    private Button mLoginBTN;
    private TextView mForgetPwdTV;
    private ImageView mClearPhoneIV;
    private ImageView mClearPwdIV;
    private EditText mPhoneET;
    private EditText mPwdET;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Attaches swipe-to-dismiss using the app's shared Slidr config, on top of the transparent
        // window set just before.
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }


    @Override
    protected void initView(){
        mLoginBTN = (Button) findViewById(R.id.btn_login);
        mForgetPwdTV = (TextView) findViewById(R.id.btn_forget_pwd);
        mPhoneET = (EditText) findViewById(R.id.et_phone);
        mPwdET = (EditText) findViewById(R.id.et_pwd);
        mClearPhoneIV = (ImageView) findViewById(R.id.iv_clear);
        mClearPwdIV = (ImageView) findViewById(R.id.iv_clear_pwd);

        mLoginBTN.setOnClickListener(this);
        mForgetPwdTV.setOnClickListener(this);
        mClearPhoneIV.setOnClickListener(this);
        mClearPwdIV.setOnClickListener(this);
        $(R.id.tv_code_login).setOnClickListener(this);
    }

    @Override
    protected void initData(){
        setUp();
        setTitle(getResources().getString(R.string.login_register));
        Intent intent = getIntent();
        // A caller may pre-fill the phone field through the "content" extra, the same key this
        // screen uses when it passes the phone on to RegisterActivity.
        if (intent != null) {
            mPhoneET.setText(intent.getStringExtra("content"));
        }

        mPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs setCommitBtnEnable, so the login button follows both fields;
                // the clear icon hides once the field is empty.
                mClearPhoneIV.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                setCommitBtnEnable();
            }
        });
        mPhoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                VdsAgent.onFocusChange(this, v, hasFocus);
                // The clear icon shows only while this field is focused and non-empty, so only the
                // field being edited offers it.
                mClearPhoneIV.setVisibility(mPhoneET.length() == 0 || !hasFocus ? View.GONE : View.VISIBLE);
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
                setCommitBtnEnable();
            }
        });
        mPwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                VdsAgent.onFocusChange(this, v, hasFocus);
                mClearPwdIV.setVisibility(mPwdET.length() == 0 || !hasFocus ? View.GONE : View.VISIBLE);
            }
        });
        setCommitBtnEnable();
    }

    /**
     * Enables login once both fields hold at least one character and swaps the background drawable
     * to match; the stricter rules wait for checkPhone and checkPwd on tap.
     */
    public void setCommitBtnEnable() {
        boolean enable = mPhoneET.length() > 0 && mPwdET.length() > 0;
        mLoginBTN.setEnabled(enable);
        if (!enable) {
            mLoginBTN.setBackgroundResource(R.drawable.login_btn_bg_disable);
        } else {
            mLoginBTN.setBackgroundResource(R.drawable.login_btn_bg);
        }
    }

    public String getPhone() {
        return mPhoneET.getText().toString();
    }

    public String getPwd() {
        return mPwdET.getText().toString();
    }

    /**
     * Returns false and shows a snackbar for the first rule that fails: empty, containing a space,
     * or not exactly 11 characters.
     */
    private boolean checkPhone() {
        String checkText = getPhone();
        if (TextUtils.isEmpty(checkText)) {
            showSnackbar(getResources().getString(R.string.login_phone_number_require));
            return false;
        }
        if (checkText.contains(" ")) {
            showSnackbar(getResources().getString(R.string.login_phone_number_not_blank));
            return false;
        }
        // Length alone is tested here: 11 characters pass, 10 or 12 fail.
        if (checkText.length() != 11) {
            showSnackbar(getResources().getString(R.string.login_phone_number_length_not_right));
            return false;
        }
        return true;
    }

    private boolean checkPwd() {
        String checkText = getPwd();
        if (TextUtils.isEmpty(checkText)) {
            showSnackbar(getResources().getString(R.string.login_password_require));
            return false;
        }
        // Accepted length is 6 to 20 inclusive: 5 characters fail, 6 and 20 pass, 21 fails.
        if (checkText.length() < 6 || checkText.length() > 20) {
            showSnackbar(getResources().getString(R.string.login_password_condition));
            return false;
        }
        return true;
    }

    private void requestLogin() {
        // Field values are read once here, so edits made while the request is pending do not
        // change what is sent.
        final String phone = getPhone();
        final String pwd = getPwd();
        RequestManager.getInstance().post(ApiUrls.MOBILE_SIGNIN, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone_number", phone);
                // The password goes into the request only after passing through
                // EncryptUtils.encryptMD5, never as typed.
                map.put("password", EncryptUtils.encryptMD5(pwd));
                // The uid saved by the previous successful login is sent as "pre" when present;
                // with nothing stored the key is left out.
                String preLoginUid = PreferenceStore.instance().getString("last_login_uid", "");
                if (!TextUtils.isEmpty(preLoginUid)){
                    map.put("pre", preLoginUid);
                }
                return map;
            }

            @Override
            public void onFinished() {
                // Hides the dialog shown at the end of requestLogin.
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Long(R.string.login_success);

                User user = response.getResponse("user", new TypeToken<User>(){});
                // The previous account is cleared first, so the new user, token and signature are
                // written over a cleared account.
                AccountManager.getInstance().clearAccount(false);
                AccountManager.getInstance().setUser(user);
                AccountManager.getInstance().setToken(response.getSimpleDataStr("token"));
                AccountManager.getInstance().setUserSig(response.getSimpleDataStr("usersig"));
                // Adds this user and token to LoginDataManager's saved logins unless an entry
                // already exists.
                LoginDataManager.getInstance().addNewLoginDataIfNotExists(new FeedItem2(user, response.getSimpleDataStr("token"), 0));

                // Skipped when no user came back; otherwise the platform id becomes the "pre"
                // value on the next login.
                if (user != null)
                    PreferenceStore.instance().putString("last_login_uid", user.getPlatformId() + "");

                // isnew both sets the recommend_follow flag, which RecommendFollowActivity removes
                // when left, and sets the guide state for this uid.
                boolean isnew = response.getSimpleDataBoolean("isnew");
                //登录引导
                long uid = AccountManager.getInstance().getUserId();
                PreferenceStore.instance().putBoolean("recommend_follow", isnew);
                GuideManager.setState(getActivity(), uid, isnew);

                StatsAgent.onEvent(getActivity(), "login_success", String.valueOf(uid), "0",
                        Boolean.toString(isnew), "");
                // Resets user_phone_bind and calls toPushUserBind, which subclasses can override.
                PreferenceStore.instance().putBoolean("user_phone_bind", false);
                toPushUserBind();

                ConfigManager.instance().deleteConfigAndUpdate();
                // RESULT_OK tells the caller that login succeeded before this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        }, "mobile_login");
        showSavingDialog(getResources().getString(R.string.login_processing));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the forgot-password launch uses this code; this screen closes after it whatever the
        // outcome, passing RESULT_OK on only when RegisterActivity reported it.
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        Tracker.onClick(v);
        VdsAgent.onClick(this, v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_forget_pwd:
                intent.setClass(MobileLoginActivity.this, RegisterActivity.class);
                intent.putExtra("from", "forgetPwd");
                intent.putExtra("content", getPhone());
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                break;
            case R.id.iv_clear:
                mPhoneET.setText("");
                break;
            case R.id.iv_clear_pwd:
                mPwdET.setText("");
                break;
            case R.id.btn_login:
                // checkPwd runs only if checkPhone passes, so at most one snackbar appears per
                // tap.
                if (checkPhone() && checkPwd()) {
                    requestLogin();
                }
                // The keyboard is hidden whether or not validation passed.
                KeyboardUtils.hideSoftInput(MobileLoginActivity.this);
                break;
            case R.id.tv_code_login:
                intent.setClass(MobileLoginActivity.this, RegisterActivity.class);
                intent.putExtra("content", getPhone());
                // With FLAG_ACTIVITY_FORWARD_RESULT and the finish below, whatever result
                // RegisterActivity sets goes to this screen's own caller.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Protected hook run after each successful login; binds push through PushHandler.
     */
    protected void toPushUserBind() {
        PushHandler.toBindPush(true);
    }
}
