/*
 * Draws a faint full ring as the track, then a yellow arc over it sized by progress over maximum.
 * Both setters clamp their value and redraw.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise from the top as the progress reaches the maximum. */
public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMaxProgress = 100;
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int maxProgress) {
        // Kept at least 1 so the sweep in onDraw never divides by zero.
        mMaxProgress = Math.max(maxProgress, 1);
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMaxProgress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, at least 2px: a 48px view gets a 4px
        // stroke.
        float stroke = Math.max(Math.min(getWidth(), getHeight()) / 12f, 2f);
        mPaint.setStrokeWidth(stroke);
        // Inset by half the stroke so the ring's outer edge meets the view's bounds without being
        // cut off.
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(0x33FFFFFF);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(0xFFFFC62F);
        // Starts at -90, the top, and sweeps clockwise: progress 25 of 100 gives 90 degrees, a
        // quarter ring ending at the right.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMaxProgress, false, mPaint);
    }
}
