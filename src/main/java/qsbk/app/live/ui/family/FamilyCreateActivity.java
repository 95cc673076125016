/*
 * Form for a family name and badge that posts both to FAMILY_CREATE. A saving dialog shows while
 * the request runs. On success the form is replaced by the new family's detail page; on failure
 * the server's message appears in a snackbar.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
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
import qsbk.app.live.R;

/**
 * Creates a family (opened by FamilyBlankActivity once FAMILY_CREATE_APPLY allows it): its name and
 * badge go to FAMILY_CREATE, and the new family's page opens.
 */
public class FamilyCreateActivity extends BaseActivity {
    private EditText mNameET;
    private EditText mBadgeET;

    @Override
    protected int getLayoutId() {
        return R.layout.live_family_create_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.family_create_title));
        mNameET = $(R.id.et_family_name);
        mBadgeET = $(R.id.et_family_badge);
        $(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void create() {
        // Both values are trimmed and held as finals, so the text that is checked, sent and passed
        // on to the detail page stays the same even if the fields change during the request.
        final String name = mNameET.getText().toString().trim();
        final String badge = mBadgeET.getText().toString().trim();
        // A blank or whitespace-only field stops here, and no request is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(badge)) {
            showSnackbar(getString(R.string.family_create_require));
            return;
        }
        RequestManager.getInstance().post(ApiUrls.FAMILY_CREATE, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("n", name);
                params.put("b", badge);
                return params;
            }

            @Override
            public void onPreExecute() {
                showSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The new id comes from "fid" in the response. No avatar is passed, so the detail
                // page shows none until the server copy of the family loads.
                Intent intent = new Intent(getActivity(), FamilyDetailActivity.class);
                intent.putExtra("familyId", response.getSimpleDataLong("fid"));
                intent.putExtra("familyName", name);
                intent.putExtra("familyBadge", badge);
                startActivity(intent);
                // Finishing removes the form, so Back from the detail page does not return to it.
                finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                showSnackbar(msg);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        }, "family_create");
    }
}
