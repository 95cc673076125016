/*
 * Validates an 11-digit phone number and requests an SMS code. A successful request locks the
 * get-code button for a 60-second countdown. A 6-character code then goes with the number to
 * MOBILE_PHONE_BIND, and success returns RESULT_OK with the number. The two buttons share
 * checkPhone, getPhone and getCode, which read the trimmed field text on each call. onDestroy
 * cancels any running countdown.
 */
package qsbk.app.remix.ui.mobilebind;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.remix.R;

/**
 * Binds a phone number to the signed-in account: an SMS code (GET_CODE, source "bind") and then
 * MOBILE_PHONE_BIND. The bound number comes back in the result extra "content".
 */
@Route(path = "/user/mobile/bind")
public class MobileBindActivity extends BaseActivity {
    private EditText mPhoneET;
    private EditText mCodeET;
    private TextView mGetCodeTV;
    private CountDownTimer mCountDownTimer;

    /**
     * Started for a result, so the caller's onActivityResult receives the bound number.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MobileBindActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_bind;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.mobile_bind_title));
        mPhoneET = $(R.id.et_phone);
        mCodeET = $(R.id.et_code);
        mGetCodeTV = $(R.id.btn_get_code);
        mGetCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code request is only sent for a phone number that passes checkPhone.
                if (checkPhone()) {
                    requestCode();
                }
            }
        });
        $(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkPhone()) {
                    return;
                }
                // A code is accepted only if it is exactly six characters after trimming; its
                // content is not checked here.
                if (getCode().length() != 6) {
                    showSnackbar(getString(R.string.register_verify_code_error));
                    return;
                }
                requestBind();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops ticks from updating the button after the screen is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private String getPhone() {
        return mPhoneET.getText().toString().trim();
    }

    private String getCode() {
        return mCodeET.getText().toString().trim();
    }

    private boolean checkPhone() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            showSnackbar(getString(R.string.login_phone_number_require));
        } else if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            showSnackbar(getString(R.string.login_phone_number_format_not_right));
        } else {
            return true;
        }
        return false;
    }

    private void requestCode() {
        // The number is captured when the request is made, so later edits to the field do not
        // change the parameters.
        final String phone = getPhone();
        RequestManager.getInstance().get(ApiUrls.GET_CODE, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone_number", phone);
                map.put("source", "bind");
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                showSnackbar(getString(R.string.register_verify_code_sent));
                // The button is disabled for the whole countdown. That also keeps a second code
                // request, and with it a second timer, from starting while one runs.
                mGetCodeTV.setEnabled(false);
                // The countdown runs for 60 seconds and ticks once per second.
                mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction of a second, so 59,980 ms shows as
                        // "59s".
                        mGetCodeTV.setText(getString(R.string.register_verify_code_resent) + ": " + millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the button is enabled again with its original
                        // label.
                        mGetCodeTV.setEnabled(true);
                        mGetCodeTV.setText(getString(R.string.register_get_verify_code));
                    }
                }.start();
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the button stays enabled, so the user can ask again right away.
                showSnackbar(msg);
            }
        }, "bind_code", true);
    }

    private void requestBind() {
        final String phone = getPhone();
        // Both values are read once here and reused in getParams.
        final String code = getCode();
        RequestManager.getInstance().post(ApiUrls.MOBILE_PHONE_BIND, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone_number", phone);
                map.put("ident_code", code);
                return map;
            }

            @Override
            public void onPreExecute() {
                showSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.mobile_bind_success);
                // Success stores false under "user_phone_bind" before returning the result.
                PreferenceStore.instance().putBoolean("user_phone_bind", false);
                Intent data = new Intent();
                data.putExtra("content", phone);
                // The caller reads the bound number from the "content" extra.
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the screen stays open with the number and code still in place.
                showSnackbar(msg);
            }

            @Override
            public void onFinished() {
                // The saving dialog is hidden here on both success and failure.
                hideSavingDialog();
            }
        }, "mobile_bind");
    }
}
