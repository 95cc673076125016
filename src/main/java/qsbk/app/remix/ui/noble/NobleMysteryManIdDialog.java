/*
 * Dialog for entering a digits-only ID and posting it to the noble mystery man endpoint. initData
 * shows the ID passed to the constructor. The confirm button hides the keyboard and posts the
 * field's text. A successful response stores the new value, closes the dialog and shows a toast,
 * and getMysteryManId returns the last stored value. Each dismiss hides the soft keyboard first.
 */
package qsbk.app.remix.ui.noble;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.remix.R;

public class NobleMysteryManIdDialog extends BaseDialog {
    /**
     * Holds the constructor's ID until a post succeeds, then the submitted one; it is null if the
     * caller passed null.
     */
    private String mMysteryManId;
    private EditText etContent;

    public NobleMysteryManIdDialog(Context context, String mysteryer_id) {
        super(context);
        this.mMysteryManId = mysteryer_id;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_noble_mystery_man_id_set;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard tied to etContent before closing; etContent is only set in initView,
        // so this relies on initView having run.
        KeyboardUtils.hideSoftInput(getContext(), etContent);
        super.dismiss();
    }

    @Override
    protected void initView() {
        etContent = (EditText) findViewById(R.id.content);
        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                a_2.onFocusChange(v, hasFocus);
                VdsAgent.onFocusChange(this, v, hasFocus);
                if (hasFocus) {
                    // Puts the cursor at the end on focus so typing appends to the prefilled ID.
                    etContent.setSelection(etContent.length());
                }
            }
        });
        // The no-argument DigitsKeyListener accepts digits only, without sign or decimal point.
        etContent.setKeyListener(new DigitsKeyListener());
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                NobleMysteryManIdDialog.this.dismiss();
            }
        });
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                KeyboardUtils.hideSoftInput(getContext(), etContent);
                onRequest();
            }
        });
    }

    private void onRequest() {
        final String content = etContent.getText().toString();
        // Empty input shows a toast and sends nothing, and the dialog stays open.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Short(R.string.empty_input);
            return;
        }
        RequestManager.getInstance().post(ApiUrls.LIVE_NOBLE_MYSTERY_MAN_ID,
                new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        // Sends the text captured when confirm was pressed.
                        Map<String, String> map = new HashMap<>();
                        map.put("mysteryer_id", content);
                        return map;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Reads the field again rather than using content, so the stored value is
                        // what the field holds when the response arrives.
                        mMysteryManId = etContent.getText().toString();
                        NobleMysteryManIdDialog.this.dismiss();
                        ToastUtils.Short(R.string.request_committed);
                    }
                });
    }

    @Override
    protected void initData() {
        etContent.setText(mMysteryManId);
    }

    /**
     * Dims the background to half; with the next overrides the dialog is centered and 85% of the
     * width.
     */
    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.85f;
    }

    public String getMysteryManId() {
        return mMysteryManId;
    }
}
