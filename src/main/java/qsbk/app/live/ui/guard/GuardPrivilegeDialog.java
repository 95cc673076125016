/*
 * Reuses the noble privilege dialog with the same constructor arguments and behavior. It swaps
 * only the layout for the guard-specific one.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;

import qsbk.app.core.model.FrameInfo;
import qsbk.app.live.R;
import qsbk.app.live.ui.noble.NoblePrivilegeDialog;

public class GuardPrivilegeDialog extends NoblePrivilegeDialog {
    public GuardPrivilegeDialog(Context context, FrameInfo frameInfo) {
        super(context, frameInfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_privilege_dialog;
    }
}
