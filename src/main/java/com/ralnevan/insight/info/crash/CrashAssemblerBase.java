/*
 * Writes the fields shared by every crash type into a CrashData: assemble adds the device id and
 * recent logcat, and subclasses call appendCommonInfo themselves for the process name and custom
 * info. The host's params source is taken from InsightCore once, at construction, so
 * InsightCore.init must have run first.
 */
package com.ralnevan.insight.info.crash;

import android.content.Context;

import com.ralnevan.insight.CrashData;
import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.HeaderInfoProvider;
import com.ralnevan.insight.InsightCore;
import com.ralnevan.insight.info.DeviceIdStore;
import com.ralnevan.insight.info.LogcatReader;

import java.util.Map;

/**
 * Fills the fields every crash type carries: the device id and the recent logcat, then (through
 * appendCommonInfo) the process and the host's custom info. Subclasses add their own fields.
 */
public abstract class CrashAssemblerBase {
    private static final int LOGCAT_LINES = 500;
    private static final int LOGCAT_LEVEL_VERBOSE = 0;

    protected final CrashType crashType;
    protected final Context context;
    protected final CrashStorage storage;
    protected final HeaderInfoProvider paramsProvider;

    CrashAssemblerBase(CrashType crashType, Context context, CrashStorage storage) {
        this.crashType = crashType;
        this.context = context;
        this.storage = storage;
        // getCommonParamsProvider is null until InsightCore.init sets it, so building an assembler
        // earlier throws NullPointerException.
        this.paramsProvider = InsightCore.getCommonParamsProvider().getCommonParamsSource();
    }

    /**
     * CrashData.put replaces an existing key, so a subclass that writes device_id or logcat after
     * calling this overrides these values.
     */
    public CrashData assemble(CrashData crashData) {
        crashData.put("device_id", new DeviceIdStore(context).getDeviceId());
        crashData.put("logcat", LogcatReader.getLogcatLines(LOGCAT_LINES, LOGCAT_LEVEL_VERBOSE));
        return crashData;
    }

    protected void appendCommonInfo(CrashData crashData) {
        crashData.put("process_name", context.getApplicationInfo().processName);
        Map<String, Object> customInfo = InsightCore.getCommonParamsProvider().getCustomInfo();
        // Without custom info the report has no "custom" key at all.
        if (customInfo != null) {
            crashData.put("custom", customInfo);
        }
    }
}
