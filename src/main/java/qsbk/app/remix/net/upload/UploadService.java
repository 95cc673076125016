/*
 * Runs a background service that uploads queued videos one task at a time. For draft tasks it
 * re-encodes the clips into one upload file, starts a second encode of a watermarked copy for the
 * gallery, fetches an upload key and token from the server, and sends the file with content and
 * location extras; local-file tasks skip the encoding. Requests arrive as intents from the static
 * start methods, and onStartCommand adds each task to UploadQueueManager. A worker thread takes
 * tasks from the head of the queue, guarded by one ReentrantLock with two conditions. The success,
 * failure and cancel branches end in doUploadResult, which reports the outcome and wakes the
 * worker for the next task. Per-task fields are shared between the worker, editor callbacks and
 * network callbacks.
 */
package qsbk.app.remix.net.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ElapsedTimer;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.upload.IUploadListener;
import qsbk.app.core.net.upload.NormalUpload;
import qsbk.app.core.net.upload.UploadTask;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.media.feed.VideoFeedGroup;
import qsbk.app.remix.model.Draft;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.VideoFilterData;
import qsbk.app.remix.model.VideoRecordData;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.PushNotifier;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.filter.LookupFilter;
import qsbk.app.ye.videotools.utils.MediaProbe;
import qsbk.app.ye.videotools.utils.VideoEditer;

/**
 * UploadService handles these things:
 * 1. Encode the recorded video.
 * 2. Retrieve upload token from the server.
 * 3. Upload the video.
 */
public class UploadService extends Service {

    private static final String TAG = UploadService.class.getSimpleName();
    /**
     * Only intents with this action are handled by onStartCommand; any other action is ignored.
     */
    private static final String ACTION_UPLOAD_VIDEO = "qsbk.app.remix.upload.service.action.UPLOAD_VIDEO";

    /**
     * Carries the video id as a long; a missing extra reads as 0, and onStartCommand drops ids
     * that are not positive.
     */
    private static final String EXTRA_PARAMS = "qsbk.app.remix.upload.service.extra.PARAMS";
    private static final String EXTRA_CONTENT = "qsbk.app.remix.upload.service.extra.content";
    /**
     * Set only by the overload that takes a Video, from its video_url, and passed to UploadTask as
     * its local path.
     */
    private static final String EXTRA_LOCAL_PATH = "qsbk.app.remix.upload.service.extra.localpath";
    /**
     * Target of the first encode and the file uploaded for draft tasks; deleted before each
     * encode, on cancel and after success.
     */
    private String mVideoUploadPath;
    private String mVideoContent;
    /**
     * Watermarked copy written by encodeWaterMarkVideo; attached to the shared Video on success
     * and deleted on failure.
     */
    private String mVideoSavePath;
    private double mVolumeRate;
    /**
     * Filled from the "song_id" field of the token response.
     */
    private String mSongId = "";

    /**
     * Guards queue hand-offs between onStartCommand, the worker thread and doUploadResult; both
     * conditions below belong to it.
     */
    private ReentrantLock mLock = new ReentrantLock();
    /**
     * The worker awaits this while a task is in flight; doUploadResult and onDestroy signal it.
     */
    private Condition mUploadingCon = mLock.newCondition();
    /**
     * The worker awaits this when no task is waiting; handleActionUploadVideo signals it when a
     * task is added to an idle queue.
     */
    private Condition mNullCon = mLock.newCondition();
    /**
     * Static so getCurrentVideoId can read it without a service instance; the worker sets it from
     * the queue head on each pass.
     */
    private static UploadTask mUploadTask;
    private Thread mWorkerThread;
    /**
     * Volatile because closeThread writes it on the main thread while the worker loop reads it.
     */
    private volatile boolean isClose;
    private NormalUpload mUploader;
    private VideoEditer mEditer;

    /**
     * Clips of the current task, rebuilt by init; index 0 supplies the path, volume, content,
     * cover time and location used by encoding and upload.
     */
    private ArrayList<Video> mUploadVideos;
    private long mVideoId;
    private Video mVideo;
    private Handler mHandler = new Handler();

    public String mUploadNetworkType;

    /**
     * Timing fields are read from mDelta: mEncodeTime when encoding ends, mGetTokenTime as the
     * time after that until the token arrives, and mUploadTime as the rest of mTotalPublishTime.
     */
    public long mEncodeTime;
    public long mGetTokenTime;
    public long mUploadTime;
    public long mTotalPublishTime;
    /**
     * Set by doCancel; checked by the encode completion and token success callbacks, which divert
     * to the cancel path instead of the next stage.
     */
    public boolean mCancel;
    public boolean mVideoEncoding;
    /**
     * Bitrate probed from the first-pass output; the second pass does not overwrite it, so stats
     * and isBitrateTooHeight see the original value.
     */
    public int mRecodeBitrate;
    /**
     * False for the first encode pass; set to true when the first output's bitrate is too high and
     * a second pass is run.
     */
    public boolean mRecodeRequired;
    public int mRecodeWidth;
    public int mRecodeHeight;
    /**
     * Created fresh in init, so every timing value is measured from the start of the current task.
     */
    public ElapsedTimer mDelta;

