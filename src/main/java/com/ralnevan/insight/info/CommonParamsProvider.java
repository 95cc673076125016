/*
 * Builds the map of common crash-report parameters from the host's HeaderInfoProvider, and fills
 * version keys from the installed package when app_version or update_version_code is absent.
 * buildCommonParams first asks needsVersionParams whether filling is required, then reads
 * PackageInfo, and falls back to AppUtils if that lookup throws. Custom info is fetched from the
 * provider once and cached, while channel and device id are fetched anew on every call.
 */
package com.ralnevan.insight.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevan.insight.HeaderInfoProvider;
import com.ralnevan.insight.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the common parameters of crash reports.
 * <p>
 * When the host's parameters lack app_version or update_version_code, version_name and
 * version_code are read from the package and the missing keys are filled from them.
 */

public class CommonParamsProvider {
    private Context context;
    private HeaderInfoProvider headerInfoProvider;
    // get custom params from here
    private Map<String, Object> customInfo;

    public CommonParamsProvider(@NonNull Context context, @NonNull HeaderInfoProvider headerInfoProvider) {
        this.context = context;
        this.headerInfoProvider = headerInfoProvider;
    }

    @Nullable
    public Map<String, Object> buildCommonParams() {
        Map<String, Object> params = headerInfoProvider.getCommonParams();
        if (params == null) {
            params = new HashMap<>(4);
        }
        if (needsVersionParams(params)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // version_name and version_code are always overwritten here, but the two report
                // keys are only filled when they are null. For example, {app_version:"2.1"} gets
                // update_version_code set to versionCode and keeps app_version "2.1".
                params.put("version_name", packageInfo.versionName);
                params.put("version_code", packageInfo.versionCode);
                if (params.get("update_version_code") == null) {
                    params.put("update_version_code", params.get("version_code"));
                }
                if (params.get("app_version") == null) {
                    params.put("app_version", params.get("version_name"));
                }
            } catch (Throwable t) {
                params.put("version_name", AppUtils.getVersionName(context));
                params.put("version_code", AppUtils.getVersionCode(context));
                if (params.get("update_version_code") == null) {
                    params.put("update_version_code", params.get("version_code"));
                }
                if (params.get("app_version") == null) {
                    params.put("app_version", params.get("version_name"));
                }

            }
        }
        return params;
    }

    @Nullable
    public Map<String, Object> getCustomInfo() {
        // The result is cached only when it is non-null, so a null answer from the provider is
        // asked for again on the next call.
        if (customInfo == null) {
            customInfo = headerInfoProvider.getCustomInfo();
        }
        return customInfo;
    }


    @NonNull
    public HeaderInfoProvider getCommonParamsSource() {
        return headerInfoProvider;
    }

    public String getChannel() {
        return AppUtils.getChannel(context);
    }

    public String getDeviceId() {
        return headerInfoProvider.getDeviceId();
    }

    public static boolean needsVersionParams(Map<String, Object> params) {
        // This uses containsKey, so a key that is present but mapped to null counts as present.
        // For example, {app_version:null, update_version_code:5} returns false, and no filling
        // happens.
        return params == null || params.isEmpty() || !params.containsKey("app_version") ||
                !params.containsKey("update_version_code");
    }

}
