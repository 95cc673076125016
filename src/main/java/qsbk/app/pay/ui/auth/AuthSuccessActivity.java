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
 * Real-name verification passed (user.code 2): withdrawal is open; the action goes on to it.
 */
public class AuthSuccessActivity extends BaseActivity {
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
        tvStatus.setText(R.string.auth_auth_success);
        tvAction.setText(R.string.auth_to_withdraw);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().getUserInfoProvider().toWithdraw(AuthSuccessActivity.this);
                setResult(RESULT_OK);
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
