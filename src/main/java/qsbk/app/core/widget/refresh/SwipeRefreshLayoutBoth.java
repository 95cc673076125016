/*
 * Lays out one content view at full size with a spinner view parked just outside the end being
 * pulled. onInterceptTouchEvent records the down point and, through startDragging, takes over the
 * gesture once it passes the touch slop toward an end the content cannot scroll past; onTouchEvent
 * then turns finger travel into spinner translation and arrow progress, and on release either
 * starts refreshing or hides the spinner. While refreshing, both touch methods step aside so the
 * content keeps its own scrolling until setRefreshing(false) is called.
 */
package qsbk.app.core.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Pull to refresh at both ends: pulling down while the content is at its top refreshes from the
 * TOP, pulling up while it is at its bottom refreshes from the BOTTOM (loads more). A pull longer
 * than the trigger distance starts the refresh and tells the listener its direction; a shorter one
 * springs back. Whether the content is at an end is asked of the {@link ChildScrollCallback}, or
 * else of the content view itself.
 */
public class SwipeRefreshLayoutBoth extends ViewGroup {

    public enum SwipeRefreshLayoutDirection {
        TOP, BOTTOM
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    public interface ChildScrollCallback {
        /**
         * Whether child can still scroll towards its top (so a pull down scrolls it instead).
         */
        boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child);

