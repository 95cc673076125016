/*
 * Draws a fog bitmap that scrolls endlessly from left to right inside a rounded strip as wide as
 * the screen minus 8dp and 16dp tall. The animation is a self-rescheduling redraw: each onDraw
 * advances mOffset and posts the next frame mSpeed ms later, but only while isStarted is true.
 * onVisibilityChanged sets or clears that flag, so the fog moves only while the view is visible.
 * releaseResource stops drawing and recycles the bitmap for good.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.BitmapDecoder;
import qsbk.app.live.R;

public class PkFogView extends View {

    private Bitmap mBitmap;

    /**
     * This is the frame interval in milliseconds, not a speed, and it is also used to turn a
     * per-second distance into a per-frame step.
     */
    private int mSpeed = 25;

    /**
     * Pixels added to mOffset per frame. With the default 40dp per second and 25 ms frames, the
     * step is 40dp * 25 / 1000 = 1dp each frame.
     */
    private float mEveryStepMoved;

    private float mOffset;

    private boolean isStarted;

    private Path mPath;

    private Rect clipBounds = new Rect();

    public PkFogView(Context context) {
        this(context, null);
    }

    public PkFogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mEveryStepMoved = (float) ScreenUtils.dp2Px(40) * mSpeed / 1000f;
        int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(8);
        int height = ScreenUtils.dp2Px(16);
        RectF rectF = new RectF(0, 0, width, height);
        mPath = new Path();
        // The strip has 8dp corner radii, and onDraw clips to it so the tiles get rounded ends.
        mPath.addRoundRect(rectF, ScreenUtils.dp2Px(8), ScreenUtils.dp2Px(8), Path.Direction.CW);
        // The bitmap is decoded at the strip's size, so one tile is roughly one strip wide.
        mBitmap = BitmapDecoder.decodeRequestSizeBitmap(getResources(), R.drawable.live_pk_fog, width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }
        if (mBitmap == null || mBitmap.isRecycled() || !isStarted) {
            return;
        }
        // The bounds are read before clipping to the path, so tiling covers the canvas's full clip
        // width.
        canvas.getClipBounds(clipBounds);
        canvas.clipPath(mPath);
        // This wraps the offset into [0, bitmap width). For example, with a 300 px bitmap, 350
        // becomes 50.
        while (mOffset >= mBitmap.getWidth()) {
            mOffset -= mBitmap.getWidth();
        }
        // Drawing starts one tile to the left of the offset so the left edge is never bare. For
        // example, an offset of 50 draws tiles at -250, 50, 350 and so on until past the clip
        // width.
        float drawStartX = mOffset - mBitmap.getWidth();
        while (drawStartX < clipBounds.width()) {
            canvas.drawBitmap(mBitmap, drawStartX, 0, null);
            drawStartX += mBitmap.getWidth();
        }

        // The next frame is scheduled only while started. Clearing isStarted therefore ends the
        // loop after at most one more frame.
        if (isStarted) {
            mOffset += mEveryStepMoved;
            postInvalidateDelayed(mSpeed);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // This guard stops a second visible event from starting a parallel redraw chain.
            if (!isStarted) {
                isStarted = true;
                postInvalidateDelayed(mSpeed);
            }
        } else {
            if (isStarted) {
                isStarted = false;
                // One more redraw runs with isStarted false, which returns early and so clears the
                // fog from the screen.
                invalidate();
            }
        }
    }

    public void releaseResource() {
        // onDraw checks for a null or recycled bitmap, so later redraws draw nothing instead of
        // touching the freed bitmap.
        isStarted = false;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * The argument is a distance in dp per second. For example, 80 gives 80dp * 25 / 1000 = 2dp
     * per 25 ms frame.
     */
    public void setSpeed(int speedDp) {
        mEveryStepMoved = (float) ScreenUtils.dp2Px(speedDp) * mSpeed / 1000f;
        if (isStarted) {
            invalidate();
        }
    }
}
