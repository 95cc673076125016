/*
 * Works out the device's region code once and caches it in lower case. isRegionCN compares that
 * cached code with "cn", ignoring case.
 */
package qsbk.app.core.util;

import android.text.TextUtils;

import java.util.Locale;

public class RegionUtils {
    private static String sRegion;

    /**
     * Takes the first non-empty value from three system properties in turn, then from the default
     * locale's country. If every source is empty, "" is cached; because only null triggers a
     * lookup, the sources are never read again.
     */
    public static String getRegion() {
        if (sRegion != null) {
            return sRegion;
        }
        String region = SystemPropertyReader.get("ro.miui.region", "");
        if (TextUtils.isEmpty(region)) {
            region = SystemPropertyReader.get("ro.product.locale.region", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = SystemPropertyReader.get("persist.sys.country", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        sRegion = region.toLowerCase();
        return sRegion;
    }

    public static boolean isRegionCN() {
        return "cn".equalsIgnoreCase(getRegion());
    }
}
