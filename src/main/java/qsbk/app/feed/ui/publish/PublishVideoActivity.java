/*
 * Lets the user pick a local video, preview it and publish it as a feed post. Publishing takes
 * three steps: an upload key and token are requested from FEED_VIDEO_UPLOAD_TOKEN, the file is
 * sent with NormalUpload, and the id the upload returns is posted to FEED_PUBLISH together with
 * the text, topic and location. mProgress is shared by a timed ticker, the token callback and the
 * uploader listener, and notifyUploadProgress shows it in the saving dialog. The picker and the
 * preview screen both report back through onActivityResult under REQUEST_SELECT_VIDEO, which fills
 * mVideo; a send only starts while mVideo is non-null.
 */
package qsbk.app.feed.ui.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.upload.IUploadListener;
import qsbk.app.core.net.upload.NormalUpload;
import qsbk.app.core.net.upload.Upload;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.model.Topic;
import qsbk.app.feed.ui.upload.VideoSelectPlayActivity;
import qsbk.app.feed.ui.upload.VideoUploadActivity;

@Route(path = "/feed/publish/video")
public class PublishVideoActivity extends PublishActivity {
    /**
     * Stored in the from extra by launch(Activity, int), which also uses it as the request code;
     * when from equals 1, the publish request carries as_auth_video.
     */
    public static final int FROM_ANCHOR_AUTH = 1;
    /**
     * Result code set when a publish succeeds and from is 1; the callbacks compare against the
     * literals 1 and 11 rather than these constants.
     */
    public static final int FROM_ANCHOR_AUTH_UPLOAD_SUCC = 11;
    /**
     * Shared by the picker and the preview screen, so either one's result lands in the same branch
     * of onActivityResult.
     */
    private static final int REQUEST_SELECT_VIDEO = 10011;
    private static final String TAG = PublishVideoActivity.class.getSimpleName();
    private ImageView ivDelete;
    private ImageView ivPlay;
    private SimpleDraweeView ivVideo;
    /**
     * Percentage from 0 to 100 shown in the saving dialog.
     */
    private int mProgress;
    /**
     * Fakes progress while the token request is pending. Each run adds one and reschedules itself
     * a second later, but only while the value is below 30. The token callback and the uploader
     * both set mProgress to 30 or more, so the ticker stops rescheduling once real progress
     * arrives; doUploadResult also removes it.
     */
    private Runnable mRefreshUploadProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (PublishVideoActivity.this.mProgress < 30) {
                PublishVideoActivity.this.mProgress++;
                PublishVideoActivity publishVideoActivity = PublishVideoActivity.this;
                publishVideoActivity.postDelayed(this, 1000L);
            }
            // Runs on every tick, including the last one that no longer reschedules, so the dialog
            // reaches 30 before the ticker stops.
            PublishVideoActivity.this.notifyUploadProgress();
        }
    };
    /**
     * Selected or restored video; null means there is nothing to publish. Its video_url is a local
     * file path, used both as the thumbnail source and as the upload source.
     */
    private FeedItem mVideo;
    /**
     * Taken from the intent in initView; it is 0 when the extra is absent.
     */
    public int from;


    /**
     * Reverses setVideoContent: it drops the video, clears the thumbnail and resets the square
     * aspect ratio. It then lets the base class refresh the send button now that mVideo is null.
     */
    private void doDelete() {
        this.mVideo = null;
        this.ivVideo.setImageURI((String) null);
        this.ivVideo.setAspectRatio(1.0f);
        this.ivPlay.setVisibility(View.GONE);
        this.ivDelete.setVisibility(View.GONE);
        setSendBtnEnabled();
    }

    /**
     * Final step for both the token request and the file upload. It always removes the ticker
     * first, so fake progress cannot overwrite the outcome.
     */
    private void doUploadResult(boolean success, final JSONObject response) {
        Logger.d(TAG, "upload result " + success);
        removeDelayed(this.mRefreshUploadProgressRunnable);
        // A failed token request or upload, or a missing upload response, shows the failure toast
        // and re-enables send; the UI work is posted to the activity's own handler.
        if (!success || response == null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Long(R.string.video_upload_fail);
                    PublishVideoActivity.this.hideSavingDialog();
                    PublishVideoActivity.this.btnSend.setEnabled(true);
                }
            });
        } else {
            // Registers the uploaded file as a feed post. On success it clears the draft, shows
            // the server's msg or a default text, and closes the screen.
            RequestManager.getInstance().post(ApiUrls.FEED_PUBLISH, new JsonResponseCallback() {
                @Override
                public void onFailed(int errCode, String msg) {
                    PublishVideoActivity.this.hideSavingDialog();
                    PublishVideoActivity.this.btnSend.setEnabled(true);
                }

                @Override
                public void onSuccess(JSONObject ret) {
                    PublishVideoActivity.this.hideSavingDialog();
                    PublishVideoActivity.this.onDeleteDraft();
                    String msg = ret.optString("msg");
                    ToastUtils.Long(TextUtils.isEmpty(msg) ? PublishVideoActivity.this.getString(R.string.video_upload_success) : msg);
                    if (PublishVideoActivity.this.from == 1) {
                        PublishVideoActivity.this.setResult(11);
                    }
                    // Updates the cached user's post count locally, so the count reflects the new
                    // post without a refetch.
                    AppHelper.getInstance().getUserInfoProvider().getUser().community_count++;
                    PublishVideoActivity.this.finish();
                }

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("res_type", "1");
                    params.put("content", PublishVideoActivity.this.getPublishContent());
                    // The id comes from the upload response; optLong yields 0 if the field is
                    // absent.
                    params.put("ids", String.valueOf(response.optLong("id")));
                    if (PublishVideoActivity.this.from == 1) {
                        params.put("as_auth_video", "1");
                    }
                    Topic topic = PublishVideoActivity.this.mTopic;
                    if (topic != null) {
                        params.put("topic_id", String.valueOf(topic.id));
                    }
                    // All four location fields are sent only when a location was chosen.
                    LocationInfo loc = PublishVideoActivity.this.mLocation;
                    if (loc != null) {
                        params.put("lat", String.valueOf(loc.latitude));
                        params.put("lon", String.valueOf(PublishVideoActivity.this.mLocation.longitude));
                        params.put("city", PublishVideoActivity.this.mLocation.city);
                        params.put("district", PublishVideoActivity.this.mLocation.district);
                    }
                    return params;
                }
            });
        }
    }

    /**
     * Uploads the local file under the key and token from the server. The listener maps upload
     * progress onto the 30 to 100 range and passes the final status on to doUploadResult.
     */
    private void doUploadVideo(String qiniuKey, String qiniuToken, String localPath) {
        Logger.d(TAG, "upload doUploadVideo filePath :" + localPath);
        Upload mNormalUploader = new NormalUpload();
        mNormalUploader.addUploadListener(new IUploadListener() {
            @Override
            public void uploadProgress(String tag, double percent) {
                Logger.d(PublishVideoActivity.TAG, "upload uploadProgress " + percent + ", tag :" + tag);
                // The token request covers the first 30%, the file upload the remaining 70%.
                PublishVideoActivity.this.mProgress = (int) (70.0d * percent) + 30;
                PublishVideoActivity.this.notifyUploadProgress();
            }

            @Override
            public void uploadStat(String key,
                                   boolean success,
                                   String msg,
                                   JSONObject extra) {
                Logger.d(PublishVideoActivity.TAG, "upload uploadStat result " + success + ", err :" + msg + ", extra: " + (extra != null ? extra.toString() : ""));
                if (success) {
                    // Holds the dialog at 99 until the publish request answers. For example,
                    // percent 1.0 gives 100 in uploadProgress, and this then sets it to 99.
                    PublishVideoActivity.this.mProgress = 99;
                    PublishVideoActivity.this.notifyUploadProgress();
                }
                // extra is the upload response, whose id field becomes the ids parameter; a
                // failure or a null extra leads to the failure toast.
                PublishVideoActivity.this.doUploadResult(success, extra);
            }
        });
        Map<String, String> params = new HashMap<>();
        // The upload request is tagged with the signed-in user's token and platform id.
        params.put("token", AppHelper.getInstance().getUserInfoProvider().getToken());
        params.put("creator_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserPlatformId());
        mNormalUploader.uploadFile(localPath, qiniuKey, qiniuToken, params);
    }

    /**
     * First network step. On success it hands the server's key and token, together with the local
     * path, to doUploadVideo; on failure it goes straight to the failure path of doUploadResult.
     */
    private void getUploadVideoToken(final String filePath) {
        Logger.d(TAG, "upload getUploadVideoToken");
        RequestManager.getInstance().post(ApiUrls.FEED_VIDEO_UPLOAD_TOKEN, new JsonResponseCallback() {
            @Override
            public void onFailed(int errCode, String msg) {
                Logger.d(PublishVideoActivity.TAG, "upload getUploadVideoToken failed");
                // The base class first checks the error for a real-name requirement; the generic
                // failure toast and the re-enabled send button follow in either case.
                PublishVideoActivity.this.checkRealNameVerify(errCode, msg);
                PublishVideoActivity.this.doUploadResult(false, null);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                Logger.d(PublishVideoActivity.TAG, "upload getUploadVideoToken success");
                // Jumping to 30 makes the ticker stop rescheduling on its next run.
                PublishVideoActivity.this.mProgress = 30;
                PublishVideoActivity.this.notifyUploadProgress();
                PublishVideoActivity.this.doUploadVideo(response.getSimpleDataStr("key"), response.getSimpleDataStr("token"), filePath);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("offset", "0");
                params.put("origin_sound", "1");
                return params;
            }
        });
    }

    public static void launch(Context context) {
        launch(context, (Topic) null);
    }

    /**
     * Formats mProgress into the dialog text; the same dialog is reused for every update until
     * hideSavingDialog.
     */
    private void notifyUploadProgress() {
        showSavingDialog(getString(R.string.video_uploading_progress, Integer.valueOf(this.mProgress)));
    }

    /**
     * Shows the thumbnail and controls only when mVideo has a path, and returns whether it did; on
     * false nothing in the view changes.
     */
    private boolean setVideoContent() {
        boolean isSucc = this.mVideo != null && !TextUtils.isEmpty(this.mVideo.video_url);
        if (isSucc) {
            this.ivVideo.setImageURI(UriUtil.getUriForFile(new File(this.mVideo.video_url)));
            // The ratio is always the shorter side over the longer one, so it is never above 1.
            // For example, 1920x1080 gives 1080/1920 = 0.5625, and 720x1280 gives 720/1280 =
            // 0.5625. A zero size keeps the previous ratio.
            if (this.mVideo.width > 0 && this.mVideo.height > 0) {
                if (this.mVideo.height < this.mVideo.width) {
                    this.ivVideo.setAspectRatio(this.mVideo.height / (this.mVideo.width + 0.0f));
                } else {
                    this.ivVideo.setAspectRatio(this.mVideo.width / (this.mVideo.height + 0.0f));
                }
            }
            this.ivPlay.setVisibility(View.VISIBLE);
            this.ivDelete.setVisibility(View.VISIBLE);
        }
        return isSucc;
    }


    @Override
    public Object getPublishFeed() {
        return this.mVideo;
    }


    @Override
    protected int getPublishTypeContentId() {
        return R.layout.activity_publish_video;
    }

    @Override
    protected void initView() {
        super.initView();
        this.ivVideo = (SimpleDraweeView) findViewById(R.id.iv_video);
        this.ivPlay = (ImageView) findViewById(R.id.iv_play);
        this.ivDelete = (ImageView) findViewById(R.id.iv_delete);
        this.ivVideo.setOnClickListener(this);
        this.ivPlay.setOnClickListener(this);
        this.ivDelete.setOnClickListener(this);
        this.from = getIntent().getIntExtra("from", 0);
    }


    @Override
    protected boolean isPublishFeedEmpty() {
        return this.mVideo == null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or data-less results leave mVideo untouched.
        if (requestCode == REQUEST_SELECT_VIDEO && resultCode == -1 && data != null) {
            // mVideo is replaced before it is validated, so an extra without a path still
            // overwrites the previous choice; the toast reports this.
            this.mVideo = (FeedItem) data.getSerializableExtra("data");
            if (!setVideoContent()) {
                ToastUtils.Short(R.string.user_edit_video_not_found);
            }
        }
        // Always forwarded, so the base class still receives its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        int id = v.getId();
        // The thumbnail and the play icon act alike: with a video they open the preview, without
        // one the picker, both for REQUEST_SELECT_VIDEO.
        if (id == R.id.iv_video || id == R.id.iv_play) {
            if (this.mVideo != null) {
                VideoSelectPlayActivity.launch(this, this.mVideo, (int) REQUEST_SELECT_VIDEO);
            } else {
                VideoUploadActivity.launch(this, (int) REQUEST_SELECT_VIDEO);
            }
        } else if (id == R.id.iv_delete) {
            doDelete();
        }
    }

    @Override
    protected void onSendBtnClicked() {
        // A true result from the base-class content check aborts the send.
        if (checkPublishContent()) {
            return;
        }
        if (this.mVideo != null) {
            // Disabled so a second tap cannot start a parallel upload; only the failure paths
            // re-enable it, while success closes the screen.
            this.btnSend.setEnabled(false);
            this.mProgress = 0;
            notifyUploadProgress();
            postDelayed(this.mRefreshUploadProgressRunnable);
            getUploadVideoToken(this.mVideo.video_url);
            return;
        }

        ToastUtils.Short(R.string.feed_video_select_hint);
    }

    @Override
    public void setPublishFeed(String feedItemJson) {
        // Restores a draft saved as JSON. Unlike onActivityResult, an unusable video shows no
        // toast here.
        this.mVideo = (FeedItem) AppHelper.getGson().fromJson(feedItemJson, new TypeToken<FeedItem>() {
        }.getType());
        setVideoContent();
    }


    /**
     * The base class's picker entry opens the same screen as tapping an empty thumbnail.
     */
    @Override
    protected void toPickerContent() {
        VideoUploadActivity.launch(this, (int) REQUEST_SELECT_VIDEO);
    }

    /**
     * Passes the topic only when one is given; launch(Context) calls this with null.
     */
    public static void launch(Context context, Topic topic) {
        Intent intent = new Intent();
        intent.setClass(context, PublishVideoActivity.class);
        if (topic != null) {
            intent.putExtra("topic", topic);
        }
        context.startActivity(intent);
    }

    /**
     * Uses from as both the extra and the request code, so a caller passing FROM_ANCHOR_AUTH
     * receives result 11 under request 1 after a successful publish.
     */
    public static void launch(Activity context, int from) {
        Intent intent = new Intent();
        intent.setClass(context, PublishVideoActivity.class);
        intent.putExtra("from", from);
        context.startActivityForResult(intent, from);
    }
}
