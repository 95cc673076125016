/*
 * Builds local storage paths for music and video from a source path or key, using StoragePaths
 * roots plus the name FileUtils.getFileName extracts, and tells whether a path belongs to the
 * recording module. None of these methods create files or directories; existence is checked only
 * through File.exists.
 */
package qsbk.app.live.util;

import android.text.TextUtils;

import java.io.File;

public class MediaFileUtils {

    /**
     * There is no empty check here, so the path goes straight to getFileName.
     */
    public static File getLocalMusicFile(String path) {
        String localPath = getLocalMusicFilePath(path);
        final File file = new File(localPath);
        return file;
    }

    /**
     * 获取本地的视频文件路径
     * 不保证文件已经存在
     */
    public static String getLocalVideoFilePath(String path) {
        // Null or empty input is returned unchanged, so null comes back as null rather than as a
        // root directory.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return StoragePaths.getVideoRoot() + File.separator + FileUtils.getFileName(path);
    }

    /**
     * 获取本地的缓存视频文件路径
     * 不保证文件已经存在
     */
    public static String getCacheVideoFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return StoragePaths.getVideoCacheRoot() + File.separator + FileUtils.getFileName(path);
    }

    public static String getLocalMusicFilePath(String path) {
        // Unlike the video variants, no empty guard comes before getFileName.
        return StoragePaths.getMusicRoot() + File.separator + FileUtils.getFileName(path);
    }

    /**
     * 获取本地的缓存音乐文件路径
     */
    public static String getCacheMusicFilePath(String path) {
        return StoragePaths.getMusicCacheRoot() + File.separator + FileUtils.getFileName(path);
    }

    /**
     * 获取本地的video 文件，不保证存在
     */
    public static File getLocalVideoFile(String path) {
        String localPath = getLocalVideoFilePath(path);
        // A null path becomes an empty File path, which avoids the NullPointerException new
        // File(null) throws; such a File never exists.
        final File file = new File(localPath == null ? "" : localPath);
        return file;
    }

    /**
     * 保存成功后，具体存储的路径
     */
    public static String getSaveVideoFilePath(String key) {
        return StoragePaths.getSaveRoot() + File.separator + FileUtils.getFileName(key);
    }

    /**
     * 查询本地音乐文件是否存在
     */
    public static boolean isLocalMusicExist(String path) {
        // Empty input is reported as missing before any path is built.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String localPath = getLocalMusicFilePath(path);
        boolean result = new File(localPath).exists();
        return result;
    }

    public static boolean isLocalVideoExist(String path) {

        // Null or empty input maps to an empty File path, so this returns false.
        return getLocalVideoFile(path).exists();
    }

    public static boolean isPiecewiseRecordVideoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return path.startsWith(StoragePaths.getPieceWiseRecordOutPathRoot());
    }

    /**
     * 是否是录制过程模块的视频路径
     */
    public static boolean isRecordRelativeVideoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Two exact matches and four prefix matches. The literal Draft/Video folder under the root
        // is checked alongside getDraftVideoRoot.
        return (path.equals(StoragePaths.getRecordOutPath())
                || path.startsWith(StoragePaths.getDraftVideoRoot())
                || path.startsWith(StoragePaths.getRoot() + "/Draft/Video/")
                || path.startsWith(StoragePaths.getPieceWiseRecordOutPathRoot())
                || path.startsWith(StoragePaths.getRecordReversePrefix())
                || path.equals(StoragePaths.getRecordFastMixPath()));
    }
}
