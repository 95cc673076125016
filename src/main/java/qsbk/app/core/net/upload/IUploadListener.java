package qsbk.app.core.net.upload;

import org.json.JSONObject;

/** Progress and result of one file upload, on the main thread. */
public interface IUploadListener {
    /** percent: 0..1 of the file sent; tag: the upload key. */
    void uploadProgress(String tag, double percent);

    /** ok: the upload server accepted the file; msg: the error text otherwise; extra: the server's reply (carries the file's "id"). */
    void uploadStat(String key, boolean ok, String msg, JSONObject extra);
}
