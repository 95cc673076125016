/*
 * Holds the Java crash upload URL and a debug flag. The URL starts as the built-in collector
 * address, and setJavaCrashUploadUrl only replaces it with a non-empty value.
 */
package com.ralnevan.insight.info;

import android.text.TextUtils;

public class CrashUploadConfig {
    private static final String JAVA_CRASH_URL = "https://collector.example/apm/collect/crash/";
    private String mJavaCrashUploadUrl = JAVA_CRASH_URL;
    private boolean mIsDebugMode = false;

    public String getJavaCrashUploadUrl() {
        return mJavaCrashUploadUrl;
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    public void setDebugMode(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    /**
     * 设置后则上传到指定地址，空值时保持原地址
     * 默认上报地址为 JAVA_CRASH_URL
     *
     * @param javaCrashUpload 域名+path
     */
    public void setJavaCrashUploadUrl(String javaCrashUpload) {
        if (TextUtils.isEmpty(javaCrashUpload)) {
            return;
        }
        mJavaCrashUploadUrl = javaCrashUpload;
    }
}
