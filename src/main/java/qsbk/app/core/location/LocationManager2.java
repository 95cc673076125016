package qsbk.app.core.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;

/**
 * Entry to location: hands out the locator, keeps the last good fix across restarts, and checks
 * the system's location switches and the app's permission.
 */
public class LocationManager2 {
    private static final String KEY_LAST_LOCATION = "last_saved_location";
    private static LocationManager2 sInstance;

    private LocationManager2() {
    }

    public static synchronized LocationManager2 instance() {
        if (sInstance == null) {
            sInstance = new LocationManager2();
        }
        return sInstance;
    }

    /** The locator in use. */
    public LocationProvider getLastLocationManager() {
        return LocationManager.instance();
    }

    /** Stores the fix so it can stand in when a later request fails. */
    public static void saveLastLocationToLocal(LocationInfo location) {
        if (location == null) {
            return;
        }
        PreferenceStore.instance().putString(KEY_LAST_LOCATION, AppHelper.toJson(location));
    }

    /**
     * The last stored fix, or null when none is stored. With validOnly, a stored fix without real
     * coordinates also gives null.
     */
    public static LocationInfo getLastSavedLocation(boolean validOnly) {
        String json = PreferenceStore.instance().getString(KEY_LAST_LOCATION, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LocationInfo info = AppHelper.fromJson(json, LocationInfo.class);
        if (info == null || (validOnly && !info.isValid())) {
            return null;
        }
        return info;
    }

    private static android.location.LocationManager systemManager(Context context) {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Whether any location source (GPS or network) is switched on. */
    public boolean isLocationServiceEnabled(Context context) {
        android.location.LocationManager lm = systemManager(context);
        return lm != null && (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    public boolean isGpsLocationEnabled(Context context) {
        android.location.LocationManager lm = systemManager(context);
        return lm != null && lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /** Whether the app holds a location permission. */
    public boolean checkAppPermissionLocation(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
