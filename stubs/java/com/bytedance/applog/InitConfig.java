// Stand-in for the ByteDance AppLog analytics SDK's start-up configuration (not served by any registry).
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {
    private final String mAppId;
    private final String mChannel;
    private String mAppName;

    public InitConfig(String appId, String channel) {
        mAppId = appId;
        mChannel = channel;
    }

    public String getAid() { return mAppId; }
    public String getChannel() { return mChannel; }
    public String getAppName() { return mAppName; }
    public void setAppName(String appName) { mAppName = appName; }
    /**
     * These settings are dropped in this stub, unlike the SDK, which applies them.
     */
    public void setUriConfig(int config) {}
    public void setLogger(ILogger logger) {}
    public void setPicker(Picker picker) {}
    public void setAbEnable(boolean enable) {}
    public void setAutoStart(boolean autoStart) {}
}
