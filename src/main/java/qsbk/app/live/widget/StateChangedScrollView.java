/*
 * Turns touches and scroll changes into the three list states. A scroll change while the finger is
 * down reports dragging, and one after it lifts reports settling. A check posted 100 ms after the
 * finger lifts, or after the last scroll change without a finger, reports idle.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll view that reports its scroll state the way a RecyclerView does (dragging, settling,
 * idle), so one listener can watch both kinds of list. The RecyclerView argument is null.
 */
public class StateChangedScrollView extends ScrollView {
    private static final long IDLE_DELAY = 100;
    private RecyclerView.OnScrollListener mListener;
    private int mState = RecyclerView.SCROLL_STATE_IDLE;
    private boolean mTouching;
    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            setState(RecyclerView.SCROLL_STATE_IDLE);
        }
    };

    public StateChangedScrollView(Context context) {
        super(context);
    }

    public StateChangedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateChangedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        mListener = listener;
    }

    /**
     * Only changes reach the listener; a repeated state is dropped.
     */
    private void setState(int state) {
        if (mState != state) {
            mState = state;
            if (mListener != null) {
                mListener.onScrollStateChanged(null, state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Touching alone does not change the state; a tap with no movement stays idle.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            removeCallbacks(mIdleCheck);
            // If a fling follows, each scroll change reposts the check, so idle comes 100 ms after
            // the last movement.
            postDelayed(mIdleCheck, IDLE_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        setState(mTouching ? RecyclerView.SCROLL_STATE_DRAGGING : RecyclerView.SCROLL_STATE_SETTLING);
        if (mListener != null) {
            // Deltas are new minus old, so scrolling down gives a positive dy.
            mListener.onScrolled(null, l - oldl, t - oldt);
        }
        if (!mTouching) {
            removeCallbacks(mIdleCheck);
            postDelayed(mIdleCheck, IDLE_DELAY);
        }
    }
}
