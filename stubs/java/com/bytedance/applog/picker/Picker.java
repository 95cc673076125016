// Stand-in for the ByteDance AppLog analytics SDK's event picker (not served by any registry).
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public Picker(Application application, InitConfig config) {}
}
