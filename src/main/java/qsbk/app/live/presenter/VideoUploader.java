/*
 * Uploads a video in two steps: startUpload asks the server for an upload key, token and song id,
 * then NormalUpload sends the file with those and extra x: parameters. Progress and final status
 * reach the single UploadListener as status codes, and the server's JSON comes back as text on
 * success. localPath records the file last started and res the last successful response; asking
 * again for the same path replays that success without a request. Failures and cancels clear
 * localPath so the same file can be retried.
 */
package qsbk.app.live.presenter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.upload.IUploadListener;
import qsbk.app.core.net.upload.NormalUpload;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;

// 视频上传
public class VideoUploader
{
    /**
     * Receives status changes as the constants below, progress as an integer truncated from the
     * uploader's value, and the raw response text.
     */
    public interface UploadListener
    {
        int UPLOAD_UNKNOWN = 0;
        int UPLOAD_SUCC = 1;
        int UPLOAD_FAILED = 2;
        int UPLOAD_CANCEL = 3;
        int UPLOAD_DOING = 4;

        void uploadListener(int status);
        void uploadProgress(int progress);
        void uploadReturn(String content);
    }

    private static final String TAG = "r";

    /**
     * Public flag checked when the token arrives; if it is true by then, the upload is not started
     * and a cancel is reported. getUploadVideoToken resets it to false before each request.
     */
    public boolean mCancel;
    private NormalUpload mUploader;

    /**
     * key, token and song_id are overwritten by each token response; doUploadVideo reads song_id
     * back from the field as x:song_id.
     */
    public String key;
    public String res;
    public String token;
    public String song_id;
    public String localPath;
    public String content;
    public UploadListener uploadListener;

    private void getUploadVideoToken(final String uploadFilename)
    {
        Logger.e("uploadFile:" + uploadFilename + " old: " + localPath);
        // For the same path as the last one started, success and the stored res are reported at
        // once with no request. For example, a second startUpload("/a.mp4") after a first success
        // replays the earlier JSON.
        if (TextUtils.equals(uploadFilename, localPath))
        {
            if (uploadListener != null)
            {
                uploadListener.uploadListener(UploadListener.UPLOAD_SUCC);
                uploadListener.uploadReturn(res);
            }
            return;
        }

        Logger.d(TAG, "upload getUploadVideoToken");
        mCancel = false;
        // Set before the request, so a repeated call for the same path while this one is in flight
        // also takes the short path above.
        localPath = uploadFilename;

        String url = ApiUrls.UPLOAD_VIDEO_TOKEN;
        RequestManager.getInstance().post(url, new JsonResponseCallback()
        {
            @Override
            public Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Fixed request parameters: offset 0 and origin_sound 1.
                params.put("offset", "0");
                params.put("origin_sound", "1");
                return params;
            }

            @Override
            public void onFinished()
            {
                super.onFinished();
            }

            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            public void onFailed(int errCode, String errMsg)
            {
                Logger.d(TAG, "upload getUploadVideoToken failed");
                doCancel();
                // Clearing localPath after the cancel lets the same file be sent again instead of
                // taking the short path.
                localPath = "";
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                super.onSuccess(response);
                Logger.d(TAG, "upload getUploadVideoToken success");
                if (!mCancel)
                {
                    String key = response.getSimpleDataStr("key");
                    String token = response.getSimpleDataStr("token");
                    String songId = response.getSimpleDataStr("song_id");
                    VideoUploader.this.key = key;
                    VideoUploader.this.token = token;
                    VideoUploader.this.song_id = songId;
                    // The fields are stored before the upload starts because doUploadVideo takes
                    // song_id from the field, not from an argument.
                    doUploadVideo(key, token, uploadFilename);
                }
                else
                {
                    doCancel();
                    localPath = "";
                }
            }
        });
    }

    private void doUploadVideo(final String key, final String token, final String uploadFilename)
    {
        Logger.d(TAG, "upload doUploadVideo uploadFilename :" + uploadFilename);
        mUploader = new NormalUpload();
        mUploader.addUploadListener(new IUploadListener()
        {
            @Override
            public void uploadProgress(String tag, double progress)
            {
                Logger.d(TAG, "upload uploadProgress " + progress + ", tag :" + tag);
                if (uploadListener != null)
                {
                    uploadListener.uploadListener(UploadListener.UPLOAD_DOING);
                    // Each progress event sends UPLOAD_DOING again before the value; the double is
                    // truncated, so 42.9 becomes 42.
                    uploadListener.uploadProgress((int) progress);
                }
            }

            @Override
            public void uploadStat(String tag, boolean success, String netErr, JSONObject respJson)
            {
                Logger.d(TAG, "upload uploadStat result " + success + ", err :" + netErr + ", extra: " + (respJson != null ? respJson.toString() : ""));
                if(success)
                {
                    Logger.d(TAG, "upload succ");
                    if(uploadListener != null)
                    {
                        // res is saved only inside the listener check, and respJson must be
                        // non-null on a successful result here.
                        res = respJson.toString();
                        uploadListener.uploadListener(UploadListener.UPLOAD_SUCC);
                        uploadListener.uploadReturn(respJson.toString());
                    }
                }
                else
                {
                    // A failed upload clears localPath, so the next startUpload of this file sends
                    // a new token request.
                    localPath = "";
                    if(uploadListener != null)
                    {
                        uploadListener.uploadListener(UploadListener.UPLOAD_FAILED);
                    }
                }
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("key", key);
        // content comes from setContent and should be set before startUpload; x:token and
        // x:creator_id come from the current user.
        params.put("x:content", content);
        params.put("x:token", AppHelper.getInstance().getUserInfoProvider().getToken());
        params.put("x:creator_id", AppHelper.getInstance().getUserInfoProvider().getUserPlatformId() + "");
        params.put("x:song_id", song_id);

        mUploader.uploadGallerysFile(uploadFilename, key, token, params);
    }

    public void startUpload(String uploadFilename)
    {
        getUploadVideoToken(uploadFilename);
    }

    /**
     * Synchronized so concurrent cancels set the flag, remove the uploader's listener and report
     * UPLOAD_CANCEL one at a time.
     */
    private synchronized void doCancel()
    {
        mCancel = true;
        if(mUploader != null)
            mUploader.removeUploadListener();
        if(uploadListener != null)
            uploadListener.uploadListener(UploadListener.UPLOAD_CANCEL);
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public UploadListener getUploadListener()
    {
        return uploadListener;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setLocalPath(String localPath)
    {
        // Setting this to a path makes the next startUpload of that path report success with the
        // current res and skip the upload.
        this.localPath = localPath;
    }

    public void setUploadListener(UploadListener uploadListener)
    {
        this.uploadListener = uploadListener;
    }
}