    /**
     * 开始上传任务
     */
    public static void startActionUploadVideo(Context context, Video video) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_UPLOAD_VIDEO);
        intent.putExtra(EXTRA_PARAMS, video.id);
        intent.putExtra(EXTRA_CONTENT, "");
        intent.putExtra(EXTRA_LOCAL_PATH, video.video_url);
        context.startService(intent);
    }

    /**
     * Queues a draft upload with the given text; no local path extra is put on the intent.
     */
    public static void startActionUploadVideo(Context context, long videoId, String content) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_UPLOAD_VIDEO);
        intent.putExtra(EXTRA_PARAMS, videoId);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startService(intent);
    }

    /**
     * Sets the close flag before interrupting, so the worker leaves its loop whether it is between
     * steps or blocked in await.
     */
    public void closeThread() {
        try {
            setClose(true);
            if (mWorkerThread != null) {
                mWorkerThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    /**
     * The worker thread is started once per service instance and lives until onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
        mWorkerThread = new UploadWorkerThread();
        mWorkerThread.setName("UploadWorker");
        mWorkerThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_REDELIVER_INTENT asks the system to redeliver the last intent if the process is killed
     * before the service stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD_VIDEO.equals(action)) {
                long video_id = intent.getLongExtra(EXTRA_PARAMS, 0);
                String content = intent.getStringExtra(EXTRA_CONTENT);
                String content_path = intent.getStringExtra(EXTRA_LOCAL_PATH);
                if (video_id > 0) {
                    UploadTask task = new UploadTask(video_id, content, content_path);
                    handleActionUploadVideo(task);
                }
            }
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Reads whether the queue is idle before adding. A local upload is refused with a toast while
     * any task is waiting or uploading; every other task is queued. The worker is signalled only
     * when the queue was idle, because otherwise it is already in a loop pass and will reach the
     * new task by itself.
     */
    private void handleActionUploadVideo(UploadTask task) {
        try {
            mLock.lockInterruptibly();
            boolean isNotExistWaittingOrUploadingTask = UploadQueueManager.getInstance().isNoWaitingOrUploadingTask();
            if (task.isLocalUploadVideo() && !isNotExistWaittingOrUploadingTask) {
                ToastUtils.Long(R.string.video_upload_waiting_tips);
            } else {
                UploadQueueManager.getInstance().addTaskToQueue(task);
                if (isNotExistWaittingOrUploadingTask) {
                    // signal no waiting task
                    mNullCon.signal();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Resets per-task state and collects the clips: every cached draft that equals a Video built
     * from the task id is added in cache order. A local task also gets one Video whose draft path
     * is the task's local path.
     */
    private void init(UploadTask task) {
        mVideoId = task.getId();
        mVideoContent = task.getContent();
        task.setState(1);
        mRecodeRequired = false;
        mCancel = false;
        mDelta = new ElapsedTimer();

        if (mUploadVideos == null) {
            mUploadVideos = new ArrayList<Video>();
        }
        if (mUploadVideos.size() > 0) {
            mUploadVideos.clear();
        }

        VideoFeedGroup feedGroup = AppController.getInstance().getCachedDraftVideos();
        if (feedGroup != null && feedGroup.feeds != null && feedGroup.feeds.size() > 0) {
            Video needUploadVideo = Video.newInstance(mVideoId);
            for (int i = 0; i < feedGroup.feeds.size(); i++) {
                Video video = feedGroup.feeds.get(i);
                if (needUploadVideo.equals(video)) {
                    mUploadVideos.add(video);
                }
            }
        }

        if (task.isLocalUploadVideo()) {
            Video video = Video.newInstance(mVideoId);
            video.draft = new Draft();
            video.draft.path = task.getLocalPath();
            mUploadVideos.add(video);
        }
    }

    /**
     * Runs the first encode from the first clip with its volume and filters into mVideoUploadPath.
     * On completion the output is probed: if no recode pass has run and the bitrate is 2500000 or
     * more, the method calls itself with mRecodeRequired set and an explicit bitrate. Otherwise it
     * starts the watermark encode and the token request. Progress covers 0 to 40 for the first
     * pass and 40 to 60 for the second.
     */
    public synchronized void encodeVideo() {
        Logger.d(TAG, "upload ready to encode video");
        UploadQueueManager.getInstance().notifyUpdateProgress(mVideoId, 0);

        mVideoUploadPath = StoragePaths.getRecordUploadPath();
        FileUtils.deleteFileIfExist(mVideoUploadPath);
        mVideoEncoding = true;

        // Camera info is computed once and cached in preferences, so later encodes reuse the
        // stored value.
        String cameraInfo = PreferenceStore.instance().getString("camera_info_ex", null);
        if (TextUtils.isEmpty(cameraInfo)) {
            cameraInfo = CameraHelper.getCameraInfo();
            PreferenceStore.instance().putString("camera_info_ex", cameraInfo);
        }

        // A second pass starts from inside the previous editor's completion callback, so the old
        // editor is stopped and released before a new one is made.
        if (mEditer != null) {
            mEditer.stop();
            mEditer.release();
            mEditer = null;
        }
        mEditer = VideoEditer.create(cameraInfo);
        mEditer.setOnCompletionListener(new VideoEditer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoEditer editer) {
                Logger.d(TAG, "upload Video Editor Handle onCompletion");
                editer.stop();
                if (!mCancel) {
                    UploadQueueManager.getInstance().notifyUpdateProgress(mVideoId, 40);
                    MediaProbe mp = new MediaProbe(mVideoUploadPath);
                    boolean success = mp.mSuccessed;
                    if (success) {
                        // Width and height are refreshed after each pass, while the bitrate keeps
                        // the first-pass value.
                        if (!mRecodeRequired) {
                            mRecodeBitrate = mp.mVideoBitrate;
                        }

                        mRecodeWidth = mp.mWidth;
                        mRecodeHeight = mp.mHeight;
                    }
                    if (!mRecodeRequired && success && mRecodeBitrate >= 2500000) {
                        mRecodeRequired = true;
                        encodeVideo();
                    } else {
                        mEncodeTime = mDelta.getDelta();
                        //change video encode state
                        mVideoEncoding = false;
                        // The watermark encode replaces mEditer and runs while the token request
                        // and upload go ahead, so the upload never waits for the gallery copy.
                        encodeWaterMarkVideo();
                        getUploadVideoToken(mVideoUploadPath);
                    }
                } else {
                    doCancel();
                    doUploadResult();
                }

            }
        });

        mEditer.setOnErrorListener(new VideoEditer.OnErrorListener() {
            @Override
            public void onError(VideoEditer editer, int what, int extra) {
                Logger.d(TAG, "upload Video Editor Handle onError what:" + what + ", extra:" + extra);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.Short(getString(!mRecodeRequired ? R.string.video_play_export_fail : R.string.video_play_compress_fail));
                    }
                });
                FileUtils.deleteFileIfExist(mVideoUploadPath);
                displayNotificationMessage(0, true);
                doUploadResult();
            }
        });

        mEditer.setOnProgressListener(new VideoEditer.OnProgressListener() {
            @Override
            public void onProgress(VideoEditer editer, int current, int duration) {
                Logger.d(TAG, "upload Video Editor Handle onProgress current:" + current + ", duration:" + duration);
                if (duration > 0) {
                    // Integer arithmetic is applied left to right: current 30 of duration 60 gives
                    // 50, then 50*2/5 = 20 in the first pass, or 50*2/10+40 = 50 in the second.
                    int progress = !mRecodeRequired ? (current * 100 / duration * 2 / 5) : (current * 100 / duration * 2 / 10 + 40);
                    displayNotificationMessage(progress, false);
                    UploadQueueManager.getInstance().notifyUpdateProgress(mVideoId, progress);
                }
            }
        });
        mEditer.addDataSource(getVideoPath());
        mVolumeRate = getVolumeRate();
        mEditer.setVolumeRate(mVolumeRate);
        setVideoEditorFilter();

        mEditer.setTargetPath(mVideoUploadPath);
        // The first pass keeps the editor's default bitrate. A recode uses 2600000 when
        // isBitrateTooHeight holds and 2300000 otherwise; for example 720x1280 probed at 3000000
        // gets 2600000, and at 2600000 gets 2300000.
        if (mRecodeRequired) {
            if (isBitrateTooHeight()) {
                // video bitrate too height
                mEditer.setBitrate(2600000);
            } else {
                mEditer.setBitrate(2300000);
            }
        }
        mEditer.prepare();
        mEditer.start();
        // Toasts are posted through mHandler because this method runs on the worker thread or
        // inside editor callbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.Long(R.string.video_uploading);
            }
        });
        Logger.d(TAG, "upload start encode video");
    }

    /**
     * Gives the editor one filter per distinct (filter name, beauty) pair, with a bitmask of the
     * clip indices it covers. For [A, A, B], index 0 gets mask 0b011 and index 2 gets 0b100, and
     * index 1 is skipped as merged. If every clip shares one pair, the mask becomes 0. A single
     * clip uses the overload without a mask.
     */
    private void setVideoEditorFilter() {
        List<Pair<String, Boolean>> filters = getVideoFilters();
        if (filters != null) {
            int jobs = filters.size();
            if (jobs == 1) {
                Pair<String, Boolean> pair = filters.get(0);
                LookupFilter filter = VideoFilterData.getFilter(UploadService.this, pair.first);
                mEditer.setFilter(filter, pair.second);
            } else {
                // merge video filters
                Set<Integer> merged = new HashSet<Integer>();
                // Starts true and only ever turns false, so any mismatch found while scanning from
                // index 0 keeps every later mask explicit.
                boolean unified = true;
                int next;
                for (int index = 0; index < jobs; index++) {
                    if (merged.contains(index)) {
                        continue;
                    }
                    Pair<String, Boolean> pair = filters.get(index);
                    int mask = 1 << index;
                    for (next = index + 1; next < jobs; next++) {
                        Pair<String, Boolean> nextPair = filters.get(next);
                        if (pair.first.equals(nextPair.first) && pair.second.booleanValue() == nextPair.second.booleanValue()) {
                            mask |= 1 << next;
                            merged.add(next);
                        } else {
                            unified = false;
                        }
                    }
                    // Only the group starting at index 0 can be zeroed, and only when it matched
                    // all following clips.
                    if (unified && index == 0 && next == jobs) {
                        mask = 0;
                    }
                    LookupFilter filter = VideoFilterData.getFilter(UploadService.this, pair.first);
                    mEditer.setFilter(filter, pair.second, mask);
                }
            }
        }
    }

    /**
     * Depends on init having filled mUploadVideos for the current task.
     */
    public int getRecordVideoCount() {
        return mUploadVideos.size();
    }

    public String[] getVideoPaths() {
        String[] videoPaths = new String[getRecordVideoCount()];
        for (int index = 0; index < videoPaths.length; index++) {
            videoPaths[index] = mUploadVideos.get(index).getPath();
        }
        return videoPaths;
    }

    public List<Pair<String, Boolean>> getVideoFilters() {

        int size = getRecordVideoCount();
        List<Pair<String, Boolean>> filters = new ArrayList<Pair<String, Boolean>>(size);
        for (int index = 0; index < size; index++) {
            Video video = mUploadVideos.get(index);
            filters.add(new Pair<String, Boolean>(video.getFilter(), video.beauty));
        }

        return filters;
    }

    /**
     * Reads the first clip, so at least one clip is required; an empty list throws
     * IndexOutOfBoundsException.
     */
    public double getVolumeRate() {
        return mUploadVideos.get(0).volume_rate;
    }

    /**
     * For example, 720x1280 at 3000000 is true, while 480x854 at any bitrate is false because both
     * dimension limits must hold.
     */
    public boolean isBitrateTooHeight() {
        return mRecodeWidth >= 540 && mRecodeHeight >= 960 && mRecodeBitrate > 2800000;
    }

    /**
     * Encodes the same clips again into a new file under the save root, with the user's nick_id
     * drawn as a watermark 7dp from the origin, or empty text when no user is known. It returns at
     * once if there are no clips. It uses the same recode bitrate as the upload encode.
     */
    public synchronized void encodeWaterMarkVideo() {
        if (getRecordVideoCount() == 0) {
            return;
        }
        mVideoSavePath = StoragePaths.getSaveRoot() + "/" + qsbk.app.live.util.FileUtils.getSaveFileName() + ".mp4";
        FileUtils.deleteFileIfExist(mVideoSavePath);
        //change video encode state
        mVideoEncoding = true;
        if (mEditer != null) {
            mEditer.stop();
            mEditer.release();
            mEditer = null;
        }
        mEditer = VideoEditer.create();
        mEditer.setOnCompletionListener(new VideoEditer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoEditer editer) {
                Logger.d(TAG, "upload Video Editor Handle onCompletion");
                editer.stop();
                // release mEditer on the handler thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVideoEncoding = false;
                        FileUtils.notifyMediaScannerScanFile(getApplicationContext(), mVideoSavePath);
                        if (mEditer != null) {
                            mEditer.release();
                            mEditer = null;
                        }
                    }
                });
            }
        });

        mEditer.setOnErrorListener(new VideoEditer.OnErrorListener() {
            @Override
            public void onError(VideoEditer editer, int what, int extra) {
                Logger.d(TAG, "upload Video Editor Handle onError what:" + what + ", extra:" + extra);
                FileUtils.deleteFileIfExist(mVideoSavePath);
            }
        });
        mEditer.setOnProgressListener(new VideoEditer.OnProgressListener() {
            @Override
            public void onProgress(VideoEditer editer, int current, int duration) {
                Logger.d(TAG, "upload Video Editor Handle onProgress current:" + current + ", duration:" + duration);
            }
        });
        mEditer.addDataSource(getVideoPath());
        mVolumeRate = getVolumeRate();
        mEditer.setVolumeRate(mVolumeRate);
        setVideoEditorFilter();
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        String userId = user != null ? user.nick_id : "";
        mEditer.addWaterMark(this, ScreenUtils.dp2Px(7), ScreenUtils.dp2Px(7), userId);
        mEditer.setTargetPath(mVideoSavePath);
        if (mRecodeRequired) {
            if (isBitrateTooHeight()) {
                // video bitrate too height
                mEditer.setBitrate(2600000);
            } else {
                mEditer.setBitrate(2300000);
            }
        }
        //如果视频不是9：16，则底部剪切
        if (mRecodeHeight > 0 && mRecodeWidth > 0 && ( mRecodeHeight * 9 ) > ( mRecodeWidth * 16 )) {
            //录制的视频高宽比大于 16/9
            int newHeight = mRecodeWidth * 16 / 9 ; //调整到 16/9
            //调整到偶数（编码优化）
            newHeight = ( newHeight / 2 * 2);
            mEditer.setCropArea( 0, 0, mRecodeWidth, newHeight );
            //同时也调整输出的视频大小
            mEditer.setTargetSize(mRecodeWidth, newHeight);
        }
        mEditer.prepare();
        mEditer.start();
    }

    /**
     * Posts to the token endpoint with the cover time as "offset". On success, unless cancelled,
     * it sets progress to 45, or 62 after a recode, records token time and song id, and starts the
     * upload. On failure it cancels, and a status of -1512 passes isBind false so the failure
     * notification uses the bind message.
     */
    private void getUploadVideoToken(final String uploadFilename) {
        Logger.d(TAG, "upload getUploadVideoToken");
        String url = ApiUrls.UPLOAD_VIDEO_TOKEN;
        RequestManager.getInstance().post(url, new JsonResponseCallback() {

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                Logger.d(TAG, "upload getUploadVideoToken success");
                if (!mCancel) {
                    int progress = !mRecodeRequired ? 45 : 62;
                    UploadQueueManager.getInstance().notifyUpdateProgress(mVideoId, progress);
                    mGetTokenTime = mDelta.getDelta() - mEncodeTime;
                    String key = response.getSimpleDataStr("key");
                    String token = response.getSimpleDataStr("token");
                    mSongId = response.getSimpleDataStr("song_id");
                    doUploadVideo(key, token, uploadFilename);
                } else {
                    doCancel();
                    doUploadResult();
                }
            }

            @Override
            public void onFailed(int statusCode, String desc) {
                Logger.d(TAG, "upload getUploadVideoToken failed");
                doCancel();
                if (statusCode == -1512) {
                    doUploadResult(false);
                } else {
                    doUploadResult();
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("offset", getCoverTime() + "");
                params.put("origin_sound", "1");
                return params;
            }
        });
    }

    /**
     * Returns the first clip with a positive id and a draft, or null; the Video that init adds for
     * a local task qualifies because its id comes from the task.
     */
    public Video getLocalVideo() {
        int size = getRecordVideoCount();
        Video video;
        for (int index = 0; index < size; index++) {
            video = mUploadVideos.get(index);
            if (video.id > 0 && video.hasDraft()) {
                return video;
            }
        }
        return null;
    }

    /**
     * A null target path makes the full overload remove every cached draft matching the id.
     */
    private void doDeleteDraft(long mVideoId) {
        doDeleteDraft(mVideoId, null);
    }

    /**
     * Removes the current task's drafts and the encoded upload file after a successful upload.
     */
    private void doDeleteVideo() {
        CommonVideo video = getLocalVideo();
        if (video != null) {
            doDeleteDraft(video.id);
        }
        FileUtils.deleteFileIfExist(mVideoUploadPath);
    }

    /**
     * Rebuilds the draft cache list. Entries equal to the id are dropped and their draft files
     * deleted, either all of them when targetPath is empty or only those whose path equals
     * targetPath. Matching entries with another path are kept, as are non-matching ones, and the
     * result is saved back.
     */
    private void doDeleteDraft(long mVideoId, String targetPath) {

        Video feed = Video.newInstance(mVideoId);

        VideoFeedGroup feedGroup = AppController.getInstance().getCachedDraftVideos();
        if (feedGroup != null && feedGroup.feeds != null && feedGroup.feeds.size() > 0) {
            ArrayList<Video> videos = new ArrayList<Video>();
            for (int index = 0; index < feedGroup.feeds.size(); index++) {
                Video draft = feedGroup.feeds.get(index);
                if (feed.equals(draft)) {
                    if (TextUtils.isEmpty(targetPath)) {
                        if (draft.draft != null) FileUtils.deleteFileIfExist(draft.draft.path);
                    } else if (draft.getPath().equals(targetPath)) {
                        if (draft.draft != null) FileUtils.deleteFileIfExist(draft.draft.path);
                    } else {
                        videos.add(draft);
                    }
                } else {
                    videos.add(draft);
                }
            }
            feedGroup.feeds = videos;
            AppController.getInstance().saveVideosToDraftCache(feedGroup);
        }
    }

    public String getContent() {
        return mUploadVideos.get(0).getContent();
    }

    public String getVideoPath() {
        return mUploadVideos.get(0).getPath();
    }

    public String getCoverTime() {
        return mUploadVideos.get(0).coverTime + "";
    }

    /**
     * Maps upload progress onto what remains after the token step: 0.5 gives 0.5*55+45 = 72, or
     * 0.5*38+62 = 81 after a recode. The stat callback sets progress to 100 and passes the success
     * flag and server JSON to doUploadResult. The extras carry the content, the account token, the
     * creator id and the first clip's location.
     */
    private void doUploadVideo(String key, String token, String uploadFilename) {
        Logger.d(TAG, "upload doUploadVideo uploadFilename :" + uploadFilename);
        mUploader = new NormalUpload();
        mUploader.addUploadListener(new IUploadListener() {
            @Override
            public void uploadProgress(String requestId, double percent) {
                Logger.d(TAG, "upload uploadProgress " + percent + ", tag :" + requestId);
                int progress = !mRecodeRequired ? (int) (percent * 55) + 45 : (int) (percent * 38) + 62;
                displayNotificationMessage(progress, false);
                UploadQueueManager.getInstance().notifyUpdateProgress(mVideoId, progress);
            }

            @Override
            public void uploadStat(String requestId, boolean success, String err, JSONObject stat) {
                Logger.d(TAG, "upload uploadStat result " + success + ", err :" + err + ", extra: " + (stat != null ? stat.toString() : ""));
                UploadQueueManager.getInstance().notifyUpdateProgress(mVideoId, 100);
                doUploadResult(success, stat);
            }

        });
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("content", getContent());
        extra.put("token", AccountManager.getInstance().getToken());
        extra.put("creator_id", AppHelper.getInstance().getUserInfoProvider().getUserPlatformId() + "");
        extra.put("Lat", mUploadVideos.get(0).latitude);
        extra.put("Lon", mUploadVideos.get(0).longitude);
        extra.put("City", mUploadVideos.get(0).city);
        extra.put("District", mUploadVideos.get(0).district);

        mUploader.uploadFile(uploadFilename, key, token, extra);
    }

    /**
     * Stops the worker, resets the progress and the state of a task still uploading, wakes
     * anything waiting on mUploadingCon and cancels the current encode and upload.
     */
    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        closeThread();
        try {
            mLock.lockInterruptibly();
            UploadQueueManager.getInstance().setProgress(0);
            if (mUploadTask != null && mUploadTask.isUploading()) {
                mUploadTask.setState(0);
            }
            mUploadingCon.signal();
            doCancel();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
        super.onDestroy();
    }

    /**
     * Reports a failure with isBind true.
     */
    private void doUploadResult() {
        doUploadResult(true);
    }

    private void displayNotificationMessage(int progress, boolean result) {
        displayNotificationMessage(progress, result, false);
    }

    private void displayNotificationMessage(int progress, boolean result, boolean isShared) {
        displayNotificationMessage(progress, result, isShared, true);
    }

    /**
     * result true shows the failure notification and false the progress one. Progress below 100
     * updates the notification tagged "upload_progress"; 100 or more cancels notification 5. With
     * isShared, a share notification carrying the video, source and save path follows 2 s later.
     * The failure branch picks its message by isBind, drops the "【%s】" placeholder when content is
     * empty or fills "%s" with it, and cancels the notification whose id is the task id 3 s later.
     */
    private void displayNotificationMessage(int progress, boolean result, boolean isShared, boolean isBind) {
        if (!result) {
            // doing now
            if (progress < 100) {
                PushNotifier.instance().showNotification(getApplicationContext(), "upload_progress", getString(R.string.video_uploading), getString(R.string.net_current_process) + ": " + progress + "%", progress, System.currentTimeMillis(), null);
            } else {
                PushNotifier.cancelNotification(5);
            }

            if (isShared) {
                final Video sharedVideo = mVideo;
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // close process bar
                        PushNotifier.cancelNotification(5);
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("video", sharedVideo);
                            extra.put("from", "publish");
                            extra.put("path", sharedVideo.savePath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String showMessage = getString(R.string.video_play_upload_success_title);
                        String title = TextUtils.isEmpty(sharedVideo.getContent()) ? showMessage.replace("【%s】", "") : showMessage.replace("%s", sharedVideo.getContent());
                        PushNotifier.instance().showNotification(getApplicationContext(), "share", getString(R.string.app_name), title, System.currentTimeMillis(), extra);

                    }
                }, 2000);
            }
        } else {
            PushNotifier.cancelNotification(5);
            // fail show
            JSONObject extra = new JSONObject();
            try {
                extra.put("local", mUploadTask.isLocalUploadVideo());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isBind) {
                String showMessage = getString(R.string.video_play_upload_fail_bind);
                String title = TextUtils.isEmpty(mVideoContent) ? showMessage.replace("【%s】", "") : showMessage.replace("%s", mVideoContent);
                PushNotifier.instance().showNotification(this, "upload_fail_bind", getString(R.string.app_name), title, System.currentTimeMillis(), extra);
            } else {
                String showMessage = getString(R.string.video_play_upload_fail_title);
                String title = TextUtils.isEmpty(mVideoContent) ? showMessage.replace("【%s】", "") : showMessage.replace("%s", mVideoContent);
                PushNotifier.instance().showNotification(this, "share_fail", getString(R.string.app_name), title, System.currentTimeMillis(), extra);
            }
            final long rmVideoId = mUploadTask.getId();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    PushNotifier.cancelNotification((int) rmVideoId);
                }
            }, 3000);
        }
    }

    /**
     * Synchronized with the result methods so a cancel and a result are not handled at the same
     * time; it marks the task cancelled, stops the editor, calls removeUploadListener on the
     * uploader and removes the upload file.
     */
    private synchronized void doCancel() {
        mCancel = true;
        stopEncode();
        if (mUploader != null) {
            mUploader.removeUploadListener();
        }
        mVideoEncoding = false;
        FileUtils.deleteFileIfExist(mVideoUploadPath);
    }

    /**
     * Listeners are cleared at once so no further progress or completion reaches the next stage;
     * stop and release run later on the handler thread. The error listener is left attached.
     */
    private void stopEncode() {
        if (mEditer != null) {
            mEditer.setOnProgressListener(null);
            mEditer.setOnCompletionListener(null);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mEditer != null) {
                        mEditer.stop();
                        mEditer.release();
                    }
                    mEditer = null;
                }
            });
        }
    }

    private void doUploadResult(boolean isBind) {
        doUploadResult(false, null, isBind);
    }

    private synchronized void doUploadResult(boolean result, JSONObject jsonObject) {
        doUploadResult(result, jsonObject, true);
    }

    /**
     * On success it removes the task from the queue, deletes the drafts, and, when the server JSON
     * has an "id", builds the shared Video and reports stats. It then increments the user's
     * community count and notifies. On failure a local task is removed and any other task is moved
     * to the queue end, and the watermark copy is deleted. In both cases the queue manager is told
     * and the worker is signalled under the lock.
     */
    private synchronized void doUploadResult(boolean result, JSONObject jsonObject, boolean isBind) {
        Logger.d(TAG, "upload task id " + mVideoId + " result " + result);
        // Cleared first so a failed task reports a null video to the queue manager.
        mVideo = null;
        boolean isShared = false;
        if (result) {
            mUploadTask.setState(2);
            UploadQueueManager.getInstance().removeUploadingQueue(mUploadTask);
            PreferenceStore.instance().putBoolean("hasNewVideo", true);

            // delete the draft and the encoded upload file
            doDeleteVideo();

            if (jsonObject != null && jsonObject.has("id")) {
                isShared = true;
            }

            if (isShared) {
                mVideo = Video.newInstance(jsonObject.optLong("id"));
                JSONObject share = jsonObject.optJSONObject("share");
                if (share != null) {
                    mVideo.share = new Share();
                    mVideo.share.caption = share.optString("caption");
                    mVideo.share.url = share.optString("url");
                    mVideo.share.wb_info = share.optString("wb_info");
                }
                mVideo.thumbnail_url = jsonObject.optString("thumbnail_url");
                mVideo.savePath = mVideoSavePath;
                mVideo.content = mVideoContent;

                statAndReportVideoInfo(mVideo);
            }

            User user = AccountManager.getInstance().getUser();
            if (user != null) {
                user.community_count++;
                AccountManager.getInstance().setUser(user);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Long(R.string.video_upload_success);
                }
            });

            displayNotificationMessage(100, false, isShared);

        } else {
            mUploadTask.setState(3);
            if (mUploadTask.isLocalUploadVideo()) {
                UploadQueueManager.getInstance().removeUploadingQueue(mUploadTask);
            } else {
                // move task to most behind position
                UploadQueueManager.getInstance().moveTaskToQueueEnd();
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Short(R.string.video_upload_fail);
                }
            });
            stopEncode();
            FileUtils.deleteFileIfExist(mVideoSavePath);
            displayNotificationMessage(0, true, true, isBind);
        }
        try {
            // Callbacks on other threads block here until the worker has released the lock inside
            // await, so their signal arrives after the worker starts waiting.
            mLock.lockInterruptibly();
            UploadQueueManager.getInstance().notifyUploadResult(result, mVideoId, mVideo, mUploadVideos);
            mUploadingCon.signal();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Upload time is what remains of the total: 30000 total, 12000 encode and 1000 token give
     * 17000. A single clip reports under the video id; several clips report as "id-1", "id-2" and
     * so on. A forced stats report follows 10 s later.
     */
    private void statAndReportVideoInfo(Video video) {
        mTotalPublishTime = mDelta.getDelta();
        mUploadTime = mTotalPublishTime - mEncodeTime - mGetTokenTime;
        mUploadNetworkType = NetworkMonitor.getInstance().getNetworkDetailType();
        String videoId = Long.toString(video.id);
        if (getRecordVideoCount() == 1) {
            statVideoInfo(videoId, mUploadVideos.get(0));
        } else {
            // one report per recorded clip, numbered from 1
            for (int index = 0; index < getRecordVideoCount(); index++) {
                Video recordVideo = mUploadVideos.get(index);
                statVideoInfo(video.id + "-" + (index + 1), recordVideo);
            }
        }
        StatsAgent.onEventDuration(this, "publish_video_time_take", Long.toString(video.id), mTotalPublishTime, Long.toString(mEncodeTime), Long.toString(mUploadTime), Long.toString(mGetTokenTime));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatsAgent.forceReport(AppController.getAppContext());
            }
        }, 10000);
    }

    private void statVideoInfo(String videoId, Video video) {
        ArrayList<VideoRecordData> recordDatas = video.getRecordDatas();
        if (recordDatas != null) {
            for (int index = 0; index < recordDatas.size(); index++) {
                VideoRecordData data = recordDatas.get(index);
                StatsAgent.onEvent(this, "publish_video_clip_info", videoId, Integer.toString(index + 1), Float.toString(data.rate), data.camera);
                // clip duration is the distance to the end of the previous clip
                long duration = data.endTime;
                long startTime = 0;
                if (index != 0) {
                    startTime = recordDatas.get(index - 1).endTime;
                    duration -= startTime;
                }
                StatsAgent.onEventDuration(this, "publish_video_clip_time", videoId, duration, Integer.toString(index + 1), Long.toString(startTime), "");
            }
        }
        StatsAgent.onEvent(this, "publish_video_info", videoId, video.getFilter(), "", mUploadNetworkType);
        String reverse = Boolean.toString(video.reverse);
        StatsAgent.onEvent(this, "publish_video_reverse", videoId, reverse, mUploadTask != null ? String.valueOf(mUploadTask.getId()) : "", "");
        StatsAgent.onEvent(this, "publish_video_beauty", videoId, "" + video.beauty, TextUtils.isEmpty(video.recordDoneWay) ? "0" : video.recordDoneWay, mRecodeRequired ? "" + mRecodeBitrate : "");
    }

    /**
     * Each pass locks and reads the queue head. A waiting task is initialised and started: token
     * only for local files, encoding first for drafts, or an immediate failure when offline. The
     * worker then waits on mUploadingCon until the result arrives. A task still uploading is
     * waited on again, and a finished one is removed or moved to the end. When no task waits, it
     * sleeps on mNullCon.
     */
    private class UploadWorkerThread extends Thread {
        public void run() {
            // An InterruptedException caught from await clears the interrupt status, so leaving
            // the loop relies on isClose, which closeThread sets before interrupting.
            while (!isClose() && !this.isInterrupted()) {
                try {
                    mLock.lockInterruptibly();
                    mUploadTask = UploadQueueManager.getInstance().peekUploadingQueue();
                    // 如果当前队列不为空，则检查当前任务的状态
                    if (mUploadTask != null) {
                        Logger.d(TAG, "upload task id " + mVideoId + " state " + mUploadTask.getState());
                        if (mUploadTask.isWaiting()) {
                            init(mUploadTask);
                            if (NetworkMonitor.getInstance().isNetworkAvailable()) {
                                if (mUploadTask.isLocalUploadVideo()) {
                                    //获取七牛key
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.Long(R.string.video_uploading);
                                        }
                                    });
                                    getUploadVideoToken(mUploadTask.getLocalPath());
                                } else {
                                    encodeVideo();
                                }
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.Short(getString(R.string.network_not_well));
                                        // doUploadResult runs on the handler thread and blocks on
                                        // mLock until the worker below has entered await.
                                        doUploadResult();
                                    }
                                });
                            }
                            // block one task till the task is finished
                            mUploadingCon.await();
                        } else if (mUploadTask.isUploading()) {
                            // let the uploading task proceed
                            mUploadingCon.await();
                        } else {
                            // finished or failed: remove local uploads, move others to the queue end
                            if (mUploadTask.isLocalUploadVideo()) {
                                UploadQueueManager.getInstance().removeUploadingQueue(mUploadTask);
                            } else {
                                UploadQueueManager.getInstance().moveTaskToQueueEnd();
                            }
                        }
                    }
                    // 没有待处理的录制任务，则当前线程block住
                    if (UploadQueueManager.getInstance().isNoWaitingTask()) {
                        if (mUploadTask != null) {
                            mUploadTask = null;
                        }
                        Logger.d(TAG, "upload queue no waiting task to exe ");
                        // block current thread, waiting next upload task
                        mNullCon.await();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "upload error", e);
                    // Any other exception while a task is uploading ends that task as a failure,
                    // so the worker does not wait for a result that will not come.
                    if (!(e instanceof InterruptedException) && mUploadTask != null && mUploadTask.isUploading()) {
                        doUploadResult();
                    }
                } finally {
                    mLock.unlock();
                }
            }
        }
    }

    /**
     * Returns 0 when no task is held, which is also what the worker leaves once the queue has
     * nothing waiting.
     */
    public static long getCurrentVideoId() {
        return mUploadTask != null ? mUploadTask.getId() : 0;
    }

}
