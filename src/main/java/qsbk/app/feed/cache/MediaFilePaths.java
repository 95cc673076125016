/*
 * Turns a media path or URL into file paths inside the StoragePaths roots, keeping only its file
 * name, and tests whether local copies or recording outputs exist. Cached copies sit in a cache
 * subfolder of the music or video root, and local copies sit directly in that root.
 * StoragePaths.saveVideoFileToLocal moves a video from the cached location to the local one.
 */
package qsbk.app.feed.cache;

import android.text.TextUtils;

import java.io.File;

import qsbk.app.live.util.FileUtils;

public class MediaFilePaths {

    public static String getCacheMusicFilePath(String path) {
        return StoragePaths.getMusicCacheRoot() + File.separator + FileUtils.getFileName(path);
    }

    public static String getCacheVideoFilePath(String path) {
        // Null or empty input is returned unchanged instead of producing a directory-only path;
        // the music variants have no such guard.
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        return StoragePaths.getVideoCacheRoot() + File.separator + FileUtils.getFileName(path);
    }

    public static File getLocalMusicFile(String path) {
        return new File(getLocalMusicFilePath(path));
    }

    public static String getLocalMusicFilePath(String path) {
        return StoragePaths.getMusicRoot() + File.separator + FileUtils.getFileName(path);
    }

    public static File getLocalVideoFile(String path) {
        String localPath = getLocalVideoFilePath(path);
        return new File(localPath == null ? "" : localPath);
    }

    public static String getLocalVideoFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        return StoragePaths.getVideoRoot() + File.separator + FileUtils.getFileName(path);
    }

    public static String getSaveVideoFilePath(String path) {
        return StoragePaths.getSaveRoot() + File.separator + FileUtils.getFileName(path);
    }

    public static boolean isLocalMusicExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String filePath = getLocalMusicFilePath(path);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * A null or empty path maps to new File(""), which does not exist, so this returns false.
     */
    public static boolean isLocalVideoExist(String path) {
        return getLocalVideoFile(path).exists();
    }

    public static boolean isPiecewiseRecordVideoPath(String path) {
        // The prefix is the root plus /Record with no trailing separator, so paths under Record1,
        // Record2 and so on also match.
        return !TextUtils.isEmpty(path) && path.startsWith(StoragePaths.getPieceWiseRecordOutPathRoot());
    }

    public static boolean isRecordRelativeVideoPath(String path) {
        // Each root is recomputed from the current storage state on every call, and several of
        // these getters call DirUtils.createFolder, so this check can create directories. The
        // literal /Draft/Video/ entry matches drafts under getRoot, not under getDraftRoot.
        return !TextUtils.isEmpty(path)
                && (path.equals(StoragePaths.getRecordOutPath())
                || path.startsWith(StoragePaths.getDraftVideoRoot())
                || path.startsWith(StoragePaths.getRoot() + "/Draft/Video/")
                || path.startsWith(StoragePaths.getPieceWiseRecordOutPathRoot())
                || path.startsWith(StoragePaths.getRecordReversePrefix())
                || path.equals(StoragePaths.getRecordFastMixPath()));
    }
}
