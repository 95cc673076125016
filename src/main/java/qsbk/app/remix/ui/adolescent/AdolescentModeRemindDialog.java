/*
 * A centred, dimmed dialog that reminds the user about adolescent mode. Either button dismisses
 * it, and the negative button also opens AdolescentModeActivity. Because dismiss is overridden to
 * store the "adolescent_mode_remind" flag, the reminder is recorded however the dialog is closed,
 * the same as when the mode screen opens.
 */
package qsbk.app.remix.ui.adolescent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.remix.R;

public class AdolescentModeRemindDialog extends BaseDialog {

    public AdolescentModeRemindDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        PreferenceStore.instance().putBoolean("adolescent_mode_remind", true);
        super.dismiss();
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_adolescent_mode_remind;
    }

    @Override
    protected float getWidthFactor() {
        return 0.8F;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Dismisses first so the flag is stored and the dialog is gone before the mode
                // screen appears.
                dismiss();
                AdolescentModeActivity.launch(getContext());
            }
        });
    }
}
