/*
 * Draws up to two white rings that grow outward from a circle of half the size attribute and fade
 * as they grow. A handler tick every 40 ms widens each active ring by 2 px, wrapping at 10dp, and
 * starts the second ring once the first is about 22/30 of the way out. setAnim(true) starts the
 * ticks, setAnim(false) lets the rings finish after one second, and hide stops them at once.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;

public class AudioWaveView extends View {
    private int mWidth2;
    private int mRadius;
    private Paint mPaint;
    private int mWidth1;
    /**
     * Ring width at which a ring wraps back to 0, for example 30 px on a 3x density screen.
     */
    private final int LIMIT = ScreenUtils.dp2Px(10);
    private final int STEP = 2;
    private final int FREQ = 40;
    private Handler mHandler = new Handler();
    private Runnable mWaveRunnable;
    private boolean mAnim = false;
    private Runnable mDelayHideRunnable;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AudioWaveView, 0, 0);

        mRadius = a.getDimensionPixelSize(R.styleable.AudioWaveView_size, 0) / 2;

        a.recycle();

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    private void loadWave() {
        if (mWaveRunnable == null) {
            mWaveRunnable = new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    if (mAnim) {
                        // Example with LIMIT 30: the first ring steps 2, 4, ... 22. At 22 the test
                        // below (at least 22, below 24) starts the second ring at 2. The first
                        // ring wraps from 28 to 0. Because widths move in steps of STEP, the
                        // STEP-wide window is hit once per cycle.
                        mWidth1 = (mWidth1 + STEP) % LIMIT;
                        // the second wave starts once the first one has spread far enough
                        if (mWidth2 != 0) {
                            mWidth2 = (mWidth2 + STEP) % LIMIT;
                        } else if (mWidth1 >= LIMIT * 22 / 30 && mWidth1 < LIMIT * 22 / 30 + STEP) {
                            mWidth2 = (mWidth2 + STEP) % LIMIT;
                        }
                        loadWave();
                    } else {
                        // After animation stops, each ring still above 0 keeps growing until it
                        // wraps to 0, and the ticks end when both widths are 0.
                        if (mWidth1 != 0 || mWidth2 != 0) {
                            if (mWidth1 != 0) {
                                mWidth1 = (mWidth1 + STEP) % LIMIT;
                            }
                            if (mWidth2 != 0) {
                                mWidth2 = (mWidth2 + STEP) % LIMIT;
                            }
                            loadWave();
                        }
                    }
                }
            };
        }
        // Removing first keeps at most one tick pending.
        mHandler.removeCallbacks(mWaveRunnable);
        mHandler.postDelayed(mWaveRunnable, FREQ);
    }

    public void hide() {
        mHandler.removeCallbacks(mDelayHideRunnable);
        if (mAnim || mWidth1 != 0 || mWidth2 != 0) {
            mAnim = false;
            mWidth2 = 0;
            mWidth1 = 0;
            // One more tick redraws with both widths at 0, which clears the rings, and then stops.
            loadWave();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int min = mWidth1 > mWidth2 ? mWidth2 : mWidth1;
        int max = mWidth1 > mWidth2 ? mWidth1 : mWidth2;
        if (mAnim || max != 0) {
            // Alpha falls from 150 at width 0 toward 0 at LIMIT; with LIMIT 30, a width of 15
            // gives 75. The wider ring is drawn first, and while animating both rings are drawn
            // even at width 0.
            mPaint.setAlpha((LIMIT - max) * 150 / LIMIT);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius + max, mPaint);
        }
        if (mAnim || min != 0) {
            mPaint.setAlpha((LIMIT - min) * 150 / LIMIT);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius + min, mPaint);
        }
    }

    public void setAnim(boolean anim) {
        // Any call cancels a pending delayed stop, so a new start keeps the rings running and
        // repeated stops restart the one-second delay.
        mHandler.removeCallbacks(mDelayHideRunnable);
        if (anim) {
            if (!mAnim) {
                mAnim = true;
                loadWave();
            }
        } else {
            if (mDelayHideRunnable == null) {
                mDelayHideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Only clears the flag; the running tick loop then switches to letting the
                        // rings finish.
                        mAnim = false;
                    }
                };
            }
            mHandler.postDelayed(mDelayHideRunnable, 1000L);
        }
    }
}
