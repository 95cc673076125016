/*
 * A full-screen countdown digit that the caller drives one value at a time through setCurrentTime.
 * Each new value swaps in a drawable looked up by name and plays a one-second scale-and-fade
 * animation. The value 0 hides the view once its animation finishes.
 */
package qsbk.app.live.widget.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.live.R;

public class PkCountDownView extends FrameLayout {

    private ImageView mPkCountDownIv;

    /**
     * Starts at 0, so a first call with 0 is ignored as a repeat and leaves the view untouched.
     */
    private long mCurrentTime = 0;

    public PkCountDownView(Context context) {
        this(context, null);
    }

    public PkCountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.pk_count_down_view, this);
        mPkCountDownIv = findViewById(R.id.iv_pk_count_down);
    }

    public void setCurrentTime(long currentTime) {
        // Repeated values are skipped, so calling this several times per second with the same
        // number does not restart the animation.
        if (mCurrentTime != currentTime) {
            mCurrentTime = currentTime;
            // The drawable is resolved by name at runtime. For example, 3 looks up
            // icon_pk_count_down_3 in this package's drawables.
            int iconResId = getResources().getIdentifier("icon_pk_count_down_" + mCurrentTime, "drawable", getContext().getPackageName());
            mPkCountDownIv.setImageResource(iconResId);
            // The digit shrinks from 1.2x to 0.7x while fading in from transparent over the same
            // 1000 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPkCountDownIv, View.SCALE_X, 1.2f, 0.7f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPkCountDownIv, View.SCALE_Y, 1.2f, 0.7f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mPkCountDownIv, View.ALPHA, 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleX, scaleY, alpha);
            animatorSet.setDuration(1000);
            // Only the final value attaches a listener, which hides the whole view when its
            // animation ends.
            if (mCurrentTime == 0) {
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                        VdsAgent.onSetViewVisibility(PkCountDownView.this, GONE);
                    }
                });
            }
            animatorSet.start();
            // The view is made visible on every change, so a hidden view reappears as soon as a
            // new non-repeated value arrives.
            setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(this, VISIBLE);
        }
    }
}
