/*
 * Shows one image, passed as the "url" intent extra, full screen, and lets the user save it as a
 * PNG. initView binds the views and must run before initData, which starts two loads of the same
 * request: one into the drawee view for display, and one through the image pipeline that keeps a
 * private bitmap copy in mBitmap. The download button runs saveImage on a new thread, which reads
 * that copy. Save results come back as toasts through postDelayed. Tapping the wrapper closes the
 * screen.
 */
package qsbk.app.core.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;


import com.bytedance.applog.q3.a_2;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import qsbk.app.core.R;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.CachePaths;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.ToastUtils;

public class BrowseLargeImageActivity extends BaseActivity {

    protected RelativeLayout mWrapper;
    protected SimpleDraweeView ivFloatImage;
    private ProgressBar pbLoading;
    private ImageView iv_download;
    /**
     * Written on the pipeline's delivery thread and read on the save thread, hence volatile; it
     * stays null until the decoded bitmap arrives, or for good if there is no URL or decoding
     * fails.
     */
    private volatile Bitmap mBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_large_image;
    }

    @Override
    protected void initData() {
        String url = null;
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        // With no usable URL the spinner is hidden and mBitmap stays null, so a later save reports
        // failure.
        if (!TextUtils.isEmpty(url)) {
            pbLoading.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(pbLoading, View.VISIBLE);
            // Both callbacks hide the spinner; only a failure also shows a toast, so the spinner
            // never stays up after either outcome.
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    ToastUtils.Short(getString(R.string.browse_large_image_get_avatar_fail));
                    pbLoading.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(pbLoading, View.GONE);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    pbLoading.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(pbLoading, View.GONE);
                }
            };
            // strip the query string before loading
            int index = url.indexOf("?");
            if (index != -1) {
                url = url.substring(0, index);
            }
            Uri uri = Uri.parse(url);
            // The same request object feeds both the drawee controller and the pipeline fetch
            // below, so both ask the pipeline for the same image.
            ImageRequest req = ImageRequestBuilder.newBuilderWithSource(uri).setLocalThumbnailPreviewsEnabled(true).build();
            // Passing the view's current controller lets Fresco reuse it instead of building a
            // fresh one.
            AbstractDraweeController draweeController = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setControllerListener(
                    listener)).setImageRequest(req).setOldController(ivFloatImage.getController()).setUri(uri).build();

            ivFloatImage.setController(draweeController);

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The displayed drawable is not readable as a Bitmap here, so a second fetch supplies
            // pixels for saving.
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(req, this);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // The pipeline may recycle its bitmap after this callback returns, so an
                    // immutable copy is kept; a null config falls back to ARGB_8888.
                    mBitmap = bitmap == null ? null : bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {

                }
            }, CallerThreadExecutor.getInstance());

        } else {
            pbLoading.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(pbLoading, View.GONE);
        }
        // Tapping anywhere on the wrapper closes the screen, with or without a URL.
        mWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                a_2.onClick(view);
                VdsAgent.onClick(this, view);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        mWrapper = (RelativeLayout) findViewById(R.id.wrapper);
        ivFloatImage = (SimpleDraweeView) findViewById(R.id.iv_float_image);
        pbLoading = (ProgressBar) findViewById(R.id.loading);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                a_2.onClick(view);
                VdsAgent.onClick(this, view);
                saveImage();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs whenever the window regains focus and each time forces the image view to the full
     * display size in pixels.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivFloatImage.getLayoutParams();
            params.width = width;
            params.height = height;
            ivFloatImage.setLayoutParams(params);
        }
    }

    /**
     * All file work runs on a new thread; any failure, including a missing bitmap, ends in the
     * single catch that shows the failure toast.
     */
    protected void saveImage() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The name has second precision, so two saves within the same second get the
                    // same name and the second write replaces the first file.
                    String savedName = DateFormat.format("yyyyMMddHHmmss", new Date()).toString();
                    savedName += ".png";

                    String mPath = CachePaths.getSavePath();
                    File file = new File(mPath);
                    // Creates the save directory, with any parents, if it is absent or is not a
                    // directory.
                    if (!file.exists() || !file.isDirectory()) {
                        file.mkdirs();
                    }
                    File savedFile = new File(mPath, savedName);
                    // Reads the volatile field once, so the null check and the compress call use
                    // the same bitmap.
                    Bitmap bitmap = mBitmap;
                    if (bitmap == null) {
                        throw new IllegalStateException("bitmap not ready");
                    }
                    FileOutputStream fos = new FileOutputStream(savedFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } catch (Exception e) {
                        // Removes the partly written file before rethrowing, so a failed encode
                        // leaves no broken PNG behind.
                        savedFile.delete();
                        throw e;
                    } finally {
                        fos.close();
                    }
                    // The toast goes through postDelayed rather than being shown straight from
                    // this worker thread.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.Long(getString(R.string.browse_large_image_save_success) + mPath);
                        }
                    });
                    // Asks the media scanner to index the new file.
                    FileUtils.notifyMediaScannerScanFile(AppHelper.getInstance().getAppContext(), savedFile);
                } catch (Throwable t) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.Long(getString(R.string.browse_large_image_save_fail));
                        }
                    });

                    t.printStackTrace();
                }
            }
        }).start();
    }

}
