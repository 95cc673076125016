/*
 * Queues face-effect bundles for a live push screen and applies each through BeautyRenderer for
 * its bundle time before moving to the next. A bundle is downloaded into the cache when its file
 * is missing or its MD5 does not match. isAvailable acts as a gate: while a normal bundle is
 * showing or downloading, other normal messages wait in picList. A PK punish message passes the
 * gate and is remembered, so it is applied again whenever the queue runs dry until
 * clearPkPunishMessage. Two timers on the activity, a 5-second download timeout and a display
 * timer per bundle, both end by calling retrieveFirstMessage.
 */
package qsbk.app.live.util;

import android.text.TextUtils;

import com.qiushibaike.statsdk.StatsAgent;

import java.io.File;
import java.util.ArrayList;

import qsbk.app.core.util.CachePaths;
import qsbk.app.core.util.DownloadHelper;
import qsbk.app.core.util.DownloadTask;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.EncryptUtils;
import qsbk.app.live.render.BeautyRenderer;
import qsbk.app.live.model.BundleMessage;
import qsbk.app.live.ui.LivePushActivity;

public final class PunishPicManager {
    private LivePushActivity activity;
    private BeautyRenderer mFuRenderer;

    private DownloadHelper fileDownloadHelper;

    private ArrayList<BundleMessage> picList = new ArrayList<>();
    /**
     * True when a normal bundle may be applied now. addPic sets it false for normal bundles and
     * true for PK punish ones, so a normal message can replace a punish effect but not another
     * normal one.
     */
    private volatile boolean isAvailable; //是否可以添加其他脸饰

    private com.liulishuo.okdownload.DownloadTask mCurrentDownloadTask;
    /**
     * On timeout the pending message goes back to the tail of the queue, the gate opens, and the
     * next message is tried.
     */
    private Runnable mDownloadTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelCurrentTask();
            setAvailable(true);
            retrieveFirstMessage();
        }
    };
    private boolean isShowingPkPunishPic;//是否正在显示惩罚脸饰
    private BundleMessage mPkPunishMessage;

    /**
     * When the punish effect is on screen, restores the activity's beauty type, or none without an
     * activity, and reopens the gate.
     */
    public void clearPkPunishMessage() {
        mPkPunishMessage = null;
        if (isShowingPkPunishPic) {
            isShowingPkPunishPic = false;
            mFuRenderer.onEffectItemSelected(activity != null ? activity.getBeautyType() : "none");
            setAvailable(true);
        }
    }


    /**
     * When the display time ends, a punish effect that was showing is forgotten, so it is not
     * repeated. The default effect is restored only when nothing is queued or remembered.
     */
    private Runnable mRetrieveNextMessageRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowingPkPunishPic) {
                isShowingPkPunishPic = false;
                mPkPunishMessage = null;
            }
            if (mFuRenderer != null && picList.isEmpty() && mPkPunishMessage == null) {
                mFuRenderer.onEffectItemSelected(activity != null ? activity.getBeautyType() : "none");
            }
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    /**
     * The task's message is put back in the queue so cancelling does not lose it.
     */
    private void cancelCurrentTask() {
        if (mCurrentDownloadTask != null) {
            Object tag = mCurrentDownloadTask.getTag();
            if (tag instanceof BundleMessage) {
                picList.add((BundleMessage) tag);
            }
            mCurrentDownloadTask.cancel();
            mCurrentDownloadTask = null;
        }
    }

    public PunishPicManager(final LivePushActivity activity) {
        this.activity = activity;
        setAvailable(true);

        fileDownloadHelper = new DownloadHelper();
        fileDownloadHelper.setDownLoadListener(new DownloadHelper.DownloadListener() {
            @Override
            public void onDownLoadError(Object o, Throwable e) {
                // 图片下载失败
                StatsAgent.onEvent(activity, "face pic download fail", e != null ? e.getMessage() : null);
            }

            @Override
            public void onDownLoadSuccess(Object o) {
                if (o instanceof BundleMessage) {
                    // Success cancels the timeout and opens the gate before addPic, so the message
                    // is not queued again; the second pass finds the file and applies it.
                    activity.removeDelayed(mDownloadTimeOutRunnable);
                    mCurrentDownloadTask = null;
                    setAvailable(true);
                    BundleMessage msg = (BundleMessage) o;
                    addPic(msg);
                }
            }

            @Override
            public void onDownloadProgress(Object o, int progress) {
            }

            @Override
            public void onDownloadStart(Object o) {
            }
        });
    }

    /**
     * 当前是否有PK惩罚脸饰
     */
    public boolean selectPicWhenPunishing() {
        // Returns whether a PK punish message is remembered, whether or not it is currently drawn.
        return mPkPunishMessage != null;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }


    public void addPic(BundleMessage message) {
        final boolean isPkPunsishPic = message.isPkPunishPic();

        // A normal message that arrives while the gate is closed waits at the tail of the queue.
        if (!isPkPunsishPic && !isAvailable()) {
            picList.add(message);
            return;
        }
        setAvailable(isPkPunsishPic);

        final String path = CachePaths.getBeautyBundlePath() + message.getBundleId();

        // A missing file or an MD5 mismatch, such as a partial download, takes the else branch,
        // which deletes the file and downloads it again.
        if (FileUtils.isFileExist(path) && TextUtils.equals(message.getBundleMd5(), EncryptUtils.getMd5ByFile(new File(path), true))) {
            if (mFuRenderer != null) {
                mFuRenderer.onEffectItemSelected(path);
            }
            // The bundle time is the delay before the next message is taken. Without a renderer
            // the timer still runs, but nothing is drawn.
            activity.postDelayed(mRetrieveNextMessageRunnable, message.getBundleTime());
            if (isPkPunsishPic) {
                isShowingPkPunishPic = true;
                mPkPunishMessage = message;
            } else {
                isShowingPkPunishPic = false;
            }
        } else {
            FileUtils.deleteFileIfExist(path);
            // Any earlier download is cancelled and its message requeued before this one starts,
            // so only one download runs at a time.
            cancelCurrentTask();
            mCurrentDownloadTask = fileDownloadHelper.download(new DownloadTask(message.getBundlePath(), message, path));
            activity.postDelayed(mDownloadTimeOutRunnable, 5000);
        }
    }

    public void setFuRenderer(BeautyRenderer fuRenderer) {
        this.mFuRenderer = fuRenderer;
    }

    /**
     * Queued messages come first, and the remembered punish message is reapplied only when the
     * queue is empty.
     */
    public void retrieveFirstMessage() {
        if (!picList.isEmpty()) {
            BundleMessage msg = picList.remove(0);
            addPic(msg);
        } else if (mPkPunishMessage != null) {
            addPic(mPkPunishMessage);
        }

    }
}
