package qsbk.app.core.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/** Storage checks and folder/file creation. */
public class DirUtils {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether external storage has at least the given number of bytes free. */
    public static boolean isAvailableSpace(long bytes) {
        if (!isSDCardMounted()) {
            return false;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= bytes;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Creates the folder and its parents; true when the folder exists afterwards. */
    public static boolean createFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (dir.isFile()) {
            dir.delete();
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A new, empty file in the folder (created if needed), replacing any file of that name. */
    public static File createNewFile(String dir, String fileName) throws IOException {
        createFolder(dir);
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        if (!file.createNewFile()) {
            throw new IOException("can't create " + file.getPath());
        }
        return file;
    }

    /** Deletes the file and lets the media scanner drop it from galleries. */
    public static void deleteFile(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile() && file.delete() && context != null) {
            FileUtils.notifyMediaScannerScanFile(context, file);
        }
    }
}
