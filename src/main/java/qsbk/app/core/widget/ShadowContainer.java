/*
 * Draws a filled rounded rectangle with a blurred shadow layer under each visible child, then lets
 * the children draw on top, so only the blurred fringe shows. The paint is rebuilt whenever the
 * colour changes, while the blur radius and the corner radius are fixed at 8 dp.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Casts a soft coloured shadow around each child (give the container padding to show it).
 */
public class ShadowContainer extends FrameLayout {
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mShadowRadius;
    private final float mCornerRadius;
    private int mShadowColor = 0x33000000;

    public ShadowContainer(Context context) {
        this(context, null);
    }

    public ShadowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mShadowRadius = 8 * density;
        mCornerRadius = 8 * density;
        setWillNotDraw(false);
        // shadow layers are drawn in software only
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        updatePaint();
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        updatePaint();
        invalidate();
    }

    private void updatePaint() {
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(mShadowColor);
        // The shadow is offset down by a quarter of the radius, 2 dp at 8 dp, so it falls below
        // the child; the rectangle uses the shadow colour as well, so no hard edge shows.
        mShadowPaint.setShadowLayer(mShadowRadius, 0, mShadowRadius / 4, mShadowColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hidden or gone children get no shadow.
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            mRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mShadowPaint);
        }
        // Children are drawn after the rectangles and cover them.
        super.dispatchDraw(canvas);
    }
}
