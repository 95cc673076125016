/*
 * Adds scaling to the plain title: selection snaps it to full size and deselection to the minimum
 * scale, while onEnter and onLeave interpolate colour and scale linearly by their percent, so a
 * swipe animates smoothly between the two states.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

/**
 * A title that grows to full size and passes to the selected colour as its page comes in, and
 * shrinks to minScale as its page goes.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    /**
     * Scale of an unselected title; 0.75 means three quarters of full size.
     */
    private float mMinScale = 0.75f;
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(mMinScale);
        setScaleY(mMinScale);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) mArgbEvaluator.evaluate(enterPercent, mNormalColor, mSelectedColor));
        // Linear from mMinScale at 0 to 1 at 1; with 0.75, an enterPercent of 0.5 gives 0.875.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) mArgbEvaluator.evaluate(leavePercent, mSelectedColor, mNormalColor));
        // The mirror of onEnter: a leavePercent of 0.5 with 0.75 also gives 0.875, and 1 reaches
        // mMinScale.
        setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