        /**
         * Whether child can still scroll towards its bottom (so a pull up scrolls it instead).
         */
        boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child);
    }

    /**
     * The spinner moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * These sizes are in dp and become pixels in the constructor; at density 2 the circle is 80px,
     * the default trigger 128px and the resting offset 32px.
     */
    private static final int CIRCLE_DIAMETER_DP = 40;
    private static final int DEFAULT_TRIGGER_DP = 64;
    private static final int RESTING_OFFSET_DP = 16;

    private final ImageView mCircleView;
    private final CircularProgressDrawable mProgress;
    private final int mTouchSlop;
    private final int mCircleDiameter;
    private final int mRestingOffset;
    /**
     * Compared with the pull after DRAG_RATE is applied, so the finger must travel twice this far
     * past the slop.
     */
    private float mDistanceToTriggerSync;

    /**
     * The first child other than the spinner, found by ensureTarget; once set it is never reset.
     */
    private View mTarget;
    private OnRefreshListener mListener;
    private ChildScrollCallback mChildScrollCallback;
    private boolean mRefreshing;
    /**
     * Chosen by startDragging; it decides where onLayout parks the spinner and the sign of its
     * translation.
     */
    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;

    private boolean mIsBeingDragged;
    private float mInitialDownY;
    /**
     * Where the finger went down, and that point moved by the touch slop toward the pull, so
     * pullDistance starts from zero at the moment dragging begins.
     */
    private float mInitialMotionY;
    /**
     * -1 means no tracked pointer; findPointerIndex then yields a negative index and moves are
     * ignored.
     */
    private int mActivePointerId = -1;

    public SwipeRefreshLayoutBoth(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBoth(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCircleDiameter = (int) (CIRCLE_DIAMETER_DP * density);
        mRestingOffset = (int) (RESTING_OFFSET_DP * density);
        mDistanceToTriggerSync = DEFAULT_TRIGGER_DP * density;
        mProgress = new CircularProgressDrawable(context);
        mProgress.setStyle(CircularProgressDrawable.DEFAULT);
        mProgress.setColorSchemeColors(Color.parseColor("#FF4C8A"));
        mCircleView = new ImageView(context);
        mCircleView.setImageDrawable(mProgress);
        // The spinner is a child view, hidden until a pull or a refresh; ensureTarget and layout
        // skip it when handling the content.
        mCircleView.setVisibility(GONE);
        addView(mCircleView);
        // A ViewGroup skips its own drawing by default; this turns it back on.
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setOnChildScrollCallback(ChildScrollCallback callback) {
        mChildScrollCallback = callback;
    }

    /**
     * How far (in pixels) the content must be pulled to start a refresh.
     */
    public void setDistanceToTriggerSync(int distance) {
        mDistanceToTriggerSync = distance;
    }

    /**
     * The end the current (or last) refresh was pulled from.
     */
    public SwipeRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or hides the spinner at the current direction's end; the listener is not told.
     */
    public void setRefreshing(boolean refreshing) {
        // A repeated call with the same state does nothing, so the spinner is not restarted.
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            mCircleView.setVisibility(VISIBLE);
            // Parks the spinner at its resting point inside the content, one diameter plus the
            // offset in from the pulled end.
            mCircleView.setTranslationY(restingTranslation());
            mProgress.setArrowEnabled(false);
            mProgress.start();
        } else {
            mProgress.stop();
            mCircleView.setVisibility(GONE);
            mCircleView.setTranslationY(0);
        }
    }

    /**
     * Whether child can scroll in direction (negative: towards its top).
     */
    public boolean canScrollVertically(@Nullable View child, int direction) {
        // A missing or hidden child counts as unable to scroll, so a pull can start over it.
        return child != null && child.getVisibility() == VISIBLE && child.canScrollVertically(direction);
    }

    private boolean canChildScrollUp() {
        if (mChildScrollCallback != null) {
            // A callback, when set, replaces the default check entirely.
            return mChildScrollCallback.canChildScrollUp(this, mTarget);
        }
        return canScrollVertically(mTarget, -1);
    }

    private boolean canChildScrollDown() {
        if (mChildScrollCallback != null) {
            return mChildScrollCallback.canChildScrollDown(this, mTarget);
        }
        return canScrollVertically(mTarget, 1);
    }

    private void ensureTarget() {
        if (mTarget == null) {
            // Extra children are still measured and laid out, but only this one is asked about
            // scrolling.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mCircleView) {
                    mTarget = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mCircleView) {
                // The spinner is measured to exactly its diameter, every other child to the full
                // size inside the padding.
                int spec = MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY);
                child.measure(spec, spec);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mCircleView) {
                continue;
            }
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // The spinner waits just outside the pulled end.
        int left = (width - mCircleDiameter) / 2;
        // For TOP it sits one diameter above this view, for BOTTOM at this view's bottom edge;
        // startDragging requests a layout, so the side follows each new direction.
        int top = mDirection == SwipeRefreshLayoutDirection.TOP ? -mCircleDiameter : height;
        mCircleView.layout(left, top, left + mCircleDiameter, top + mCircleDiameter);
        // Keeps the spinner above the content so it draws over it once translated.
        mCircleView.bringToFront();
    }

    private float restingTranslation() {
        float distance = mCircleDiameter + mRestingOffset;
        // Positive moves the spinner down from the top, negative up from the bottom; at density 2
        // the distance is 80 + 32 = 112px.
        return mDirection == SwipeRefreshLayoutDirection.TOP ? distance : -distance;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // While refreshing or without content, touches go straight to the children.
        if (!isEnabled() || mRefreshing || mTarget == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets tracking, and the first pointer is followed until UP or
                // CANCEL.
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    // The tracked pointer is missing from this event, so the gesture is left to
                    // the child.
                    return false;
                }
                startDragging(ev.getY(index));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = -1;
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture is delivered to onTouchEvent instead of the content.
        return mIsBeingDragged;
    }

    /**
     * Starts a pull once the finger has moved past the touch slop towards an end the content
     * cannot scroll further to.
     */
    private void startDragging(float y) {
        if (mIsBeingDragged) {
            return;
        }
        float dy = y - mInitialDownY;
        // Example: slop 16 and a down at 100; a move to 120 with the content at its top starts a
        // TOP pull measured from 116.
        if (dy > mTouchSlop && !canChildScrollUp()) {
            mDirection = SwipeRefreshLayoutDirection.TOP;
            mInitialMotionY = mInitialDownY + mTouchSlop;
            mIsBeingDragged = true;
            // The relayout moves the parked spinner to the chosen end before it shows.
            requestLayout();
        } else if (dy < -mTouchSlop && !canChildScrollDown()) {
            mDirection = SwipeRefreshLayoutDirection.BOTTOM;
            mInitialMotionY = mInitialDownY - mTouchSlop;
            mIsBeingDragged = true;
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                // Claims the gesture when no child took the DOWN, so later moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragging(y);
                if (mIsBeingDragged) {
                    // Until dragging starts the move is still consumed but changes nothing.
                    moveSpinner(pullDistance(y));
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (mIsBeingDragged && index >= 0) {
                    // The release point decides, through finishSpinner, whether the refresh
                    // starts.
                    finishSpinner(pullDistance(ev.getY(index)));
                }
                mIsBeingDragged = false;
                mActivePointerId = -1;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled pull is finished with zero distance, which falls short of any
                    // positive trigger and hides the spinner.
                    finishSpinner(0);
                }
                mIsBeingDragged = false;
                mActivePointerId = -1;
                return false;
            default:
                return true;
        }
    }

    private float pullDistance(float y) {
        float distance = mDirection == SwipeRefreshLayoutDirection.TOP ? y - mInitialMotionY : mInitialMotionY - y;
        // Travel back past the start clamps to 0; for TOP with a start of 116 and the finger at
        // 316 the pull is 100.
        return Math.max(0f, distance * DRAG_RATE);
    }

    private void moveSpinner(float pulled) {
        // Progress toward the trigger, capped at 1: a 64px pull with a 128px trigger gives 0.5.
        float fraction = Math.min(1f, pulled / mDistanceToTriggerSync);
        mCircleView.setVisibility(pulled > 0 ? VISIBLE : GONE);
        // The spinner travels with the pull up to the trigger distance, plus up to one diameter as
        // the fraction grows; in that example 64 + 80 * 0.5 = 104px.
        float travel = Math.min(pulled, mDistanceToTriggerSync) + mCircleDiameter * fraction;
        mCircleView.setTranslationY(mDirection == SwipeRefreshLayoutDirection.TOP ? travel : -travel);
        mProgress.setArrowEnabled(true);
        // Arc, arrow size and rotation all grow with the fraction and reach their full values at
        // the trigger.
        mProgress.setStartEndTrim(0f, 0.8f * fraction);
        mProgress.setArrowScale(fraction);
        mProgress.setProgressRotation(0.5f * fraction);
    }

    /**
     * A pull past the trigger distance starts the refresh; a shorter one is dropped.
     */
    private void finishSpinner(float pulled) {
        // Strictly greater, so a pull of exactly the trigger distance does not refresh.
        if (pulled > mDistanceToTriggerSync) {
            // setRefreshing parks the spinner and starts it before the listener is told, so the
            // listener already sees isRefreshing true and getDirection set.
            setRefreshing(true);
            if (mListener != null) {
                mListener.onRefresh(mDirection);
            }
        } else {
            // The spinner is hidden and reset to its parked spot without any animation.
            mCircleView.setVisibility(GONE);
            mCircleView.setTranslationY(0);
        }
    }
}
