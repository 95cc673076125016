/*
 * Displays a remote image for a CustomButton model through Fresco, stretched with FIT_XY onto a
 * placeholder, and can overlay a red badge dot. show stores the model, which getBundle returns
 * later, and loads its image field. showRedDot toggles a flag that onDraw reads after Fresco has
 * drawn the image.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.model.CustomButton;

public class CustomButtonView extends SimpleDraweeView {
    private CustomButton mCustomButton;
    private boolean mShowRedDot = false;
    private Paint mPaint;

    public CustomButtonView(Context context) {
        this(context, null);
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FF3F41"));
    }

    /**
     * Returns the model from the last show call, or null if show has not run yet.
     */
    public CustomButton getBundle() {
        return mCustomButton;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowRedDot) {
            // Circle of radius 4dp centred 4dp in from the right and top edges, so it touches the
            // top-right corner.
            canvas.drawCircle(getWidth() - ScreenUtils.dp2Px(4), ScreenUtils.dp2Px(4), ScreenUtils.dp2Px(4), mPaint);
        }
    }

    /**
     * customButton must be non-null, because its image field is read at the end; the view is made
     * visible before loading.
     */
    public void show(CustomButton customButton, int defaultImage) {
        mCustomButton = customButton;
        setVisibility(VISIBLE);

        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(getContext().getResources()).setActualImageScaleType
                    (ScalingUtils.ScaleType.FIT_XY).build();
        } else {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
        // A value of 0 or less leaves any existing placeholder unchanged.
        if (defaultImage > 0) {
            hierarchy.setPlaceholderImage(defaultImage);
        }
        // A fade duration of zero makes the loaded image replace the placeholder at once.
        hierarchy.setFadeDuration(0);
        setHierarchy(hierarchy);

        setImageURI(customButton.image);
    }

    public void showRedDot(boolean isShow) {
        mShowRedDot = isShow;
        // invalidate must be called on the UI thread, unlike postInvalidate.
        invalidate();
    }

}
