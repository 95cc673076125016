/*
 * Validates the feedback text and posts it with the contact and app version to FEEDBACK. A saving
 * dialog covers the request from onPreExecute to onFinished. Success shows a toast and closes the
 * screen, while failure keeps the typed text and shows the server message. The layout's submit
 * button is the only entry point.
 */
package qsbk.app.remix.ui.feedback;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.remix.R;

/** Sends the user's feedback text (and an optional contact) to FEEDBACK. */
public class FeedbackActivity extends BaseActivity {
    private EditText mContentET;
    private EditText mContactET;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.feedback_title));
        mContentET = $(R.id.et_content);
        mContactET = $(R.id.et_contact);
        $(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void submit() {
        final String content = mContentET.getText().toString().trim();
        // Content that is empty after trimming stops here, with a prompt and no request.
        if (TextUtils.isEmpty(content)) {
            showSnackbar(getString(R.string.feedback_content_require));
            return;
        }
        // The contact is optional and is sent even when empty.
        final String contact = mContactET.getText().toString().trim();
        RequestManager.getInstance().post(ApiUrls.FEEDBACK, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("content", content);
                params.put("contact", contact);
                // The app version goes along with each report.
                params.put("version", DeviceUtils.getAppVersion());
                return params;
            }

            @Override
            public void onPreExecute() {
                // The dialog stays up until onFinished, whether the request succeeds or fails.
                showSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.feedback_success);
                // The screen closes only on success.
                finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the screen stays open with both fields intact, so the user can submit
                // again.
                showSnackbar(msg);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        }, "feedback");
    }
}
