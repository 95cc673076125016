/*
 * Drives the in-room capture panel: one button takes a screenshot and another records a clip, and
 * both first ask for the system screen-capture permission. A click sets status to a BEGIN state
 * and launches the MediaProjection consent intent. onActivityResult then builds the ScreenRecorder
 * once, moves status to the matching EXE state and starts recording or capturing. The recorder
 * reports back through numeric status codes: a failure reopens the panel, a success hides it and
 * opens a share dialog, and from that dialog a clip is uploaded before sharing. While recording,
 * runnable advances captureTime in 100 ms steps up to a 15 s cap; a clip shorter than 3 s is
 * discarded.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.share.ScreenShotShareDialog;
import qsbk.app.live.ui.share.VideoShareDialog;
import qsbk.app.live.widget.CaptureProgressImageView;

public class ScreenCaptureOverlay extends LivePresenter {

    /**
     * Null until the first granted permission result, then reused for every later capture.
     */
    private ScreenRecorder screenRecord;

    /**
     * Clip flow goes NOTHING to BEGIN_CAPTURE to EXE_CAPTURE. Screenshot flow goes NOTHING to
     * BEGIN_SCREEN to EXE_SCREEN. show and hide reset it to NOTHING.
     */
    public int status;
    public static final int STATUS_NOTHING = 0;
    public static final int STATUS_BEGIN_CAPTURE = 1;
    public static final int STATUS_EXE_CAPTURE = 2;
    public static final int STATUS_STOP_CAPTURE = 3;
    public static final int STATUS_BEGIN_SCREEN = 4;
    public static final int STATUS_EXE_SCREEN = 5;
    /**
     * onActivityResult reacts only to results carrying this request code.
     */
    public static final int REQUEST_CODE_FOR_SCREEN_RECORD = 2008;

    protected RelativeLayout captureRel;
    protected ImageView captureScreenIv;
    protected ImageView beginCaptureIv;
    protected ImageView cancelIv;
    protected CaptureProgressImageView exeCaptureIv;

    public VideoUploader oneVsOneUploadHelper;
    protected VideoShareDialog shareForVideoCaptureDialog;
    protected ScreenShotShareDialog shareForScreenShotDialog;

    /**
     * Elapsed clip time in milliseconds. runnable adds 100 per tick, and show resets it to 0.
     */
    public int captureTime = 0;

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_SCREEN = 2;

    /**
     * Set in initView from the host type. It picks pushStart over start when recording begins or
     * resumes.
     */
    public boolean isPush = false;

    public ScreenCaptureOverlay(Activity activity) {
        super(activity);
    }

    private void initView() {
        // A non-null captureRel means the views are already bound, so repeated calls do nothing.
        if (captureRel != null) {
            return;
        }

        ViewStub stub = (ViewStub) findViewById(R.id.view_stub_capture);
        // Once inflated, a ViewStub leaves the hierarchy, so the lookup returns null and inflation
        // is skipped.
        if (stub != null) {
            stub.inflate();
        }

        isPush = mActivity instanceof LivePushActivity;

        oneVsOneUploadHelper = new VideoUploader();
        captureRel = (RelativeLayout) findViewById(R.id.capture_rel);
        captureScreenIv = (ImageView) findViewById(R.id.screen_capture_iv);
        beginCaptureIv = (ImageView) findViewById(R.id.begin_capture_iv);
        cancelIv = (ImageView) findViewById(R.id.cancel_iv);
        exeCaptureIv = (CaptureProgressImageView) findViewById(R.id.exe_capture_iv);

        captureRel.setVisibility(View.GONE);
        status = STATUS_NOTHING;

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any recorder and hides the panel, which also resets status to idle.
                if (screenRecord != null) {
                    screenRecord.stop();
                }
                hide();
            }
        });

        captureScreenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureScreen();
            }
        });

        beginCaptureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops an active recording, or starts the permission flow only from idle. Clicks
                // in any other status, such as while waiting for consent, are ignored.
                if (status == STATUS_EXE_CAPTURE) {
                    stopCaptureVideo();
                } else if (status == STATUS_NOTHING) {
                    beginCaptureVideo();
                }
            }
        });

        exeCaptureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops while recording. In STOP_CAPTURE it resumes through the same push or
                // non-push start used to begin.
                if (status == STATUS_EXE_CAPTURE) {
                    stopCaptureVideo();
                } else if (status == STATUS_STOP_CAPTURE) {
                    if (screenRecord != null) {
                        if (isPush) {
                            screenRecord.pushStart();//继续
                        } else {
                            screenRecord.start();//继续
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the share dialog for a clip or a screenshot and shows it only if the activity is not
     * finishing and is resumed. The panel is hidden in every case.
     */
    private void showDialog(final int type, final String path) {
        if (type == TYPE_VIDEO) {
            shareForVideoCaptureDialog = new VideoShareDialog(mActivity, path, new VideoShareDialog.ShareListener() {
                @Override
                public void clickListener(final int typeForSend, final String path, String content) {
                    // The upload begins only after the user picks a share target, and each pick
                    // installs a new listener.
                    oneVsOneUploadHelper.setContent(content);
                    oneVsOneUploadHelper.setUploadListener(new VideoUploader.UploadListener() {
                        @Override
                        public void uploadListener(int result) {
                            // Result values 1, 2 and 3 close the saving dialog. Any other value
                            // leaves it open.
                            if (result == 1
                                    || result == 3
                                    || result == 2) {
                                //stop loading dialog
                                mActivity.hideSavingDialog();
                            }
                        }

                        @Override
                        public void uploadReturn(String uploadResult) {
                            try {
                                // The id goes through optLong, which yields 0 when missing. The
                                // share block is optional. A JSON parse error is logged and
                                // nothing is shared.
                                JSONObject object = new JSONObject(uploadResult);
                                CommonVideo video = CommonVideo.newInstance(object.optLong("id"));
                                JSONObject shareJsonObject = object.optJSONObject("share");
                                if (shareJsonObject != null) {
                                    video.share = new Share();
                                    video.share.caption = shareJsonObject.optString("caption");
                                    video.share.url = shareJsonObject.optString("url");
                                    video.share.wb_info = shareJsonObject.optString("wb_info");
                                }

                                video.thumbnail_url = object.optString("thumbnail_url");
                                AppHelper.getInstance()
                                        .getUserInfoProvider()
                                        .toShare(mActivity, video, typeForSend);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void uploadProgress(int progress) {
                        }
                    });
                    //show loading dialog
                    mActivity.showSavingDialog(AppHelper.getString(R.string.live_capture_uploading), false);
                    // The saving dialog is shown just before this; uploadListener closes it.
                    oneVsOneUploadHelper.startUpload(path);
                }
            });
            if (!mActivity.isFinishing() && mActivity.isOnResume) {
                shareForVideoCaptureDialog.show();
            }
        } else if (type == TYPE_SCREEN) {
            shareForScreenShotDialog = new ScreenShotShareDialog(mActivity, path, new ScreenShotShareDialog.ShareClickListener() {
                @Override
                public void clickListener(int shareType, String path, String title) {
                    // An empty screenshot path is ignored.
                    if (!TextUtils.isEmpty(path)) {
                        AppHelper.getInstance()
                                .getUserInfoProvider()
                                .shareImage(mActivity, path, shareType, null);
                    }
                }
            });
            if (!mActivity.isFinishing() && mActivity.isOnResume) {
                shareForScreenShotDialog.show();
            }
        }
        hide();
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Stops any running recorder when the presenter detaches from its host.
        if (screenRecord != null) {
            screenRecord.stop();
        }
    }

    public boolean isShowing() {
        // False until initView has run at least once.
        return captureRel != null && captureRel.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Returns the panel to idle: the begin, cancel and screenshot buttons show, the progress
        // view is hidden and reset, and captureTime becomes 0.
        initView();

        captureTime = 0;

        status = STATUS_NOTHING;

        captureRel.setVisibility(View.VISIBLE);
        exeCaptureIv.setVisibility(View.GONE);
        beginCaptureIv.setVisibility(View.VISIBLE);
        cancelIv.setVisibility(View.VISIBLE);
        captureScreenIv.setVisibility(View.VISIBLE);
        exeCaptureIv.reset();
    }

    public void hide() {
        // Reads captureRel without a null check, so show must have run at least once first.
        status = STATUS_NOTHING;
        captureRel.setVisibility(View.GONE);
    }

    public void hideIfNotWork() {
        // Leaves the panel up while a capture or a permission request is in progress.
        if(status == STATUS_NOTHING)
            hide();
    }

    public void onResume() {
        if (shareForVideoCaptureDialog != null) {
            shareForVideoCaptureDialog.onResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A denied or cancelled consent sends status back to idle; the panel itself is left as it
        // is.
        if (requestCode == REQUEST_CODE_FOR_SCREEN_RECORD && resultCode != Activity.RESULT_OK) {
            status = STATUS_NOTHING;
        } else if (requestCode == REQUEST_CODE_FOR_SCREEN_RECORD && resultCode == Activity.RESULT_OK) {
            // Built from the first granted result using the exact screen size and density. Later
            // grants reuse this instance and do not pass it their result data.
            if (screenRecord == null) {
                screenRecord = new ScreenRecorder(ScreenUtils.getScreenExactWidth(),
                        ScreenUtils.getScreenExactHeight(),
                        AppHelper.getInstance().getAppContext().getResources().getDisplayMetrics().densityDpi,
                        resultCode, data, true, true, mActivity);
                screenRecord.setStatusListener(new ScreenRecorder.StatusListener() {
                    @Override
                    public void status(int code, String path) {
                        // Codes: 1 starts the progress ticks; 0 and 3 report a failure and reopen
                        // the panel; 2 means the clip was saved and opens video sharing; 11 means
                        // a screenshot was taken and opens image sharing; 10 means the screenshot
                        // failed and reopens the panel. Any other code is ignored.
                        if (code == 1) {
                            //剪裁开始
                            postDelayed(runnable);
                        } else if (code == 0) {
                            //剪裁发生问题，结束
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    show();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });
                            // Closes the saving dialog that stopCaptureVideo opened before
                            // encoding.
                            mActivity.hideSavingDialog();
                            ToastUtils.Short(R.string.live_capture_fail);
                        } else if (code == 3) {
                            //剪裁发生问题，结束
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    show();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });
                            mActivity.hideSavingDialog();
                            ToastUtils.Short(R.string.live_capture_fail);
                        } else if (code == 2) {
                            //剪裁成功，弹出分享对话框
                            ToastUtils.Short(R.string.live_capture_saved);
                            mActivity.hideSavingDialog();

                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hide();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });

                            // Runs right away, while the hide and stop above are only posted.
                            // showDialog hides the panel itself as well.
                            showDialog(TYPE_VIDEO, path);
                        } else if (code == 11) {
                            //截屏成功
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hide();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });

                            showDialog(TYPE_SCREEN, path);
                        } else if (code == 10) {
                            //截屏失败
                            ToastUtils.Short(R.string.live_capture_photo_fail);

                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    show();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // Moves forward only when status matches the pending request. A grant arriving in any
            // other status builds the recorder but starts nothing.
            if (status == STATUS_BEGIN_CAPTURE) {
                status = STATUS_EXE_CAPTURE;
                exeCaptureIv.setVisibility(View.VISIBLE);
                beginCaptureIv.setVisibility(View.GONE);
                cancelIv.setVisibility(View.GONE);
                captureScreenIv.setVisibility(View.GONE);

                if (isPush) {
                    screenRecord.pushStart(); //开始
                } else {
                    screenRecord.start(); //开始
                }
            } else if (status == STATUS_BEGIN_SCREEN) {
                status = STATUS_EXE_SCREEN;
                // The panel is hidden before the capture starts, so it is off screen during the
                // capture.
                captureRel.setVisibility(View.GONE);
                screenRecord.startCapture();
            }
        }
    }

    //剪裁屏幕
    public void captureScreen() {
        // MediaProjection needs API 21. On older devices the click does nothing and status stays
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上才支持
            status = STATUS_BEGIN_SCREEN;
            MediaProjectionManager mProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mProjectionManager.createScreenCaptureIntent();
            mActivity.startActivityForResult(captureIntent, REQUEST_CODE_FOR_SCREEN_RECORD);
        }
    }

    //剪裁视频
    public void beginCaptureVideo() {
        startScreenRecording();
    }

    //停止剪裁视频
    public void stopCaptureVideo() {
        // Only reached while recording, when the recorder exists. Example: stopping at captureTime
        // 2900 shows the minimum-time toast, deletes the clip and returns to idle; at 3000 or
        // more, the watermarked clip is encoded and its result arrives as code 2, 0 or 3.
        if (captureTime < 3000) {
            ToastUtils.Short(R.string.live_capture_min_time);

            //剪裁时间小于3s，不做任何操作
            screenRecord.delete();
            stopScreenRecording();
            show();
        } else {
            stopScreenRecording();

            //正在保存
            mActivity.showSavingDialog(AppHelper.getString(R.string.live_capture_saving), false);

            //开始写入
            screenRecord.encodeWaterMarkVideo();
        }
    }

    //开始视频剪裁
    private void startScreenRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上才支持
            status = STATUS_BEGIN_CAPTURE;

            MediaProjectionManager mProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mProjectionManager.createScreenCaptureIntent();
            mActivity.startActivityForResult(captureIntent, REQUEST_CODE_FOR_SCREEN_RECORD);
        }
    }

    //停止视频剪裁
    private void stopScreenRecording() {
        if (screenRecord != null) {
            screenRecord.stop();
        }
        // Cancels the pending progress tick, so captureTime stops advancing.
        removeDelayed(runnable);
    }

    /**
     * Scheduled first on status code 1, then reposts itself every 100 ms. After 150 ticks
     * captureTime reaches 15000 and stopCaptureVideo runs; being past 3000, it always encodes the
     * clip.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            captureTime += 100;
            exeCaptureIv.setProgress(captureTime);
            if (captureTime < 15000) {
                postDelayed(this, 100);
            } else {
                stopCaptureVideo();
            }
        }
    };
}
