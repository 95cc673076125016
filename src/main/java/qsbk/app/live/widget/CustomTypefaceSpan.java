/*
 * Applies a given typeface to spanned text for both drawing and measuring, so widths match what is
 * drawn. When the paint's current typeface has bold or italic that the new typeface lacks, those
 * styles are faked on the paint instead.
 */
package qsbk.app.live.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * 自定义TypeFace设置
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface newType;

    public CustomTypefaceSpan(Typeface type) {
        newType = type;
    }

    /**
     * Apply custom typeface to span
     *
     * @param paint paint
     * @param tf    typeface
     */
    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        if (tf != null) {
            // These are the style bits the old typeface had and the new one lacks; e.g. an old
            // BOLD_ITALIC (3) with a NORMAL (0) new typeface gives fake 3, so both fake bold and a
            // -0.25 skew are applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }
}
