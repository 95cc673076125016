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
 * Real-name verification: manual review refused the photos (user.manual 6); the user may send them again.
 */
public class AuthFailManualActivity extends BaseActivity {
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
        tvStatus.setText(R.string.auth_fail_manual_status);
        tvAction.setText(R.string.auth_upload_info);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AuthFailManualActivity.this, AuthAbroadActivity.class));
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
