/*
 * Draws a bitmap tiled across the view and scrolled leftward; show fades the view in, and hide
 * fades it out and then sets it to GONE. show sets isStarted and starts the fade. Once the fade
 * begins, onDraw draws the tiles and, while isStarted holds, moves the offset and posts the next
 * redraw mSpeed ms later, so drawing itself drives the loop. hide clears isStarted, and the loop
 * stops after one more frame. The bitmap is decoded at construction, decoded again on attach if
 * missing, and recycled on detach.
 */
package qsbk.app.live.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;

public class LoadingBar extends View {

    private Bitmap mBitmap;

    private Rect clipBounds;

    private ObjectAnimator mAnimator;

    /**
     * Delay between frames in milliseconds; also a divisor in the per-frame step.
     */
    private int mSpeed = 25;
    private float mEveryStepMoved;
    /**
     * Horizontal shift of the first tile; onDraw keeps it within (-bitmapWidth, 0].
     */
    private float mOffset;
    private boolean isStarted = false;//是否启动动画

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipBounds = new Rect();
        init();
    }

    public LoadingBar(Context context) {
        super(context);
        clipBounds = new Rect();
        init();
    }

    private void cancelAnimator() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void init() {
        final float oneSeccondTotal = 10;
        // Pixels per frame: with 25 ms frames, 1000/25/10 = 4, so the step is dp2Px(20)/4/10, a
        // fortieth of 20 dp, and 40 frames a second move 20 dp per second.
        mEveryStepMoved = ((float) ScreenUtils.dp2Px(20)) / ((float) (1000 / mSpeed / oneSeccondTotal)) / oneSeccondTotal;
        // Any Throwable from decoding, out-of-memory included, leaves mBitmap null; onDraw then
        // draws nothing and onAttachedToWindow tries again.
        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_connecting);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void hide() {
        if(isStarted) {
            isStarted = false;
            invalidate();
            cancelAnimator();
            // The fade always starts from full opacity, whatever the current alpha.
            mAnimator = ObjectAnimator.ofFloat(this, ALPHA, 1, 0).setDuration(1000);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(LoadingBar.this, GONE);
                }
            });
            mAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBitmap == null) {
            try {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_connecting);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is released here and loaded again when the view is attached again.
        releaseResource();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null && mBitmap != null && !mBitmap.isRecycled()) {
            canvas.getClipBounds(clipBounds);
            // Moving the offset by whole tile widths leaves the pattern unchanged while keeping
            // the value bounded.
            while (mOffset <= -mBitmap.getWidth()) {
                mOffset += mBitmap.getWidth();
            }
            float left = mOffset;
            // Tiles go from the offset rightward at y 0, unscaled, until the clip width is
            // covered.
            while (left < clipBounds.width()) {
                left += mBitmap.getWidth();
                canvas.drawBitmap(mBitmap, left - mBitmap.getWidth(), 0, null);
            }
            if (isStarted) {
                mOffset -= mEveryStepMoved;
                postInvalidateDelayed(mSpeed);
            }
        }
    }

    public void releaseResource() {
        hide();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * With the default 25 ms frame, the argument is the distance in dp moved per second; the
     * formula is the same as in init.
     */
    public void setSpeed(int dp) {
        final float oneSeccondTotal = 10;//1000 == 100 * 10
        mEveryStepMoved = ((float) ScreenUtils.dp2Px(dp)) / ((float) (1000 / mSpeed / oneSeccondTotal)) / oneSeccondTotal;
        if (isStarted) {
            invalidate();
        }
    }

    public void show(int startDelay) {
        if(!isStarted) {
            isStarted = true;
            cancelAnimator();

            mAnimator = ObjectAnimator.ofFloat(this, ALPHA, 0, 1).setDuration(1000);
            mAnimator.setStartDelay(startDelay);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Keeps the bar hidden if isStarted went false before the delayed fade began.
                    if(isStarted) {
                        setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(LoadingBar.this, View.VISIBLE);
                        postInvalidateDelayed(mSpeed);
                    }
                }
            });
            mAnimator.start();
        }
    }
}
