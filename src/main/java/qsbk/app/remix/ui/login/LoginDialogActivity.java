/*
 * Dialog-styled login screen that keeps LoginActivity's flow but uses its own layout, a
 * transparent window, and a register control that calls toBindPhone.
 */
package qsbk.app.remix.ui.login;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;

public class LoginDialogActivity extends LoginActivity {

    @Override
    public void finish() {
        super.finish();
        // Checked after super.finish(), so the roll-down exit animation plays only once an account
        // is logged in; otherwise the default transition is kept.
        if (AccountManager.getInstance().isLogin())
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected void init() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                toBindPhone();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_dialog;
    }
}
