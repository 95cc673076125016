/*
 * Draws three rounded bars from the left edge, each over the last. First comes a faint full-width
 * track, then the secondary length half-transparent, then the progress length opaque. The
 * secondary part therefore shows only where it reaches past the progress.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Experience bar: the experience reached, and lighter behind it the experience a chosen gift
 * would add (secondary progress).
 */
public class ExpPrgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;
    private int mSecondaryProgress;

    public ExpPrgressView(Context context) {
        this(context, null);
    }

    public ExpPrgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpPrgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        // At least 1 so the widths in onDraw never divide by zero.
        mMax = Math.max(max, 1);
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setSecondaryProgress(int progress) {
        mSecondaryProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives the bars round ends.
        float w = getWidth(), h = getHeight(), r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(0x33FFFFFF);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // Width scales with the value: a 200px view at 30 of 100 gives 60px; the division is in
        // float because w is a float.
        mRect.right = w * mSecondaryProgress / mMax;
        mPaint.setColor(0x80FFC62F);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mRect.right = w * mProgress / mMax;
        mPaint.setColor(0xFFFFC62F);
        canvas.drawRoundRect(mRect, r, r, mPaint);
    }
}
