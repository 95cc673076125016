/*
 * Runs barrages on LANE_COUNT lanes. addBarrage queues a message, and showNext gives the queue's
 * head to each lane that is neither busy nor removed, in lane order. launch adds a TextView at the
 * lane's offset and animates it at constant speed from off the right edge to off the left. A lane
 * is freed once: when the text's tail passes a margin inside the right edge, or else when the run
 * ends. Each freeing calls showNext, so waiting barrages flow in. mRunning keeps the live
 * animators so that releaseResource can cancel them.
 */
package qsbk.app.live.widget.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.BarrageMessage;
import qsbk.app.live.ui.anchor.LiveRoomListener;

/**
 * Paid barrages (danmaku) crossing the room from right to left on a few lanes. A lane takes a new
 * barrage once the previous one has fully entered; barrages wait while every lane is busy.
 */
public class BarrageLayout extends FrameLayout {

    /**
     * The lane index times 40dp gives the lane's top offset, so lane 2 sits 80dp down.
     */
    static final int LANE_COUNT = 3;
    /**
     * Every barrage takes this long whatever its width, so longer text moves faster.
     */
    private static final long CROSS_MILLIS = 7000;

    private final LinkedList<BarrageMessage> mQueue = new LinkedList<>();
    /**
     * True from launch until the barrage's tail has entered, or until its run ends.
     */
    private final boolean[] mLaneBusy = new boolean[LANE_COUNT];
    /**
     * Set only by removeBarrageLine; releaseResource resets the busy flags but leaves these as
     * they are.
     */
    private final boolean[] mLaneRemoved = new boolean[LANE_COUNT];
    private final List<ObjectAnimator> mRunning = new ArrayList<>();
    private LiveRoomListener mListener;

    public BarrageLayout(Context context) {
        this(context, null);
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveMessageListener(LiveRoomListener listener) {
        mListener = listener;
    }

    public void addBarrage(BarrageMessage message) {
        if (message == null) {
            return;
        }
        mQueue.add(message);
        showNext();
    }

    private void showNext() {
        // The loop stops as soon as the queue is empty, so one pass launches at most three
        // barrages.
        for (int lane = 0; lane < LANE_COUNT && !mQueue.isEmpty(); lane++) {
            if (!mLaneBusy[lane] && !mLaneRemoved[lane]) {
                launch(lane, mQueue.removeFirst());
            }
        }
    }

    /** Takes a lane out of use (an embedded game covers it); barrages already on it finish their run. */
    public void removeBarrageLine(int index) {
        // An index outside 0..LANE_COUNT-1 is ignored.
        if (index >= 0 && index < LANE_COUNT) {
            mLaneRemoved[index] = true;
        }
    }

    private void launch(final int lane, final BarrageMessage message) {
        mLaneBusy[lane] = true;
        final TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setTextColor(0xFFFFFFFF);
        tv.setBackgroundResource(R.drawable.live_barrage_bg);
        String name = message.getUserName();
        tv.setText(name != null ? name + ": " + message.getContent() : message.getContent());
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !message.isMysteryMan()) {
                    mListener.onAnimAvatarClick(message.getConvertedUser());
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = lane * ScreenUtils.dp2Px(40);
        addView(tv, lp);
        // Measuring with UNSPECIFIED gives the full single-line width before layout, which the end
        // point and the release test need.
        tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final int textWidth = tv.getMeasuredWidth();
        // The text starts fully off the right edge and ends fully off the left. For example, a
        // 1080 px layout and 300 px text cover 1380 px in 7000 ms.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(tv, View.TRANSLATION_X, width, -textWidth);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(CROSS_MILLIS);
        // A one-element array lets both listeners share the flag, so the lane is freed, and
        // showNext called, exactly once.
        final boolean[] released = new boolean[1];
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                // Once the text's tail is in, the lane can take the next barrage.
                if (!released[0] && (Float) animation.getAnimatedValue() + textWidth < width - ScreenUtils.dp2Px(20)) {
                    // At 3x density the margin is 60 px. With a width of 1080 and a textWidth of
                    // 300, this fires once the translation drops below 720.
                    released[0] = true;
                    mLaneBusy[lane] = false;
                    showNext();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning.remove(animator);
                removeView(tv);
                // Frees the lane here when the threshold was never crossed during the run, for
                // example after a cancel.
                if (!released[0]) {
                    released[0] = true;
                    mLaneBusy[lane] = false;
                    showNext();
                }
            }
        });
        mRunning.add(animator);
        animator.start();
    }

    public void releaseResource() {
        // The queue is cleared before cancelling, so the showNext calls from the end callbacks
        // find nothing to launch.
        mQueue.clear();
        // Iterates over a copy because each cancel's onAnimationEnd removes its animator from
        // mRunning; changing the live list mid-loop would throw ConcurrentModificationException.
        for (ObjectAnimator animator : new ArrayList<>(mRunning)) {
            animator.cancel();
        }
        mRunning.clear();
        removeAllViews();
        for (int i = 0; i < LANE_COUNT; i++) {
            mLaneBusy[i] = false;
        }
    }
}
