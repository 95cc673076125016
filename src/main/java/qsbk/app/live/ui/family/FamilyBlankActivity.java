/*
 * Acts as a transparent entry step before family creation: it checks login, asks the server
 * whether the user may apply to create a family, and then either opens FamilyCreateActivity or
 * shows the server's message in a dialog. Control runs from initData through the
 * FAMILY_CREATE_APPLY request to one of the two callback branches. Each path finishes this
 * activity, the failure path only once the dialog's button is pressed.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;

import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.live.R;

public class FamilyBlankActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        final User user = AppHelper.getInstance().getUserInfoProvider().getUser();

        // Being logged out or having a null user both lead to the login screen with request code
        // 1001 and close this screen, so no request is sent.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin() || user == null) {
            AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
            finish();
        }else {

            JsonResponseCallback callback = new JsonResponseCallback() {
                @Override
                public void onFailed(int code, final String message) {
                    // The dialog shows the server's failure message, and pressing its single
                    // button closes this activity.
                    DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            FamilyBlankActivity.this.finish();
                        }
                    };
                    // The dialog is marked not cancelable, and its positive action is the one that
                    // finishes the activity.
                    dialogBuilder.title(getString(R.string.family_warm_prompt)).message(message).positiveAction(getString(R.string.family_create_i_know)).setCancelable(false);
                    AppHelper.showDialogFragment(getActivity(), dialogBuilder);
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    Intent intent = new Intent(getActivity(), FamilyCreateActivity.class);
                    startActivity(intent);
                    finish();
                }
            };

            // The response decides the outcome: success opens the create screen and failure shows
            // the dialog.
            RequestManager.getInstance().get(ApiUrls.FAMILY_CREATE_APPLY, callback, "FAMILY_CREATE_APPLY", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the previous screen stay visible behind this
        // pass-through step.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
