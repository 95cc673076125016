/*
 * Plays the Christmas gift effect: a gift box drops in from above and shakes, then bursts into
 * four particle showers while snow falls. After that, a boy or a deer image hops in place and
 * flies off to the upper left. onLoadAnim builds the views and particle systems and drives
 * everything from one timeline. The box runs for about 600 ms, the cartoon starts at 1250 ms and
 * the user info layout is hidden at 4200 ms. The cartoon animator's end listener removes the
 * views, stops the snow and calls postNextAnim. attach must run first, because it sets the sizes
 * and creates the snow emitter view.
 */
package qsbk.app.live.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.animation.leonids.ParticleSystem;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.widget.gift.LargeGiftLayout;

/**
 * 圣诞礼物动画
 * <p>
 * 礼物盒落下抖动后爆开，随后麋鹿或男孩跳出，同时飘雪
 */
public class ChristmasGiftAnimation extends BaseGiftAnim {

    /**
     * Pixel sizes derived from mWidth in attach. cartoonWidth is recomputed on each load from
     * cartoonHeight and the aspect ratio of the chosen image.
     */
    private int boxWidth;
    private int boxHeight;
    private int cartoonWidth;
    private int cartoonHeight;
    private int textWidth;
    private int textHeight;

    /**
     * Each onLoadAnim rebuilds these particle systems. The snow system keeps emitting until the
     * cartoon animation's end listener stops and cancels it.
     */
    private ParticleSystem snowParticleSystem;
    private ParticleSystem explodePs1;
    private ParticleSystem explodePs2;
    private ParticleSystem explodePs3;
    private ParticleSystem explodePs4;

    /**
     * A 1 px tall view placed just above the layout's top edge, which serves as the line that snow
     * is emitted from.
     */
    private View snowView;
    /**
     * Used both as each explosion system's particle capacity and as the burst size passed to
     * oneShot, so each burst fills its system exactly.
     */
    private final int NUM_EXPLODE = 50;

