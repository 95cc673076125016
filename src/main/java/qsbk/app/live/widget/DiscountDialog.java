/*
 * Centered, lightly dimmed dialog that shows a background image from a BackgroundMessage and
 * forwards taps on that image to an optional listener. Touches outside do not cancel it. initData
 * loads the image into the same view that initView made clickable.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.BackgroundMessage;

public class DiscountDialog extends BaseDialog {

    private BackgroundMessage message;

    private DiscountClickListener listener;

    public DiscountDialog(Context context, BackgroundMessage message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void initData() {
        SimpleDraweeView bgContainer = findViewById(R.id.bg_container);
        bgContainer.setImageURI(message.getBackgroundImage());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_discount;
    }

    @Override
    protected float getDimAmount() {
        return 0.3f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected void initView() {
        setUp();
        // The listener is read at tap time, so setClickListener works before or after the dialog
        // is shown; with none set, a tap only runs the two hook calls.
        findViewById(R.id.bg_container).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setClickListener(DiscountClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the tapped background image view.
     */
    public interface DiscountClickListener {
        @Instrumented
        void onClick(View view);
    }
}
