/*
 * Builds the app's storage paths on demand from the current device state. There is a main root for
 * recordings, saves and animations, a cache root for music and video, and a draft root. The main
 * and cache roots use external storage only when it is mounted with at least 100 MiB free;
 * otherwise they fall back to the app's internal cache directory. Some getters create the folder
 * before returning it and others do not. deleteRecordFiles removes the recording outputs whose
 * names the getters below produce.
 */
package qsbk.app.feed.cache;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.FileUtils;

/**
 * 存储路径
 * <p/>
 * CACHE_ROOT
 * <p/>
 * music：缓存的音乐目录
 * video：缓存的视频目录
 * <p/>
 * ROOT
 * <p/>
 * Record：录制的视频文件路径
 * .Animation：动画文件路径
 * Error：错误文件路径
 * Save：保存的视频
 * Temp：临时文件路径
 */
public class StoragePaths {

    private static final String ANIMATION_ROOT = "/.Animation";

    private static final String CACHE_ROOT = "/Android/data/com.ytxf.bobo";
    private static final String TEMP = "/Temp";

    private static final String DRAFT_CACHE = "/Cache";
    private static final String DRAFT_MUSIC = "/Music";
    private static final String DRAFT_VIDEO = "/Video";
    private static final String ERROR = "/Error";

    private static final String MUSIC_CACHE = "/cache";
    private static final String MUSIC_CACHE_ROOT = "/music";
    private static final String RECORD = "/Record";
    private static final String ROOT = "/Bobo";
    private static final String SAVE = "/Save";
    private static final String VIDEO = "/video";
    private static final String VIDEO_CACHE = "/cache";
    private static final String VIDEO_CACHE_ROOT = "/video";

    public StoragePaths() {
    }