    /**
     * Builds the box entrance: a 440 ms fall combined with a scale from half to full size,
     * followed by a quick shake. The whole sequence lasts 440 + 16 × 10 = 600 ms.
     */
    private AnimatorSet getBoxAnimator(View boxImg) {
        // With the top margin set in setBoxPosition, this start offset puts the box's top edge at
        // -boxHeight, fully above the screen. For example, with mHeight 1920 and boxHeight 540,
        // the top is 690 − 1230 = −540.
        ObjectAnimator boxY = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, -(mHeight + boxHeight) / 2, 0);
        boxY.setDuration(440);//22帧
        AnimatorSet boxScale = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(boxImg, View.SCALE_X, 0.5f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(boxImg, View.SCALE_Y, 0.5f, 1);
        boxScale.setDuration(440);//22帧
        boxScale.playTogether(scaleX, scaleY);

        AnimatorSet boxAnim = new AnimatorSet();
        boxAnim.playTogether(boxY, boxScale);

        // Sixteen 10 ms steps that alternate between Y and X offsets in pixels. Both axes end at
        // 0, so the box settles exactly at its laid-out position before it explodes.
        ObjectAnimator boxAnimY1 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, 0, -23);
        boxAnimY1.setDuration(10);
        ObjectAnimator boxAnimY2 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, -23, 14);
        boxAnimY2.setDuration(10);
        ObjectAnimator boxAnimY3 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, 14, -17);
        boxAnimY3.setDuration(10);
        ObjectAnimator boxAnimY4 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, -17, 23);
        boxAnimY4.setDuration(10);
        ObjectAnimator boxAnimY5 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, 23, -5);
        boxAnimY5.setDuration(10);
        ObjectAnimator boxAnimY6 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, -5, 25);
        boxAnimY6.setDuration(10);
        ObjectAnimator boxAnimY7 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, 25, 5);
        boxAnimY7.setDuration(10);
        ObjectAnimator boxAnimY8 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_Y, 5, 0);
        boxAnimY8.setDuration(10);

        ObjectAnimator boxX1 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_X, 0, 23);
        boxX1.setDuration(10);
        ObjectAnimator boxX2 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_X, 23, -15);
        boxX2.setDuration(10);
        ObjectAnimator boxX3 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_X, -15, 0);
        boxX3.setDuration(10);
        ObjectAnimator boxX4 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_X, 0, -11);
        boxX4.setDuration(10);
        ObjectAnimator boxX5 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_X, -11, 20);
        boxX5.setDuration(10);
        ObjectAnimator boxX6 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_X, 20, -10);
        boxX6.setDuration(10);
        ObjectAnimator boxX7 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_X, -10, 5);
        boxX7.setDuration(10);
        ObjectAnimator boxX8 = ObjectAnimator.ofFloat(boxImg, View.TRANSLATION_X, 5, 0);
        boxX8.setDuration(10);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(boxAnim, boxAnimY1, boxX1, boxAnimY2, boxX2, boxAnimY3, boxX3, boxAnimY4, boxX4,
                boxAnimY5, boxX5, boxAnimY6, boxX6, boxAnimY7, boxX7, boxAnimY8, boxX8);
        set.setTarget(boxImg);
        return set;
    }

    /**
     * Combines a 120 ms pop-in scale from 0 with a jump sequence played in parallel. The jump
     * sequence takes 2720 ms of hops plus a 320 ms exit, 3040 ms in total.
     */
    private AnimatorSet getCartoonAnimator(View cartoon) {
        AnimatorSet cartoonAnim1 = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(cartoon, View.SCALE_X, 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(cartoon, View.SCALE_Y, 0, 1);
        cartoonAnim1.setDuration(120);//6帧
        cartoonAnim1.playTogether(scaleX, scaleY);

        // Two hops reach about −64 px. The view then bobs between −65 and −35 px, and it must end
        // at −35 because the exit animation starts from that value.
        ObjectAnimator cartoonAnimY1 = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, 0, -13);
        cartoonAnimY1.setDuration(80);//4帧
        ObjectAnimator cartoonAnimY2 = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, -13, -64);
        cartoonAnimY2.setDuration(200);//10帧
        ObjectAnimator cartoonAnimY3 = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, -64, -4);
        cartoonAnimY3.setDuration(160);//8帧
        ObjectAnimator cartoonAnimY4 = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, -4, -13);
        cartoonAnimY4.setDuration(240);//12帧
        ObjectAnimator cartoonAnimY5 = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, -13, -65);
        cartoonAnimY5.setDuration(280);//14帧
        ObjectAnimator cartoonAnimY6 = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, -65, -35);
        cartoonAnimY6.setDuration(640);//32帧
        ObjectAnimator cartoonAnimY7 = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, -35, -65);
        cartoonAnimY7.setDuration(640);//32帧
        ObjectAnimator cartoonAnimY8 = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, -65, -35);
        cartoonAnimY8.setDuration(480);//24帧

        // The setDuration call on cartoonAnim2 overrides the durations of all three children. The
        // image moves 460 px left and 1085 px up while shrinking to zero over 320 ms.
        ObjectAnimator animX = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_X, 0, -460);
        ObjectAnimator animY = ObjectAnimator.ofFloat(cartoon, View.TRANSLATION_Y, -35, -1120);
        AnimatorSet scaleAnim2 = new AnimatorSet();
        scaleAnim2.playTogether(ObjectAnimator.ofFloat(cartoon, View.SCALE_X, 1, 0), ObjectAnimator.ofFloat(cartoon, View.SCALE_Y, 1, 0));
        AnimatorSet cartoonAnim2 = new AnimatorSet();
        cartoonAnim2.playTogether(animX, animY, scaleAnim2);
        cartoonAnim2.setDuration(320);

        AnimatorSet cartoonJump = new AnimatorSet();
        cartoonJump.playSequentially(cartoonAnimY1, cartoonAnimY2, cartoonAnimY3, cartoonAnimY4, cartoonAnimY5, cartoonAnimY6, cartoonAnimY7, cartoonAnimY8, cartoonAnim2);
        cartoonJump.setTarget(cartoon);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(cartoonAnim1, cartoonJump);
        set.setTarget(cartoon);
        return set;
    }

    /**
     * Gives all four explosion systems the same random scale, speed and rotation ranges, plus a
     * 200 ms fade at the end of each particle's life.
     */
    private void initParticleSystem(ParticleSystem ps) {
        ps.setScaleRange(0.2f, 0.8f);
        ps.setSpeedRange(0.3f, 1.5f);
        ps.setRotationSpeedRange(0, 180);
        ps.setFadeOut(200, new AccelerateInterpolator());
    }

    /**
     * The parity of mTimeStamp picks the image: an even value shows the boy, an odd value shows
     * the deer.
     */
    private boolean isCartoonMan() {
        return mTimeStamp % 2 == 0;
    }

    private void setBoxPosition(ImageView box) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(boxWidth, boxHeight);
        // These margins center the box. The starting translation in getBoxAnimator is measured
        // from this centered spot.
        lp.topMargin = (mHeight - boxHeight) / 2;
        lp.leftMargin = (mWidth - boxWidth) / 2;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        box.setLayoutParams(lp);
        addView(box);
    }

    /**
     * Starts the cartoon as GONE so that it stays hidden until the 1250 ms runnable shows it and
     * starts its animator.
     */
    private void setCartoonPosition(ImageView cartoon) {
        //男孩图片的大小为520x644，麋鹿图片的大小为697x643，按比例确定宽度
        cartoonWidth = isCartoonMan() ? cartoonHeight * 520 / 644 : cartoonHeight * 697 / 643;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cartoonWidth, cartoonHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        cartoon.setLayoutParams(lp);
        addView(cartoon);
        cartoon.setVisibility(View.GONE);
    }

    /**
     * Places a banner 75 dp below the user info layout's height. getHeight is 0 until that layout
     * has been measured.
     */
    private void setChristmasTextPosition(View text2) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(textWidth, textHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = parent.mUserInfoLayout.getHeight() + ScreenUtils.dp2Px(75);
        text2.setLayoutParams(lp);
    }

    /**
     * Derives the sizes from mWidth. For example, mWidth 1080 gives a 540 px box, a 702 px cartoon
     * height and an 864 × 123 text area.
     */
    @Override
    public void attach(Context context, LargeGiftLayout parent) {
        super.attach(context, parent);
        boxWidth = boxHeight = (int) (mWidth * 0.5);
        cartoonHeight = (int) (mWidth * 0.65);
        textWidth = (int) (mWidth * 0.8);
        textHeight = textWidth / 7;
        snowView = new View(context);
        // The -10 dp top margin puts this 1 px strip just above the visible top, so flakes enter
        // from off screen. The index -1 appends it as the parent's last child.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, 1);
        lp.topMargin = -ScreenUtils.dp2Px(10);
        lp.leftMargin = lp.rightMargin = ScreenUtils.dp2Px(30);
        parent.addView(snowView, -1, lp);
    }

    @Override
    protected void onLoadAnim(GiftMessage4 message) {
        Bitmap box = getGiftBitmap(R.drawable.christmas_box);
        Bitmap deer = getGiftBitmap(R.drawable.christmas_deer);
        Bitmap man = getGiftBitmap(R.drawable.christmas_man);
        // The method returns before any view is added when termAnimIfBitmapInvalid reports true
        // for any of the three bitmaps.
        if (termAnimIfBitmapInvalid(message, box, deer, man)) return;

        final ImageView cartoon = new ImageView(context);
        cartoon.setImageBitmap(isCartoonMan() ? man : deer);
        setCartoonPosition(cartoon);

        final ImageView boxImg = new ImageView(context);
        boxImg.setImageBitmap(box);
        setBoxPosition(boxImg);


        // Allows at most 400 snowflakes, each living 4 s. Angles between 70 and 110 degrees around
        // straight down, plus a small downward acceleration, make the flakes drift down with
        // little sideways spread.
        snowParticleSystem = new ParticleSystem((Activity) context, 400, R.drawable.christmas_snow, 4000).setSpeedModuleAndAngleRange(0f, .1f, 70, 110).setScaleRange(0.1f, .5f).setFadeOut(4000, new AccelerateDecelerateInterpolator()).setAcceleration(0.0002f, 90);
        // The casts to Activity throw ClassCastException if context is not an Activity.
        explodePs1 = new ParticleSystem((Activity) context, NUM_EXPLODE, R.drawable.christmas_box_explode_1, 600);
        explodePs2 = new ParticleSystem((Activity) context, NUM_EXPLODE, R.drawable.christmas_box_explode_2, 600);
        explodePs3 = new ParticleSystem((Activity) context, NUM_EXPLODE, R.drawable.christmas_box_explode_3, 600);
        explodePs4 = new ParticleSystem((Activity) context, NUM_EXPLODE, R.drawable.christmas_box_explode_4, 600);
        initParticleSystem(explodePs1);
        initParticleSystem(explodePs2);
        initParticleSystem(explodePs3);
        initParticleSystem(explodePs4);

        AnimatorSet boxAnimator = getBoxAnimator(boxImg);
        boxAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The box is made INVISIBLE rather than GONE so that it keeps its bounds, which
                // the four oneShot calls use as the burst origin.
                boxImg.setVisibility(View.INVISIBLE);
                explodePs1.oneShot(boxImg, NUM_EXPLODE, new AccelerateInterpolator());
                explodePs2.oneShot(boxImg, NUM_EXPLODE, new AccelerateInterpolator());
                explodePs3.oneShot(boxImg, NUM_EXPLODE, new AccelerateInterpolator());
                explodePs4.oneShot(boxImg, NUM_EXPLODE, new AccelerateInterpolator());
            }
        });
        boxAnimator.start();

        final AnimatorSet cartoonAnimator = getCartoonAnimator(cartoon);

        cartoonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleanup runs only when the cartoon animator ends. If it never starts, the box
                // and snow stay, and postNextAnim is not called from here.
                cartoon.setVisibility(View.GONE);
                removeAnimView(cartoon);
                removeAnimView(boxImg);
                snowParticleSystem.stopEmitting();
                snowParticleSystem.cancel();
                postNextAnim();
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the user info again as the cartoon flies off, shortly before the animation
                // ends.
                RelativeLayout layout = parent.mUserInfoLayout;
                layout.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(layout, View.INVISIBLE);
            }
        }, 4200);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the user info, which setUserInfoPosition left invisible, and starts snow
                // at 30 flakes per second from the strip's bottom edge. It also reveals the
                // cartoon just before starting its animator.
                snowParticleSystem.emitWithGravity(snowView, Gravity.BOTTOM, 30);
                RelativeLayout layout = parent.mUserInfoLayout;
                layout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(layout, View.VISIBLE);
                cartoon.setVisibility(View.VISIBLE);
                cartoonAnimator.start();
            }
        }, 1250);
    }

    @Override
    public long getGiftId() {
        return 43;
    }

    /**
     * Centers the user info horizontally 80 dp from the top and keeps it hidden until the 1250 ms
     * runnable.
     */
    @Override
    protected void setUserInfoPosition(View userInfoLayout) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(userInfoLayout.getWidth(), userInfoLayout.getHeight());
        // getY is top plus translationY, so the margin works out to 80 dp minus translationY. This
        // cancels any leftover translation so the view lands at 80 dp. The left margin does the
        // same for the X axis.
        lp.topMargin = -(int) userInfoLayout.getY() + userInfoLayout.getTop() + ScreenUtils.dp2Px(80);
        lp.leftMargin = -(int) userInfoLayout.getX() + userInfoLayout.getLeft() + (mWidth - userInfoLayout.getWidth()) / 2;
        userInfoLayout.setLayoutParams(lp);
        userInfoLayout.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(userInfoLayout, View.INVISIBLE);
    }
}
