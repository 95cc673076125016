/*
 * Callbacks reporting one download's byte progress, success or failure message, keyed by URL.
 */
package qsbk.app.remix.media.download;

public interface DownloadListener {
    void onFailed(String url, String err);

    void onProgress(String url, int current, int total);

    void onSuccess(String url);
}
