/*
 * Helpers for Android runtime permissions: check whether one permission is granted, start the
 * system permission request, and show a confirm dialog whose positive button opens the app's
 * system settings page. Callers typically use checkPermission first, then requestPermissions, and
 * fall back to askForPermission when the user has to grant access in settings.
 */
package qsbk.app.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.R;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;

public class PermissionUtils {

    public static void askForPermission(final FragmentActivity activity, String msg) {
        DialogBuilder.ConfirmDialogBuilder dialog = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // The super call runs first so the base dialog's positive-click handling happens
                // before the settings screen opens.
                SettingsJumper.jumpAppDetailSettings(activity);
            }
        };
        dialog.message(msg).positiveAction(activity.getString(R.string.permission_to_setting)).negativeAction(activity.getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(activity, dialog);
    }

    public static boolean checkPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so the check always returns true
        // there.
        return Build.VERSION.SDK_INT < 23 || PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity context, String[] permissions) {
        // Uses request code 0, so a caller handling several requests in onRequestPermissionsResult
        // should use the overload with its own code.
        requestPermissions(context, permissions, 0);
    }

    public static void requestPermissions(Activity context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }
}
