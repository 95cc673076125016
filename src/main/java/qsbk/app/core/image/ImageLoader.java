/*
 * Wraps the Fresco image pipeline to show pictures in drawee views and to hand decoded bitmaps to
 * callers. The view loaders build an ImageRequest from the url, with a box-blur postprocessor or
 * forced static decoding when needed, and attach it to the view. The bitmap getters fetch through
 * the pipeline and copy the decoded bitmap to ARGB_8888 while it is still usable, because the
 * pipeline's own bitmap is released when its reference closes. The synchronous getter reads only
 * the in-memory bitmap cache and starts a prefetch on a miss, so a later call can hit. The only
 * instance state is a decode-options object that is built lazily and reused by every static load.
 */
package qsbk.app.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** Fresco 图片加载工具类。 */
public class ImageLoader {
    /**
     * Built on the first loadStaticImage call and shared by all later ones. It makes animated
     * sources such as GIFs decode only their first frame.
     */
    private ImageDecodeOptions mStaticImageDecodeOptions;

    /** 清除内存中的图片缓存 */
    public void clearMemoryCaches() {
        // Only the memory caches are dropped; the disk cache is left alone.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /** 获取缓存中的图片 */
    public void getCacheBitmap(Context context, String url, final BitmapCallback callback) {
        // Delegates to the ImageRequest overload, so the result arrives asynchronously through the
        // callback and not as a return value.
        getCacheBitmap(context, ImageRequest.fromUri(url), callback);
    }

    /**
     * 加载模糊图片
     *
     * @param simpleDraweeView 图片展示SimpleDraweeView
     * @param url 图片地址
     * @param iterations 迭代次数
     * @param blurRadius 模糊半径
     */
    public void loadBlurImage(SimpleDraweeView simpleDraweeView, String url, int iterations, int blurRadius) {
        // Without a url (an anchor with no avatar) the view keeps what it shows; any other
        // failure is only printed.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // The postprocessor blurs the decoded bitmap with the given number of box-blur passes
            // at the given radius before it is shown.
            ImageRequest postprocessorRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController())
                    .setImageRequest(postprocessorRequest)
                    .build();
            simpleDraweeView.setController(draweeController);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载静态图片。即加载gif图时只显示第一帧
     *
     * @param simpleDraweeView 图片展示SimpleDraweeView
     * @param url 图片地址
     */
    public void loadStaticImage(SimpleDraweeView simpleDraweeView, String url) {
        if (mStaticImageDecodeOptions == null) {
            mStaticImageDecodeOptions = new ImageDecodeOptionsBuilder().setForceStaticImage(true).build();
        }
        // A null url clears the view, which differs from loadBlurImage, where the view keeps its
        // old image. An empty string is not null, so it still takes the request path.
        if (url != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setImageDecodeOptions(mStaticImageDecodeOptions)
                    .build();
            simpleDraweeView.setImageRequest(imageRequest);
        } else {
            // The cast picks the String overload of setImageURI, because a bare null would be
            // ambiguous between the Uri and String versions.
            simpleDraweeView.setImageURI((String) null);
        }
    }

    /**
     * 加载webp图片，自动播放动画
     *
     * @param simpleDraweeView 图片展示SimpleDraweeView
     * @param url webp图片地址
     */
    public void loadWebpImage(ImageView simpleDraweeView, String url) {
        // Any ImageView is accepted, but nothing happens unless it is a SimpleDraweeView and the
        // url is non-null.
        if (url == null || !(simpleDraweeView instanceof SimpleDraweeView)) {
            return;
        }
        SimpleDraweeView sd = (SimpleDraweeView) simpleDraweeView;
        Uri uri = Uri.parse(url);
        // With auto-play on, an animated image starts playing as soon as it is set, with no
        // separate start call.
        sd.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build());
    }

    /** 预获取图片 */
    public void prefetchToBitmapCache(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageRequest imageRequest = ImageRequest.fromUri(url);
            prefetchToBitmapCache(context, imageRequest);
        }
    }

    /** 获取解码后的图片 */
    public void getCacheBitmap(Context context, ImageRequest imageRequest, final BitmapCallback callback) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // fetchDecodedImage checks the memory cache, then disk, then the network, and delivers a
        // decoded image.
        DataSource<CloseableReference<CloseableImage>> bitmapDataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (callback != null) {
                    Bitmap copyBitmap = null;
                    try {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // The subscriber's bitmap is valid only during this callback, so the
                            // callback gets a copy. If the bitmap is missing or recycled, or if
                            // copying throws (for example on out of memory), copyBitmap stays
                            // null.
                            copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // call runs even with a null bitmap, so callers must handle null; fail is
                    // reserved for pipeline failures.
                    callback.call(copyBitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (callback != null) {
                    callback.fail();
                }
            }
        };
        // CallerThreadExecutor runs the callbacks on whatever thread delivers the result, which
        // may be a background thread, so a callback that touches views must switch threads itself.
        bitmapDataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    /** 预获取图片 */
    public void prefetchToBitmapCache(Context context, ImageRequest imageRequest) {
        Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, context);
    }

    /** 同步获取BitmapCache中的图片，未命中时预获取 */
    public Bitmap getCacheBitmap(Context context, String url) {
        Bitmap bitmap = null;
        try {
            final ImageRequest imageRequest = ImageRequest.fromUri(url);
            // Only the bitmap memory cache is consulted, with no disk or network work, so
            // getResult below is available immediately.
            DataSource<CloseableReference<CloseableImage>> fetchedImage = Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, context);
            try {
                // A null reference means the bitmap is not in the memory cache.
                CloseableReference<CloseableImage> imageReference = fetchedImage.getResult();
                if (imageReference != null) {
                    try {
                        CloseableImage image = imageReference.get();
                        if (image instanceof CloseableBitmap) {
                            bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // The copy stays valid after the reference is closed in the
                                // finally block below.
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                            }
                        }
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                } else {
                    // On a miss the image is loaded into the bitmap cache in the background, so a
                    // later call with the same url can return it.
                    prefetchToBitmapCache(context, imageRequest);
                }
            } finally {
                fetchedImage.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Null on a cache miss, for a non-bitmap image, or after any error.
        return bitmap;
    }

    /**
     * call receives the copied bitmap or null; fail is invoked only when the pipeline reports a
     * failure.
     */
    public interface BitmapCallback {
        void call(Bitmap bitmap);

        void fail();
    }
}
