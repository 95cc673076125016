/*
 * Animates a Fresco drawee view's image scaling back and forth between two scale types.
 * startTransform wraps both types in one InterpolatingScaleType and drives its blend value from a
 * repeating animator. stopTransform cancels that animator and also runs on detach, so the
 * animation stops when the view leaves the window.
 */
package qsbk.app.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class TransformImageView extends SimpleDraweeView {

    public TransformImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public TransformImageView(Context context) {
        super(context);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTransform();
    }

    private ValueAnimator animator;

    public void startTransform(ScalingUtils.ScaleType type1, ScalingUtils.ScaleType type2) {
        final ScalingUtils.InterpolatingScaleType interpolatingScaleType = new ScalingUtils.InterpolatingScaleType(type1, type2);
        // The animated value goes straight to setValue, running from 0 to 1 and back.
        animator = ValueAnimator.ofFloat(0.f, 1.f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The same interpolating object is reused every frame; after its value changes, it
                // is set on the hierarchy again and the view is invalidated so the new blend is
                // drawn.
                interpolatingScaleType.setValue(value);
                GenericDraweeHierarchy hierarchy = getHierarchy();
                if (hierarchy != null) {
                    hierarchy.setActualImageScaleType(interpolatingScaleType);
                    invalidate();
                }
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Each direction takes 10 seconds, so one full out-and-back cycle lasts 20 seconds and
        // repeats until stopTransform.
        animator.setDuration(10000);
        animator.start();
    }

    public void stopTransform() {
        // Does nothing unless an animator is running.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }
}
