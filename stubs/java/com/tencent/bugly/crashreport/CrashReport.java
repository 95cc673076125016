// Stand-in for Tencent Bugly's crash reporting SDK, a vendor service that reports to its own servers:
// it keeps what it is given and sends nothing (the app's own crash reporting is com.ralnevan.insight).
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String sUserId;
    private static UserStrategy sStrategy;

    public static class UserStrategy {
        private String mAppVersion;
        private String mAppChannel;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public UserStrategy setAppChannel(String appChannel) {
            mAppChannel = appChannel;
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        sStrategy = strategy;
    }

    public static void setIsDevelopmentDevice(Context context, boolean development) {
    }

    public static void setAuditEnable(Context context, boolean enable) {
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setUserId(Context context, String userId) {
        sUserId = userId;
    }

    public static void postCatchedException(Throwable throwable) {
    }
}
