/*
 * Builds file-system paths for recordings, drafts, caches and animations. It prefers external
 * storage when it is mounted, has at least 100 MB free and has write permission, and otherwise
 * falls back to the app's internal cache directory. Each root is recomputed on every call, so the
 * chosen location can change between calls if storage conditions change. Some getters create their
 * directory as a side effect while others only return the string. deleteRecordFiles clears the
 * recording outputs that the record and reverse getters place under getRoot().
 */
package qsbk.app.live.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.PermissionUtils;

public class StoragePaths {
    /**
     * Appended to either the external storage directory or the internal cache directory, depending
     * on the checks in getRoot.
     */
    private static final String ROOT = "/Remix";
    private static final String VIDEO = "/video";
    private static final String VIDEO_CACHE = "/cache";
    private static final String VIDEO_CACHE_ROOT = "/video";
    /**
     * Used only under external storage. The internal fallback in getCacheRoot uses "/Cache"
     * instead.
     */
    private static final String CACHE_ROOT = "/Android/data/qsbk.app.remix";
    private static final String MUSIC_CACHE = "/cache";
    private static final String MUSIC_CACHE_ROOT = "/music";
    private static final String RECORD = "/Record";
    private static final String SAVE = "/Save";
    private static final String ANIMATION_ROOT = "/.Animation";
    private static final String ERROR = "/Error";
    private static final String DRAFT_MUSIC = "/Music";
    private static final String DRAFT_VIDEO = "/Video";
    private static final String DRAFT_CACHE = "/Cache";
    private static final String TEMP = "/Temp";

