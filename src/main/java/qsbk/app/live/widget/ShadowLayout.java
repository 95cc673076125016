/*
 * Paints a white rounded card with a drop shadow, inset by the shadow radius. The children are
 * laid out inside equal padding so they sit on the card.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame with a soft shadow under its rounded card; the children sit inside the shadow's margin. */
public class ShadowLayout extends FrameLayout {
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mShadowRadius;
    private final float mCornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // 4dp shadow and 6dp corners in pixels: at density 2 that is 8px and 12px.
        mShadowRadius = 4 * density;
        mCornerRadius = 6 * density;
        mShadowPaint.setColor(0xFFFFFFFF);
        mShadowPaint.setShadowLayer(mShadowRadius, 0, mShadowRadius / 2, 0x33000000);
        // Older platform versions render shadow layers on drawn shapes only in software, so the
        // view uses a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        int pad = (int) mShadowRadius;
        setPadding(pad, pad, pad, pad);
        // FrameLayout skips onDraw by default; without this the card would not be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(mShadowRadius, mShadowRadius, getWidth() - mShadowRadius, getHeight() - mShadowRadius);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mShadowPaint);
        super.onDraw(canvas);
    }
}
