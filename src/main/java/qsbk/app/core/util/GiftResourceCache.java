/*
 * Process-wide singleton that maps gift resource keys, each a prefix joined to a tag, to
 * downloaded resource directories. Keys are gathered into groups: the first check of a key joins
 * it to its group, and a later record of one directory points every key of that group at it. The
 * group list also shows whether a download is already pending for others. On first creation it
 * clears gift resource records from the shared preferences when an older marker key is found.
 */
package qsbk.app.core.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GiftResourceCache {

    /**
     * Group key mapped to the list of prefix-plus-tag keys that asked for that group's resource.
     */
    private ConcurrentHashMap<String, List<String>> mGiftMd5Cache = new ConcurrentHashMap<>();

    /**
     * Prefix-plus-tag key mapped to its resource directory; a non-empty entry means downloaded.
     */
    private ConcurrentHashMap<String, String> mGiftTagPathCache = new ConcurrentHashMap<>();


    private static volatile GiftResourceCache mInstance;

    /**
     * Double-checked locking; the volatile field makes the instance built inside the lock visible
     * to other threads.
     */
    public static GiftResourceCache instance() {
        if (mInstance == null) {
            synchronized (GiftResourceCache.class) {
                if (mInstance == null) {
                    mInstance = new GiftResourceCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * When the express_1 preference is present, every stored key with one of the listed gift
     * prefixes is removed in one batched apply.
     */
    private GiftResourceCache() {
        // 存在 express_1 时，清除偏好设置中的礼物资源记录
        if (PreferenceStore.instance().contains("express_1")) {
            Map<String, ?> allMap = PreferenceStore.instance().getAll();
            if (allMap != null) {
                SharedPreferences.Editor editor = PreferenceStore.instance().getEditor();
                for (String key : allMap.keySet()) {
                    if (key.startsWith("giftId_") || key.startsWith("videoGiftId_") ||
                            key.startsWith("alphaVideoId_") || key.startsWith("videoAlphaVideoId_") ||
                            key.startsWith("marketId_") || key.startsWith("scene_") || key.startsWith("combo_") || key.startsWith("express_")) {
                        editor.remove(key);
                    }
                }
                editor.apply();
            }
        }
    }

    /**
     * 获取资源路径
     *
     * @param prefix 标记前缀
     * @param tag    标记
     * @return 资源目录
     */
    public String getGiftResPath(String prefix, Object tag) {
        return getGiftResPath(prefix + tag);
    }

    /**
     * 获取资源路径
     *
     * @param key key
     * @return 资源目录
     */
    public String getGiftResPath(String key) {
        return mGiftTagPathCache.get(key);
    }

    /**
     * 是否已下载，未下载时从同组中查找已下载的资源，并把标记加入该组
     */
    public synchronized boolean isGiftResDownloaded(String groupKey, String tagPrefix, Object tag) {
        List<String> md5List = mGiftMd5Cache.get(groupKey);
        if (md5List == null) {
            md5List = new ArrayList<>();
        }
        String key = tagPrefix + tag;
        boolean isDownloaded = isGiftResDownloaded(key);
        // If this key has no directory, any key of the group that does lends its directory to it.
        // Example: group g holds giftId_5 mapped to /x, and checking giftId_6 maps giftId_6 to /x
        // and returns true.
        if (!isDownloaded && !md5List.isEmpty()) {
            for (String md5 : md5List) {
                String path = getGiftResPath(md5);
                if (!TextUtils.isEmpty(path)) {
                    isDownloaded = true;
                    mGiftTagPathCache.put(key, path);
                    break;
                }
            }
        }
        // The key joins its group even when nothing is downloaded, so a later setGiftResDownloaded
        // covers it.
        if (!md5List.contains(key)) {
            md5List.add(tagPrefix + tag);
        }
        mGiftMd5Cache.put(groupKey, md5List);
        return isDownloaded;
    }

    /**
     * 是否开始下载资源
     */
    public boolean isGiftResDownloading(String groupKey) {
        List<String> md5List = mGiftMd5Cache.get(groupKey);
        // True only when two or more keys share the group: the first check adds one key, and a
        // second check before any result adds another.
        return !(md5List == null || md5List.size() <= 1);
    }

    /**
     * 移除缓存中下载中资源
     */
    public void removeDownloadingGiftRes(String groupKey){
        mGiftMd5Cache.remove(groupKey);
    }

    /**
     * 是否已下载
     */
    public boolean isGiftResDownloaded(String tagPrefix, Object tag) {
        return !TextUtils.isEmpty(getGiftResPath(tagPrefix, tag));
    }

    /**
     * 是否已下载
     */
    public boolean isGiftResDownloaded(String key) {
        return !TextUtils.isEmpty(getGiftResPath(key));
    }

    /**
     * 缓存资源路径，同组内所有标记都指向该目录
     *
     * @param groupKey  组 key
     * @param tagPrefix 标记前缀
     * @param tag       标记
     * @param path      资源目录
     */
    public synchronized void setGiftResDownloaded(String groupKey, String tagPrefix, Object tag, String path) {
        // Adds the key to its group, then points every key in the group at this path. Example: a
        // group holding giftId_5 and giftId_6 maps both to the new directory.
        String key = tagPrefix + tag;
        List<String> md5List = mGiftMd5Cache.get(groupKey);
        if (md5List == null) {
            md5List = new ArrayList<>();
        }
        if (!md5List.contains(key)) {
            md5List.add(key);
        }
        mGiftMd5Cache.put(groupKey, md5List);
        for (String md5Key : md5List) {
            mGiftTagPathCache.put(md5Key, path);
        }
    }


}
