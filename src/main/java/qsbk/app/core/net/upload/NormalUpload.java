/*
 * Sends one local file and its form fields as a single asynchronous multipart POST on the shared
 * OkHttp client, to the upload address after ApiUrls.resolve maps it onto the domain in use.
 * ProgressBody wraps the file part and reports each new whole percent as the bytes are written.
 * The OkHttp callback turns the reply into ok, msg and extra. Both kinds of event go through
 * postProgress or postResult, which hop to the main thread and read the listener held by Upload
 * only when they run, so a listener removed before then hears nothing.
 */
package qsbk.app.core.net.upload;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.ApiUrls;

/**
 * Form upload: one multipart POST to ApiUrls.UPLOAD_FILE with the fields "token", "key", the given
 * params and the "file". The server answers {"err": 0, ...} with the stored file's data ("id", url);
 * progress and the result are posted to the listener on the main thread.
 */
public class NormalUpload extends Upload {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * OkHttp runs the callback and the body writes on its own threads, so every listener call is
     * re-posted through this main-looper handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void uploadFile(String localPath, final String key, String token, Map<String, String> params) {
        File file = new File(localPath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // token and key are added first, and each is left out of the form when null.
        if (token != null) {
            builder.addFormDataPart("token", token);
        }
        if (key != null) {
            builder.addFormDataPart("key", key);
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries named token or key are dropped so the arguments stay the only values of
                // those fields, and null names or values are skipped; e.g. params {"key": "x",
                // "type": "1"} adds only type=1.
                if (param.getKey() != null && param.getValue() != null
                        && !"token".equals(param.getKey()) && !"key".equals(param.getKey())) {
                    builder.addFormDataPart(param.getKey(), param.getValue());
                }
            }
        }
        // The part's file name is the local file's name; only this part is counted for progress,
        // not the text fields before it.
        builder.addFormDataPart("file", file.getName(), new ProgressBody(RequestBody.create(OCTET_STREAM, file), key));
        Request request = new Request.Builder()
                .url(ApiUrls.resolve(ApiUrls.UPLOAD_FILE))
                .post(builder.build())
                .build();
        // enqueue returns at once; the result arrives later on an OkHttp thread and is only
        // delivered through postResult.
        OkHttpNetwork.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // e.getMessage() may be null, so msg can be null after a transport failure.
                postResult(key, false, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String text = body != null ? body.string() : "";
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (Exception notJson) {
                    // no reply object: only the status tells the result
                }
                // A missing err counts as 0, so success needs a 2xx status, a JSON object body and
                // err 0; e.g. 200 with {"err": 3, "err_msg": "x"} gives ok false and msg "x".
                boolean ok = response.isSuccessful() && json != null && json.optInt("err", 0) == 0;
                // err_msg is used whenever the reply has it, even on success; otherwise msg is ""
                // on success or the status, e.g. a 502 HTML page gives json null and "HTTP 502",
                // and a 200 non-JSON body gives ok false and "HTTP 200".
                String msg = json != null && json.has("err_msg") ? json.optString("err_msg")
                        : (ok ? "" : "HTTP " + response.code());
                postResult(key, ok, msg, json);
            }
        });
    }

    /** The album/video form of {@link #uploadFile}: the same upload. */
    public void uploadGallerysFile(String localPath, String key, String token, Map<String, String> params) {
        uploadFile(localPath, key, token, params);
    }

    private void postResult(final String key, final boolean ok, final String msg, final JSONObject extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs on the main thread, so the one set
                // at that moment gets the event, or none.
                IUploadListener listener = mUploadListener;
                if (listener != null) {
                    listener.uploadStat(key, ok, msg, extra);
                }
            }
        });
    }

    private void postProgress(final String key, final double percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IUploadListener listener = mUploadListener;
                if (listener != null) {
                    listener.uploadProgress(key, percent);
                }
            }
        });
    }

    /** Counts the file's bytes as they are written and reports each new whole percent. */
    private class ProgressBody extends RequestBody {
        private final RequestBody mDelegate;
        private final String mKey;

        ProgressBody(RequestBody delegate, String key) {
            mDelegate = delegate;
            mKey = key;
        }

        @Override
        public MediaType contentType() {
            return mDelegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mDelegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // For a file body this is the file's length; an empty file gives 0, and the first
            // write then reports 100.
            final long total = contentLength();
            // The Okio buffer hands bytes on to this forwarding sink as it pushes them, so the
            // count follows what reached the request sink; each writeTo call builds a fresh
            // counter, so a repeated write starts again from 0.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten;
                private int mLastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mWritten += byteCount;
                    // The multiply runs in long arithmetic before the division: with total 2000
                    // bytes, 512 written gives 25 and is posted as 0.25, and 640 gives 32.
                    int percent = total > 0 ? (int) (mWritten * 100 / total) : 100;
                    // Only a change is posted, so many small writes inside one percent make a
                    // single callback.
                    if (percent != mLastPercent) {
                        mLastPercent = percent;
                        postProgress(mKey, percent / 100d);
                    }
                }
            });
            mDelegate.writeTo(counting);
            // Without this flush the last bytes held in the buffer would neither reach the request
            // sink nor count toward 100.
            counting.flush();
        }
    }
}
