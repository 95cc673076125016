package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.pay.R;

/**
 * Real-name verification: the photos sent for manual review are being checked (user.manual 3). Nothing to do but wait.
 */
public class AuthAuditActivity extends BaseActivity {
    private TextView tvStatus;
    private TextView tvAction;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_auth_status_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));
        tvStatus = (TextView) $(R.id.tv_status);
        tvAction = (TextView) $(R.id.tv_action);
    }

    @Override
    protected void initData() {
        tvStatus.setText(R.string.auth_audit_status);
        tvAction.setText(R.string.auth_ok);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }
}
