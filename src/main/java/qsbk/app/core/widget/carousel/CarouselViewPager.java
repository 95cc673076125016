/*
 * Turns the pages with one runnable that schedules itself again. Attaching to a window starts the
 * cycle, every finger lift restarts the 4 second delay, and detaching stops it; each run moves one
 * page forward only when canTurn allows. A touch disables a bound refresh view and gives back its
 * earlier enabled state when the touch ends.
 */
package qsbk.app.core.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A banner pager that turns to the next page every few seconds while it is on screen and
 * untouched, when there are at least two items. A bound refresh view is kept from pulling while
 * the banner is dragged.
 */
public class CarouselViewPager extends ViewPager {
    private static final long TURN_INTERVAL_MILLIS = 4000;

    private boolean mAttached;
    private boolean mTouching;
    private View mRefreshView;
    private boolean mRefreshViewWasEnabled;

    private final Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (canTurn() && adapter != null) {
                int next = getCurrentItem() + 1;
                if (next < adapter.getCount()) {
                    setCurrentItem(next, true);
                }
            }
            // Rescheduled even when no turn happened, so turning resumes by itself once touching
            // stops or the data grows. At the last page it stops rather than wrapping to the
            // first.
            scheduleTurn();
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view (a pull-to-refresh layout) disabled while the banner is dragged.
     */
    public void bindRefreshView(View refreshView) {
        mRefreshView = refreshView;
    }

    public boolean isAttachToWindow() {
        return mAttached;
    }

    private boolean canTurn() {
        PagerAdapter adapter = getAdapter();
        if (!mAttached || mTouching || adapter == null) {
            return false;
        }
        if (adapter instanceof CarouselPagerAdapter) {
            // CarouselPagerAdapter repeats its pages, so the real item count is checked: a single
            // item gives count 1 and no turning.
            return ((CarouselPagerAdapter) adapter).getRealDataCount() > 1;
        }
        return adapter.getCount() > 1;
    }

    private void scheduleTurn() {
        // Removing first keeps at most one turn pending, so repeated touches do not stack timers.
        removeCallbacks(mTurnRunnable);
        if (mAttached) {
            postDelayed(mTurnRunnable, TURN_INTERVAL_MILLIS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                if (mRefreshView != null) {
                    // The earlier state is remembered so a refresh view that was already disabled
                    // stays disabled after the touch.
                    mRefreshViewWasEnabled = mRefreshView.isEnabled();
                    mRefreshView.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores only after a down was seen, so a stray up or cancel does not enable the
                // refresh view.
                if (mTouching && mRefreshView != null) {
                    mRefreshView.setEnabled(mRefreshViewWasEnabled);
                }
                mTouching = false;
                // Lifting the finger restarts the full interval, so the page does not turn right
                // after the user lets go.
                scheduleTurn();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // Removing the runnable stops page turns while the banner is off screen.
        removeCallbacks(mTurnRunnable);
        super.onDetachedFromWindow();
    }
}
