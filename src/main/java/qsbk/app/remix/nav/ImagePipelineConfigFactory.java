/*
 * Builds the Fresco ImagePipelineConfig. ARGB_8888 bitmaps are used, bitmap memory cache limits
 * come from MemoryCacheParamsSupplier, and two disk caches sit under the app cache root.
 * Downsampling and network resize/rotate are enabled. A MemoryTrimmable decides when to clear the
 * memory caches. System trim callbacks are mapped onto Fresco trim types and passed to it. Each
 * call registers another ComponentCallbacks2 on the application context, so it is meant to be
 * called once when Fresco is initialized.
 */
package qsbk.app.remix.nav;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import qsbk.app.core.util.CachePaths;
import qsbk.app.core.util.Logger;

public class ImagePipelineConfigFactory {
    /**
     * The cast to int holds because max heap sizes on Android devices are well under 2 GB.
     */
    private static final int MAX_HEAP_SIZE = (int)Runtime.getRuntime().maxMemory();
    private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE /8;
    /**
     * 100*1024*1024 = 104857600 bytes. The low-disk and very-low-disk limits below are 60 MB and
     * 20 MB.
     */
    private static final int MAX_DISK_CACHE_SIZE = 100*1024*1024;
    private static final int MAX_DISK_CACHE_LOW_SIZE = 60*1024*1024;
    private static final int MAX_DISK_CACHE_VERYLOW_SIZE = 20*1024*1024;
    private static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 60*1024*1024;
    private static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE =20*1024*1024;

    private static final String IMAGE_PIPELINE_CACHE_DIR = "Remix/Image/Default";
    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "Remix/Image/Small";

    public static ImagePipelineConfig getDefaultImagePipelineConfig(Context context){
        ActivityManager am =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryCacheParamsSupplier supplier = new MemoryCacheParamsSupplier(am);


        // Small images and default images use the same size limits but separate folders, so each
        // can hold up to 100 MB.
        DiskCacheConfig small = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(CachePaths.getRootFile())
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();
        DiskCacheConfig defaultConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(CachePaths.getRootFile())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();

        ImagePipelineConfig.Builder builder =   ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setBitmapMemoryCacheParamsSupplier(supplier)
                .setSmallImageDiskCacheConfig(small)
                .setMainDiskCacheConfig(defaultConfig)
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true);

        final MemoryTrimmable memoryTrimmable = new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                // Types are compared by suggested trim ratio, not by identity, so any type sharing
                // a ratio with one of the three listed below also clears the memory caches. Other
                // types are only logged.
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                Logger.d(String.format("onCreate suggestedTrimRatio : %f", suggestedTrimRatio));

                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio){
                    ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                }
            }
        };
        NoOpMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(memoryTrimmable);
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // The checks run from the highest threshold down, so each level takes one branch.
                // For example, TRIM_MEMORY_UI_HIDDEN (20) maps to OnAppBackgrounded, and
                // TRIM_MEMORY_RUNNING_LOW (10) maps to a foreground low-memory trim. Levels below
                // RUNNING_LOW do nothing.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                    memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    memoryTrimmable.trim(MemoryTrimType.OnAppBackgrounded);
                } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                // onLowMemory is treated like a foreground low-memory trim, which clears the
                // memory caches.
                memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            }
        });

        return builder.build();
    }
}
