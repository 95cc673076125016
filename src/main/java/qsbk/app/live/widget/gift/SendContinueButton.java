/*
 * Draws a ring whose sweep follows a 1-to-0 value animator, restarted by each click or startWave
 * call. Every new run removes the previous animator's listeners before cancelling it, so only the
 * latest run reports to the wave listener. A click runs one round, startWave runs three, and each
 * run forwards its repeats and its end.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * The "send again" combo button: a ring runs down around it; each tap starts it again, and when
 * it runs out the wave listener hears the end. {@link #startWave()} runs the ring a few times
 * over, and each new round is reported as a repeat.
 */
public class SendContinueButton extends TextView {

    static final long ROUND_MILLIS = 3000;
    /**
     * These are extra repeats: startWave runs 1 + 2 = 3 rounds, nine seconds in all, with two
     * repeat reports.
     */
    static final int WAVE_REPEATS = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    private AnimatorListenerAdapter mWaveListener;
    /**
     * The fraction of the ring still drawn, going from 1 down to 0.
     */
    private float mRemaining;

    public SendContinueButton(Context context) {
        this(context, null);
    }

    public SendContinueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFFFC62F);
    }

    public void setOnWaveAnimListener(AnimatorListenerAdapter listener) {
        mWaveListener = listener;
    }

    public void startWave() {
        run(WAVE_REPEATS);
    }

    @Override
    public boolean performClick() {
        // Zero repeats means one round, so a tap restarts the three-second countdown.
        run(0);
        return super.performClick();
    }

    private void run(int repeats) {
        if (mAnimator != null) {
            // Listeners are removed before the cancel, because a cancel also reports an end;
            // restarting therefore does not tell the wave listener that the combo ran out.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(1f, 0f);
        mAnimator.setDuration(ROUND_MILLIS);
        mAnimator.setRepeatCount(repeats);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRemaining = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mWaveListener != null) {
                    mWaveListener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to zero so the ring disappears at the end.
                mRemaining = 0;
                invalidate();
                if (mWaveListener != null) {
                    mWaveListener.onAnimationEnd(animation);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // Uses the same order as run, so detaching stops the ring without an end report.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twentieth of the width, but at least 2px; a 100px-wide button gets 5px,
        // and the arc is inset by the stroke on every side.
        float stroke = Math.max(getWidth() / 20f, 2f);
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Starts at the top (-90 degrees) and sweeps clockwise by the remaining fraction; 0.5
        // gives 180 degrees.
        canvas.drawArc(mRect, -90, 360 * mRemaining, false, mPaint);
    }
}