    /**
     * Removes the entries under getRoot() whose names start with "Record" (for example "Record"
     * and "Record2" from getPieceWiseRecordOutPathRoot), the fixed out, fastmix and upload files,
     * and the "reverse" files from getRecordReversePath.
     */
    public static void deleteRecordFiles() {
        File file = new File(getRoot());
        String[] record_files = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !TextUtils.isEmpty(filename) && filename.startsWith("Record");
            }
        });
        // File.list returns null when the directory does not exist or cannot be read, so a missing
        // root deletes nothing here.
        if(record_files != null) {
            for (int i = 0; i < record_files.length; i++) {
                // Matching entries are removed as directories, since the piece-wise record folders
                // hold the per-segment outputs.
                FileUtils.deleteDir(file.getPath() + "/" + record_files[i]);
            }
        }
        File outFile = new File(file, "out.mp4");
        if(outFile.exists()){
            outFile.delete();
        }
        File fastFile = new File(file, "fastmix.mp4");
        if(fastFile.exists()){
            fastFile.delete();
        }
        File uploadFile = new File(file, "upload.mp4");
        if(uploadFile.exists()){
            uploadFile.delete();
        }
        //delete Reverse Files
        String[] reverse_files = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !TextUtils.isEmpty(filename) && filename.startsWith("reverse");
            }
        });
        if(reverse_files != null) {
            for (int i = 0; i < reverse_files.length; i++) {
                FileUtils.deleteFileIfExist(file.getPath() + "/" + reverse_files[i]);
            }
        }
    }

    public static String getAnimationRoot() {
        String rootPath = getRoot();
        rootPath += ANIMATION_ROOT;
        DirUtils.createFolder(rootPath);
        return rootPath;
    }

    public static String getApkDownloadPath() {
        // Always points at external storage and creates nothing, without the mounted, space or
        // permission checks that getRoot makes.
        return Environment.getExternalStorageDirectory() + "/Remix";
    }

    public static String getCacheRoot() {
        Context ctx = AppHelper.getInstance().getAppContext();
        // 100 * 1024 * 1024 is 104,857,600 bytes of free space required before external storage is
        // chosen.
        if (ctx != null && PermissionUtils.checkPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && DirUtils.isSDCardMounted() && DirUtils.isAvailableSpace(100 * 1024 * 1024)) {
            return Environment.getExternalStorageDirectory() + CACHE_ROOT;
        } else {
            // The internal fallback uses the app's own cache directory plus "/Cache".
            return AppHelper.getInstance().getAppContext().getCacheDir() + "/Cache";
        }
    }

    public static String getDraftCacheRoot() {
        String rootPath = getDraftRoot();
        rootPath += DRAFT_CACHE;
        DirUtils.createFolder(rootPath);
        return rootPath;
    }

    public static String getDraftMusicRoot() {
        String rootPath = getDraftRoot();
        rootPath += DRAFT_MUSIC;
        DirUtils.createFolder(rootPath);
        return rootPath;
    }

    public static String getDraftRoot() {
        String rootPath = null;
        //sdcard exists, try to create video file root on sdcard.
        if (DirUtils.isSDCardMounted() ) {
            rootPath = getDraftTargetRoot();
        }
        if (TextUtils.isEmpty(rootPath) || !DirUtils.createFolder(rootPath)) {
            //set video file root on internal storage.
            rootPath = AppHelper.getInstance().getAppContext().getCacheDir() + "/Draft";
        }
        return rootPath;
    }

    public static String getDraftTargetRoot() {
        return Environment.getExternalStorageDirectory() + "/DCIM/.remixDraft";
    }

    public static String getDraftVideoRoot() {
        String rootPath = getDraftRoot();
        rootPath += DRAFT_VIDEO;
        DirUtils.createFolder(rootPath);
        return rootPath;
    }

    /**
     * Returns the path only; callers must create the error folder themselves.
     */
    public static String getErrorRoot() {
        String errorPath = getRoot();
        errorPath += ERROR;
        return errorPath;
    }

    public static String getImageCacheDir() {
        String rootPath = getRoot() + "/Image";
        return rootPath;
    }

    public static String getMusicCacheRoot() {
        return getMusicRoot() + MUSIC_CACHE;
    }

    public static String getMusicRoot() {
        return getCacheRoot() + MUSIC_CACHE_ROOT;
    }

    /**
     * Example: index 2 gives root + "/Record2/out", and index 0 gives root + "/Record/out".
     */
    public static String getPieceWiseRecordOutPathPrefix(int index) {
        String rootPath = getPieceWiseRecordOutPathRoot(index);
        rootPath += "/out";
        return rootPath;
    }

    public static String getPieceWiseRecordOutPathRoot() {
        return getPieceWiseRecordOutPathRoot(0);
    }

    public static String getRecordFastMixPath() {
        String fastPath = getRoot();
        DirUtils.createFolder(fastPath);
        fastPath = fastPath + "/fastmix.mp4";
        return fastPath;
    }

    public static String getRecordOutPath() {
        String rootPath = getRoot();
        DirUtils.createFolder(rootPath);
        rootPath = rootPath + "/out.mp4";
        return rootPath;
    }

    public static String getRecordOutPath(int index) {
        String rootPath = getPieceWiseRecordOutPathRoot();
        // Always inside the index-0 folder: index 3 gives root + "/Record/out3.mp4".
        rootPath += "/out" + index + ".mp4";
        return rootPath;
    }

    public static String getRecordReversePath(int index) {
        // Example: index 1 gives root + "/reverse1.mp4", which deleteRecordFiles later matches by
        // its "reverse" prefix.
        return getRecordReversePrefix() + index + ".mp4";
    }

    public static String getRecordReversePrefix() {
        String rootPath = getRoot();
        DirUtils.createFolder(rootPath);
        rootPath += "/reverse";
        return rootPath;
    }

    public static String getRecordUploadPath() {
        String rootPath = getRoot();
        DirUtils.createFolder(rootPath);
        rootPath = rootPath + "/upload.mp4";
        return rootPath;
    }

    public static String getRoot() {
        String rootPath;
        Context context = AppHelper.getInstance().getAppContext();
        // The permission check is reached only when the card is mounted and at least 100 MB is
        // free. Every failing branch uses the internal cache directory plus "/Remix".
        if (DirUtils.isSDCardMounted() && DirUtils.isAvailableSpace(100 * 1024 * 1024) ) {
            if(PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    rootPath = Environment.getExternalStorageDirectory() + ROOT;
                }catch (IllegalArgumentException e) {
                    rootPath = context.getCacheDir() + ROOT;
                }
            } else {
                rootPath = context.getCacheDir() + ROOT;
            }
        } else {
            rootPath = context.getCacheDir() + ROOT;
        }
        return rootPath;
    }

    public static String getRootVideoPath() {
        String rootPath = getRoot();
        rootPath += VIDEO;
        return rootPath;
    }

    public static String getSaveRoot() {
        String rootPath = getRoot();
        rootPath += SAVE;
        DirUtils.createFolder(rootPath);
        return rootPath;
    }

    public static String getTempRoot() {
        String rootPath = getRoot();
        rootPath += TEMP;
        return rootPath;
    }

    public static String getVideoCacheRoot() {
        return getVideoRoot() + VIDEO_CACHE;
    }

    public static String getVideoRoot() {
        return getCacheRoot() + VIDEO_CACHE_ROOT;
    }

    /**
     * Moves a cached video to its local path through rename. If the rename fails, for example
     * across file systems, the cached copy stays in place. Any exception is printed and swallowed.
     */
    public static void saveVideoFileToLocal(String url) {
        try {
            File cacheFile = new File(MediaFileUtils.getCacheVideoFilePath(url));
            if (cacheFile.isFile() && cacheFile.exists()) {
                File localFile = new File(MediaFileUtils.getLocalVideoFilePath(url));
                // The parent folder must exist, otherwise renameTo fails.
                DirUtils.createFolder(localFile.getParent());
                if (cacheFile.renameTo(localFile)) {
                    cacheFile.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPieceWiseRecordOutPathRoot(int index) {
        String rootPath = getRoot() + RECORD;
        // The index is appended without a separator, so 3 gives "/Record3", while 0 or a negative
        // index keeps "/Record".
        if (index > 0) {
            rootPath = rootPath + index;
        }
        DirUtils.createFolder(rootPath);
        return rootPath;
    }
}
