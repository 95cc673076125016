/*
 * Shows a message passed in the "msg" intent extra as a prompt with confirm and cancel buttons.
 * Confirm asks the user info provider to start authentication and then closes, cancel just closes,
 * and a missing or empty message closes at once. Every close goes through finish, which reports
 * back to the same provider.
 */
package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.pay.R;

public class AuthRemindActivity extends BaseActivity {
    private TextView cancel;
    private TextView content;
    private TextView confirm;

    private String msg;

    @Override
    public void finish() {
        // Every exit path (confirm, cancel or an empty message) runs this, so the provider always
        // receives status 2 and then showNextDialog(0).
        super.finish();
        overridePendingTransition(R.anim.roll_up, R.anim.roll_down);
        AppHelper.getInstance().getUserInfoProvider().changeDialogStatus(2);
        AppHelper.getInstance().getUserInfoProvider().showNextDialog(0);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_remind;
    }

    @Override
    protected void initView() {
        cancel = (TextView) findViewById(R.id.cancel);
        content = (TextView) findViewById(R.id.content);
        confirm = (TextView) findViewById(R.id.confirm);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            msg = intent.getStringExtra("msg");
        }

        // Covers both a null intent and an empty extra; finish still notifies the provider.
        if (TextUtils.isEmpty(msg)) {
            finish();
            return;
        }

        content.setText(msg);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // Auth is started with this activity as context before it closes.
                AppHelper.getInstance().getUserInfoProvider().toAuth(getActivity());
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                a_2.onClick(view);
                VdsAgent.onClick(this, view);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置透明背景
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }
}
