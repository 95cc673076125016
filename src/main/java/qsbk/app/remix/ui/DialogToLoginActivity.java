/*
 * Prompts the user to log in through a confirm dialog whose title is the intent's "message" extra,
 * or a default hint when that is empty. Both onCreate and onNewIntent read the extra and then call
 * showToLoginDialog. That method builds the builder only on its first call and on later calls just
 * swaps the title before showing it again. The positive action opens LoginActivity and finishes
 * this activity, and the dialog is not cancelable.
 */
package qsbk.app.remix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.login.LoginActivity;

/**
 * 立即登录对话框
 */
public class DialogToLoginActivity extends FragmentActivity {

    private DialogBuilder.ConfirmDialogBuilder dialog;
    private String   mMessage;

    /**
     * A null or empty message falls back to the dialog_to_login_hint string.
     */
    private String getMessage() {
        if (TextUtils.isEmpty(mMessage)) {
            return getString(R.string.dialog_to_login_hint);
        } else {
            return mMessage;
        }
    }

    private void showToLoginDialog() {
        // Created lazily on the first call, so a later intent reuses the same builder and only
        // changes its title text.
        if (dialog == null) {
            dialog = new DialogBuilder.ConfirmDialogBuilder(this, R.style.SimpleDialog_Fullscreen) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // The builder's own positive handling runs first, then navigation to login and
                    // the finish of this activity.
                    super.onPositiveActionClicked(fragment);
                    //跳转到登录注册页面
                    Intent intent = new Intent(DialogToLoginActivity.this, LoginActivity.class);
                    DialogToLoginActivity.this.startActivity(intent);
                    DialogToLoginActivity.this.finish();
                }

            }.positiveAction(getString(R.string.dialog_to_login_go))
                    .title(getMessage())
                    .setCancelable(false);
        } else {
            dialog.title(getMessage());
        }

        AppHelper.showDialogFragment(this, dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mMessage = intent.getStringExtra("message");
        }
        showToLoginDialog();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // A repeat launch lands here instead of onCreate; the message is read from the new intent
        // argument, not getIntent(), before the dialog is shown again.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        if (intent != null) {
            mMessage = intent.getStringExtra("message");
        }
        showToLoginDialog();
    }

}
