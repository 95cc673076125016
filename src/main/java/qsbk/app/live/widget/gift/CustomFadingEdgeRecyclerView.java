/*
 * Lets callers switch off either fading edge by masking the strengths RecyclerView computes. Each
 * getter passes the superclass's value through only when its Gravity flag is fully set in
 * mFadingEdgeGravity, and returns 0 otherwise.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose fading edges can be limited to one side: Gravity.LEFT, Gravity.RIGHT, both (the
 * default), or 0 for none.
 */
public class CustomFadingEdgeRecyclerView extends RecyclerView {
    private int mFadingEdgeGravity = Gravity.LEFT | Gravity.RIGHT;

    public CustomFadingEdgeRecyclerView(Context context) {
        super(context);
    }

    public CustomFadingEdgeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFadingEdgeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFadingEdgeGravity(int gravity) {
        mFadingEdgeGravity = gravity;
        // Redraws so that the new mask takes effect immediately.
        invalidate();
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Gravity.LEFT (0x03) and Gravity.RIGHT (0x05) share bit 0x01, so the test compares
        // against the whole constant. With RIGHT alone, RIGHT & LEFT gives 0x01, which is not
        // LEFT, so the left edge stays off.
        return (mFadingEdgeGravity & Gravity.LEFT) == Gravity.LEFT ? super.getLeftFadingEdgeStrength() : 0;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return (mFadingEdgeGravity & Gravity.RIGHT) == Gravity.RIGHT ? super.getRightFadingEdgeStrength() : 0;
    }
}