    /**
     * The root is resolved once here, so files written while the other root was active are not
     * reached.
     */
    public static void deleteRecordFiles() {
        File root = new File(getRoot());
        // Matches every file or directory whose name starts with Record, covering Record, Record1,
        // Record2 from getPieceWiseRecordOutPathRoot; list returns null if root is not a readable
        // directory.
        String[] files = root.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !TextUtils.isEmpty(filename) && filename.startsWith("Record");
            }
        });
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                FileUtils.deleteDir(root.getPath() + "/" + files[i]);
            }
        }

        File outFile = new File(root, "out.mp4");
        if(outFile.exists()) {
            outFile.delete();
        }

        File fastMixFile = new File(root, "fastmix.mp4");
        if(fastMixFile.exists()) {
            fastMixFile.delete();
        }

        File uploadFile = new File(root, "upload.mp4");
        if(uploadFile.exists()) {
            uploadFile.delete();
        }

        // Matches reverse0.mp4, reverse1.mp4 and so on from getRecordReversePath.
        String[] reverseFiles = root.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !TextUtils.isEmpty(filename) && filename.startsWith("reverse");
            }
        });
        if(reverseFiles != null) {
            for (int i = 0; i < reverseFiles.length; i++) {
                FileUtils.deleteFileIfExist(root.getPath() + "/" + reverseFiles[i]);
            }
        }
    }

    public static String getAnimationRoot() {
        String animationRoot = getRoot() + ANIMATION_ROOT;
        DirUtils.createFolder(animationRoot);
        return animationRoot;
    }

    public static String getCacheRoot() {
        String cacheRoot;
        // 100 * 1024 * 1024 is 104,857,600 bytes of free space, required before external storage
        // is chosen.
        if (DirUtils.isSDCardMounted() && DirUtils.isAvailableSpace(100 * 1024 * 1024)) {
            cacheRoot = Environment.getExternalStorageDirectory() + CACHE_ROOT;
        } else {
            // The fallback reuses DRAFT_CACHE, so the internal cache root is the app cache dir
            // plus /Cache.
            cacheRoot = AppHelper.getInstance().getAppContext().getCacheDir() + DRAFT_CACHE;
        }
        return cacheRoot;
    }

    public static String getDraftCacheRoot() {
        String draftRoot = getDraftRoot();
        String cacheRoot = draftRoot + DRAFT_CACHE;
        DirUtils.createFolder(cacheRoot);
        return cacheRoot;
    }

    public static String getDraftMusicRoot() {
        String draftRoot = getDraftRoot();
        String musicRoot = draftRoot + DRAFT_MUSIC;
        DirUtils.createFolder(musicRoot);
        return musicRoot;
    }

    public static String getDraftRoot() {
        String draftTargetRoot = null;
        // Unlike getRoot there is no free-space check here; the internal fallback is also taken
        // when the external folder cannot be created.
        if(DirUtils.isSDCardMounted()) {
            draftTargetRoot = getDraftTargetRoot();
        }

        if(TextUtils.isEmpty(draftTargetRoot) || !DirUtils.createFolder(draftTargetRoot)) {
            draftTargetRoot = AppHelper.getInstance().getAppContext().getCacheDir() + "/Draft";
        }

        return draftTargetRoot;
    }

    /**
     * Returns the external path without checking that storage is mounted; getDraftRoot makes that
     * check before calling it.
     */
    public static String getDraftTargetRoot() {
        String draftRoot;

        draftRoot = Environment.getExternalStorageDirectory() + "/DCIM/.remixDraft";
        return draftRoot;
    }

    public static String getDraftVideoRoot() {
        String draftRoot = getDraftRoot();
        String videoRoot = draftRoot + DRAFT_VIDEO;
        DirUtils.createFolder(videoRoot);
        return videoRoot;
    }

    public static String getErrorRoot() {
        String root = getRoot();
        return root + ERROR;
    }

    public static String getImageCacheDir() {
        // Always under external storage, with no mount check, no space check and no folder
        // creation.
        String root = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        return root + ROOT + "/Image";
    }

    public static String getMusicCacheRoot() {
        // Music cache is cacheRoot/music/cache, one level below getMusicRoot, which keeps cached
        // and local music apart in MediaFilePaths.
        return getMusicRoot() + MUSIC_CACHE;
    }

    public static String getMusicRoot() {
        return getCacheRoot() + MUSIC_CACHE_ROOT;
    }

    public static String getPieceWiseRecordOutPathPrefix(int groupIndex) {
        // For group 2 this gives root/Record2/out.
        return getPieceWiseRecordOutPathRoot(groupIndex) + "/out";
    }

    public static String getPieceWiseRecordOutPathRoot() {
        return getPieceWiseRecordOutPathRoot(0);
    }

    public static String getRecordFastMixPath() {
        String root = getRoot();
        DirUtils.createFolder(root);
        return root + "/fastmix.mp4";
    }

    public static String getRecordOutPath() {
        String root = getRoot();
        DirUtils.createFolder(root);
        return root + "/out.mp4";
    }

    public static String getRecordOutPath(int index) {
        // Always uses group 0: index 4 gives root/Record/out4.mp4.
        return getPieceWiseRecordOutPathRoot() + "/out" + index + ".mp4";
    }

    public static String getRecordReversePath(int index) {
        return getRecordReversePrefix() + index + ".mp4";
    }

    public static String getRecordReversePrefix() {
        String root = getRoot();
        DirUtils.createFolder(root);
        return root + "/reverse";
    }

    public static String getRecordUploadPath() {
        String root = getRoot();
        DirUtils.createFolder(root);
        return root + "/upload.mp4";
    }

    public static String getRoot() {
        String draftRoot;
        // Same mount and 100 MiB check as getCacheRoot; if building the external path throws
        // IllegalArgumentException, the same folder name is used under the app cache dir.
        if (DirUtils.isSDCardMounted() && DirUtils.isAvailableSpace(100 * 1024 * 1024)) {
            try {
                draftRoot = Environment.getExternalStorageDirectory() + ROOT;
            } catch (IllegalArgumentException e) {
                draftRoot = AppHelper.getInstance().getAppContext().getCacheDir() + ROOT;
            }
        } else {
            draftRoot = AppHelper.getInstance().getAppContext().getCacheDir() + "/Bobo";
        }
        return draftRoot;
    }

    public static String getRootVideoPath() {
        // root/video, which is separate from getVideoRoot under the cache root.
        return getRoot() + VIDEO;
    }

    public static String getSaveRoot() {
        String saveRoot = getRoot() + SAVE;
        DirUtils.createFolder(saveRoot);
        return saveRoot;
    }

    public static String getTempRoot() {
        // Unlike getSaveRoot and getAnimationRoot, the temp and error paths are returned without
        // creating the folder.
        return getRoot() + TEMP;
    }

    public static String getVideoCacheRoot() {
        return getVideoRoot() + VIDEO_CACHE;
    }

    public static String getVideoRoot() {
        return getCacheRoot() + VIDEO_CACHE_ROOT;
    }

    public static void saveVideoFileToLocal(String path) {
        try {
            // An empty path yields File(""), which is not a file; a null path makes the File
            // constructor throw, and the catch below absorbs it.
            File file = new File(MediaFilePaths.getCacheVideoFilePath(path));
            if (file.isFile() && file.exists()) {
                // The target is cacheRoot/video/name, one level above the cached copy, and its
                // parent is created first because renameTo does not create missing directories.
                File localfile = new File(MediaFilePaths.getLocalVideoFilePath(path));
                DirUtils.createFolder(localfile.getParent());
                if (file.renameTo(localfile)) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPieceWiseRecordOutPathRoot(int groupIndex) {
        String root = getRoot();
        // An index of 0 or below maps to root/Record; 3 maps to root/Record3.
        if(groupIndex > 0) {
            root += RECORD + groupIndex;
        } else {
            root += RECORD;
        }
        DirUtils.createFolder(root);
        return root;
    }
}
