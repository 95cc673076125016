/*
 * Bottom sheet with discard, reshoot and cancel buttons on the shared bottom-sheet layout.
 * initView finds the buttons and initData attaches handlers to them, so the lookup must happen
 * first. Discard and reshoot run the callbacks set through setDiscardListener and
 * setReshootListener and then close the sheet; cancel just closes it. Touching outside the sheet
 * does not close it.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.remix.R;

public class VideoRecordDialog extends BaseDialog {

    /**
     * Neither callback has a default. Both must be set before the matching button can be clicked,
     * since the handlers call them unchecked.
     */
    private ClickCallback discardListener;
    private ClickCallback reshootListener;
    private Button btDiscard;
    private Button btReshoot;
    private Button btCancel;

    public VideoRecordDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bottomsheet;
    }

    @Override
    protected void initView() {
        btDiscard = (Button) $(R.id.sheet_bt_discard);
        btReshoot = (Button) $(R.id.sheet_bt_reshoot);
        btCancel = (Button) $(R.id.sheet_bt_cancel);
    }

    @Override
    protected void initData() {
        // Every handler runs the two analytics click hooks before doing its own work.
        btDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The callback runs before dismiss, while the sheet is still on screen.
                discardListener.click();
                dismiss();
            }
        });
        btReshoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                reshootListener.click();
                dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Cancel calls no callback.
                dismiss();
            }
        });
    }

    /**
     * Places the sheet at the bottom of the window.
     */
    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * The handler reads this field at click time, so it may be set after the sheet is built.
     */
    public void setDiscardListener(ClickCallback discardListener) {
        this.discardListener = discardListener;
    }

    public void setReshootListener(ClickCallback reshootListener) {
        this.reshootListener = reshootListener;
    }
}
