/*
 * Shows a box image with its name and description, shaking while it waits, then opened and hidden
 * on a timer. The view is its own Runnable: run hides it, and removeCallbacks(this) and
 * postDelayed(this, …) cancel and start that timer. showBigGiftBox starts an endless shake.
 * openBigGiftBox stops the shake and schedules the hide after OPENED_SHOW_MILLIS, and release
 * stops both.
 */
package qsbk.app.live.widget.live;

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
import qsbk.app.live.model.BigGiftMessage;
import qsbk.app.live.model.BoxMessage;

/**
 * The room's big gift box: shown with its picture and name when one is sent (types 118/119),
 * opened with what it held (type 131), then gone a few seconds later.
 */
public class BigGiftBoxView extends LinearLayout implements Runnable {
    private static final long OPENED_SHOW_MILLIS = 5000;
    private final ImageView ivBox;
    private final TextView tvName;
    private final TextView tvDesc;
    private AnimatorSet mShake;

    public BigGiftBoxView(Context context) {
        this(context, null);
    }

    public BigGiftBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        ivBox = new ImageView(context);
        int size = ScreenUtils.dp2Px(72);
        addView(ivBox, new LayoutParams(size, size));
        tvName = new TextView(context);
        tvName.setTextColor(0xFFFFFFFF);
        addView(tvName);
        tvDesc = new TextView(context);
        tvDesc.setTextColor(0xFFFFE86B);
        addView(tvDesc);
    }

    public void showBigGiftBox(BigGiftMessage message) {
        // Cancels a pending hide from an earlier opened box so it cannot hide this one.
        removeCallbacks(this);
        // bind takes a BoxMessage, so a BigGiftMessage is passed in as one.
        bind(message);
        setVisibility(VISIBLE);
        if (mShake != null) {
            mShake.cancel();
        }
        mShake = new AnimatorSet();
        ObjectAnimator rotate = ObjectAnimator.ofFloat(ivBox, View.ROTATION, 0, -8, 8, -8, 8, 0);
        // Swings between -8 and 8 degrees every 1200 ms with no end. Only openBigGiftBox, another
        // show or release stops it.
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.setDuration(1200);
        mShake.play(rotate);
        mShake.start();
    }

    public void openBigGiftBox(BoxMessage message) {
        if (mShake != null) {
            mShake.cancel();
            mShake = null;
        }
        // A cancelled rotation stays at whatever angle it reached, so the box is set upright here.
        ivBox.setRotation(0);
        bind(message);
        setVisibility(VISIBLE);
        removeCallbacks(this);
        // Replaces any earlier timer, so the box hides 5 seconds after the latest open.
        postDelayed(this, OPENED_SHOW_MILLIS);
    }

    private void bind(BoxMessage message) {
        tvName.setText(message.getName());
        tvDesc.setText(message.getDesc());
        // The default box picture shows until the message's image loads. An empty url keeps the
        // default.
        ivBox.setImageResource(R.drawable.live_big_gift_box);
        String image = message.getImage();
        if (!TextUtils.isEmpty(image)) {
            AppHelper.getInstance().getImageProvider().getCacheBitmap(getContext(), image, new ImageLoader.BitmapCallback() {
                @Override
                public void call(final Bitmap bitmap) {
                    ivBox.post(new Runnable() {
                        @Override
                        public void run() {
                            ivBox.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void fail() {
                    ivBox.setImageResource(R.drawable.live_big_gift_box);
                }
            });
        }
    }

    /** The opened box goes away. */
    @Override
    public void run() {
        setVisibility(GONE);
    }

    public void release() {
        // Leaves no pending hide and no running shake, then hides the view.
        removeCallbacks(this);
        if (mShake != null) {
            mShake.cancel();
            mShake = null;
        }
        setVisibility(GONE);
    }
}
