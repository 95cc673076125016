/*
 * Shows custom toasts through the application context; Long passes 1 and Short passes 0 to
 * CustomToast.show, and the int overloads resolve a string resource id first.
 */
package qsbk.app.core.util;

import qsbk.app.core.widget.toast.CustomToast;

public class ToastUtils {
    public static void Long(String msg) {
        CustomToast.show(AppHelper.getInstance().getAppContext(), msg, 1, true, true);
    }

    public static void Short(String msg) {
        CustomToast.show(AppHelper.getInstance().getAppContext(), msg, 0, true, true);
    }

    /**
     * The id is resolved to text through AppHelper.getString.
     */
    public static void Long(int id) {
        Long(AppHelper.getString(id));
    }

    public static void Short(int id) {
        Short(AppHelper.getString(id));
    }
}
