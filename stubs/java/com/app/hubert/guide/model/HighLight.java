// Stand-in for the NewbieGuide library's highlight (not served by any registry): a view to leave
// uncovered, the shape of the hole (round: corner radius, or the circle's radius), how far the hole
// reaches past the view (padding on every side, plus extra on the left, top, right and bottom) and
// the options for it. Its place is taken once the view is laid out (read anew at every use until
// then), or at every use when the options ask for that.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape {
        CIRCLE, RECTANGLE, ROUND_RECTANGLE
    }

    private final View mView;
    private final Shape mShape;
    private final int mRound;
    private final int mPadding;
    private final HighlightOptions mOptions;
    private final int mLeft, mTop, mRight, mBottom;
    private RectF mRect;

    HighLight(View view, Shape shape, int round, int padding, HighlightOptions options,
              int left, int top, int right, int bottom) {
        mView = view;
        mShape = shape;
        mRound = round;
        mPadding = padding;
        mOptions = options;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public Shape getShape() {
        return mShape;
    }

    public int getRound() {
        return mRound;
    }

    public HighlightOptions getOptions() {
        return mOptions;
    }

    public RelativeGuide getRelativeGuide() {
        return mOptions == null ? null : mOptions.getRelativeGuide();
    }

    /** The hole's bounds in the coordinates of the view the guide covers. */
    public RectF getRectF(View target) {
        if (mRect == null || (mOptions != null && mOptions.isFetchLocationEveryTime())) {
            int[] viewLocation = new int[2];
            int[] targetLocation = new int[2];
            mView.getLocationInWindow(viewLocation);
            target.getLocationInWindow(targetLocation);
            float left = viewLocation[0] - targetLocation[0];
            float top = viewLocation[1] - targetLocation[1];
            RectF rect = new RectF(left - mPadding - mLeft, top - mPadding - mTop,
                    left + mView.getWidth() + mPadding + mRight, top + mView.getHeight() + mPadding + mBottom);
            if (!mView.isLaidOut() || mView.isLayoutRequested()) {
                return rect;
            }
            mRect = rect;
        }
        return new RectF(mRect);
    }
}
