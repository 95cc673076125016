package qsbk.app.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** Opens system settings pages for this app. */
public class SettingsJumper {

    /** The app's details page in system settings, where permissions are granted by hand. */
    public static void jumpAppDetailSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        Intent fallback = new Intent(Settings.ACTION_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(fallback);
        }
    }

    /** The phone maker as the system reports it, e.g. "Xiaomi", "HUAWEI", "OPPO", "vivo". */
    public static String getMobileType() {
        return Build.MANUFACTURER;
    }
}
