/*
 * Shows a fixed capture icon with a progress ring painted over it. Callers push progress with
 * setProgress, on a 0 to PROGRESS_MAX scale, or clear it with reset. Both store the value and
 * request a redraw. onDraw then turns the stored value into a clockwise arc that starts at twelve
 * o'clock.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;

public class CaptureProgressImageView extends AppCompatImageView {
    private Paint paint;
    private int progress = 0;

    private int paintWidth;
    private int mWidth;
    private int mHeight;

    /**
     * Full scale of the ring: progress 7500 sweeps 7500*360/15000 = 180 degrees.
     */
    final public static float PROGRESS_MAX = 15000f;

    private Handler mHandler;


    public CaptureProgressImageView(Context context) {
        this(context, null);
        init();
    }

    public CaptureProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CaptureProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHandler = new Handler();
        paint = new Paint();
        paint.setColor(0xb3fddb2e);
        paintWidth = ScreenUtils.dp2Px(5);
        paint.setStrokeWidth(paintWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        setImageResource(R.drawable.exe_capture_icon);
    }

    private void initIfNeed() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the arc paints over it; the arc's bounds are inset by half
        // the stroke width so the 5dp stroke is not clipped at the view edges.
        super.onDraw(canvas);
        // progress arc starting at the top, clockwise
        canvas.drawArc(new RectF(paintWidth / 2, paintWidth / 2, getWidth() - paintWidth / 2, getHeight() - paintWidth / 2), -90, progress * 360f / PROGRESS_MAX, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    /**
     * postInvalidate is used here and in setProgress, so both can be called from a non-UI thread.
     */
    public void reset() {
        progress = 0;
        postInvalidate();
    }

    /**
     * The value is not clamped; a sweep of 360 degrees or more makes Canvas draw the whole oval,
     * so values at or above PROGRESS_MAX show a full ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
