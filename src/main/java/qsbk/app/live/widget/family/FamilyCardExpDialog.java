/*
 * Shows a centered dialog that tells the user how much experience a family card gave and closes
 * when the close image is tapped. The amount is fixed at construction; initView looks up the two
 * views that initData then fills and wires, so initView must run first or the view fields are
 * still null.
 */
package qsbk.app.live.widget.family;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class FamilyCardExpDialog extends BaseDialog {

    private TextView tvCardExpr;
    /**
     * Shown exactly as passed; nothing checks its range, so zero or negative values appear
     * unchanged.
     */
    private int expr;
    private ImageView ivClose;

    public FamilyCardExpDialog(Context context, int exp) {
        super(context);
        expr = exp;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_card_exp;
    }

    @Override
    protected void initData() {
        // Concatenating with "" turns the int into a string for the format argument, so 120 is
        // inserted as "120".
        tvCardExpr.setText(getContext().getString(R.string.family_card_get_exp, "" + expr));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Both tracking hooks get the click before the dialog is dismissed.
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                FamilyCardExpDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        tvCardExpr = (TextView) $(R.id.tv_exp);
        ivClose = (ImageView) $(R.id.iv_close);
    }

    @Override
    protected float getDimAmount() {
        // Dims the screen behind the dialog to half strength.
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
