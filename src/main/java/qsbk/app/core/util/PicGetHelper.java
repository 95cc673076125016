package qsbk.app.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.soundcloud.android.crop.Crop;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import qsbk.app.core.R;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestManager;

/**
 * Gets a picture from the camera or the gallery, has it cropped square, and uploads pictures.
 *
 * <p>The activity forwards its results to {@link #onActivityResult}; the cropped picture then
 * comes back to the activity itself under {@link Crop#REQUEST_CROP}, read with
 * {@link Crop#getOutput(Intent)}.
 */
public class PicGetHelper {
    private static final String TAG = "PicGetHelper";
    /** Request code of the camera; the gallery uses {@link Crop#REQUEST_PICK}. */
    public static final int REQUEST_CAPTURE = 9163;
    private static final MediaType IMAGE = MediaType.parse("image/*");

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final File mCaptureFile;

    /**
     * The camera writes to a fixed file of the app's cache, so a recreated activity finds the
     * photo without anything restored from savedInstanceState.
     */
    public PicGetHelper(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        mCaptureFile = new File(pictureDir(), "capture.jpg");
    }

    private File pictureDir() {
        File dir = new File(mActivity.getCacheDir(), "pictures");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Opens the camera; the photo is written to a file of this helper. */
    public void getPicFromCapture() {
        FileUtils.deleteFileIfExist(mCaptureFile.getPath());
        Uri output = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", mCaptureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            mActivity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.Short(R.string.core_no_camera);
        }
    }

    /** Opens the gallery to pick a picture. */
    public void getPicFromContent() {
        try {
            Crop.pickImage(mActivity);
        } catch (ActivityNotFoundException e) {
            ToastUtils.Short(R.string.core_no_gallery);
        }
    }

    /** Hands a taken or picked picture to the square crop screen; other results are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Crop.REQUEST_PICK && data != null && data.getData() != null) {
            beginCrop(data.getData());
        } else if (requestCode == REQUEST_CAPTURE && mCaptureFile.isFile()) {
            beginCrop(Uri.fromFile(mCaptureFile));
        }
    }

    private void beginCrop(Uri source) {
        File cropped = new File(pictureDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Crop.of(source, Uri.fromFile(cropped)).asSquare().start(mActivity);
    }

    /** Told when an upload succeeded, with the URL of the stored picture. */
    public interface PicSubmitCallback {
        void onSuccess(String url);
    }

    public void submitPicture(String url, String localPath, String hint, PicSubmitCallback callback) {
        submitPicture(url, localPath, hint, null, null, callback);
    }

    /** Uploads a picture of the given type (sent as the "type" field). */
    public void submitPicture(String url, int type, String localPath, String hint, PicSubmitCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        submitPicture(url, localPath, hint, null, params, callback);
    }

    /**
     * Uploads the picture at localPath to url as the "file" part of a signed multipart POST, with
     * fileInfo and params as form fields, showing hint meanwhile. On {"err": 0, "url": …} the
     * callback gets the url; a failure is shown as a toast.
     */
    public void submitPicture(String url, String localPath, String hint, Map<String, String> fileInfo,
                              Map<String, String> params, final PicSubmitCallback callback) {
        File file = TextUtils.isEmpty(localPath) ? null : new File(localPath.startsWith("file://") ? localPath.substring(7) : localPath);
        if (file == null || !file.isFile()) {
            ToastUtils.Short(R.string.core_picture_missing);
            return;
        }
        Map<String, String> fields = new HashMap<>();
        if (fileInfo != null) {
            fields.putAll(fileInfo);
        }
        if (params != null) {
            fields.putAll(params);
        }
        String requestUrl = ApiUrls.resolve(url);
        requestUrl = RequestManager.convertParams(requestUrl, fields, Request.Method.POST, RequestManager.getSaltBySubdomain(requestUrl));

        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getKey() != null && field.getValue() != null) {
                body.addFormDataPart(field.getKey(), field.getValue());
            }
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(IMAGE, file));
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(requestUrl).post(body.build());
        for (Map.Entry<String, String> header : RequestManager.getDefaultWebHeaders(requestUrl).entrySet()) {
            if (header.getValue() != null) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }

        final KProgressHUD progress = ProgressHuds.show(mActivity, hint);
        OkHttpNetwork.getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(false, null, AppHelper.getString(R.string.network_not_well));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String text = responseBody != null ? responseBody.string() : "";
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (Exception notJson) {
                    Logger.e(TAG, "upload reply is not JSON: " + response.code());
                }
                boolean ok = response.isSuccessful() && json != null && json.optInt("err", -1) == 0;
                String msg = json != null && !TextUtils.isEmpty(json.optString("err_msg"))
                        ? json.optString("err_msg") : AppHelper.getString(R.string.core_upload_failed);
                finish(ok, ok ? json.optString("url") : null, msg);
            }

            private void finish(final boolean ok, final String pictureUrl, final String msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressHuds.hide(progress);
                        if (ok) {
                            if (callback != null) {
                                callback.onSuccess(pictureUrl);
                            }
                        } else {
                            ToastUtils.Short(msg);
                        }
                    }
                });
            }
        });
    }
}
