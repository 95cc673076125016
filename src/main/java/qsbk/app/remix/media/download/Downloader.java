/*
 * Downloads one URL into a file on the SD card using a shared background pool, and reports through
 * a single DownloadListener. downLoad checks the network on the caller's thread, then queues a
 * task. The task opens an HTTP connection, retries on non-200 answers, streams the body to disk
 * through writeFile and reports the outcome. Every callback after the network check runs on a pool
 * thread, and removeListener stops further callbacks by clearing the shared field.
 */
package qsbk.app.remix.media.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;

public class Downloader {
    /**
     * Shared by every Downloader: 5 core threads, 10 at most, and extra threads idle out after 500
     * ms. Only 3 tasks can wait in the queue. When all 10 threads are busy and the queue is full,
     * the oldest waiting task is dropped silently, so its listener never hears back.
     */
    private static ThreadPoolExecutor sDownloadPoolExecutor = new ThreadPoolExecutor(5, 10, 500, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(3), new ThreadPoolExecutor.DiscardOldestPolicy());


    private DownloadListener mDownloadListener;
    private String mFileUrl;

    /**
     * Extra connection attempts allowed after a non-200 answer. The count belongs to the instance
     * and is never refilled. With 2, a first answer and two retries that all return non-200 end in
     * an IOException that is reported as a failure.
     */
    private int mRetryCount = 2;

    public Downloader(String url) {
        mFileUrl = url;
    }

    private HttpURLConnection buildURLConnection(String url) throws IOException {
        final HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
                .openConnection();
        // 10 s to connect and 60 s between reads. A timeout surfaces as an IOException and is
        // reported as a download failure.
        urlConnection.setConnectTimeout(1000 * 10);
        urlConnection.setReadTimeout(1000 * 60);
        return urlConnection;
    }


    private boolean writeFile(String dir, String filename, InputStream is, int total) throws IOException {
        // A listener must be set before downLoad. Calls on the pool thread are skipped once it has been removed.
        if (!DirUtils.isSDCardMounted()) {
            DownloadListener listener = mDownloadListener;
            if (listener != null) {
                listener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_sdcard_not_mount));
            }
            return false;
        }

        FileOutputStream fos = null;
        try {
            // The stream is closed in finally even when a read or write throws.
            File file = DirUtils.createNewFile(dir, filename);
            byte[] buffer = new byte[8 * 1024];
            fos = new FileOutputStream(file);
            int readLen, sum = 0;
            // Each chunk is written and flushed before progress is reported, so sum counts bytes
            // already handed to the file. For a 20000-byte body where every read fills the 8 KB
            // buffer, that gives 8192, 16384, then 20000. total is -1 when the server sends no
            // Content-Length.
            while (-1 != (readLen = is.read(buffer))) {
                fos.write(buffer, 0, readLen);
                fos.flush();
                sum += readLen;
                DownloadListener listener = mDownloadListener;
                if (listener != null) {
                    listener.onProgress(mFileUrl, sum, total);
                }
            }
            fos.flush();
            return true;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addDownloadListener(DownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    public void downLoad(final String dir, final String filename) {
        // Without network, failure is reported at once on the caller's thread and nothing is
        // queued.
        if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
            mDownloadListener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_not_connected));
            return;
        }

        sDownloadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = buildURLConnection(mFileUrl);
                    // reconnect while retries remain, then give up
                    while (HttpURLConnection.HTTP_OK != urlConnection.getResponseCode()) {
                        if (mRetryCount > 0) {
                            urlConnection = buildURLConnection(mFileUrl);
                            --mRetryCount;
                        } else {
                            throw new IOException("HTTP " + urlConnection.getResponseCode());
                        }
                    }

                    // The length is taken before the body is read and passed to writeFile as the
                    // progress total.
                    int total = urlConnection.getContentLength();
                    InputStream in = urlConnection.getInputStream();
                    boolean written;
                    try {
                        written = writeFile(dir, filename, in, total);
                    } finally {
                        in.close();
                        urlConnection.disconnect();
                    }
                    DownloadListener listener = mDownloadListener;
                    // Success is reported only when writeFile returned true; the missing-card case
                    // has already sent its own failure.
                    if (written && listener != null) {
                        listener.onSuccess(mFileUrl);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DownloadListener listener = mDownloadListener;
                    if (listener != null) {
                        listener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_download_fail));
                    }
                }
            }
        });
    }

    /**
     * Later progress and result calls are skipped, because each call site reads the field into a
     * local and checks it for null first.
     */
    public void removeListener() {
        this.mDownloadListener = null;
    }
}
