/*
 * Runs one screen through three steps held in type. The set step takes a 4-character code, the
 * again step confirms it against mCachedPassword, and the close step takes the existing code.
 * onUpdate redraws the title, tips and forget link for the current step. The submit click moves
 * from set to again locally; a matching confirmation or a close entry posts to the server through
 * onRequest. On success the new mode is stored, RESULT_OK is set and the screen finishes, and
 * callers then read the mode from AccountManager.
 */
package qsbk.app.remix.ui.adolescent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jkb.vcedittext.VerificationCodeEditText;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;

/**
 * 青少年模式设置/验证/关闭密码
 */
public class AdolescentModePasswordActivity extends BaseActivity {

    public static final int TYPE_PASSWORD_SET = 0;
    /**
     * Never passed in by callers in these files; the screen reaches it only from the set step.
     */
    public static final int TYPE_PASSWORD_AGAIN = 1;
    public static final int TYPE_PASSWORD_CLOSE = 2;

    private TextView tvTitle;
    private TextView tvTips;
    private TextView btnSubmit;
    /**
     * Changes while the screen is open, so every check reads the current step rather than the
     * launch extra.
     */
    private int type = TYPE_PASSWORD_SET;
    private View containerForget;
    private VerificationCodeEditText etPassword;
    /**
     * Holds the first entry between the set and again steps; the confirmation and the mismatch tip
     * compare against it.
     */
    private String mCachedPassword;

    public static void launch(Activity activity) {
        launch(activity, TYPE_PASSWORD_SET);
    }

    public static void launch(Activity activity, int type) {
        // Defaults the request code to 0.
        launch(activity, type, 0);
    }

    public static void launch(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, AdolescentModePasswordActivity.class);
        // Read back in initData; if it is missing, the set step is used.
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Posts the switch request. "switch" is "1" to turn the mode on and "0" to turn it off. Only
     * success is handled here: it shows the server's err_msg text, stores the mode locally,
     * returns RESULT_OK and closes.
     */
    private void onRequest(final boolean adolescentMode) {
        RequestManager.getInstance().post(ApiUrls.ADOLESCENT_MODE_SWITCH, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", AppHelper.getInstance().getUserInfoProvider().getUserOrigin() + "");
                params.put("source_id", AppHelper.getInstance().getUserInfoProvider().getUserId() + "");
                // Sends whatever the code field holds when the parameters are built.
                params.put("password", etPassword.getText().toString());
                params.put("switch", adolescentMode ? "1" : "0");
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtils.Short(response.optString("err_msg"));
                AccountManager.getInstance().setAdolescentMode(adolescentMode);
                AdolescentModePasswordActivity.this.setResult(RESULT_OK);
                AdolescentModePasswordActivity.this.finish();
            }
        });
    }

    /**
     * Each step clears the field so the next entry starts empty. In the again step the error text
     * is loaded but INVISIBLE, which keeps its space so showing it later does not shift the
     * layout. Only the close step shows the forget-password link. Any other type value changes
     * nothing.
     */
    private void onUpdate() {
        switch (type) {
            case TYPE_PASSWORD_SET:
                tvTitle.setText(R.string.adolescent_mode_password_set);
                etPassword.setText("");
                tvTips.setText(R.string.adolescent_mode_password_tips);
                tvTips.setTextColor(Color.parseColor("#323333"));
                tvTips.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvTips, View.VISIBLE);
                containerForget.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(containerForget, View.GONE);
                break;
            case TYPE_PASSWORD_AGAIN:
                tvTitle.setText(R.string.adolescent_mode_password_again);
                etPassword.setText("");
                tvTips.setText(R.string.adolescent_mode_password_error);
                tvTips.setTextColor(Color.parseColor("#FF4F4F"));
                tvTips.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(tvTips, View.INVISIBLE);
                containerForget.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(containerForget, View.GONE);
                break;
            case TYPE_PASSWORD_CLOSE:
                tvTitle.setText(R.string.adolescent_mode_password_close);
                etPassword.setText("");
                tvTips.setText(R.string.adolescent_mode_password_close_tips);
                tvTips.setTextColor(Color.parseColor("#323333"));
                tvTips.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvTips, View.VISIBLE);
                containerForget.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(containerForget, View.VISIBLE);
                break;
        }
    }

    @Override
    public void finish() {
        // The field takes focus at start, so the keyboard is hidden before the screen goes.
        KeyboardUtils.hideSoftInput(this, etPassword);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adolescent_mode_password;
    }

    @Override
    protected void initData() {
        // Falls back to the field's current value when the extra is absent.
        type = getIntent().getIntExtra("type", type);
        onUpdate();
    }

    @Override
    protected void initView() {
        setUp();
        View headerDivider = findViewById(R.id.header_divider);
        headerDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(headerDivider, View.GONE);
        tvTitle = findViewById(R.id.title);
        tvTips = findViewById(R.id.message);
        etPassword = findViewById(R.id.password);
        btnSubmit = findViewById(R.id.positive);
        containerForget = findViewById(R.id.container_forget);
        // Focuses the code field at once so typing can begin without a tap.
        etPassword.requestFocus();
        etPassword.requestFocusFromTouch();
        etPassword.setOnVerificationCodeChangedListener(new com.jkb.vcedittext.a_2.a_3() {
            @Override
            public void onInputCompleted(CharSequence s) {
                if (type == TYPE_PASSWORD_AGAIN) {
                    // Once the full code is entered in the again step, the error shows only on a
                    // mismatch.
                    int tipsVisibility = s.toString().equals(mCachedPassword) ? View.INVISIBLE : View.VISIBLE;
                    tvTips.setVisibility(tipsVisibility);
                    VdsAgent.onSetViewVisibility(tvTips, tipsVisibility);
                }
            }

            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only at exactly 4 characters: 3 digits gives a disabled button
                // with the negative background, and 4 gives the positive one.
                btnSubmit.setEnabled(s.length() == 4);
                btnSubmit.setBackgroundResource(btnSubmit.isEnabled() ? R.drawable.bg_simple_dialog_positive_btn : R.drawable.bg_simple_dialog_negative_btn);
                if (type == TYPE_PASSWORD_AGAIN) {
                    // With cached 1234, typing 1235 shows the error, while 123 or 1234 hides it,
                    // so a partial entry never flags a mismatch.
                    int tipsVisibility = (btnSubmit.isEnabled() && !s.toString().equals(mCachedPassword)) ? View.VISIBLE : View.INVISIBLE;
                    tvTips.setVisibility(tipsVisibility);
                    VdsAgent.onSetViewVisibility(tvTips, tipsVisibility);
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The first entry is only cached here; nothing reaches the server until it is
                // confirmed.
                if (type == TYPE_PASSWORD_SET) {
                    mCachedPassword = etPassword.getText().toString();
                    type = TYPE_PASSWORD_AGAIN;
                    onUpdate();
                } else if (type == TYPE_PASSWORD_AGAIN) {
                    // On a mismatch nothing is sent and the step stays, with the error tip already
                    // shown by the change listener.
                    if (etPassword.getText().toString().equals(mCachedPassword)) {
                        onRequest(true);
                    }
                } else if (type == TYPE_PASSWORD_CLOSE) {
                    // Closing sends the entered code unchecked; the server's reply decides the
                    // outcome.
                    onRequest(false);
                }
            }
        });
        findViewById(R.id.btn_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens a web page for recovering a forgotten password.
                WebActivity.launch(getActivity(), ApiUrls.ADOLESCENT_MODE_FORGET_PASSWORD, getString(R.string.register_forget_pwd));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }
}
