package com.ralnevan.insight;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts crash reporting with the host's AppLog configuration: reports carry its app id, name and
 * channel, and AppLog's device id and user id.
 */
public final class f {
    private f() {
    }

    public static void init(Application app, final InitConfig config) {
        InsightCore.init(app, new HeaderInfoProvider() {
            @Override
            public Map<String, Object> getCommonParams() {
                Map<String, Object> params = new HashMap<>();
                params.put("aid", config.getAid());
                params.put("app_name", config.getAppName());
                params.put("channel", config.getChannel());
                return params;
            }

            @Override
            public Map<String, Object> getCustomInfo() {
                return null;
            }

            @Override
            public String getDeviceId() {
                return AppLog.getDid();
            }

            @Override
            public String getUserId() {
                return AppLog.getUserUniqueID();
            }
        });
    }
}
