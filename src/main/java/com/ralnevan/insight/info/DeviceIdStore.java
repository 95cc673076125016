package com.ralnevan.insight.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralnevan.insight.InsightCore;

/**
 * Stores the device_id in the "npth" SharedPreferences.
 * A non-empty, non-zero device_id from the common params provider takes precedence.
 */
public final class DeviceIdStore {

    private SharedPreferences prefs;

    public DeviceIdStore(Context context) {
        prefs = context.getSharedPreferences("npth", Context.MODE_PRIVATE);
    }

    public void saveDeviceId(String deviceId) {
        prefs.edit().putString("device_id", deviceId).apply();
    }

    public String getDeviceId() {
        String did = InsightCore.getCommonParamsProvider().getDeviceId();
        // When the provider gives an empty or "0" id, the stored one is used, which is itself "0"
        // if never saved.
        if (TextUtils.isEmpty(did) || "0".equals(did)) {
            return prefs.getString("device_id", "0");
        }
        return did;
    }
}
