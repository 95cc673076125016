// Stand-in for the NewbieGuide library's guide layout placement (not served by any registry): the
// layout is put on one side of its highlight (gravity LEFT, TOP, RIGHT or BOTTOM), `padding` away
// from it and lined up with its left (or top) edge. Subclasses may move it in offsetMargin and set
// it up in onLayoutInflated.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;

public class RelativeGuide {
    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;
    }

    private final int mLayout;
    private final int mGravity;
    private final int mPadding;

    public RelativeGuide(int layout, int gravity, int padding) {
        mLayout = layout;
        mGravity = gravity;
        mPadding = padding;
    }

    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
    }

    protected void onLayoutInflated(View view, Controller controller) {
    }

    /**
     * Inflates the layout into the guide overlay and places it by the highlight; parent is the
     * view the overlay covers.
     */
    public final View getGuideLayout(RectF highlight, ViewGroup overlay, ViewGroup parent, Controller controller) {
        View view = LayoutInflater.from(overlay.getContext()).inflate(mLayout, overlay, false);
        MarginInfo info = new MarginInfo();
        switch (mGravity) {
            case Gravity.LEFT:
                info.gravity = Gravity.END | Gravity.TOP;
                info.rightMargin = (int) (parent.getWidth() - highlight.left + mPadding);
                info.topMargin = (int) highlight.top;
                break;
            case Gravity.TOP:
                info.gravity = Gravity.START | Gravity.BOTTOM;
                info.bottomMargin = (int) (parent.getHeight() - highlight.top + mPadding);
                info.leftMargin = (int) highlight.left;
                break;
            case Gravity.RIGHT:
                info.gravity = Gravity.START | Gravity.TOP;
                info.leftMargin = (int) (highlight.right + mPadding);
                info.topMargin = (int) highlight.top;
                break;
            default:
                info.gravity = Gravity.START | Gravity.TOP;
                info.topMargin = (int) (highlight.bottom + mPadding);
                info.leftMargin = (int) highlight.left;
                break;
        }
        offsetMargin(info, overlay, view);
        ViewGroup.LayoutParams current = view.getLayoutParams();
        FrameLayout.LayoutParams lp = current instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) current
                : new FrameLayout.LayoutParams(current);
        lp.gravity = info.gravity;
        lp.leftMargin = info.leftMargin;
        lp.topMargin = info.topMargin;
        lp.rightMargin = info.rightMargin;
        lp.bottomMargin = info.bottomMargin;
        view.setLayoutParams(lp);
        onLayoutInflated(view, controller);
        return view;
    }
}
