// Stand-in for the in-house stats SDK's event agent (not served by any registry): sends nothing.
package com.qiushibaike.statsdk;

import android.content.Context;

public class StatsAgent {
    public static void init(String appKey, Context context) {}
    public static void setDebug(boolean debug) {}
    public static void setAppInfo(String version, String channel, String imei) {}
    public static void setHeaderExtras(String a, String b, String c) {}
    public static void forceReport(Context context) {}
    public static void onEvent(Context context, String event, Object... args) {}
    public static void onEventDuration(Context context, String event, Object... args) {}
}
