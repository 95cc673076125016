/*
 * Runs real-name verification from a name and an ID number. validate enables the auth button only
 * when both fields pass the checks. A tap posts the encrypted mobile, SMS code, name and ID number
 * to AUTH_VERIFY, and an is_pass of 1 opens a confirm dialog that finishes with RESULT_OK. A local
 * VERIFY_ACTION broadcast instead triggers doQuery against AUTH_VERIFY_QUERY with biz_no, and any
 * success there leads to the same dialog. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package qsbk.app.pay.ui.auth;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.r0adkll.slidr.Slidr;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AesCipher;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.IdCardUtils;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.pay.R;

public class AuthCardActivity extends BaseActivity {

    /**
     * When a screen started with this request code returns RESULT_OK, this screen also finishes
     * with RESULT_OK.
     */
    public final static int REQUEST_AUTH_MANUAL = 101;
    /**
     * Action of the local broadcast that makes verifyResult run doQuery.
     */
    public static final String VERIFY_ACTION = "_VERIFY_";
    protected String AUTH_VERIFY = ApiUrls.AUTH_VERIFY;
    protected String AUTH_VERIFY_QUERY = ApiUrls.AUTH_VERIFY_QUERY;
    /**
     * Key for AesCipher.encrypt on every personal field sent to either endpoint.
     */
    protected String aesKey = "YOUR_AES_KEY_16B";

    /**
     * Sent as biz_no by doQuery; this class only reads it, and a null value goes into the map as
     * is.
     */
    public String biz_no;
    protected String mobile;
    protected String smscode;
    protected String idcard;

    protected EditText etName;
    protected EditText etCard;
    protected TextView tvAuth;
    protected TextView tvManual;
    protected TextView tvFail;
    protected RelativeLayout manualRel;

    /**
     * Every broadcast received starts a new doQuery request.
     */
    private BroadcastReceiver verifyResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doQuery();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_card;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));
        etName = (EditText) $(R.id.et_name);
        etCard = (EditText) $(R.id.et_card);
        tvAuth = (TextView) $(R.id.tv_auth);
        tvManual = (TextView) $(R.id.tv_manual);
        tvFail = (TextView) $(R.id.tv_fail);
        manualRel = (RelativeLayout) $(R.id.manual_rel);
        manualRel.setVisibility(View.GONE);

        etName.addTextChangedListener(mTextWatcher);
        etCard.addTextChangedListener(mTextWatcher);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is ignored here.
        if (requestCode == REQUEST_AUTH_MANUAL && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration must stay paired with the unregister call in onDestroy, so the
        // receiver is not left attached to a destroyed screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(verifyResult, new IntentFilter(VERIFY_ACTION));
        Intent intent = getIntent();
        if (intent != null) {
            mobile = intent.getStringExtra("mobile");
            smscode = intent.getStringExtra("smscode");
        }
        // Reached from the notice, no phone or SMS code is handed in: they go out empty, with the name and ID number.
        mobile = mobile == null ? "" : mobile;
        smscode = smscode == null ? "" : smscode;

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyResult);
    }

    protected TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            validate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Enables auth when the name has at least 2 characters, the ID number has at least 15, and
     * IdCardUtils.validate returns an empty string. For example, 14 digits fails on length before
     * the validator runs. A ParseException disables the button; each passing call replaces the
     * click listener.
     */
    protected void validate() {
        try {
            if (etName.getText().length() >= 2 && etCard.getText().length() >= 15 && "".equals(IdCardUtils.validate(etCard.getText().toString()))) {
                //激活上传按钮
                tvAuth.setEnabled(true);
                tvAuth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击校验按钮
                        showSavingDialog(R.string.auth_processing);
                        // The saving dialog opened here is closed in onFinished.
                        RequestManager.getInstance().post(AUTH_VERIFY, new JsonResponseCallback() {

                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // Encryption errors are swallowed, so the request may go out with
                                // only the parameters added before the failure.
                                try {
                                    params.put("mobile", AesCipher.encrypt(aesKey, mobile));
                                    params.put("smscode", AesCipher.encrypt(aesKey, smscode));
                                    params.put("name", AesCipher.encrypt(aesKey, etName.getText().toString()));
                                    params.put("idcard", AesCipher.encrypt(aesKey, etCard.getText().toString()));
                                    params.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
                                    params.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());
                                } catch (Exception ignored) {

                                }
                                return params;
                            }

                            @Override
                            public void onFinished() {
                                hideSavingDialog();
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                // Only an is_pass of 1 counts as success. The reject_reason toast
                                // is shown in both branches.
                                int issuccess = response.getSimpleDataInt("is_pass");
                                ToastUtils.Short(response.getSimpleDataStr("reject_reason"));
                                if (issuccess == 1) {
                                    verifySucc();
                                } else {
                                    verifyFailed();
                                }
                            }
                        });
                    }
                });
            } else {
                //灰化上传按钮
                tvAuth.setEnabled(false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            //灰化上传按钮
            tvAuth.setEnabled(false);
        }
    }

    /**
     * If an app handles the scheme, opens it with the URL-encoded url appended. Otherwise it shows
     * a dialog whose positive button opens a download page in the browser and whose negative
     * button only dismisses.
     */
    private void doVerify(String url) {
        if (hasApplication()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url)));
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.auth_download_alipay))
                    .setPositiveButton(getString(R.string.auth_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(intent);
                        }
                    }).setNegativeButton(getString(R.string.auth_drop), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    public void verifyFailed() {
        ToastUtils.Short(R.string.auth_auth_fail);
    }

    public void verifySucc() {
        // The negative button only dismisses; the positive one reports RESULT_OK and closes the
        // screen.
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                setResult(RESULT_OK);
                finish();
            }

        };
        builder.message(getString(R.string.auth_auth_success))
                .positiveAction(getString(R.string.auth_ok));
        AppHelper.showDialogFragment(this, builder);
    }

    //支付宝是否安装
    private boolean hasApplication() {
        // True when at least one installed activity resolves a VIEW intent for the scheme that
        // doVerify opens.
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    private void doQuery() {
        // Sends the same parameters as the verify post, plus biz_no. Any successful response is
        // treated as verified without reading its body, and onFinished hides the saving dialog
        // whether or not this path opened it.
        RequestManager.getInstance().get(AUTH_VERIFY_QUERY, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("mobile", AesCipher.encrypt(aesKey, mobile));
                    params.put("smscode", AesCipher.encrypt(aesKey, smscode));
                    params.put("name", AesCipher.encrypt(aesKey, etName.getText().toString()));
                    params.put("idcard", AesCipher.encrypt(aesKey, etCard.getText().toString()));
                    params.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
                    params.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());
                    params.put("biz_no", biz_no);
                } catch (Exception ignored) {

                }
                return params;
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                verifySucc();
            }
        });
    }
}
