package com.ralnevan.insight;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One crash report as JSON. Maps, lists and arrays put into it are converted to JSON.
 */
public class CrashData {
    private final JSONObject json = new JSONObject();
    private CrashDataBuilder dataBuilder;

    /**
     * The raw crash: stack trace under "data", the crashing thread and the time.
     */
    public static CrashData create(Thread thread, Throwable throwable) {
        CrashData crashData = new CrashData();
        crashData.put("data", Log.getStackTraceString(throwable));
        crashData.put("crash_thread_name", thread.getName());
        crashData.put("crash_time", System.currentTimeMillis());
        return crashData;
    }

    public void put(String key, Object value) {
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException ignored) {
            // only a non-finite number is refused; it is left out
        }
    }

    public void setDataBuilder(CrashDataBuilder dataBuilder) {
        this.dataBuilder = dataBuilder;
    }

    public CrashDataBuilder getDataBuilder() {
        return dataBuilder;
    }

    public JSONObject getJson() {
        return json;
    }
}
