/*
 * Plays a full-screen gift scene in which a dark backdrop fades in, a goddess image rises from the
 * lower left, a moon slides in from the top right, and the sender's info panel settles above the
 * moon. attach derives the image sizes from mWidth and mHeight. onLoadAnim then loads the bitmaps,
 * adds and positions the views, builds one AnimatorSet per view and starts all four together. Each
 * set runs 7500 ms, so the phases line up. The views are removed in the end listeners, and the
 * goddess set's end also calls postNextAnim. attach must run before onLoadAnim, because the sizes
 * it fills feed every margin and offset.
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

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.widget.gift.LargeGiftLayout;

/**
 * 月亮女神
 */
public class MoonGoddessGift extends BaseGiftAnim {
    public MoonGoddessGift() {
    }

    /**
     * Pixel sizes filled by attach and reused by the layout and animator builders below.
     */
    private int moonWidth, moonHeight, moonGoddessWidth, moonGoddessHeight;

    @Override
    public void attach(Context context, LargeGiftLayout parent) {
        super.attach(context, parent);
        // With mWidth 1080 this gives a goddess of 864 x 649 (864 / 1.33 = 649.6, truncated) and a
        // moon of 540 x 540. moonHeight is taken from mWidth too, which keeps the moon square.
        moonGoddessWidth = (int) (mWidth * 0.8);
        moonGoddessHeight = (int) (moonGoddessWidth / 1.33);
        moonWidth = (int) (mWidth * 0.5);
        moonHeight = (int) (mWidth * 0.5);
    }

    /**
     * The backdrop's alpha goes 0 to 0.3 over 2500 ms, holds for 3000 ms, then falls to 0 over
     * 2000 ms, for 7500 ms in total.
     */
    private AnimatorSet getBgAnimator(final View bgView) {
        AnimatorSet fadeInAnim = new AnimatorSet();
        AnimatorSet keepAnim = new AnimatorSet();
        AnimatorSet fadeOutAnim = new AnimatorSet();
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(bgView, View.ALPHA, 0f, 0.3f);
        fadeInAnim.setDuration(2500);
        fadeInAnim.play(fadeIn);

        // The animator runs from 0.3 to 0.3, so it changes nothing and only spends time. Without
        // it the fade-out would begin at 2.5 s rather than 5.5 s.
        ObjectAnimator keep = ObjectAnimator.ofFloat(bgView, View.ALPHA, 0.3f, 0.3f);
        keepAnim.setDuration(3000);
        keepAnim.play(keep);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(bgView, View.ALPHA, 0.3f, 0f);
        fadeOutAnim.setDuration(2000);
        fadeOutAnim.play(fadeOut);

        animatorSet.playSequentially(fadeInAnim, keepAnim, fadeOutAnim);
        return animatorSet;
    }

