/*
 * Plays a full-screen night-scene gift animation: a dimmed backdrop, four corner clouds, a
 * swinging moon, three bats, a wobbling devil sprite carrying the sender's info panel, and six
 * stars. attach sizes every sprite from the container's mWidth and mHeight. onLoadAnim then
 * creates each sprite hidden and schedules its own timeline with postDelayed, so all parts run in
 * parallel against one clock that starts at load. Each sprite view removes itself through
 * removeAnimView when its animator set ends, and the moon's end listener is the only place that
 * calls postNextAnim. The info panel is placed by setUserInfoPosition relative to the devil's
 * start point and moved by the same doEvilAnim routine with the same offsets, so the two travel
 * together.
 */
package qsbk.app.live.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import qsbk.app.live.R;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class NightSceneGift extends BaseGiftAnim {

    /**
     * Pixel sizes of each sprite, filled by setAllSize as fractions of mWidth and mHeight; they
     * stay zero until attach runs, so positions computed in onLoadAnim and setUserInfoPosition
     * depend on attach having been called first.
     */
    private int cloud_top_left_width;
    private int cloud_top_left_height;
    private int cloud_top_right_width;
    private int cloud_top_right_height;
    private int cloud_bottom_left_width;
    private int cloud_bottom_left_height;
    private int cloud_bottom_right_width;
    private int cloud_bottom_right_height;
    private int bat1_width;
    private int bat1_height;
    private int bat2_width;
    private int bat2_height;
    private int bat3_width;
    private int bat3_height;
    private int evil_width;
    private int evil_height;
    private int moon_width;
    private int moon_height;
    private int star_width;
    private int star_height;

    /**
     * Places the panel right above the devil's starting rectangle: the top margin is the devil's
     * top edge (0.67 mHeight minus half its height) less the panel height, and the left margin
     * centres the panel on the devil's centre at 1.385 mWidth, which starts it off the right edge.
     * setUserInfoAnim later applies the devil's translations, so the panel arrives over the devil.
     */
    @Override
    protected void setUserInfoPosition(View userInfoLayout){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(userInfoLayout.getWidth(),userInfoLayout.getHeight());
        layoutParams.topMargin = (int)(mHeight*0.67-evil_height*0.5-userInfoLayout.getHeight());
        layoutParams.leftMargin = (int)(mWidth*1.385-evil_width*0.5+(evil_width-userInfoLayout.getWidth())*0.5);
        userInfoLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void attach(Context context,LargeGiftLayout parent){
        super.attach(context,parent);
        // setAllSize must follow super.attach because every sprite size is derived from mWidth and
        // mHeight as they stand after that call.
        setAllSize();
    }

    @Override
    protected void onLoadAnim(GiftMessage4 giftMessage){
        setBgAnim();
        setCloudAnim();
        setMoonAnim();
        setBatAnim();
        setEvilAnim();
        setStarAnim();
        setUserInfoAnim();
    }

    @Override
    public long getGiftId(){
        // Fixed id returned for this animation; it is not read from the message.
        return 34;
    }

    /**
     * Does nothing; each view created by this class is handed to removeAnimView by its own end
     * listener instead.
     */
    @Override
    public void releaseResource(){

    }

    /**
     * Each size is a fraction of the container; e.g. on a 1080 by 1920 area the devil becomes
     * (int)(1080*0.647)=698 by (int)(1920*0.351)=673 px. bat3 and star use the width for both
     * sides so they stay square whatever the aspect ratio.
     */
    private void setAllSize(){
        this.cloud_top_left_width = (int)(mWidth*0.361);
        this.cloud_top_left_height = (int)(mHeight*0.121);
        this.cloud_top_right_width = (int)(mWidth*0.343);
        this.cloud_top_right_height = (int)(mHeight*0.335);
        this.cloud_bottom_left_width = (int)(mWidth*0.386);
        this.cloud_bottom_left_height = (int)(mHeight*0.341);
        this.cloud_bottom_right_width = (int)(mWidth*0.478);
        this.cloud_bottom_right_height = (int)(mHeight*0.141);
        this.bat1_width = (int)(mWidth*0.3);
        this.bat1_height = (int)(mHeight*0.08);
        this.bat2_width = (int)(mWidth*0.15);
        this.bat2_height = (int)(mHeight*0.08);
        this.bat3_width = this.bat3_height = (int)(mWidth*0.09);
        this.evil_width = (int)(mWidth*0.647);
        this.evil_height = (int)(mHeight*0.351);
        this.moon_width = (int)(mWidth*0.88);
        this.moon_height = (int)(mHeight*0.534);
        this.star_width = this.star_height = (int)(mWidth*0.044);
    }

    /**
     * 遮蔽背景
     */
    private void setBgAnim(){
        // Full-size black layer; its alpha curve, not the colour, sets how dim the scene gets.
        final ImageView bg_layout = setBg(0,0,mWidth,mHeight);
        bg_layout.setVisibility(VISIBLE);
        // Timeline: fade in to 0.3 over 240 ms, hold at 0.3 for 5360 ms (an animator from 0.3 to
        // 0.3 used as a timed pause), fade out over 360 ms, so the layer is removed 5960 ms after
        // load, the same moment the top-left cloud finishes its exit.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(bg_layout, View.ALPHA,0,0.3f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.setDuration(240);
        animatorSet1.play(objectAnimator1);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(bg_layout, View.ALPHA,0.3f,0.3f);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(5360);
        animatorSet2.play(objectAnimator2);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(bg_layout, View.ALPHA,0.3f,0);
        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.setDuration(360);
        animatorSet3.play(objectAnimator3);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorSet1,animatorSet2,animatorSet3);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(bg_layout);
            }

        });
        animatorSet.start();
    }

    /**
     * Returns the view already added but INVISIBLE; the caller decides when it shows.
     */
    private ImageView setBg(int left_margin,int top_margin,int width,int height){
        ImageView view = new ImageView(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.leftMargin = left_margin;
        layoutParams.topMargin = top_margin;
        view.setLayoutParams(layoutParams);
        addView(view);
        view.setVisibility(INVISIBLE);
        return view;
    }

    /*********************
     *   云彩
     *******************/
    private void setCloudAnim(){
        // Each cloud is anchored to one corner through RelativeLayout rules rather than margins,
        // so only its dimensions depend on the container size.
        ImageView cloud_top_left = setCloud(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP,
                cloud_top_left_width,cloud_top_left_height,getGiftBitmap(R.drawable.live_cloud_top_left));
        ImageView cloud_top_right = setCloud(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_TOP,
                cloud_top_right_width,cloud_top_right_height,getGiftBitmap(R.drawable.live_cloud_top_right));
        ImageView cloud_bottom_left = setCloud(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_BOTTOM,
                cloud_bottom_left_width,cloud_bottom_left_height,getGiftBitmap(R.drawable.live_cloud_bottom_left));
        ImageView cloud_bottom_right = setCloud(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_BOTTOM,
                cloud_bottom_right_width,cloud_bottom_right_height,getGiftBitmap(R.drawable.live_cloud_bottom_right));

        // Each cloud gets two scheduled scales: grow from 0 to 1 over 320 ms with start offsets of
        // 0, 80, 120 and 200 ms for a staggered entrance, then shrink back to 0 near the end; e.g.
        // the top-left one is gone at 5720+240=5960 ms.
        doCloudAnim(cloud_top_left,0,320,0,1.0f);
        doCloudAnim(cloud_top_left,5720,240,1.0f,0);

        doCloudAnim(cloud_top_right,120,320,0,1.0f);
        doCloudAnim(cloud_top_right,5600,280,1.0f,0);

        doCloudAnim(cloud_bottom_left,200,320,0,1.0f);
        doCloudAnim(cloud_bottom_left,5600,280,1.0f,0);

        doCloudAnim(cloud_bottom_right,80,320,0,1.0f);
        doCloudAnim(cloud_bottom_right,5720,240,1.0f,0);
    }

    private ImageView setCloud(int horizontal_rule,int vertical_rule,int width,int height,Bitmap bm){
        ImageView view = new ImageView(context);
        view.setImageBitmap(bm);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        // The pivot goes on the corner the cloud is aligned to, so scaling from 0 grows it out of
        // that screen corner; for a right or bottom rule the pivot is the full width or height,
        // matching the fixed size given in the layout params.
        if(horizontal_rule== RelativeLayout.ALIGN_PARENT_LEFT){
            view.setPivotX(0);
        }else{
            view.setPivotX(width);
        }

        if(vertical_rule==RelativeLayout.ALIGN_PARENT_TOP){
            view.setPivotY(0);
        }else{
            view.setPivotY(height);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.addRule(horizontal_rule);
        layoutParams.addRule(vertical_rule);
        view.setLayoutParams(layoutParams);
        addView(view);
        view.setVisibility(INVISIBLE);
        return view;
    }

    /**
     * Everything runs inside the posted Runnable, so the view stays invisible until delayTime
     * passes; scale X and Y then animate together from beginScale to endScale.
     */
    private void doCloudAnim(final ImageView view, final long delayTime, final long duration, final float beginScale, final float endScale){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(VISIBLE);
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, View.SCALE_X,beginScale,endScale);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_Y,beginScale,endScale);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimator1,objectAnimator2);
                animatorSet.setDuration(duration);

                // A zero end scale marks the exit call; only then is the view handed to
                // removeAnimView, so the entrance call leaves it in place for the later exit call
                // on the same view.
                if(endScale==0){
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            removeAnimView(view);
                        }

                    });
                }

                animatorSet.start();

            }
        }, delayTime);
    }


    /*********************
     *   蝙蝠
     *******************/
    private void setBatAnim(){
        // Each bat starts centred beyond the right edge at 0.637 mHeight; e.g. bat1's centre x is
        // 1.067 mWidth and its translation of -1.144 mWidth ends it at -0.077 mWidth, just past
        // the left edge, while its y centre rises from 0.637 to 0.152 mHeight.
        ImageView bat1 = setBat((int)(mWidth*1.067-bat1_width*0.5),(int)(mHeight*0.637-bat1_height*0.5)
                ,bat1_width,bat1_height,getGiftBitmap(R.drawable.live_bat_1));
        ImageView bat2 = setBat((int)(mWidth*1.040-bat2_width*0.5),(int)(mHeight*0.637-bat2_height*0.5)
                ,bat2_width,bat2_height,getGiftBitmap(R.drawable.live_bat_2));
        ImageView bat3 = setBat((int)(mWidth*1.089-bat3_width*0.5),(int)(mHeight*0.637-bat3_height*0.5)
                ,bat3_width,bat3_height,getGiftBitmap(R.drawable.live_bat_3));

        // Arguments per bat: start delay (800, 500, 1000 ms), x and y travel over 800 ms, a 200 ms
        // scale from beginScale to centerScale, and after a 400 ms start delay a 200 ms scale to
        // endScale; bat1 and bat3 shrink to 0 by 600 ms while bat2 returns to 1.0 and stays
        // visible until the 800 ms move ends.
        doBatAnim(bat1,800,(int)(mWidth*-1.144),(int)(mHeight*-0.485),800,400,1.28f,2.0f,200,0,200);
        doBatAnim(bat2,500,(int)(mWidth*-1.095),(int)(mHeight*-0.218),800,400,1.0f,1.5f,200,1.0f,200);
        doBatAnim(bat3,1000,(int)(mWidth*-1.165),(int)(mHeight*-0.400),800,400,1.18f,2.0f,200,0,200);
    }

    /**
     * Positions by top-left margins, so callers subtract half the size to centre the bat on a
     * point.
     */
    private ImageView setBat(int left_margin,int top_margin,int width,int height,Bitmap  bm){
        ImageView view = new ImageView(context);
        view.setImageBitmap(bm);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.leftMargin = left_margin;
        layoutParams.topMargin = top_margin;
        view.setLayoutParams(layoutParams);
        addView(view);
        view.setVisibility(INVISIBLE);
        return view;
    }


    /**
     * The three inner sets start together, so their timings overlap: translation spans duration1,
     * the first scale runs from 0 to duration2, and the second scale starts at delayTime2 and
     * lasts duration3. With the values used: 0 to 200 ms grows, 200 to 400 ms holds, 400 to 600 ms
     * settles, 600 to 800 ms only moves. The outer set ends with its longest child, and only then
     * is the view removed.
     */
    private void doBatAnim(final ImageView    view, final long delayTime, final int translatex, final int translatey, final long duration1, final long delayTime2, final float beginScale, final float centerScale, final long duration2, final float endScale,final long duration3){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(VISIBLE);
                AnimatorSet  animatorSet = new AnimatorSet();
                Animator animator1 = ObjectAnimator.ofFloat(view,View.TRANSLATION_X,0,translatex);
                Animator animator2 = ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,0,translatey);
                AnimatorSet  animatorSet1 = new AnimatorSet();
                animatorSet1.playTogether(animator1,animator2);
                animatorSet1.setDuration(duration1);

                Animator animator3 = ObjectAnimator.ofFloat(view,View.SCALE_X,beginScale,centerScale);
                Animator animator4 = ObjectAnimator.ofFloat(view,View.SCALE_Y,beginScale,centerScale);
                AnimatorSet  animatorSet2 = new AnimatorSet();
                animatorSet2.playTogether(animator3,animator4);
                animatorSet2.setDuration(duration2);

                Animator animator5 = ObjectAnimator.ofFloat(view,View.SCALE_X,centerScale,endScale);
                Animator animator6 = ObjectAnimator.ofFloat(view,View.SCALE_Y,centerScale,endScale);
                AnimatorSet  animatorSet3 = new AnimatorSet();
                animatorSet3.playTogether(animator5,animator6);
                animatorSet3.setStartDelay(delayTime2);
                animatorSet3.setDuration(duration3);

                animatorSet.playTogether(animatorSet1,animatorSet2,animatorSet3);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removeAnimView(view);
                    }
                });
                animatorSet.start();
            }
        }, delayTime);
    }

    /**
     * 魔鬼
     */
    private void setEvilAnim(){
        // Starts centred at 1.385 mWidth, off the right edge, and 0.67 mHeight. The first move of
        // -0.87 mWidth and -0.211 mHeight brings the centre to 0.515 mWidth, 0.459 mHeight; the
        // exit target of -1.725 mWidth, -0.445 mHeight puts it at -0.34 mWidth, 0.225 mHeight, off
        // the left edge.
        ImageView evil  = setEvil((int)(mWidth*1.385-evil_width*0.5),(int)(mHeight*0.670-evil_height*0.5)
                ,evil_width,evil_height,getGiftBitmap(R.drawable.live_evil));
        // Passing true selects the random wobble phase; setUserInfoAnim passes the same delay,
        // offsets and durations with false so the panel rides in and out on the same path.
        doEvilAnim(evil,1320,(int)(mWidth*-0.87),(int)(mHeight*-0.211),680,3000,(int)(mWidth*-1.725),(int)(mHeight*-0.445),760,true);
    }

    private ImageView setEvil(int left_margin,int top_margin,int width,int height,Bitmap  bm){
        ImageView view = new ImageView(context);
        view.setImageBitmap(bm);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.leftMargin = left_margin;
        layoutParams.topMargin = top_margin;
        view.setLayoutParams(layoutParams);
        addView(view);
        view.setVisibility(INVISIBLE);
        return view;
    }


    /**
     * Builds one sequential timeline: an eased entry move over duration1, a 3000 ms middle phase,
     * and an eased exit move over duration3. With isAngle the middle phase is three 1000 ms random
     * steps; without it, a scale 1 to 1 animator holds the view still for 3000 ms.
     */
    private void doEvilAnim(final View view, final long delayTime, final int translatex1, final int translatey1, final long duration1, final long delayTime2, final int translatex2, final int translatey2, final long duration3,final boolean isAngle){
        postDelayed(new Runnable() {
            @Override
            public void run() {
               view.setVisibility(VISIBLE);
               VdsAgent.onSetViewVisibility(view, VISIBLE);
                Animator animator1 = ObjectAnimator.ofFloat(view,View.TRANSLATION_X,0,translatex1);
                Animator animator2 = ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,0,translatey1);
                AnimatorSet  animatorSet1 = new AnimatorSet();
                animatorSet1.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet1.playTogether(animator1,animator2);
                animatorSet1.setDuration(duration1);

                AnimatorSet  animatorSet2 = new AnimatorSet();
                Random mRandom = new Random();
                AnimatorSet  animatorSets[] = new AnimatorSet[3];
                int increase = 0;
                int increase_translatex = 0;
                int increase_translatey = 0;

                // Each step draws x and y offsets and a rotation from -20 to 19 (pixels and
                // degrees) and starts where the previous step ended, because the running totals
                // carry over; e.g. rotation draws of +5, -12, then +3 turn 0 to 5, 5 to -7, then
                // -7 to -4.
                for(int i = 0;i<animatorSets.length;i++){
                    int angle_translatex = mRandom.nextInt(40) - 20;
                    int angle_translatey = mRandom.nextInt(40) - 20;
                    int angle = mRandom.nextInt(40)-20;
                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, translatex1+increase_translatex,translatex1+increase_translatex+angle_translatex);
                    ObjectAnimator animator4 = ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,translatey1+increase_translatey,translatey1+increase_translatey+angle_translatey);
                    ObjectAnimator animator5 = ObjectAnimator.ofFloat(view,View.ROTATION,increase,increase+angle);
                    increase+=angle;
                    increase_translatex+=angle_translatex;
                    increase_translatey+=angle_translatey;
                    AnimatorSet  animatorSetx = new AnimatorSet();
                    animatorSetx.playTogether(animator3,animator4,animator5);
                    animatorSetx.setDuration(1000);
                    animatorSets[i] = animatorSetx;
                }
                animatorSet2.playSequentially(animatorSets[0],animatorSets[1],animatorSets[2]);

                Animator animator3 = ObjectAnimator.ofFloat(view,View.SCALE_X,1,1);
                animator3.setDuration(3000);

                // Without the wobble the view never left translatex1, translatey1, so the exit
                // must start there; with it, the exit starts from the accumulated offset so there
                // is no jump. Rotation is not reset and stays at the last wobble angle during the
                // exit.
                if(!isAngle){
                    increase_translatex = 0;
                    increase_translatey = 0;
                }
                //消失动画
                Animator animator4 = ObjectAnimator.ofFloat(view,View.TRANSLATION_X,translatex1+increase_translatex,translatex2);
                Animator animator5 = ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,translatey1+increase_translatey,translatey2);
                AnimatorSet  animatorSet4 = new AnimatorSet();
                animatorSet4.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet4.playTogether(animator4,animator5);
                animatorSet4.setDuration(duration3);

                AnimatorSet  animatorSet5 = new AnimatorSet();
                // playSequentially accepts any Animator, so the plain 3000 ms hold can take the
                // wobble set's place with the same length.
                if(isAngle){
                    animatorSet5.playSequentially(animatorSet1,animatorSet2,animatorSet4);
                }else{
                    animatorSet5.playSequentially(animatorSet1,animator3,animatorSet4);
                }

                animatorSet5.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Only ImageViews are removed here; the info panel passed from
                        // setUserInfoAnim is a RelativeLayout, so it stays attached after its exit
                        // move.
                        if(view instanceof  ImageView){
                            removeAnimView((ImageView)view);
                        }
                    }
                });
               animatorSet5.start();
            }
        }, delayTime);
    }
    /*********************
     *   月亮
     *******************/
    private void setMoonAnim(){
        // Centred horizontally and vertically on 0.012 mHeight, so it starts straddling the top
        // edge; all later movement is Y translation.
        ImageView moon = setMoon((int)(mWidth*0.5-moon_width*0.5),(int)(mHeight*0.012-moon_height*0.5)
                ,moon_width,moon_height,getGiftBitmap(R.drawable.live_evil_moon));
        // Timeline after a 520 ms delay: 240 ms drop by mWidth while growing from 0.07 to 0.8
        // scale, 200 ms to 0.423 mHeight tilting to 15 degrees, 120 ms to 0.450 mHeight back to 0,
        // a 4400 ms slow tilt to -15, then 240 ms falling to 1.241 mHeight while turning to 50
        // degrees. On a 1080 by 1920 area the first drop is 1080 px, past 0.423*1920=812 px, so
        // the moon bounces back up 268 px. It ends at 520+5200=5720 ms.
        doMoonAnim(moon,520,mWidth,240,(int)(mHeight*0.423),200,(int)(mHeight*0.450),120,(int)(mHeight*1.241),4400,240);
    }

    private ImageView setMoon(int left_margin,int top_margin,int width,int height,Bitmap  bm){
        ImageView view = new ImageView(context);
        view.setImageBitmap(bm);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.leftMargin = left_margin;
        layoutParams.topMargin = top_margin;
        view.setLayoutParams(layoutParams);
        addView(view);
        view.setVisibility(INVISIBLE);
        return view;
    }

    /**
     * Unlike the other do* methods, the whole set is built up front and only start runs in the
     * posted Runnable, which is why it is held in a final local. Each stage's start value repeats
     * the previous stage's end value, so translation and rotation stay continuous.
     */
    private void doMoonAnim(final ImageView view, final long delay, final int start_translate, final long duration1, final int translate1, final long duration2, final int translate2, final long duration3, final int translate3, final long duration4, final long duration5){
        final AnimatorSet finalAnimatorSet = new AnimatorSet();
        AnimatorSet  animatorSet1 = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,0,start_translate);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_X,0.07f,0.8f);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(view, View.SCALE_Y,0.07f,0.8f);
        animatorSet1.setDuration(duration1);
        animatorSet1.playTogether(objectAnimator1,objectAnimator2,objectAnimator3);

        AnimatorSet  animatorSet2 = new AnimatorSet();
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,start_translate,translate1);
        ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(view, View.ROTATION,0,15);
        animatorSet2.setDuration(duration2);
        animatorSet2.playTogether(objectAnimator4,objectAnimator5);

        AnimatorSet  animatorSet3 = new AnimatorSet();
        ObjectAnimator objectAnimator6 = ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,translate1,translate2);
        ObjectAnimator objectAnimator7 = ObjectAnimator.ofFloat(view, View.ROTATION,15,0);
        animatorSet3.setDuration(duration3);
        animatorSet3.playTogether(objectAnimator6,objectAnimator7);

        ObjectAnimator objectAnimator8 = ObjectAnimator.ofFloat(view, View.ROTATION,0,-15);
        objectAnimator8.setDuration(duration4);

        AnimatorSet  animatorSet4 = new AnimatorSet();
        ObjectAnimator objectAnimator9 = ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,translate2,translate3);
        ObjectAnimator objectAnimator10 = ObjectAnimator.ofFloat(view, View.ROTATION,-15,50);
        animatorSet4.setDuration(duration5);
        animatorSet4.playTogether(objectAnimator9,objectAnimator10);

        // objectAnimator8 sits outside any set, so its own duration4 applies in the sequence.
        finalAnimatorSet.playSequentially(animatorSet1,animatorSet2,animatorSet3,objectAnimator8,animatorSet4);
        finalAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(view);
                // The moon ends 5720 ms after load; the backdrop (5960 ms) and stars (up to 7200
                // ms) are still playing when postNextAnim is called here.
                postNextAnim();
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(VISIBLE);
                finalAnimatorSet.start();
            }
        },delay);
    }

    /*********************
     *   星星
     *******************/
    private void setStarAnim(){
        // The left and top margins subtract half the star size multiplied by the scale argument,
        // and setStar applies that same argument as initial alpha, not as a size; doStarAnim's
        // centerScale sets the visible size.
        ImageView star1 = setStar((int)(mWidth*0.586-star_width*0.5),(int)(mHeight*0.078-star_height*0.5)
                ,star_width,star_height,30,1.0f,getGiftBitmap(R.drawable.live_evil_star));
        // Arguments: start delay, a 160 or 200 ms grow from 0 to centerScale, a hold lasting
        // delayTime2 minus delayTime, a 360 ms shrink to 0, then whether to twinkle and whether to
        // rotate; e.g. star1 grows at 640 ms, holds 6680-640=6040 ms and is gone at
        // 640+160+6040+360=7200 ms.
        doStarAnim(star1,640,160,1.0f,6680,360,0,false,true);

        ImageView star2 = setStar((int)(mWidth*0.875-star_width*0.5),(int)(mHeight*0.200-star_height*0.5)
                ,star_width,star_height,10,0.9f,getGiftBitmap(R.drawable.live_evil_star));
        doStarAnim(star2,1120,160,1.0f,6520,360,0,true,true);

        ImageView star3 = setStar((int)(mWidth*0.775-star_width*0.5*1.24),(int)(mHeight*0.685-star_height*0.5*1.24)
                ,star_width,star_height,0,1.24f,getGiftBitmap(R.drawable.live_evil_star));
        doStarAnim(star3,640,160,1.24f,6400,360,0,true,false);

        ImageView star4 = setStar((int)(mWidth*0.286-star_width*0.5*0.6),(int)(mHeight*0.918-star_height*0.5*0.6)
                ,star_width,star_height,9,0.6f,getGiftBitmap(R.drawable.live_evil_star));
        doStarAnim(star4,880,160,0.66f,6600,360,0,false,true);

        ImageView star5 = setStar((int)(mWidth*0.085-star_width*0.5*0.7),(int)(mHeight*0.241-star_height*0.5*0.7)
                ,star_width,star_height,-28,0.7f,getGiftBitmap(R.drawable.live_evil_star));
        doStarAnim(star5,840,200,1.15f,6400,360,0,false,false);

        ImageView star6 = setStar((int)(mWidth*0.804-star_width*0.5*0.66),(int)(mHeight*0.670-star_height*0.5*0.66)
                ,star_width,star_height,0,0.66f,getGiftBitmap(R.drawable.live_evil_star));
        doStarAnim(star6,880,160,1.0f,6680,360,0,false,true);
    }

    /**
     * Rotation and alpha are applied before the view is added, giving each star its own resting
     * tilt and brightness until, where enabled, the rotate and twinkle tracks take over.
     */
    private ImageView setStar(int left_margin,int top_margin,int width,int height,float angle,float scale,Bitmap  bm){
        ImageView view = new ImageView(context);
        view.setImageBitmap(bm);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.leftMargin = left_margin;
        layoutParams.topMargin = top_margin;
        view.setLayoutParams(layoutParams);
        view.setRotation(angle);
        view.setAlpha(scale);
        addView(view);
        view.setVisibility(INVISIBLE);
        return view;
    }

    /**
     * The main scale track is three sequential parts; the rotate and twinkle tracks play together
     * with it, and the combined set ends, removing the star, when the longest track finishes.
     */
    private void doStarAnim(final ImageView view,final long delayTime,final long duration1,final float centerScale,final long delayTime2,final long duration2,final float endScale,final boolean isTwinkle,final boolean isRotate){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(VISIBLE);
                Animator animator1 = ObjectAnimator.ofFloat(view, View.SCALE_X,0,centerScale);
                Animator animator2 = ObjectAnimator.ofFloat(view,View.SCALE_Y,0,centerScale);
                AnimatorSet animatorSet1 = new AnimatorSet();
                animatorSet1.setDuration(duration1);
                animatorSet1.playTogether(animator1,animator2);

                // A TRANSLATION_Y animator from 0 to 0 changes nothing and only fills the gap
                // between growing and shrinking, so the shrink begins delayTime2 plus duration1
                // after load.
                Animator animator3 = ObjectAnimator.ofFloat(view,View.TRANSLATION_Y,0,0);
                animator3.setDuration(delayTime2-delayTime);

                Animator animator5 = ObjectAnimator.ofFloat(view, View.SCALE_X,centerScale,endScale);
                Animator animator6 = ObjectAnimator.ofFloat(view,View.SCALE_Y,centerScale,endScale);
                AnimatorSet animatorSet3 = new AnimatorSet();
                animatorSet3.setDuration(duration2);
                animatorSet3.playTogether(animator5,animator6);

                AnimatorSet animatorSet5 = new AnimatorSet();
                animatorSet5.playSequentially(animatorSet1,animator3,animatorSet3);

                AnimatorSet animatorSet6 = new AnimatorSet();
                AnimatorSet animatorSet7 = new AnimatorSet();

                Random rt = new Random();
                if(isRotate){
                    List<Animator> animList_rotation = new ArrayList<Animator>();
                    int scl = 0;

                    // One 500 ms step per full 500 ms in delayTime2-delayTime+duration2, by
                    // integer division; for star1 that is (6680-640+360)/500=12 steps, 6000 ms.
                    // Each step turns by a random -30 to 29 degrees; Java evaluates scl before
                    // scl+=scl_z, so each step starts at the previous end angle.
                    for(int i=0;i<(delayTime2-delayTime+duration2)/500;i++){
                        int scl_z = rt.nextInt(60)-30;
                        ObjectAnimator animator7 = ObjectAnimator.ofFloat(view,View.ROTATION,scl,scl+=scl_z);
                        animator7.setDuration(500);
                        animList_rotation.add(animator7);

                    }
                    animatorSet6.playSequentially(animList_rotation);
                    // AnimatorSet.setDuration pushes 500 ms down to every child, matching the 500
                    // ms each step already has.
                    animatorSet6.setDuration(500);
                }

                if(isTwinkle){
                    List<Animator> animList_alpha = new ArrayList<Animator>();
                    float alpha = 0;
                    float alpha_z;
                    // Same step count as the rotate track; each step raises alpha by a random
                    // amount from 0 up to but not including 1, starting from 0, and alpha carries
                    // between steps like scl above.
                    for(int i=0;i<(delayTime2-delayTime+duration2)/500;i++){
                        alpha_z = rt.nextFloat();
                        ObjectAnimator animator8 = ObjectAnimator.ofFloat(view,View.ALPHA,alpha,alpha+=alpha_z);
                        animator8.setDuration(500);
                        animList_alpha.add(animator8);
                    }
                    animatorSet7.playSequentially(animList_alpha);
                }

                AnimatorSet animatorSet8 = new AnimatorSet();
                // Only the enabled tracks are added, so an empty set never joins the combined set.
                if(isRotate&&isTwinkle){
                    animatorSet8.playTogether(animatorSet5,animatorSet6,animatorSet7);
                }else if(isRotate&&!isTwinkle){
                    animatorSet8.playTogether(animatorSet5,animatorSet6);
                }else if(isTwinkle&&!isRotate){
                    animatorSet8.playTogether(animatorSet5,animatorSet7);
                }else{
                    animatorSet8.playTogether(animatorSet5);
                }

                animatorSet8.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removeAnimView(view);
                    }
                });
                animatorSet8.start();
            }
        },delayTime);
    }

    /**
     * 用户入场动画
     */
    private void setUserInfoAnim(){
        // The panel is a field of parent, not created here, and was placed by setUserInfoPosition;
        // false replaces the wobble with a still 3000 ms hold and starts the exit from the first
        // resting point, so the panel does not follow the devil's random offsets.
        RelativeLayout userInfoLayout = parent.mUserInfoLayout;
        doEvilAnim(userInfoLayout,1320,(int)(mWidth*-0.87),(int)(mHeight*-0.211),680,3000,(int)(mWidth*-1.725),(int)(mHeight*-0.445),760,false);
    }
}
