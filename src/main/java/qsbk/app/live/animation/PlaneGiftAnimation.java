/*
 * Flies a full-width plane image across the screen from left to right and moves the user info
 * layout with it. onLoadAnim gives both views the same animator timing, so they stay locked
 * together. The plane is removed and postNextAnim is called only when the plane's animator ends.
 */
package qsbk.app.live.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.live.R;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class PlaneGiftAnimation extends BaseGiftAnim {


    /**
     * The plane spans the full width mWidth, and its height is 0.6 of that.
     */
    private int planeWidth;
    private int planeHeight;

    /**
     * Translates the view by mWidth + planeWidth in three phases while it climbs by mHeight / 8.
     * The first half is covered in 1 s, the next eighth drifts slowly over 5 s, and the last 3/8
     * exits in 1 s.
     */
    private AnimatorSet getPlaneFullAnimator(View planeFull1) {
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet set1 = new AnimatorSet();
        // For example, with mWidth 1080 the plane moves 1080 px in 1 s, 270 px in 5 s and 810 px
        // in 1 s. With mHeight 1920 it rises 120 px, then 150 px, then 240 px in total.
        set1.playTogether(ObjectAnimator.ofFloat(planeFull1, View.TRANSLATION_X, 0, (mWidth + planeWidth) * 1 / 2), ObjectAnimator.ofFloat(planeFull1, View.TRANSLATION_Y, 0, -mHeight / 8 * 1 / 2));
        set1.setDuration(1000 * 1);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(ObjectAnimator.ofFloat(planeFull1, View.TRANSLATION_X, (mWidth + planeWidth) * 1 / 2, (mWidth + planeWidth) * 5 / 8), ObjectAnimator.ofFloat(planeFull1, View.TRANSLATION_Y, -mHeight / 8 * 1 / 2, -mHeight / 8 * 5 / 8));
        set2.setDuration(1000 * 5);

        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(ObjectAnimator.ofFloat(planeFull1, View.TRANSLATION_X, (mWidth + planeWidth) * 5 / 8, mWidth + planeWidth), ObjectAnimator.ofFloat(planeFull1, View.TRANSLATION_Y, -mHeight / 8 * 5 / 8, -mHeight / 8));
        set3.setDuration(1000);

        animatorSet.playSequentially(set1, set2, set3);
        animatorSet.setTarget(planeFull1);
        return animatorSet;
    }

    private void setPlanePosition(ImageView planeFull1) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(planeWidth, planeHeight);
        lp.topMargin = mHeight / 4;
        // A left margin of -planeWidth places the plane fully off screen on the left, so a
        // translation of mWidth + planeWidth carries it fully off the right edge.
        lp.leftMargin = -planeWidth;
        planeFull1.setLayoutParams(lp);
        addView(planeFull1);
    }

    @Override
    public void attach(Context context, LargeGiftLayout parent) {
        super.attach(context, parent);
        planeWidth = mWidth;
        planeHeight = (int) (planeWidth * 0.6);
    }

    @Override
    public void onLoadAnim(GiftMessage4 message) {
        Bitmap planeBitmap = getGiftBitmap(R.drawable.live_plane_full);
        if (termAnimIfBitmapInvalid(message, planeBitmap)) return;

        final ImageView planeFull1 = new ImageView(context);
        planeFull1.setImageBitmap(planeBitmap);
        setPlanePosition(planeFull1);

        AnimatorSet planeAnim1 = getPlaneFullAnimator(planeFull1);
        // Uses the same path and timing for the user info layout, so it travels in step with the
        // plane.
        AnimatorSet planeAnim2 = getPlaneFullAnimator(parent.mUserInfoLayout);
        // Only the plane animator gets a listener. Both sets last the same 7 s, so this listener
        // runs when the user info stops as well.
        planeAnim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(planeFull1);
                postNextAnim();
            }
        });
        planeAnim1.start();
        planeAnim2.start();
    }

    @Override
    public long getGiftId() {
        return 15;
    }

    @Override
    protected void setUserInfoPosition(View userInfoLayout) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(userInfoLayout.getWidth(), userInfoLayout.getHeight());
        lp.topMargin = mHeight / 4;
        // Puts the user info's center at -planeWidth / 2, the same as the plane's center, and its
        // top matches the plane's top at mHeight / 4.
        lp.leftMargin = -(planeWidth + userInfoLayout.getWidth()) / 2;
        userInfoLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(userInfoLayout, View.VISIBLE);
        userInfoLayout.setLayoutParams(lp);
    }
}
