// Stand-in for the in-house stats SDK (not served by any registry).
package com.qiushibaike.statsdk;

import android.content.Context;

public class StatSDK {
    public static void forceReport(Context context) {}
}