    /**
     * The goddess is laid out one width beyond the left edge, with its top at 0.75 * mHeight. This
     * set moves her to the center, bobs her there, then drifts her up and right while she fades to
     * half alpha and shrinks to 0.8.
     */
    private AnimatorSet getMoonGoddessAnimator(final ImageView moonGoddess) {
        AnimatorSet enterAnim = new AnimatorSet();
        AnimatorSet keepAnim = new AnimatorSet();
        AnimatorSet exitAnim = new AnimatorSet();
        AnimatorSet animatorSet = new AnimatorSet();

        // Shifting right by (mWidth + gw) / 2 centers her. With 1080 and 864, centerX is 972, so
        // the left edge moves from -864 to 108, which equals (1080 - 864) / 2. With mHeight 1920,
        // keepY is 480 + 162 = 642, so her top rises from 1440 to 798.
        int centerX = (int) ((mWidth + moonGoddessWidth) * 0.5);
        int keepY = (int) (mHeight * 0.25 + moonGoddessHeight * 0.25);
        // The exit offsets equal the moon's exit movement in getMoonAnimator, so the goddess and
        // the moon leave together.
        int exitX = (int) (centerX + (mWidth + moonWidth) * 0.5);
        int exitY = (int) (keepY + (mHeight - moonWidth) * 0.5);

        ObjectAnimator enterX = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_X, 0, centerX);
        ObjectAnimator enterY = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, 0, -keepY);
        ObjectAnimator enterAlpha = ObjectAnimator.ofFloat(moonGoddess, View.ALPHA, 1, 1);
        ObjectAnimator enterScaleX = ObjectAnimator.ofFloat(moonGoddess, View.SCALE_X, 1.2f, 1);
        ObjectAnimator enterScaleY = ObjectAnimator.ofFloat(moonGoddess, View.SCALE_Y, 1.2f, 1);
        enterAnim.playTogether(enterX, enterY, enterAlpha, enterScaleX, enterScaleY);
        enterAnim.setDuration(2500);

        // She bobs ±10dp around -keepY. AnimatorSet.setDuration(600) applies to each of the five
        // child animators, so the hover lasts 3000 ms and the whole sequence 7500 ms.
        int lightening = ScreenUtils.dp2Px(10);
        ObjectAnimator mid1 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -keepY, -(keepY + lightening));
        ObjectAnimator mid2 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -(keepY + lightening), -(keepY - lightening));
        ObjectAnimator mid3 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -(keepY - lightening), -(keepY + lightening));
        ObjectAnimator mid4 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -(keepY + lightening), -(keepY - lightening));
        ObjectAnimator keep = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -(keepY - lightening), -keepY);
        keepAnim.playSequentially(mid1, mid2, mid3, mid4, keep);
        keepAnim.setDuration(600);

        ObjectAnimator exit1 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_X, centerX, exitX);
        ObjectAnimator exit2 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -keepY, -exitY);
        ObjectAnimator exitAlpha = ObjectAnimator.ofFloat(moonGoddess, View.ALPHA, 1, 0.5f);
        ObjectAnimator exitScaleX = ObjectAnimator.ofFloat(moonGoddess, View.SCALE_X, 1, 0.8f);
        ObjectAnimator exitScaleY = ObjectAnimator.ofFloat(moonGoddess, View.SCALE_Y, 1, 0.8f);
        exitAnim.playTogether(exit1, exit2, exitAlpha, exitScaleX, exitScaleY);
        exitAnim.setDuration(2000);

        animatorSet.playSequentially(enterAnim, keepAnim, exitAnim);
        return animatorSet;
    }

    /**
     * The moon is laid out just past the right edge at the top. The set waits 1000 ms, glides to
     * the screen center over 1500 ms, holds there for 3000 ms, then returns to its start over 2000
     * ms.
     */
    private AnimatorSet getMoonAnimator(final ImageView moon) {
        AnimatorSet resetAnim = new AnimatorSet();
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        AnimatorSet keepAnim = new AnimatorSet();
        AnimatorSet exitAnim = new AnimatorSet();
        AnimatorSet animatorSet = new AnimatorSet();

        // With mWidth 1080, mHeight 1920 and moon 540, centerX is 810, so the left edge goes from
        // 1080 to 270 = (1080 - 540) / 2. centerY is 690, so the top goes from 0 to 690, which
        // centers the moon. moonWidth stands in for the height, and that works only because the
        // moon is square.
        int centerX = (int) ((mWidth + moonWidth) * 0.5);
        int centerY = (int) ((mHeight - moonWidth) * 0.5);

        // This holds translationX at 0, so it only delays the moon's entry by 1000 ms. Entry then
        // ends at 2500 ms, when the info panel also arrives.
        ObjectAnimator reset = ObjectAnimator.ofFloat(moon, View.TRANSLATION_X, 0, 0);
        resetAnim.playTogether(reset);
        resetAnim.setDuration(1000);

        ObjectAnimator enterX = ObjectAnimator.ofFloat(moon, View.TRANSLATION_X, 0, -centerX);
        ObjectAnimator enterY = ObjectAnimator.ofFloat(moon, View.TRANSLATION_Y, 0, centerY);
        ObjectAnimator enterAlpha = ObjectAnimator.ofFloat(moon, View.ALPHA, 0.2f, 1);
        ObjectAnimator enterScaleX = ObjectAnimator.ofFloat(moon, View.SCALE_X, 0.8f, 1);
        ObjectAnimator enterScaleY = ObjectAnimator.ofFloat(moon, View.SCALE_Y, 0.8f, 1);

        enterAnimatorSet.playTogether(enterX, enterY, enterAlpha, enterScaleX, enterScaleY);
        enterAnimatorSet.setDuration(1500);

        ObjectAnimator keep = ObjectAnimator.ofFloat(moon, View.TRANSLATION_X, -centerX, -centerX);
        keepAnim.playTogether(keep);
        keepAnim.setDuration(3000);

        ObjectAnimator exit1 = ObjectAnimator.ofFloat(moon, View.TRANSLATION_X, -centerX, 0);
        ObjectAnimator exit2 = ObjectAnimator.ofFloat(moon, View.TRANSLATION_Y, centerY, 0);
        ObjectAnimator exitAlpha = ObjectAnimator.ofFloat(moon, View.ALPHA, 1, 0.5f);
        ObjectAnimator exitScaleX = ObjectAnimator.ofFloat(moon, View.SCALE_X, 1, 0.8f);
        ObjectAnimator exitScaleY = ObjectAnimator.ofFloat(moon, View.SCALE_Y, 1, 0.8f);
        exitAnim.playTogether(exit1, exit2, exitAlpha, exitScaleX, exitScaleY);
        exitAnim.setDuration(2000);

        animatorSet.playSequentially(resetAnim, enterAnimatorSet, keepAnim, exitAnim);
        return animatorSet;
    }

    /**
     * 跟换用户信息的位置
     */
    private AnimatorSet getChangEUserInfoAnimator(View userInfo) {
        // The info panel starts at the goddess's off-screen margin. It is carried so that its
        // bottom sits 10dp above the centered moon, waits there, then leaves along the moon's exit
        // path.
        AnimatorSet enterSet = new AnimatorSet();
        AnimatorSet keepSet = new AnimatorSet();
        AnimatorSet exitSet = new AnimatorSet();
        AnimatorSet animatorSet = new AnimatorSet();

        // These are the current measured sizes of the panel. Before the panel has been laid out
        // they are 0, and the offsets below then treat it as having no size.
        int friendWidth = parent.mUserInfoLayout.getWidth();
        int friendHeight = parent.mUserInfoLayout.getHeight();


        // From leftMargin -gw, this offset centers the panel. With a panel width of 300,
        // moonStartX is 864 + 540 - 150 = 1254, so the left edge ends at 390 = (1080 - 300) / 2.
        int moonStartX = (int) (moonGoddessWidth + mWidth * 0.5 - friendWidth * 0.5);
        // The layout top is 0.75 * H + 0.25 * gh. Subtracting this value leaves a final top of (H
        // - moonHeight) / 2 - fh - 10dp. That is 690 - fh - 10dp in the example, which puts the
        // panel directly above the centered moon.
        int moonStartY = (int) (mHeight * 0.75 - (mHeight - moonHeight) * 0.5 + moonGoddessHeight * 0.25) + (friendHeight + ScreenUtils.dp2Px(10));

        // The same exit vector as the moon keeps the panel attached to the moon as it leaves.
        int moonEndX = (int) (moonStartX + (mWidth + moonWidth) * 0.5);
        int moonEndY = (int) (moonStartY + (mHeight - moonWidth) * 0.5);

        ObjectAnimator enterX = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_X, 0, moonStartX);
        ObjectAnimator enterY = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_Y, 0, -moonStartY);
        ObjectAnimator enterAlpha = ObjectAnimator.ofFloat(userInfo, View.ALPHA, 1, 1);
        ObjectAnimator enterScaleX = ObjectAnimator.ofFloat(userInfo, View.SCALE_X, 1f, 1f);
        ObjectAnimator enterScaleY = ObjectAnimator.ofFloat(userInfo, View.SCALE_Y, 1f, 1f);
        enterSet.playTogether(enterX, enterY, enterAlpha, enterScaleX, enterScaleY);
        enterSet.setDuration(2500);

        ObjectAnimator holdX = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_X, moonStartX, moonStartX);
        keepSet.playTogether(holdX);
        keepSet.setDuration(3000);

        ObjectAnimator exitX = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_X, moonStartX, moonEndX);
        ObjectAnimator exitY = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_Y, -moonStartY, -moonEndY);
        ObjectAnimator exitAlpha = ObjectAnimator.ofFloat(userInfo, View.ALPHA, 1, 0.5f);
        ObjectAnimator exitScaleX = ObjectAnimator.ofFloat(userInfo, View.SCALE_X, 1, 1);
        ObjectAnimator exitScaleY = ObjectAnimator.ofFloat(userInfo, View.SCALE_Y, 1, 1);
        exitSet.playTogether(exitX, exitY, exitAlpha, exitScaleX, exitScaleY);
        exitSet.setDuration(2000);

        animatorSet.playSequentially(enterSet, keepSet, exitSet);
        return animatorSet;
    }

    private void setBg(final ImageView bg) {
        // -1 is MATCH_PARENT in both directions, so the backdrop covers the whole layout.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(-1, -1);
        bg.setVisibility(View.VISIBLE);
        bg.setLayoutParams(lParams);
        addView(bg);
    }

    private void setMoonGoddessPosition(final ImageView moonGoddess) {
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(moonGoddessWidth, moonGoddessHeight);
        lParams.topMargin = (int) (mHeight * 0.75);
        lParams.leftMargin = -moonGoddessWidth;
        moonGoddess.setVisibility(View.VISIBLE);
        moonGoddess.setLayoutParams(lParams);
        addView(moonGoddess);
    }

    /**
     * ALIGN_PARENT_RIGHT together with a negative rightMargin of moonWidth places the moon just
     * outside the right edge. getMoonAnimator measures its translations from this spot.
     */
    private void setMoonPosition(final ImageView moon) {
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(moonWidth, moonHeight);
        lParams.topMargin = 0;
        lParams.rightMargin = -moonWidth;
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moon.setVisibility(View.VISIBLE);
        moon.setLayoutParams(lParams);
        addView(moon);
    }


    @Override
    protected void setUserInfoPosition(View userInfo) {
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(userInfo.getWidth(), userInfo.getHeight());
        lParams.topMargin = (int) (mHeight * 0.75 + moonGoddessHeight * 0.25);
        lParams.leftMargin = -moonGoddessWidth;
        userInfo.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(userInfo, View.VISIBLE);
        userInfo.setLayoutParams(lParams);
    }

    @Override
    public void onLoadAnim(final GiftMessage4 giftMessage) {
        Bitmap moonGoddessBitmap = getGiftBitmap(R.drawable.live_moongoddess);
        Bitmap moonBitmap = getGiftBitmap(R.drawable.live_moon);
        if (termAnimIfBitmapInvalid(giftMessage, moonGoddessBitmap, moonBitmap)) return;

        final ImageView bgView = new ImageView(context);
        bgView.setBackgroundColor(context.getResources().getColor(R.color.black));

        final ImageView moonGoddessView = new ImageView(context);
        moonGoddessView.setImageBitmap(moonGoddessBitmap);
        final ImageView moonView = new ImageView(context);
        moonView.setImageBitmap(moonBitmap);
        // The views are added in this order: backdrop, then moon, then goddess.
        setBg(bgView);
        setMoonPosition(moonView);
        setMoonGoddessPosition(moonGoddessView);
        AnimatorSet bgAnimatorSet = getBgAnimator(bgView);
        AnimatorSet moonGoddessAnimatorSet = getMoonGoddessAnimator(moonGoddessView);
        AnimatorSet moonAnimatorSet = getMoonAnimator(moonView);
        // The panel set gets no end listener, so it stays in place at alpha 0.5 after its exit,
        // and only the three image views are removed.
        AnimatorSet userInfoAnimatorSet = getChangEUserInfoAnimator(parent.mUserInfoLayout);

        bgAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(bgView);
            }
        });
        moonGoddessAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(moonGoddessView);
                // Only the goddess set calls postNextAnim, so the next gift is triggered when her
                // 7500 ms sequence ends.
                postNextAnim();
            }
        });
        moonAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(moonView);
            }
        });
        // All four sets start in the same call, and each lasts 7500 ms. The moon and the panel
        // therefore arrive together at 2500 ms and leave together.
        bgAnimatorSet.start();
        moonGoddessAnimatorSet.start();
        moonAnimatorSet.start();
        userInfoAnimatorSet.start();

    }

    @Override
    public long getGiftId() {
        return 31;
    }
}
