/*
 * Bottom-aligned delete confirmation sheet over a half-dimmed backdrop; touching outside does not
 * close it. BaseDialog gets the layout, gravity, dim amount and outside-touch behaviour from these
 * overrides. initData wires the buttons that initView looked up, so it depends on initView having
 * run first. Delete calls the listener given at construction, if there is one, and then dismisses;
 * cancel only dismisses.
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

public class UserGalleryDeleteDialog extends BaseDialog {
    private Button btDelete;
    private Button btCancel;
    private DeleteListener deleteListener;

    public UserGalleryDeleteDialog(Context context, DeleteListener listener) {
        super(context);
        deleteListener = listener;
    }

    @Override
    protected float getDimAmount() {
        // Dims the window behind the sheet by half.
        return 0.5f;
    }

    @Override
    protected boolean cancelOutside() {
        // Returning false keeps the sheet open when the user touches outside it, so the buttons
        // are the way to close it.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_user_gallery_delete_bottomsheet;
    }

    @Override
    protected void initView() {
        btDelete = (Button) $(R.id.delete);
        btCancel = (Button) $(R.id.sheet_bt_cancel);
    }

    @Override
    protected void initData() {
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The two analytics click hooks run first, then the optional listener, and the
                // dialog closes last.
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (deleteListener != null) {
                    deleteListener.delete();
                }
                dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Cancel skips the listener entirely.
                dismiss();
            }
        });
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }


    public interface DeleteListener {
        void delete();
    }
}
