// Stand-in for Tencent MTA analytics' settings (not served by any registry): reports nothing, so
// the settings have nothing to steer. Custom properties come from MTA's server, which isn't
// reachable, so none is ever set.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    public static String getCustomProperty(String key) {
        return null;
    }

    public static void setDebugEnable(boolean debug) {}
    public static void setEnableStatService(boolean enable) {}
    public static void setAutoExceptionCaught(boolean caught) {}
    public static void setNativeCrashDebugEnable(boolean enable) {}
    public static void setInstallChannel(String channel) {}
    public static void setAppKey(Context context, String appKey) {}
}
