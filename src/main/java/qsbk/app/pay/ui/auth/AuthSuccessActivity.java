package qsbk.app.pay.ui.auth;

import qsbk.app.core.util.AppHelper;
import qsbk.app.pay.R;

/**
 * Real-name verification passed (user.code 2): withdrawal is open; the action goes on to it.
 */
public class AuthSuccessActivity extends AuthStatusActivity {
    @Override
    protected int getStatusText() {
        return R.string.auth_auth_success;
    }

    @Override
    protected int getActionText() {
        return R.string.auth_to_withdraw;
    }

    @Override
    protected void onAction() {
        AppHelper.getInstance().getUserInfoProvider().toWithdraw(this);
        setResult(RESULT_OK);
        finish();
    }
}
