/*
 * Keeps gift, effect, market and level resources from the server config mirrored in local cache
 * directories using OkDownload. checkUpdate is both the entry point and a watchdog: it cancels
 * stalled work, checks network and storage, then runs buildDownloadTask on a three-thread pool.
 * buildDownloadTask binds one task per missing resource through bindDownloadTask and starts them
 * in parallel. Listener callbacks refresh mLastUpdateTime, the shared activity timestamp the
 * watchdog compares against. Each finished file is unzipped or copied into the directory chosen by
 * its key, recorded in GiftResourceCache and announced to a softly held GiftResSyncListener, while
 * the static flags hasNewTask and buildingTask are shared across these threads.
 */
package qsbk.app.core.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.GiftLimit;
import qsbk.app.core.model.ItemDetail;
import qsbk.app.core.model.ThemeStyle;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.net.response.ConfigResponse;
import qsbk.app.core.request.ApiUrls;

public class GiftResDownloadManager {
    public static final String TAG = GiftResDownloadManager.class.getSimpleName();
    /**
     * Activity window in milliseconds: if no download callback has refreshed mLastUpdateTime for
     * 30 seconds, checkUpdate treats the running downloads as stalled.
     */
    private static final int CHECK_UPDATE_INTERVAL = 30 * 1000;
    private static final int BYTES_PER_MB = 1024 * 1024;
    /**
     * Runs both buildDownloadTask and post-download file handling (unzip, copy, byte conversion),
     * keeping that work off the main handler and the download callbacks.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Held softly so the manager does not keep a listener alive; only one listener is kept, and
     * setGiftResSyncListener replaces it.
     */
    private static SoftReference<GiftResSyncListener> mGiftResSyncListener = null;
    /**
     * Starts true so the first public checkUpdate() call goes through; a build clears it and
     * bindDownloadTask sets it again whenever it binds a task, so after a build it tells whether
     * anything was queued.
     */
    private static volatile boolean hasNewTask = true;
    /**
     * Set under the class lock while a build runs, so a second build request returns instead of
     * queueing duplicate tasks.
     */
    private static volatile boolean buildingTask = false;
    /**
     * Zero until the first activity; checkUpdate uses zero to tell "never started" apart from
     * "stalled" before cancelling downloads.
     */
    private static long mLastUpdateTime;
    /**
     * Temp directory where tasks write their md5-named files; it is set on the first build, which
     * also triggers the one-time cleanup.
     */
    private static File mDownloadPathFile;
    /**
     * Decided once, on the first build, by isDownloadLiveGiftResRequired, and reused by later
     * builds.
     */
    private static boolean mDownloadLiveGiftRes;
    /**
     * Posted on the main handler by checkUpdateDelayed; it calls checkUpdate(false), so periodic
     * rechecks do not require wifi.
     */
    private static Runnable mCheckUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            checkUpdate(false);
        }
    };

    static {
        // Static setup: downloads go through OkHttp connections built from the resource download
        // client, and this OkDownload is installed as the process singleton before any task is
        // built.
        OkHttpClient.Builder okHttpClientBuilder = OkHttpNetwork.getResDownloadOkHttpClient().newBuilder();
        OkDownload.Builder downloadBuilder = new OkDownload.Builder(AppHelper.getInstance().getAppContext());
        DownloadConnection.Factory okHttp3Connection = new DownloadOkHttp3Connection.Factory();
        ((DownloadOkHttp3Connection.Factory) okHttp3Connection).setBuilder(okHttpClientBuilder);
        downloadBuilder.connectionFactory(okHttp3Connection);
        OkDownload downloader = downloadBuilder.build();
        try {
            OkDownload.setSingletonInstance(downloader);
        } catch (Throwable throwable) {
            // ignore if the singleton instance is already set
        }
        // Low-specification devices run at most two downloads at once, others three.
        DownloadDispatcher.setMaxParallelRunningCount(
                AppHelper.getInstance().isLowSpecificationDevice() ? 2 : 3);
    }

    /**
     * 根据网址获取文件类型， 如果是zip则需要解压，如果是png等则需要rename
     */
    public static void bindDownloadTask(@NonNull DownloadContext.Builder downloadBuilder,
                                        String key, Object id, String url, String md5) {
        // Tasks need a valid URL, must not be .svga, and need an md5, because the md5 serves both
        // as the temp file name and as the integrity check for zips on completion.
        if (!ApiUrls.isValidUrl(url)) return;
        if (url.endsWith(".svga")) return;
        if (TextUtils.isEmpty(md5)) return;

        // This also covers resources currently downloading, since isGiftResDownloaded falls back
        // to GiftResourceCache's downloading state, so the same md5 is not queued twice.
        if (isGiftResDownloaded(md5, key, id)) {
            return;
        }

        // Marks the current build as having work, which makes buildDownloadTask start the download
        // context.
        if (!hasNewTask) {
            hasNewTask = true;
        }
        int priority = getPriority(key, id);
        DownloadTask.Builder taskBuilder = new DownloadTask.Builder(url, mDownloadPathFile);
        taskBuilder.setPriority(priority);
        taskBuilder.setConnectionCount(5);
        // Progress callbacks, which refresh mLastUpdateTime, fire at most once per half watchdog
        // window per task.
        taskBuilder.setMinIntervalMillisCallbackProcess(CHECK_UPDATE_INTERVAL / 2);
        taskBuilder.setReadBufferSize(8192);
        taskBuilder.setFlushBufferSize(32768);
        // The file lands under its md5 in the temp directory; handleTaskWhenComplete later moves
        // or unzips it to the key's directory.
        taskBuilder.setFilename(md5);
        // The extension is the text after the last dot of the whole URL, e.g. ".../a/b.zip" gives
        // "zip", and it decides between unzip and copy on completion.
        int targetIndex = url.lastIndexOf(".");
        String extension = "";
        if (targetIndex != -1) {
            extension = url.substring(targetIndex + 1);
        }
        // The tag carries id, md5, key and extension to the completion and error handlers, which
        // have only the task.
        downloadBuilder.bind(taskBuilder).setTag(new GiftResDownloadTag(id, md5, key, extension));
    }

    public static void buildDownloadTask() {
        Logger.d(TAG, "build download task start");
        // A config with all_gift_data is required; without it the method returns before taking the
        // build flag.
        ConfigResponse cache = ConfigManager.instance().getConfig();
        if (cache == null || cache.all_gift_data == null) {
            Logger.d(TAG, "build download task failed: mConfigCache is null");
            return;
        }
        // Check-and-set under the class lock so two pool threads cannot build at once; hasNewTask
        // is reset here so that only binds from this build count.
        synchronized (GiftResDownloadManager.class) {
            if (buildingTask) {
                return;
            }
            buildingTask = true;
            hasNewTask = false;
        }
        try {
        // First build only: fixes the temp directory, decides live mode and prunes resources
        // absent from the current config; later builds skip this.
        if (mDownloadPathFile == null) {
            mDownloadPathFile = new File(CachePaths.getDownloadTempPath());
            mDownloadLiveGiftRes = isDownloadLiveGiftResRequired();
            deleteOverdueFiles(cache);
        }
        // One queue set per build, with every task sharing the temp directory as parent.
        DownloadContext.Builder downloadBuilder = new DownloadContext.QueueSet().setParentPathFile(mDownloadPathFile).commit();
        // Live mode mirrors the full catalog; otherwise only the video gift and one-gift lists are
        // fetched, all under "giftId_".
        if (mDownloadLiveGiftRes) {
            downloadAllGiftRes(downloadBuilder, cache.all_gift_data); //下载所有礼物
            downloadGiftListRes(downloadBuilder, cache.anime_effect, null);
            downloadGiftListRes(downloadBuilder, cache.express_effect, "express_");
            downloadMarketRes(downloadBuilder); //下载商城资源
            downloadLevelRes(downloadBuilder); //下载等级资源
        } else {
            downloadGiftListRes(downloadBuilder, ConfigManager.instance().mVideoGiftData, "giftId_");
            downloadGiftListRes(downloadBuilder, ConfigManager.instance().mOneGiftData, "giftId_");
        }
        // Only a build that bound at least one task starts a context; otherwise the pending
        // watchdog check is removed, so rechecks stop until checkUpdate is called again.
        if (hasNewTask) {
            DownloadContext downloadContext = downloadBuilder.build();
            // Started, connected, progress and completed refresh mLastUpdateTime so the watchdog
            // sees activity; error and canceled clear the downloading mark in GiftResourceCache so
            // a later build can queue the resource again.
            downloadContext.startOnParallel(new DownloadListener3() {
                @Override
                protected void canceled(@NonNull DownloadTask task) {
                    Logger.d(TAG, "canceled " + task.getTag() + " -> " + task.getUrl());
                    GiftResDownloadManager.handleTaskWhenErrorOrCanceled(task);
                }

                @Override
                protected void completed(@NonNull DownloadTask task) {
                    Logger.d(TAG, "completed " + task.getTag() + " -> " + task.getUrl());
                    mLastUpdateTime = System.currentTimeMillis();
                    GiftResDownloadManager.handleTaskWhenComplete(task);
                }

                @Override
                public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                    Logger.d(TAG, "connected " + task.getTag() + " -> " + task.getUrl() + " " + currentOffset + "/" + totalLength + "(" + blockCount + ")");
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                protected void error(@NonNull DownloadTask task, @NonNull Exception e) {
                    Logger.d(TAG, "error " + task.getTag() + " -> " + task.getUrl() + ", error: " + e);
                    GiftResDownloadManager.handleTaskWhenErrorOrCanceled(task);
                    // An error schedules a watchdog check, which rebuilds once activity has been
                    // quiet for 30 seconds.
                    checkUpdateDelayed();
                }

                @Override
                public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                    Logger.d(TAG, "retry " + task.getTag() + " -> " + task.getUrl() + " " + cause.name());
                }

                @Override
                protected void started(@NonNull DownloadTask task) {
                    Logger.d(TAG, "started " + task.getTag() + " -> " + task.getUrl());
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                protected void warn(@NonNull DownloadTask task) {
                    Logger.d(TAG, "warn " + task.getTag() + " -> " + task.getUrl());
                }
            });
            // Arms the watchdog once the parallel run has started.
            checkUpdateDelayed();
        } else {
            Logger.d(TAG, "without new task");
            AppHelper.getInstance().getHandler().removeCallbacks(mCheckUpdateRunnable);
        }
        } finally {
            // Cleared on every exit path, including exceptions, so a failed build does not block
            // later ones.
            buildingTask = false;
        }
    }

    private static void checkUpdateDelayed() {
        // The delay equals the time since the last activity, and values outside 5 to 30 seconds
        // become 5 seconds: 12 s since the last callback gives a recheck in 12 s, while 40 s or 2
        // s gives 5 s. Removing before posting leaves one pending check at most.
        long delayMillis = System.currentTimeMillis() - mLastUpdateTime;
        if (delayMillis > CHECK_UPDATE_INTERVAL || delayMillis < 5000) {
            delayMillis = 5000;
        }
        Logger.d(TAG, "check update with delay " + delayMillis);
        AppHelper.getInstance().getHandler().removeCallbacks(mCheckUpdateRunnable);
        AppHelper.getInstance().getHandler().postDelayed(mCheckUpdateRunnable, delayMillis);
    }

    /**
     * Proceeds only while hasNewTask is set, that is before the first build or after a build that
     * queued tasks, and does not require wifi.
     */
    public static void checkUpdate() {
        if (hasNewTask) {
            checkUpdate(false);
        }
    }

    /**
     * The temp, video gift and video alpha directories are wiped whole. Gift, alpha and combo
     * entries are kept for ids in anime_effect or the all_gift_data keys, express entries for
     * express_effect ids, and market entries for scene_ani keys.
     */
    private static void deleteOverdueFiles(ConfigResponse cache) {
        FileUtils.deleteDir(CachePaths.getDownloadTempPath(), false);
        FileUtils.deleteDir(CachePaths.getVideoGiftPath(), false);
        FileUtils.deleteDir(CachePaths.getVideoAlphaVideoPath(), false);
        Set<Long> idSets = getIdSets(cache.anime_effect);
        idSets.addAll(cache.all_gift_data.keySet());
        deleteOverdueFiles(CachePaths.getGiftPath(), idSets);
        deleteOverdueFiles(CachePaths.getAlphaVideoPath(), idSets);
        deleteOverdueFiles(CachePaths.getComboPath(), idSets);
        idSets = getIdSets(cache.express_effect);
        deleteOverdueFiles(CachePaths.getExpressPath(), idSets);
        deleteOverdueFiles(CachePaths.getMarketPath(), cache.scene_ani.keySet());
    }

    private static void downloadAllGiftRes(DownloadContext.Builder downloadBuilder, Map<Long, GiftData> map) {
        if (map != null) {
            // The TreeSet orders ids ascending, so tasks are bound in ascending gift id order.
            TreeSet<Long> sortedKeys = new TreeSet<>(map.keySet());
            sortedKeys.comparator();
            Iterator<Long> it = sortedKeys.iterator();
            while (it.hasNext()) {
                downloadGiftRes(downloadBuilder, map.get(it.next()), null);
            }
        }
    }

    /**
     * A non-null encryptKey replaces the key for every resource of each gift; null keeps the
     * per-type keys chosen in downloadGiftRes.
     */
    private static void downloadGiftListRes(DownloadContext.Builder downloadBuilder, Collection<GiftData> collection, String encryptKey) {
        if (collection != null && !collection.isEmpty()) {
            for (GiftData giftData : collection) {
                downloadGiftRes(downloadBuilder, giftData, encryptKey);
            }
        }
    }

    private static void downloadGiftRes(DownloadContext.Builder downloadBuilder, GiftData giftData, String encryptKey) {
        if (giftData == null) {
            return;
        }

        long giftId = giftData.getId();
        // An alpha-video resource (gv with a non-empty r) takes precedence, and ga, gb and gc are
        // considered only without it; only the first element of each array is downloaded.
        if (giftData.gv != null && !TextUtils.isEmpty(giftData.gv.r)) {
            downloadFrameAnimationData(downloadBuilder, encryptKey == null ? "alphaVideoId_" : encryptKey, giftId, giftData.gv);
        } else {
            if (giftData.ga != null && giftData.ga.length > 0) {
                downloadFrameAnimationData(downloadBuilder, encryptKey == null ? "giftId_" : encryptKey, giftId, giftData.ga[0]);
            }
            if (giftData.gb != null && giftData.gb.length > 0) {
                downloadFrameAnimationData(downloadBuilder, encryptKey == null ? "giftId_" : encryptKey, giftId, giftData.gb[0]);
            }
            if (giftData.gc != null && giftData.gc.length > 0) {
                downloadFrameAnimationData(downloadBuilder, encryptKey == null ? "combo_" : encryptKey, giftId, giftData.gc[0]);
            }
        }
    }

    private static void downloadLevelRes(DownloadContext.Builder downloadBuilder) {
        // Level resources are keyed by the scene map key, with z as URL and zm as md5.
        Map<String, ThemeStyle> themeStyles = ConfigManager.instance().getSceneDataMap();
        if (themeStyles != null) {
            for (String key : themeStyles.keySet()) {
                ThemeStyle themeStyle = themeStyles.get(key);
                if (themeStyle != null) {
                    bindDownloadTask(downloadBuilder, "scene_", key,
                            themeStyle.z, themeStyle.zm);
                }
            }
        }
    }

    /**
     * Null lists and null entries are skipped, so the result is an empty set rather than null and
     * callers can addAll into it.
     */
    private static Set<Long> getIdSets(List<GiftData> list) {
        Set<Long> returnSet = new TreeSet<Long>();
        if (list != null) {
            for (GiftData giftData : list) {
                if (giftData != null) {
                    returnSet.add(giftData.getId());
                }
            }
        }
        return returnSet;
    }

    /**
     * Each file in the directory that is not already .ecp is read, transformed in place and
     * written to the same path with .png swapped for .ecp (other names just gain .ecp), then the
     * original is deleted; e.g. "frame1.png" becomes "frame1.ecp". A failed write removes the
     * partial .ecp and rethrows into the per-file catch, which leaves the original and moves to
     * the next file.
     */
    public static void encrypt(String directory) {
        File file = new File(directory);
        if (file.exists()) {
            File[] tempList = file.listFiles();
            if (tempList == null) return;
            for (int i = 0; i < tempList.length; i++) {
                File fileItem = tempList[i];
                if (fileItem.getAbsolutePath().endsWith(".ecp")) {
                    continue;
                }
                try {
                    byte[] encrypt = FileUtils.fileToBytes(fileItem.getAbsolutePath());
                    if (encrypt != null) {
                        encrypt(encrypt);
                        String path = fileItem.getAbsolutePath();
                        if (path.endsWith(".png")) {
                            path = path.substring(0, path.length() - 4);
                        }
                        File encryptPng = new File(path + ".ecp");
                        FileOutputStream fileStream = new FileOutputStream(encryptPng);
                        try {
                            fileStream.write(encrypt);
                            fileStream.flush();
                        } catch (Exception e) {
                            encryptPng.delete();
                            throw e;
                        } finally {
                            fileStream.close();
                        }
                        fileItem.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * XORs each of the first 100 bytes with its own index, so applying it twice restores the data.
     */
    private static void encrypt(byte[] data) {
        for (int i = 0; i < 100; i++) {
            data[i] ^= i;
        }
    }

    /**
     * Only entries named entirely by digits are considered, and other names are left alone. The
     * path is rebuilt by plain concatenation of parentDir and the id, and any throwable is logged
     * so cleanup never stops a build.
     */
    private static void deleteOverdueFiles(String parentDir, Set<Long> giftIds) {
        Logger.d(TAG, "check overdue files " + parentDir + " not in " + giftIds);
        try {
            File file = new File(parentDir);
            if (file.exists()) {
                String[] fileList = file.list();
                if (fileList != null) {
                    for (String giftIdStr : fileList) {
                        if (!TextUtils.isEmpty(giftIdStr) && TextUtils.isDigitsOnly(giftIdStr)) {
                            long giftId = Long.parseLong(giftIdStr);
                            if (giftIds.contains(giftId)) continue;
                            String path = parentDir + giftId;
                            File oldGiftFile = new File(path);
                            if (oldGiftFile.exists()) {
                                FileUtils.deleteDir(path, true);
                                Logger.d(TAG, "delete overdue files " + path);
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Market items use key "marketId_" with item id i, URL r and md5 m.
     */
    public static void downloadMarketRes(DownloadContext.Builder downloadBuilder) {
        Map<Long, ItemDetail> marketDataMap = ConfigManager.instance().getMarketDataMap();
        if (marketDataMap != null) {
            for (Map.Entry<Long, ItemDetail> entry : marketDataMap.entrySet()) {
                ItemDetail itemDetail = entry.getValue();
                if (itemDetail != null) {
                    bindDownloadTask(downloadBuilder, "marketId_", itemDetail.i,
                            itemDetail.r, itemDetail.m);
                }
            }
        }
    }

    /**
     * Maps a type key to its cache directory; an unknown key returns "", so the resulting path is
     * just the id.
     */
    private static String getPathByKey(String key) {
        String parentPath = "";
        String GIFT_KEY = "giftId_";
        String GIFT_VIDEO_KEY = "videoGiftId_";
        String ALPHA_KEY = "alphaVideoId_";
        String ALPHA_VIDEO_KEY = "videoAlphaVideoId_";
        String MARKET_KEY = "marketId_";
        String SCENE_KEY = "scene_";
        String COMBO_KEY = "combo_";
        String EXPRESS_KEY = "express_";
        if (key.equals(ALPHA_KEY)) {
            parentPath = CachePaths.getAlphaVideoPath();
        } else if (key.equals(ALPHA_VIDEO_KEY)) {
            parentPath = CachePaths.getVideoAlphaVideoPath();
        } else if (key.equals(GIFT_KEY)) {
            parentPath = CachePaths.getGiftPath();
        } else if (key.equals(GIFT_VIDEO_KEY)) {
            parentPath = CachePaths.getVideoGiftPath();
        } else if (key.equals(MARKET_KEY)) {
            parentPath = CachePaths.getMarketPath();
        } else if (key.equals(SCENE_KEY)) {
            parentPath = CachePaths.getScenePath();
        } else if (key.equals(COMBO_KEY)) {
            parentPath = CachePaths.getComboPath();
        } else if (key.equals(EXPRESS_KEY)) {
            parentPath = CachePaths.getExpressPath();
        }
        return parentPath;
    }

    /**
     * Gift and alpha keys get 10 when a Long id is in a gift box and 5 otherwise; market gets 9,
     * scene 8, combo 7, express 6 and any other key 0. For example, "giftId_" with id 42L listed
     * in a category order gives 10.
     */
    private static int getPriority(String key, Object id) {
        String GIFT_KEY = "giftId_";
        String ALPHA_KEY = "alphaVideoId_";
        String MARKET_KEY = "marketId_";
        String SCENE_KEY = "scene_";
        String COMBO_KEY = "combo_";
        String EXPRESS_KEY = "express_";
        if (key.equals(ALPHA_KEY) || key.equals(GIFT_KEY)) {
            if (id instanceof Long && isInGiftBox((Long) id)) {
                return 10;//礼物盒子中
            }
            return 5;//普通优先级
        } else if (key.equals(MARKET_KEY)) {
            return 9;//商城优先级
        } else if (key.equals(SCENE_KEY)) {
            return 8;//等级优先级
        } else if (key.equals(COMBO_KEY)) {
            return 7;//连送优先级
        } else if (key.equals(EXPRESS_KEY)) {
            return 6;
        }
        return 0;
    }

    /**
     * Runs on the pool, off the download callback thread. A missing file or a foreign tag is
     * dropped, and the destination is getPathByKey(key) plus giftId.
     */
    private static void handleTaskWhenComplete(@NonNull final DownloadTask task) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                File file = task.getFile();
                if (file == null || !file.exists()) {
                    return;
                }
                Object tag = task.getTag();
                if (!(tag instanceof GiftResDownloadTag)) {
                    return;
                }
                final GiftResDownloadTag downloadTag = (GiftResDownloadTag) tag;
                final String giftId = downloadTag.giftId;
                String extension = downloadTag.extension;
                final String md5 = downloadTag.md5;
                final String key = downloadTag.key;
                String path = getPathByKey(key) + giftId;
                // For a zip, the destination directory is cleared and recreated and the archive's
                // md5 is checked against the tag before unzipping. When unzipping finishes, the
                // archive is deleted, files are converted by encrypt(path) unless the device is
                // low-spec or the key is market, then the result is recorded and notified; an md5
                // mismatch or unzip failure removes the destination.
                if (extension.equals("zip")) {
                    File parentFile = new File(path);
                    if (parentFile.exists()) {
                        FileUtils.deleteDir(path, true);
                    }
                    parentFile.mkdirs();
                    final String srcFilePathName = file.getAbsolutePath();
                    if (file.exists() && parentFile.exists() && md5.equals(EncryptUtils.getMd5ByFile(file, true))) {
                        try {
                            ZipUtils.unZipFile(srcFilePathName, path, new ZipUtils.CompletionCallback() {
                                @Override
                                public void onFinished() {
                                    FileUtils.deleteFileIfExist(srcFilePathName);
                                    if (!AppHelper.getInstance().isLowSpecificationDevice()
                                            && !key.equals("marketId_")) {
                                        encrypt(path);
                                    }
                                    GiftResourceCache.instance().setGiftResDownloaded(md5, key, giftId, path);
                                    notifyGiftResSyncCompleted(giftId);
                                }
                            });
                        } catch (Throwable e) {
                            Logger.e(TAG, "unZipFile error " + task.getTag() + " -> " + task.getUrl(), e);
                            FileUtils.deleteDir(path, true);
                        }
                    } else {
                        FileUtils.deleteDir(path, true);
                        FileUtils.deleteFileIfExist(srcFilePathName);
                    }
                } else {
                    // Any other file is copied to a file named by the id and is recorded and
                    // notified only when the copy succeeds; the temp file is deleted either way.
                    if (FileUtils.copyfile(file, new File(path), true)) {
                        GiftResourceCache.instance().setGiftResDownloaded(md5, key, giftId, path);
                        notifyGiftResSyncCompleted(giftId);
                    }
                    FileUtils.deleteFileIfExist(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Clears the in-progress mark so isGiftResDownloaded no longer reports this md5 as pending.
     */
    private static void handleTaskWhenErrorOrCanceled(@NonNull DownloadTask task) {
        Object tag = task.getTag();
        if (tag instanceof GiftResDownloadTag) {
            GiftResDownloadTag downloadTag = (GiftResDownloadTag) tag;
            GiftResourceCache.instance().removeDownloadingGiftRes(downloadTag.md5);
        }
    }

    /**
     * Apps that are not the special app always use live mode. The special app uses it only when
     * launch_audio_list_show is 1 or the launch_tab_order JSON array contains "live"; malformed
     * JSON is logged and counts as false.
     */
    private static boolean isDownloadLiveGiftResRequired() {
        if (AppHelper.getInstance().isSpecialApp()) {
            if (PreferenceStore.instance().getInt("launch_audio_list_show", 0) == 1) {
                return true;
            }
            String tabOrder = PreferenceStore.instance().getString("launch_tab_order", "");
            if (!TextUtils.isEmpty(tabOrder)) {
                try {
                    JSONArray array = new JSONArray(tabOrder);
                    for (int index = 0; index < array.length(); index++) {
                        if (TextUtils.equals(array.optString(index), "live")) {
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Checks the cache first, then the disk at getPathByKey(key) plus id, where a non-empty
     * directory or a non-empty file counts and is recorded in the cache so the next lookup hits
     * the first branch. Otherwise it returns whether this md5 is currently downloading.
     */
    public static boolean isGiftResDownloaded(String md5, String key, Object id) {
        boolean downloaded = GiftResourceCache.instance().isGiftResDownloaded(md5, key, id);
        if (downloaded) {
            return true;
        }

        boolean hasChildFile = true;
        String parentPath = getPathByKey(key);
        File file = new File(parentPath + id);
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList == null || fileList.length <= 0) {
                hasChildFile = false;
            }
        } else {
            if (!file.exists() || file.length() <= 0) {
                hasChildFile = false;
            }
        }
        if (hasChildFile) {
            GiftResourceCache.instance().setGiftResDownloaded(md5, key, id, file.getAbsolutePath());
            return true;
        } else {
            hasChildFile = GiftResourceCache.instance().isGiftResDownloading(md5);
            Logger.d(TAG, "check " + key + id + "#" + md5 + " is not download in " + file.getPath() + ", and download status " + hasChildFile);
        }
        return hasChildFile;
    }

    /**
     * Searches the order lists of the gift categories, then of the audio gift categories, and
     * returns true on the first match; null lists and tabs are skipped.
     */
    public static boolean isInGiftBox(long giftId) {
        List<GiftCategory> giftboxTabs = ConfigManager.instance().getGiftCategories();
        if (giftboxTabs != null && !giftboxTabs.isEmpty()) {
            for (GiftCategory tab : giftboxTabs) {
                if (tab != null) {
                    List<Long> order = tab.order;
                    if (order != null && order.contains(giftId)) {
                        return true;
                    }
                }
            }
        }
        List<GiftCategory> sealGiftboxTabs = ConfigManager.instance().getAudioGiftCategories();
        if (sealGiftboxTabs != null && !sealGiftboxTabs.isEmpty()) {
            for (GiftCategory tab : sealGiftboxTabs) {
                if (tab != null) {
                    List<Long> order = tab.order;
                    if (order != null && order.contains(giftId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when no listener is set or it has been collected; it is called from a pool
     * thread, so the listener runs there.
     */
    private static void notifyGiftResSyncCompleted(String giftId) {
        if (mGiftResSyncListener != null) {
            GiftResSyncListener listener = mGiftResSyncListener.get();
            if (listener != null) {
                listener.onGiftResSyncCompleted(giftId);
            }
        }
    }

    /**
     * The previous reference is cleared before being replaced; passing null leaves an empty
     * reference, so no notifications follow.
     */
    public static void setGiftResSyncListener(GiftResSyncListener listener) {
        if (mGiftResSyncListener != null) {
            mGiftResSyncListener.clear();
        }
        mGiftResSyncListener = new SoftReference<>(listener);
    }

    /**
     * Within 30 s of the last activity it only reschedules; otherwise any recorded activity means
     * the downloads are stalled and all are cancelled. The timestamp is reset before the checks,
     * so the next one waits a full window even if they fail. It needs network, wifi when onlyWifi
     * is set, and at least 400 MB free, with integer division so 399.9 MB counts as 399 and is
     * refused.
     */
    public static void checkUpdate(boolean onlyWifi) {
        long delta = System.currentTimeMillis() - mLastUpdateTime;
        Logger.d(TAG, "check update onlyWifi: " + onlyWifi + ", delta: " + delta);
        if (delta < CHECK_UPDATE_INTERVAL) {
            checkUpdateDelayed();
            return;
        }
        if (mLastUpdateTime > 0) {
            Logger.d(TAG, "check update cancel all download task, because download task timeout and pending");
            try {
                OkDownload.with().downloadDispatcher().cancelAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLastUpdateTime = System.currentTimeMillis();

        if (!NetworkMonitor.getInstance().isNetworkAvailable() || (onlyWifi && !NetworkMonitor.getInstance().isWifiAvailable())
                || (DeviceUtils.getAvailableExternalMemorySize() / BYTES_PER_MB) < 400) {
            Logger.d(TAG, "check update failed when network is not available or storage space is not enough");
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                GiftResDownloadManager.buildDownloadTask();
            }
        });
    }

    /**
     * Binds the frame data's URL r and md5 m under the given key; frameDataModel must be non-null.
     */
    public static void downloadFrameAnimationData(DownloadContext.Builder builder,
                                                  String key, long giftId, GiftLimit frameDataModel) {
        bindDownloadTask(builder, key, giftId, frameDataModel.r, frameDataModel.m);
    }

    /**
     * Notified after a resource is recorded in GiftResourceCache; the argument is the tag's giftId
     * string.
     */
    public interface GiftResSyncListener {
        void onGiftResSyncCompleted(String giftDir);
    }
}
