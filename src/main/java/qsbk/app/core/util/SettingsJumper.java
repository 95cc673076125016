package qsbk.app.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** Opens system settings pages for this app. */
public class SettingsJumper {

    /** The app's details page in system settings, where permissions are granted by hand. */
    public static void jumpAppDetailSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** The phone maker as the system reports it, e.g. "Xiaomi", "HUAWEI", "OPPO", "vivo". */
    public static String getMobileType() {
        return Build.MANUFACTURER;
    }
}
