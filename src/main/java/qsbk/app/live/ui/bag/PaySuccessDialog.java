/*
 * Centered, dimmed dialog shown after a successful market purchase that closes when its
 * ll_pay_success view is tapped.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class PaySuccessDialog extends BaseDialog{

    public PaySuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_market_pay_success;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        findViewById(R.id.ll_pay_success).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // PaySuccessDialog.this is needed because a plain this inside the anonymous
                // listener would refer to the listener.
                PaySuccessDialog.this.dismiss();
            }
        });
    }
}
