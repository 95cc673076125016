/*
 * Shows a confirmation screen after the manual identity upload, and its back button hands
 * navigation to the user info provider's toMain instead of finishing this screen.
 */
package qsbk.app.pay.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.r0adkll.slidr.Slidr;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.pay.R;

public class AuthAuditBackActivity extends BaseActivity {

    private TextView tvBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_audit2;
    }

    @Override
    protected void initData() {
        // tvBack must already be bound by initView, or this call fails.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().getUserInfoProvider().toMain(AuthAuditBackActivity.this);
            }
        });
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));
        tvBack = (TextView) $(R.id.tv_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }
}
