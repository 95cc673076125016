package qsbk.app.feed.widget.imageviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * A Fresco image view for full-screen viewing: loads a picture (showing a low-resolution one first
 * when given) and zooms it with a pinch, between its own size and four times that. Taps still
 * reach the click listener.
 */
public class FrescoTouchImageView extends SimpleDraweeView {
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;

    public FrescoTouchImageView(Context context) {
        this(context, null);
    }

    public FrescoTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    /** Loads uri, showing lowResUri (when not null) until it arrives; the zoom starts over. */
    public void loadImage(Uri lowResUri, Uri uri) {
        mScale = 1f;
        setScaleX(1f);
        setScaleY(1f);
        setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(lowResUri == null ? null : ImageRequest.fromUri(lowResUri))
                .setImageRequest(ImageRequest.fromUri(uri))
                .setOldController(getController())
                .build());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
