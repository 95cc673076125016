/*
 * Shows queued messages as sliding banners, one at a time. enqueue appends a message and calls
 * showNext only when nothing is on screen. showNext polls the queue, gets a view from the
 * subclass's createBanner, and plays slide-in, stay and slide-out in sequence. When that sequence
 * ends without being cancelled, its listener removes the banner and calls showNext again, so the
 * queue drains by chaining. mShowing being non-null marks the chain as running, and clearAnim
 * breaks the chain by emptying the queue and cancelling the set.
 */
package qsbk.app.live.widget.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;

import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.anchor.LiveRoomListener;

/**
 * Room banners shown one at a time in arrival order: each slides in from the right, stays a
 * while and slides out to the left before the next one comes.
 */
public abstract class BannerQueueLayout<T extends LiveMessage> extends FrameLayout {

    /** More waiting banners than this drop the oldest. */
    static final int MAX_WAITING = 20;

    /**
     * FIFO order: the head is the oldest waiting message, and the banner on screen is no longer in
     * it.
     */
    private final LinkedList<T> mQueue = new LinkedList<>();
    /**
     * Non-null while a chain is running; null tells enqueue that it must start one.
     */
    private View mShowing;
    private AnimatorSet mAnimator;
    protected LiveRoomListener mListener;

    public BannerQueueLayout(Context context) {
        this(context, null);
    }

    public BannerQueueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveMessageListener(LiveRoomListener listener) {
        mListener = listener;
    }

    /** The view that shows one message. */
    protected abstract View createBanner(T message);

    /** How long a banner stays in place, in milliseconds. */
    protected long getStayMillis(T message) {
        return 3000;
    }

    protected void enqueue(T message) {
        if (message == null) {
            return;
        }
        // The cap counts only waiting messages. With 20 waiting, a new one removes the oldest
        // first, so the size stays at 20.
        if (mQueue.size() >= MAX_WAITING) {
            mQueue.removeFirst();
        }
        mQueue.add(message);
        // Without this check a second chain would start, and two banners would animate over each
        // other.
        if (mShowing == null) {
            showNext();
        }
    }

    private void showNext() {
        final T message = mQueue.poll();
        // An empty queue ends the chain, and clearing mShowing lets the next enqueue restart it.
        if (message == null) {
            mShowing = null;
            return;
        }
        final View banner = createBanner(message);
        mShowing = banner;
        addView(banner);
        // Before layout getWidth() is 0, so the screen width is used as the slide distance.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator in = ObjectAnimator.ofFloat(banner, View.TRANSLATION_X, width, 0).setDuration(500);
        // Holds translation at 0 as a timed pause, so a banner lives 500 + stay + 500 ms; with the
        // default 3000 ms stay that is 4000 ms.
        ObjectAnimator stay = ObjectAnimator.ofFloat(banner, View.TRANSLATION_X, 0, 0).setDuration(getStayMillis(message));
        ObjectAnimator out = ObjectAnimator.ofFloat(banner, View.TRANSLATION_X, 0, -width).setDuration(500);
        mAnimator = new AnimatorSet();
        mAnimator.playSequentially(in, stay, out);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Cancelling an AnimatorSet still calls onAnimationEnd after onAnimationCancel. This
            // per-banner flag stops clearAnim's cancel from chaining into the next banner.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(banner);
                if (!mCancelled) {
                    showNext();
                }
            }
        });
        mAnimator.start();
    }

    /** Drops the banner in view and those waiting. */
    public void clearAnim() {
        mQueue.clear();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        removeAllViews();
        mShowing = null;
    }

    public void releaseResource() {
        clearAnim();
    }
}
