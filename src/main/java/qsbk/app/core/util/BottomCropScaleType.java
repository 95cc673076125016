/*
 * Scales the child uniformly by the horizontal factor and pins its bottom edge to the parent's
 * bottom edge, so any extra height is cut from the top.
 */
package qsbk.app.core.util;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class BottomCropScaleType extends ScalingUtils.AbstractScaleType {
    /**
     * Shared instance of this scale type.
     */
    public static final ScalingUtils.ScaleType INSTANCE = new BottomCropScaleType();
    @Override
    public void getTransformImpl(
            Matrix outTransform,
            Rect parentRect,
            int childWidth,
            int childHeight,
            float focusX,
            float focusY,
            float scaleX,
            float scaleY) {
        float dx = parentRect.left;
        // The offset puts the scaled bottom on the parent's bottom: for a parent 100 high and a
        // child 50 high at scale 3, the scaled height is 150, dy is top minus 50, and the top 50
        // pixels fall outside. The 0.5 added below rounds each offset before truncation to whole
        // pixels.
        float dy = parentRect.top + (parentRect.height() - scaleX * childHeight);
        outTransform.setScale(scaleX, scaleX);
        outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
    }
}
