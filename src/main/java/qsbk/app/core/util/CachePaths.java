/*
 * Chooses, once when the class loads, a root directory ending in ROOT_DIR and creates it. The root
 * is placed under shared external storage, app-specific external storage or the internal cache.
 * Each getter appends a fixed folder name to that root and returns a string, without creating the
 * folder. If the app context is not yet available at class load, the root falls back to shared
 * external storage and is not created. A non-empty setRootPath later changes the base for every
 * getter.
 */
package qsbk.app.core.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class CachePaths {

    private static final String ROOT_DIR = "/Remix";
    private static String sRootPath;

    static {
        Context context = AppHelper.getInstance().getAppContext();
        if (null == context) {
            sRootPath = Environment.getExternalStorageDirectory() + ROOT_DIR;
            Log.e("CachePath", "static{ context is null }");
        } else {
            // External locations are used only when the SD card is mounted and at least 100 * 1024
            // * 1024 = 104857600 bytes are free; otherwise the internal cache directory is used.
            if (DirUtils.isSDCardMounted() && DirUtils.isAvailableSpace(100 * 1024 * 1024)) {
                // With write permission the root sits on shared external storage; without it, or
                // if that lookup throws, it sits in the app's own external files directory.
                if (PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    try {
                        sRootPath = Environment.getExternalStorageDirectory() + ROOT_DIR;
                    } catch (IllegalArgumentException e) {
                        sRootPath = context.getExternalFilesDir("") + ROOT_DIR;
                    }
                } else {
                    sRootPath = context.getExternalFilesDir("") + ROOT_DIR;
                }
            } else {
                sRootPath = context.getCacheDir() + ROOT_DIR;
            }

            try {
                // The directory tree is created when missing; exceptions are printed, and
                // sRootPath stays set whether or not the directory now exists.
                File path = new File(sRootPath);
                if(!path.exists() || path.isFile()){
                    path.mkdirs();
                }
            } catch(Exception e){
                e.printStackTrace();
            }

            Log.e("CachePath", "static{ mRootPath = "+sRootPath+" }");
        }
    }

    public static File getRootFile() {
        return new File(sRootPath);
    }

    /**
     * Folder names starting with a dot are hidden on Unix-like file listings; Log and Save have no
     * dot.
     */
    public static String getAlphaVideoPath() {
        return sRootPath + "/.AlphaVideo/";
    }

    public static String getBeautyBundlePath() {
        return sRootPath + "/.BUNDLE/";
    }

    public static String getComboPath() {
        return sRootPath + "/.Combo/";
    }

    public static String getDownloadTempPath() {
        return sRootPath + "/.Temp/";
    }

    public static String getExpressPath() {
        return sRootPath + "/.Express/";
    }

    public static String getGiftPath() {
        return sRootPath + "/.Animation/";
    }

    public static String getLogPath() {
        return sRootPath + "/Log/";
    }

    public static String getMarketPath() {
        return sRootPath + "/.Market/";
    }

    public static String getSavePath() {
        return sRootPath + "/Save/";
    }

    public static String getScenePath() {
        return sRootPath + "/.Scene/";
    }

    public static String getVideoAlphaVideoPath() {
        return sRootPath + "/.VideoAlphaVideo/";
    }

    public static String getVideoGiftPath() {
        return sRootPath + "/.VideoAnimation/";
    }

    public static String getResPath() {
        return sRootPath + "/.Res/";
    }

    /**
     * Has no trailing slash, while every subfolder getter ends with one.
     */
    public static String getRootPath() {
        return sRootPath;
    }

    /**
     * A null or empty path is ignored, keeping the previous root; the new path is not created
     * here.
     */
    public static void setRootPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            sRootPath = path;
        }
    }


}
