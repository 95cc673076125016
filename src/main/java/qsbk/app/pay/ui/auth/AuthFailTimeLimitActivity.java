package qsbk.app.pay.ui.auth;

import qsbk.app.pay.R;

/**
 * Real-name verification failed too many times (user.code 5): no further try is offered for now.
 */
public class AuthFailTimeLimitActivity extends AuthStatusActivity {
    @Override
    protected int getStatusText() {
        return R.string.auth_fail_time_limit_status;
    }
}
