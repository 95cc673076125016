/*
 * Sends the user to a vendor-specific screen for managing which apps may start on their own, and
 * records that the current app version has already done so. isEnabled compares the recorded
 * version code with the running one. jumpAutoStartPage first shows a toast and stores the version.
 * It then picks a settings activity from the device type string returned by
 * SettingsJumper.getMobileType(), trying fallback components through
 * PackageManager.resolveActivity. Unknown types get this app's details page, and any exception
 * during the launch falls back to SettingsJumper.jumpAppDetailSettings.
 */
package qsbk.app.live.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.SettingsJumper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;

/**
 * 跳转到各厂商手机的自启动管理页面
 */

public class AutoStartHelper {
    private static final String TAG = "h";

    /**
     * 当前版本是否已经打开过自启动管理页面
     */
    public static boolean isEnabled() {
        // The stored value defaults to 0, so this is false until jumpAutoStartPage has run at
        // least once. It turns false again after an upgrade: for example, stored 5 and current 6
        // gives 5 >= 6, which is false.
        return PreferenceStore.instance().getInt("open_app_auto_start_version", 0) >= DeviceUtils.getAPPVersionCode();
    }

    /**
     * 跳转到自启动管理页面，找不到时跳转到应用详情设置页面
     */
    public static void jumpAutoStartPage(Context context) {
        ToastUtils.Short(R.string.jump_settings);
        // The version is written before any launch attempt, so isEnabled reports true for this
        // version even if every candidate page fails and only the app details page opens.
        PreferenceStore.instance().putInt("open_app_auto_start_version", DeviceUtils.getAPPVersionCode());
        try {
            Intent intent = new Intent();
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = context.getPackageManager();

            // The comparisons below are exact and case-sensitive. A type string that matches none
            // of them falls through to the generic app details branch.
            String mtype = SettingsJumper.getMobileType();

            Logger.e(TAG, "******************当前手机型号为：" + mtype);
            if (mtype.equals("Xiaomi")) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");

            } else if (mtype.equals("Letv") || mtype.equals("LeMobile")) {
                intent.setAction("com.letv.android.permissionautoboot");
                // resolveActivity returns null when no installed activity matches the intent,
                // which is how each branch decides to try its next candidate. The last candidate
                // in each chain is used without a check, so if it is missing, startActivity throws
                // and the catch block takes over.
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.letv.android.letvsafe/.AutobootManageActivity"));
                }
            } else if (mtype.equals("samsung")) {
                intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity"));
                }
            } else if (mtype.equals("HUAWEI")) {
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"));
                    if (packageManager.resolveActivity(intent, 0) == null) {
                        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                    }
                }
            } else if (mtype.equals("vivo")) {
                intent.setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity"));
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
                    if (packageManager.resolveActivity(intent, 0) == null) {
                        intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity"));
                    }
                }
            } else if (mtype.equals("Meizu")) {
                intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity"));
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity"));
                }
            } else if (mtype.equals("OPPO")) {
                intent.setComponent(ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity"));
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.coloros.safecenter/.startupapp.StartupAppListActivity"));
                }
            } else if (mtype.equals("ulong") || mtype.equals("QiKU")) {
                intent.setClassName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.yulong.android.coolsafe/.ui.activity.memclean.MemoryCleanSettingActivity"));
                }
            } else if (mtype.equals("Meitu")) {//美图
                // This branch has a single candidate and no resolve check, so a missing component
                // always ends in the catch fallback.
                intent.setComponent(ComponentName.unflattenFromString("com.meitu.mobile.security.autorun/.AutorunActivity"));
            } else {
                // Opens the system details page for this app's own package, built as a "package:"
                // URI from the context's package name.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure here, such as no matching activity or a security refusal to start a
            // component, lands on the app details settings instead. The stored version is kept.
            SettingsJumper.jumpAppDetailSettings(context);
        }
    }
}
