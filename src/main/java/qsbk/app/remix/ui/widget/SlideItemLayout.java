/*
 * Treats each touch gesture on this layout as either a slide or a tap. The down position is
 * stored, and on release a horizontal move of at least 20 dp reports onSlide, while anything
 * shorter reports onClick. Down, up and cancel are all consumed.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import qsbk.app.core.util.ScreenUtils;

public class SlideItemLayout extends LinearLayout {
    private OnSlideItemListener mOnSlideItemListener;

    private boolean mIntercept = false;
    private float mFirstX;
    private float mFirstY;

    public SlideItemLayout(Context context) {
        this(context, null);
    }

    public SlideItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            // Returning true on down makes this view the touch target, so the later move and up
            // events are delivered here.
            case MotionEvent.ACTION_DOWN:
                mFirstX = x;
                mFirstY = y;
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture fires neither onSlide nor onClick.
                return true;

            case MotionEvent.ACTION_UP:
                // Only horizontal distance counts.
                if (Math.abs(x - mFirstX) >= ScreenUtils.dp2Px(20)) {
                    if (mOnSlideItemListener != null) {
                        mOnSlideItemListener.onSlide();
                    }
                    // The gesture is consumed even when no listener is set.
                    return true;
                }
                if (mOnSlideItemListener != null) {
                    mOnSlideItemListener.onClick();
                }
                return true;
        }
        // Move events land here. Since down was already claimed, returning false does not stop the
        // up event from arriving.
        return false;
    }

    public void setOnSlideItemListener(OnSlideItemListener onSlideItemListener) {
        mOnSlideItemListener = onSlideItemListener;
    }

    public interface OnSlideItemListener {
        void onClick();
        void onSlide();
    }
}
