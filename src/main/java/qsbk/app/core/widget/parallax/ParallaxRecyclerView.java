/*
 * Stretches a header view by rewriting its layout height while touches are handled.
 * setImageViewToParallax records the resting height and a maximum of resting height times the zoom
 * ratio; onTouchEvent then grows or shrinks the header while the list cannot scroll up, consuming
 * those moves, and on release animates the height back and may call the refresh listener. Until a
 * header with a positive height is set, every touch goes straight to RecyclerView.
 */
package qsbk.app.core.widget.parallax;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list with a header image that stretches when the list, already at its top, is pulled further
 * down; the image springs back on release. A pull that stretched the image past half of its room
 * refreshes.
 */
public class ParallaxRecyclerView extends RecyclerView {
    /**
     * Finger travel is halved before it changes the header height.
     */
    private static final float DRAG_RATE = 0.5f;

    private View mImageView;
    private int mImageViewHeight;
    private int mMaxImageViewHeight;
    private double mZoomRatio = 2.0;
    /**
     * Last raw Y of the finger, or -1 between gestures.
     */
    private float mLastY = -1;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;
    private ValueAnimator mResetAnimator;

    public ParallaxRecyclerView(Context context) {
        super(context);
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * The header image that stretches; its present height is its resting height.
     */
    public void setImageViewToParallax(View imageView) {
        mImageView = imageView;
        // Before layout getHeight is 0, so the measured height and then the declared layout height
        // are tried; a non-positive result such as MATCH_PARENT or WRAP_CONTENT leaves the
        // stretching off, as onTouchEvent checks.
        mImageViewHeight = imageView.getHeight() > 0 ? imageView.getHeight() : imageView.getMeasuredHeight();
        if (mImageViewHeight <= 0 && imageView.getLayoutParams() != null) {
            mImageViewHeight = imageView.getLayoutParams().height;
        }
        // With the default ratio of 2.0, a 300px header may stretch to 600px.
        mMaxImageViewHeight = (int) (mImageViewHeight * mZoomRatio);
    }

    public boolean hasSetParallaxImageView() {
        return mImageView != null;
    }

    /**
     * How far the image may stretch, as a multiple of its resting height.
     */
    public void setViewsBounds(double zoomRatio) {
        mZoomRatio = zoomRatio;
        // The ratio is stored as well, so it still holds if setImageViewToParallax is called
        // afterwards.
        mMaxImageViewHeight = (int) (mImageViewHeight * zoomRatio);
    }

    private int currentImageHeight() {
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        // Prefers the height written into the layout params by setImageHeight, which may not be
        // laid out yet, and falls back to the laid-out height.
        return lp != null && lp.height > 0 ? lp.height : mImageView.getHeight();
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        // Without layout params the height cannot be changed and the header stays as it is.
        if (lp != null) {
            lp.height = height;
            mImageView.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mImageView == null || mImageViewHeight <= 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                if (mResetAnimator != null) {
                    // A new touch stops a spring-back under way, so the header can be caught
                    // mid-animation.
                    mResetAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // If DOWN was not seen, the first move only sets the baseline and gives a dy of 0.
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = currentImageHeight();
                // Stretching happens only with the list at its top, and either when pulling down
                // or when the header is already stretched, so pushing up first shrinks the header
                // before the list scrolls.
                if (!canScrollVertically(-1) && (dy > 0 || height > mImageViewHeight)) {
                    // Clamped between resting and maximum: with resting 300, maximum 600, current
                    // height 300 and dy 40, the new height is 320.
                    int newHeight = (int) Math.max(mImageViewHeight, Math.min(mMaxImageViewHeight, height + dy * DRAG_RATE));
                    if (newHeight != height) {
                        setImageHeight(newHeight);
                    }
                    // While stretched the move is consumed so RecyclerView does not scroll too; at
                    // resting height it falls through to normal scrolling.
                    if (newHeight > mImageViewHeight) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                int height = currentImageHeight();
                if (height > mImageViewHeight) {
                    // Only a real UP refreshes, and only past half the room: with resting 300 and
                    // maximum 600 the stretch must exceed 150, so 460 refreshes and 440 does not;
                    // CANCEL only springs back.
                    boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && height - mImageViewHeight > (mMaxImageViewHeight - mImageViewHeight) / 2;
                    springBack(height);
                    if (refresh && mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void springBack(int fromHeight) {
        // Animates from the released height down to the resting height in 200 ms, writing each
        // value through setImageHeight; the animator is kept so the next DOWN can cancel it.
        mResetAnimator = ValueAnimator.ofInt(fromHeight, mImageViewHeight);
        mResetAnimator.setDuration(200);
        mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setImageHeight((Integer) animation.getAnimatedValue());
            }
        });
        mResetAnimator.start();
    }
}
