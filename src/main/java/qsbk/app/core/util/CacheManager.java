package qsbk.app.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache: each key's text is kept in its own file inside one folder, so it outlives
 * the process. One instance per folder.
 */
public class CacheManager {
    private static final String DEFAULT_DIR = "ACache";
    private static final Map<String, CacheManager> sInstances = new HashMap<>();

    private final File mCacheDir;

    private CacheManager(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /** The cache in the app's cache folder. */
    public static CacheManager get(Context context) {
        return get(new File(context.getCacheDir(), DEFAULT_DIR));
    }

    /** The cache kept in the given folder, which is created when missing. */
    public static CacheManager get(File cacheDir) {
        synchronized (sInstances) {
            String key = cacheDir.getAbsolutePath();
            CacheManager manager = sInstances.get(key);
            if (manager == null) {
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    throw new RuntimeException("can't make dirs in " + key);
                }
                manager = new CacheManager(cacheDir);
                sInstances.put(key, manager);
            }
            return manager;
        }
    }

    /** The file that holds the key's value (it may not exist). */
    public File file(String key) {
        return new File(mCacheDir, EncryptUtils.encryptMD5(key));
    }

    /** Stores the text under the key; null removes the key. */
    public void put(String key, String value) {
        File file = file(key);
        if (value == null) {
            remove(key);
            return;
        }
        synchronized (this) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(value.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** Forgets the key. */
    public void remove(String key) {
        file(key).delete();
    }

    /** The text stored under the key, or null. */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        synchronized (this) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                int offset = 0;
                int read;
                while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                    offset += read;
                }
                return new String(data, 0, offset, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
