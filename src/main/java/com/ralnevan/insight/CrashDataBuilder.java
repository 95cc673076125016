package com.ralnevan.insight;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the "header" of a crash report: the app and device, then the params and user id added to it.
 */
public class CrashDataBuilder {
    private final JSONObject header = new JSONObject();

    public static CrashDataBuilder create(Context context) {
        CrashDataBuilder builder = new CrashDataBuilder();
        builder.put("package", context.getPackageName());
        builder.put("os", "Android");
        builder.put("os_version", Build.VERSION.RELEASE);
        builder.put("os_api", Build.VERSION.SDK_INT);
        builder.put("device_model", Build.MODEL);
        builder.put("device_brand", Build.BRAND);
        return builder;
    }

    /** Adds every entry of params; a null map adds nothing. */
    public void add(Map<String, Object> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    public JSONObject getHeader() {
        return header;
    }

    private void put(String key, Object value) {
        try {
            header.put(key, JSONObject.wrap(value));
        } catch (JSONException ignored) {
            // only a non-finite number is refused; it is left out
        }
    }
}
