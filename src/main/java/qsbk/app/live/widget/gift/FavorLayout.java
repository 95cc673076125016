/*
 * Turns each like into one to five heart ImageViews added at the bottom centre. Each heart has its
 * own AnimatorSet that, over 2500 ms, rises the layout's height, sways sideways, grows and fades.
 * When the set ends, its listener removes the heart. The child count is the only measure of hearts
 * in flight, so the cap is checked against it. The cap drops from 30 to 10 when the listener
 * reports overload or a low-end device.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.anchor.LiveRoomListener;

/**
 * Hearts (likes) rising from the bottom corner and swaying out of sight. The colour index picks
 * the heart's colour; a higher level makes a bigger heart; a count above one sends that many
 * hearts (up to five at once). Under load fewer hearts fly at the same time.
 */
public class FavorLayout extends FrameLayout {

    /**
     * Eight colours, picked by colour index modulo the array length.
     */
    static final int[] COLORS = {0xFFFF5A5F, 0xFFFF9F1C, 0xFFFFD23F, 0xFF3EC300, 0xFF2EC4B6, 0xFF3A86FF, 0xFF8338EC, 0xFFFF006E};
    private static final int MAX_HEARTS = 30;
    private static final int MAX_HEARTS_UNDER_LOAD = 10;

    private final Random mRandom = new Random();
    private LiveRoomListener mListener;

    public FavorLayout(Context context) {
        this(context, null);
    }

    public FavorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveMessageListener(LiveRoomListener listener) {
        mListener = listener;
    }

    public void addFavor(int colorIndex, int level, int count) {
        // A count of 0 or less still sends one heart, and a count of 9 sends five.
        int hearts = Math.max(1, Math.min(count, 5));
        int max = mListener != null && mListener.isMessageOverloadOrLowDevice() ? MAX_HEARTS_UNDER_LOAD : MAX_HEARTS;
        // Hearts are added inside the loop, so the child count grows as it runs. With a cap of 10,
        // 8 on screen and a count of 5, only 2 hearts are added. The delays are 0, 120, 240 ms and
        // so on.
        for (int i = 0; i < hearts && getChildCount() < max; i++) {
            addHeart(colorIndex, level, i * 120L);
        }
    }

    private void addHeart(int colorIndex, int level, long delay) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.live_favor_heart);
        // Takes the absolute value, then the modulo: index -3 uses colour 3, and index 9 uses
        // colour 1.
        heart.setColorFilter(COLORS[Math.abs(colorIndex) % COLORS.length], PorterDuff.Mode.SRC_ATOP);
        // Level is clamped to 0..4, so scale runs from 1.0 to 1.6. Level 2 gives 1.3, and 28dp
        // becomes about 36dp, truncated to whole pixels.
        float scale = 1f + Math.min(Math.max(level, 0), 4) * 0.15f;
        int size = (int) (ScreenUtils.dp2Px(28) * scale);
        addView(heart, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Before layout the height is 0, so a 300dp rise is used instead.
        int height = getHeight() > 0 ? getHeight() : ScreenUtils.dp2Px(300);
        // A random offset within ±40dp. X moves out to it and then back past centre to minus half
        // of it.
        float sway = (mRandom.nextFloat() - 0.5f) * ScreenUtils.dp2Px(80);
        AnimatorSet set = new AnimatorSet();
        // The alpha keyframes 1, 1, 0 hold full opacity for the first half and fade over the
        // second.
        set.playTogether(
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0, -height),
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0, sway, -sway / 2),
                ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.4f, 1f),
                ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.4f, 1f),
                ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 1f, 0f));
        set.setDuration(2500);
        // The delay only staggers when each heart's animation starts; the view itself is added
        // right away.
        set.setStartDelay(delay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        set.start();
    }

    public void releaseResource() {
        removeAllViews();
    }
}
