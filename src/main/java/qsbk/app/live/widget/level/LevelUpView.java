/*
 * Builds a vertical column of a 64 dp avatar, a fixed title and the level text, hidden until
 * showLevelUp is called. showLevelUp binds the user and plays one animation set: a 300 ms scale-in
 * from 0.3, a three-second hold, then a 500 ms fade, after which the view is set to GONE. A new
 * call cancels the running set before starting its own.
 */
package qsbk.app.live.widget.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.anchor.LevelTextHelper;

/** The user's level-up notice: avatar and new level pop up, stay three seconds and fade. */
public class LevelUpView extends LinearLayout {
    private final ImageView ivAvatar;
    private final TextView tvLevel;
    private final TextView tvTitle;
    private AnimatorSet mAnimator;

    public LevelUpView(Context context) {
        this(context, null);
    }

    public LevelUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(GONE);
        ivAvatar = new ImageView(context);
        int size = ScreenUtils.dp2Px(64);
        addView(ivAvatar, new LayoutParams(size, size));
        tvTitle = new TextView(context);
        tvTitle.setTextColor(0xFFFFFFFF);
        tvTitle.setText(R.string.live_level_up_title);
        addView(tvTitle);
        tvLevel = new TextView(context);
        tvLevel.setTextColor(0xFFFFFFFF);
        addView(tvLevel);
    }

    public void showLevelUp(String avatar, int level) {
        // The default avatar goes in first so a previous user's picture is not shown while the new
        // one loads. An empty url keeps the default.
        ivAvatar.setImageResource(R.drawable.live_default_avatar);
        if (!TextUtils.isEmpty(avatar)) {
            AppHelper.getInstance().getImageProvider().getCacheBitmap(getContext(), avatar, new ImageLoader.BitmapCallback() {
                @Override
                public void call(final Bitmap bitmap) {
                    // post applies the bitmap on the view's UI thread.
                    ivAvatar.post(new Runnable() {
                        @Override
                        public void run() {
                            ivAvatar.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void fail() {
                    ivAvatar.setImageResource(R.drawable.live_default_avatar);
                }
            });
        }
        LevelTextHelper.setLevelText(tvLevel, level);
        if (mAnimator != null) {
            // Cancelling fires the old set's end listener, which sets GONE, so VISIBLE must be set
            // after this line.
            mAnimator.cancel();
        }
        setVisibility(VISIBLE);
        // Restores alpha that a fade cut short may have left below 1.
        setAlpha(1f);
        AnimatorSet popIn = new AnimatorSet();
        popIn.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, 0.3f, 1f), ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.3f, 1f));
        popIn.setDuration(300);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).setDuration(500);
        // The fade follows the 300 ms pop-in plus this 3000 ms delay, so the notice is gone 3800
        // ms after it starts.
        fadeOut.setStartDelay(3000);
        mAnimator = new AnimatorSet();
        mAnimator.playSequentially(popIn, fadeOut);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        mAnimator.start();
    }
}
