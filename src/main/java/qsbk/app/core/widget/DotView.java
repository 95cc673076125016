/*
 * Draws a centred, horizontal row of dots as ImageViews. Changing the count, size or gap rebuilds
 * the children. Changing the drawables or the selected index only repaints the dots already there.
 * The selected index is kept below the count, so at most one dot shows the selected drawable.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import qsbk.app.core.R;

/**
 * A row of page dots, one of them marked as selected.
 */
public class DotView extends LinearLayout {
    private int mDotNormal = R.drawable.core_dot_normal;
    private int mDotSelected = R.drawable.core_dot_selected;
    private int mLeftMargin;
    /**
     * WRAP_CONTENT lets each dot take its drawable's own size until setDotWide or setDotHeight
     * gives a fixed one.
     */
    private int mDotWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mDotHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mDotCount;
    private int mSelected;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The default gap is 4dp in pixels; for example, a density of 2.0 gives 8 pixels.
        mLeftMargin = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setDotNormal(int drawableResId) {
        mDotNormal = drawableResId;
        refresh();
    }

    public void setDotSelected(int drawableResId) {
        mDotSelected = drawableResId;
        refresh();
    }

    /**
     * Space before each dot but the first, in pixels.
     */
    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
        rebuild();
    }

    public void setDotWide(int width) {
        mDotWidth = width;
        rebuild();
    }

    public void setDotHeight(int height) {
        mDotHeight = height;
        rebuild();
    }

    public void setDotCount(int count) {
        // A negative count becomes zero and empties the row. A selection past the new end resets
        // to the first dot. For example, with dot 4 selected, setDotCount(3) selects dot 0.
        mDotCount = Math.max(0, count);
        if (mSelected >= mDotCount) {
            mSelected = 0;
        }
        rebuild();
    }

    public void setSelectedDot(int index) {
        // An out-of-range index is ignored, and the previous selection stays.
        if (index < 0 || index >= mDotCount) {
            return;
        }
        mSelected = index;
        refresh();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < mDotCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams lp = new LayoutParams(mDotWidth, mDotHeight);
            // Only dots after the first get the gap, so no margin sits before the row.
            lp.leftMargin = i == 0 ? 0 : mLeftMargin;
            addView(dot, lp);
        }
        refresh();
    }

    /**
     * Gives every child the selected or the normal drawable. With no children it does nothing.
     */
    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == mSelected ? mDotSelected : mDotNormal);
        }
    }
}
