/*
 * Checks whether the app may draw overlay windows and, if not, sends the user to a settings screen
 * for it. checkPermission picks one of three checks by API level. jumpManageOverlayPermission
 * first tries the standard overlay settings action, then the device-specific screens in
 * jumpManageOverlayPermissionAdapter, then the app detail page. Each later step runs only when the
 * one before it throws.
 */
package qsbk.app.live.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import qsbk.app.core.util.Logger;
import qsbk.app.core.util.SettingsJumper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;

public class OverlayPermission {

    private static final String TAG = "i";

    /**
     * 判断是否具有悬浮窗的权限
     */
    public static boolean checkPermission(Context context) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Below API 19 there is no overlay check, so permission is assumed.
        if (currentapiVersion < 19) {
            return true;
        } else if (currentapiVersion < 23) {
            // For API 19 to 22 the app-op check is made entirely by reflection. Every failure,
            // including a missing field or method, counts as no permission.
            try {
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // The field is static, so the object passed to get is ignored. The value it reads
                // is the system service name used to fetch the app-ops service next.
                Object obj = field.get(clazz);
                if (!(obj instanceof String)) {
                    return false;
                }
                String str = (String) obj;
                obj = clazz.getMethod("getSystemService", String.class).invoke(context, str);
                clazz = Class.forName("android.app.AppOpsManager");
                field = clazz.getDeclaredField("MODE_ALLOWED");
                field.setAccessible(true);
                Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
                // Asks the app-ops service for op 24 with the calling uid and this package. The
                // result is then compared with the MODE_ALLOWED constant, also read by reflection.
                int result = (int) method.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName());
                return result == field.getInt(clazz);
            } catch (Throwable e) {
                return false;
            }
        } else {
            // API 23 and above use the public Settings.canDrawOverlays check.
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * 跳转到权限管理页
     */
    public static void jumpManageOverlayPermission(Context context) {
        // The toast is shown before any attempt, so it appears even when every jump fails.
        ToastUtils.Short(R.string.jump_settings);
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // NEW_TASK lets this start an activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI opens the overlay page for this app rather than the list of all
            // apps.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Throwable e) {
            try {
                jumpManageOverlayPermissionAdapter(context);
            } catch (Throwable ex) {
                //失败则进入应用详情页
                SettingsJumper.jumpAppDetailSettings(context);
            }
        }
    }

    private static void jumpManageOverlayPermissionAdapter(Context context) {
        // Picks a candidate component by the type string. Within a branch, each resolveActivity
        // check swaps in the next candidate when the current one has no matching activity on the
        // device.
        String mType = SettingsJumper.getMobileType();
        Logger.d(TAG, "******************当前手机型号为：" + mType);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        if (mType.equals("Xiaomi")) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setPackage("com.miui.securitycenter");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (packageManager.resolveActivity(intent, 0) == null) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            }
        } else if (mType.equals("HUAWEI")) {
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            if (packageManager.resolveActivity(intent, 0) == null) {
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    if (packageManager.resolveActivity(intent, 0) == null) {
                        // This is the last candidate in its chain and is set without a resolve
                        // check, so a missing activity surfaces as an exception from
                        // startActivity.
                        intent.setClassName("com.Android.settings", "com.android.settings.permission.TabItem"); //直接跳到设置
                    }
                }
            }
        } else if (mType.equals("ulong") || mType.equals("QiKU")) {
            intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            if (packageManager.resolveActivity(intent, 0) == null) {
                intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
            }
        } else if (mType.equals("OPPO")) {
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        } else if (mType.equals("vivo")) {
            intent.setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity"));
            if (packageManager.resolveActivity(intent, 0) == null) {
                intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
            }
        } else if (mType.equals("Meizu")) {
            intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", context.getPackageName());
        }
        // For a type matching no branch, the intent holds only the NEW_TASK flag. Any exception
        // thrown in this method goes back to jumpManageOverlayPermission, which then opens the app
        // detail settings.
        context.startActivity(intent);
    }
}
