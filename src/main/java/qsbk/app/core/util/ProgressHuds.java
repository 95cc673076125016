/*
 * Creates and dismisses KProgressHUD spinner overlays. Each show overload fills in a default and
 * passes it to the three-argument version, which returns the HUD that is on screen so the caller
 * can later hand it to hide.
 */
package qsbk.app.core.util;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

import qsbk.app.core.R;

public class ProgressHuds {

    /**
     * Does nothing on null. Any Throwable from dismiss is caught and printed, so a failed dismiss
     * does not reach the caller.
     */
    public static void hide(KProgressHUD progressHUD) {
        if (progressHUD != null) {
            try {
                progressHUD.dismiss();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static KProgressHUD show(Context context) {
        return show(context, AppHelper.getString(R.string.progress_dialog_loading));
    }
    public static KProgressHUD show(Context context, String label) {
        return show(context, label, false);
    }
    /**
     * Indeterminate spinner at animation speed 2 with the background dimmed to half. It can only
     * be cancelled when cancelable is true.
     */
    public static KProgressHUD show(Context context, String label, boolean cancelable) {
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(cancelable)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }
}
