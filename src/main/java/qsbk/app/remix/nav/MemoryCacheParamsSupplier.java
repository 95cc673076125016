/*
 * Supplies Fresco's bitmap memory-cache limits sized from the device's per-app memory class.
 * `get()` calls `getMaxCacheSize()` for the byte budget, then picks the entry and eviction-queue
 * limits according to the Android API level.
 */
package qsbk.app.remix.nav;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private ActivityManager activityManager;

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    /**
     * Converts the memory class (MB) to bytes and maps it to a budget. For example, a class of 48
     * gives 6 MB, and a class of 192 gives 192 MB / 8 = 24 MB.
     */
    private int getMaxCacheSize() {
        final int maxMemory =
                Math.min(activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else {
            if (Build.VERSION.SDK_INT <= 9) {
                return 8 * ByteConstants.MB;
            }
            return maxMemory / 8;
        }
    }

    @Override
    public MemoryCacheParams get() {
        MemoryCacheParams ret;
        // The arguments are max cache bytes, max entries, eviction-queue bytes, eviction-queue
        // entries and max entry bytes. On API 21–23 a 24 MB budget yields 24 / 2 * 2 = 24 entries,
        // with single entries capped at 2 MB.
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT > 23) {
            ret = new MemoryCacheParams(getMaxCacheSize(), 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else {
            int maxSize = getMaxCacheSize();
            ret = new MemoryCacheParams(maxSize, maxSize / (2 * ByteConstants.MB) * 2, maxSize, maxSize / (2 * ByteConstants.MB) * 2, ByteConstants.MB * 2);
        }
        return ret;
    }
}
