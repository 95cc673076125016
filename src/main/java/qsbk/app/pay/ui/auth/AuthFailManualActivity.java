package qsbk.app.pay.ui.auth;

import android.content.Intent;

import qsbk.app.pay.R;

/**
 * Real-name verification: manual review refused the photos (user.manual 6); the user may send them again.
 */
public class AuthFailManualActivity extends AuthStatusActivity {
    @Override
    protected int getStatusText() {
        return R.string.auth_fail_manual_status;
    }

    @Override
    protected int getActionText() {
        return R.string.auth_upload_info;
    }

    @Override
    protected void onAction() {
        startActivity(new Intent(this, AuthAbroadActivity.class));
        finish();
    }
}
