package qsbk.app.pay.ui.auth;

import qsbk.app.pay.R;

/**
 * Real-name verification: the photos sent for manual review are being checked (user.manual 3). Nothing to do but wait.
 */
public class AuthAuditActivity extends AuthStatusActivity {
    @Override
    protected int getStatusText() {
        return R.string.auth_audit_status;
    }
}
