/*
 * Shows the result of a guard draw as a centered dialog with an image and a message. The
 * constructor stores the image URI and text, initData binds them to the views, and both buttons do
 * nothing but close the dialog.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class GuardDrawResultDialog extends BaseDialog {

    /**
     * Read only by initData. A null icon or text goes straight to the image and text views
     * unchanged.
     */
    public String mIcon, mText;

    public GuardDrawResultDialog(@NonNull Context context, String icon, String text) {
        super(context);
        mIcon = icon;
        mText = text;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_draw_result_dialog;
    }

    @Override
    protected void initView() {
        // The positive and negative buttons act the same way. Each only dismisses the dialog, so
        // there is no separate confirm action.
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
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        ((SimpleDraweeView) findViewById(R.id.iv_image)).setImageURI(mIcon);
        ((TextView) findViewById(R.id.message)).setText(mText);
    }

    /**
     * These three overrides feed layout hooks of the base dialog: a 0.7 width factor, centered
     * placement and a 0.5 dim behind it.
     */
    @Override
    protected float getWidthFactor() {
        return 0.7f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * This only forwards to the base dismiss and adds no behavior of its own.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
