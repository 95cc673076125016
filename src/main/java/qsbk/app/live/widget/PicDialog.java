/*
 * Centered dialog that shows a NobleInfo background image and forwards taps on it to an optional
 * listener. It dims the background at 0.6 and closes on a touch outside.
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
import qsbk.app.live.model.NobleInfo;

public class PicDialog extends BaseDialog {

    /**
     * Source of the background image, read in initData.
     */
    private NobleInfo message;

    private PicDialog.PicClickListener listener;

    public PicDialog(Context context, NobleInfo message) {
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
        return R.layout.dialog_pic;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean cancelOutside() {
        return true;
    }

    @Override
    protected void initView() {
        setUp();
        // The listener field is read on each tap, so it may be set after the dialog is shown; if
        // none is set the tap only reaches the two hook calls.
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

    public void setClickListener(PicDialog.PicClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped image view.
     */
    public interface PicClickListener {
        @Instrumented
        void onClick(View view);
    }
}
