/*
 * Wraps the okdownload library so that a plain DownloadTask of URL, target path and tag becomes a
 * queued library task. Library callbacks arrive on one shared listener, which logs every event and
 * forwards start, progress, error and success to a single optional DownloadListener. The four
 * forwarded events carry the caller's tag, so one listener can tell several downloads apart. The
 * listener is read at each callback, so set it before calling download to catch the first events.
 */
package qsbk.app.core.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.io.File;

public class DownloadHelper
{
    /**
     * May be null; each forwarding callback checks it before use.
     */
    private DownloadListener mDownLoadListener;
    private final static String TAG = "l";

    /**
     * Single listener reused for every task this helper enqueues. Connected, warn, canceled and
     * retry only log and reach no caller.
     */
    private final com.liulishuo.okdownload.core.listener.DownloadListener3 fileDownloadListener = new com.liulishuo.okdownload.core.listener.DownloadListener3() {
        @Override
        protected void started(@NonNull com.liulishuo.okdownload.DownloadTask task) {
            Logger.d(TAG, "started " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadStart(task.getTag());
            }
        }

        @Override
        public void connected(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            Logger.d(TAG, "connected " + task.getTag() + " -> " + task.getUrl() );
        }

        @Override
        public void progress(@NonNull com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
            Logger.d(TAG, "progress " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                // Percent is truncated to an int, for example 512 of 2048 bytes gives 25.
                int progress = (int)(currentOffset * 100.0f / totalLength);
                mDownLoadListener.onDownloadProgress(task.getTag(), progress);
            }
        }

        @Override
        protected void error(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull Exception e) {
            Logger.d(TAG, "error " + task.getTag() + " -> " + task.getUrl() );
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownLoadError(task.getTag(), e);
            }
        }

        @Override
        protected void warn(@NonNull com.liulishuo.okdownload.DownloadTask task) {
            Logger.d(TAG, "warn " + task.getTag() + " -> " + task.getUrl() );

        }

        @Override
        protected void completed(@NonNull com.liulishuo.okdownload.DownloadTask task) {
            Logger.d(TAG, "completed " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownLoadSuccess(task.getTag());
            }
        }

        @Override
        protected void canceled(@NonNull com.liulishuo.okdownload.DownloadTask task) {
            Logger.d(TAG, "canceled " + task.getTag() + " -> " + task.getUrl() );
        }

        @Override
        public void retry(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull ResumeFailedCause cause) {
            Logger.d(TAG, "retry " + task.getTag() + " -> " + task.getUrl());
        }
    };

    /**
     * Returns null and queues nothing when the task or its URL is missing or empty. Otherwise it
     * returns the library task after it has been enqueued.
     */
    public com.liulishuo.okdownload.DownloadTask download(DownloadTask downloadTask){
        if (downloadTask == null || TextUtils.isEmpty(downloadTask.url)) {
            return null;
        }
        if (mDownLoadListener == null) {
            Logger.e(TAG, "no progress listener set");
        }

        if(Logger.LOGGABLE) {
            com.liulishuo.okdownload.core.Util.enableConsoleLog();
        }

        // The target path is split into directory and file name, as the library builder takes them
        // separately.
        File file = new File(downloadTask.path);
        // Progress callbacks come at most every 200 ms over up to five connections. Because
        // passing on an already completed file is turned off, an existing file is fetched again.
        com.liulishuo.okdownload.DownloadTask task = new com.liulishuo.okdownload.DownloadTask.Builder(downloadTask.url, file.getParent(), file.getName())
                .setMinIntervalMillisCallbackProcess(200)
                .setConnectionCount(5)
                .setPassIfAlreadyCompleted(false)
                .setPriority(100)
                .build();
        // The task is cancelled before being queued; the library matches tasks by URL and file, so
        // this can stop an earlier queued or running download of the same target.
        task.cancel();
        // The tag set here is what task.getTag() hands to every forwarded callback.
        task.setTag(downloadTask.tag);
        task.enqueue(fileDownloadListener);

        return task;
    }

    public void setDownLoadListener(DownloadListener listener){
        mDownLoadListener=listener;
    }

    /**
     * Every method is an empty no-op, so callers override only the events they need.
     */
    public static class DownloadListener{
        public void onDownLoadError(Object tag, Throwable error){

        }
        public void onDownLoadSuccess(Object tag){

        }
        public void onDownloadProgress(Object tag, int progress) {

        }
        public void onDownloadStart(Object tag) {

        }
    }
}
