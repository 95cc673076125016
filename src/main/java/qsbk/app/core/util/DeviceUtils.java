package qsbk.app.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Facts about the installed package and the device: version, channel, build time, device id and
 * free storage.
 */
public class DeviceUtils {
    /** A channel is packed into the APK as an empty entry named META-INF/channel_NAME. */
    private static final String CHANNEL_ENTRY_PREFIX = "META-INF/channel_";
    private static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";

    private static String sChannel;
    private static String sBuildTime;

    private static Context context() {
        return AppHelper.getInstance().getAppContext();
    }

    private static PackageInfo packageInfo() {
        Context context = context();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getAPPVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The version name, as sent in stats. */
    public static String getAppVersion() {
        return getAppVersionName();
    }

    public static String getChannel() {
        return getChannel(context());
    }

    /**
     * The channel packed into the APK; when the APK carries none, the Umeng channel of the
     * manifest. Never null.
     */
    public static synchronized String getChannel(Context context) {
        if (sChannel == null) {
            String channel = getChannelFromZipFile(context);
            if (TextUtils.isEmpty(channel)) {
                channel = getUmengChannel(context);
            }
            sChannel = channel != null ? channel : "";
        }
        return sChannel;
    }

    /** The name of the first META-INF/channel_NAME entry of the installed APK, or "" if none. */
    public static String getChannelFromZipFile(Context context) {
        ZipFile zipFile = openApk(context);
        if (zipFile == null) {
            return "";
        }
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_ENTRY_PREFIX)) {
                    return name.substring(CHANNEL_ENTRY_PREFIX.length());
                }
            }
        } finally {
            closeQuietly(zipFile);
        }
        return "";
    }

    /** The UMENG_CHANNEL meta-data of the manifest, or null. */
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(UMENG_CHANNEL_KEY);
                return value != null ? String.valueOf(value) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the installed APK was built, as "yyyyMMdd_HHmm": the time stamp of its compiled code.
     * "" when the APK can't be read.
     */
    public static synchronized String getBuildTime() {
        if (sBuildTime == null) {
            sBuildTime = "";
            ZipFile zipFile = openApk(context());
            if (zipFile != null) {
                try {
                    ZipEntry dex = zipFile.getEntry("classes.dex");
                    if (dex != null && dex.getTime() > 0) {
                        sBuildTime = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date(dex.getTime()));
                    }
                } finally {
                    closeQuietly(zipFile);
                }
            }
        }
        return sBuildTime;
    }

    private static ZipFile openApk(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return null;
        }
        String apk = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apk) || !new File(apk).isFile()) {
            return null;
        }
        try {
            return new ZipFile(apk);
        } catch (IOException e) {
            return null;
        }
    }

    private static void closeQuietly(ZipFile zipFile) {
        try {
            zipFile.close();
        } catch (IOException ignored) {
        }
    }

    public static String getDeviceId() {
        return getDeviceId(false);
    }

    /**
     * The phone's IMEI when the app may read it, else the Android id. With hashed, the MD5 of that
     * id is returned instead.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(boolean hashed) {
        Context context = context();
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException | UnsupportedOperationException e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (id == null) {
            id = "";
        }
        return hashed ? EncryptUtils.encryptMD5(id) : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    public static int getSystemSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Free bytes on external storage, or 0 when it isn't mounted. */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
