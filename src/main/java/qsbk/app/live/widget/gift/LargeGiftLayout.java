/*
 * Plays full-screen gift animations one at a time from a FIFO queue. addGift accepts only gifts
 * that createAnim maps to an animation and starts playback only when nothing is playing. playNext
 * resets and fills the shared sender info view, then attaches a new animation to this layout and
 * loads the message into it. The animation reports back through onAnimFinished, which posts the
 * stop and the next playNext. The lucky-reward text, special picture and full-screen glow are
 * one-off views added to this layout and removed when their animators end; clearAnim drops the
 * queue, the current animation and every child except the sender info.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;

import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.animation.BaseGiftAnim;
import qsbk.app.live.animation.ChristmasGiftAnimation;
import qsbk.app.live.animation.MoonGoddessGift;
import qsbk.app.live.animation.NightSceneGift;
import qsbk.app.live.animation.PlaneGiftAnimation;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.ui.anchor.LiveRoomListener;

/**
 * Full-screen gift animations, one after another in arrival order, with the sender's info moving
 * along; also the lucky-reward, special-number and full-screen effects of the room.
 */
public class LargeGiftLayout extends RelativeLayout {

    private static final String TAG = "LargeGiftLayout";

    /** The sender's avatar, name and gift text; each animation places and moves it. */
    public final RelativeLayout mUserInfoLayout;
    private final ImageView ivUserAvatar;
    private final TextView tvUserName;
    private final TextView tvGiftContent;

    /**
     * Gifts waiting behind the current animation, played in arrival order.
     */
    private final LinkedList<GiftMessage4> mQueue = new LinkedList<>();
    /**
     * Non-null exactly while an animation plays. addGift uses it to decide whether to start
     * playback, and onAnimFinished uses it to ignore reports from an animation that is no longer
     * current.
     */
    private BaseGiftAnim mCurrentAnim;
    private boolean mHideUserInfo;
    private LiveRoomListener mListener;

    public LargeGiftLayout(Context context) {
        this(context, null);
    }

    public LargeGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUserInfoLayout = new RelativeLayout(context);
        mUserInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        mUserInfoLayout.setBackgroundResource(R.drawable.live_gift_anim_bg);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mUserInfoLayout.addView(row);
        ivUserAvatar = new ImageView(context);
        int size = ScreenUtils.dp2Px(36);
        row.addView(ivUserAvatar, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        tvUserName = new TextView(context);
        tvUserName.setTextColor(0xFFFFFFFF);
        tvGiftContent = new TextView(context);
        tvGiftContent.setTextColor(0xFFFFE86B);
        texts.addView(tvUserName);
        texts.addView(tvGiftContent);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLp.leftMargin = textLp.rightMargin = ScreenUtils.dp2Px(6);
        row.addView(texts, textLp);
        mUserInfoLayout.setVisibility(INVISIBLE);
        mUserInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read into a local once, so the check and the call use the same
                // message.
                GiftMessage4 shown = mShownMessage;
                if (shown != null && mListener != null && !shown.isMysteryMan()) {
                    mListener.onAnimAvatarClick(shown.getConvertedUser());
                }
            }
        });
        addView(mUserInfoLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtils.dp2Px(44)));
    }

    /**
     * The message whose sender info is shown. It is set by each playNext and cleared when the
     * queue runs out or clearAnim runs, so a click after that does nothing.
     */
    private GiftMessage4 mShownMessage;

    public void setLiveMessageListener(LiveRoomListener listener) {
        mListener = listener;
    }

    public void setHideUserInfo(boolean hide) {
        mHideUserInfo = hide;
    }

    public boolean isHideUserInfo() {
        return mHideUserInfo;
    }

    /** The gift animations drawn here; any other gift goes to the small lanes. */
    static BaseGiftAnim createAnim(long giftId) {
        // Each call builds a fresh instance, and any unlisted id gives null. isSupportLargeAnim
        // calls this to test the id, and playNext calls it again to get the instance that plays.
        if (giftId == 15) {
            return new PlaneGiftAnimation();
        } else if (giftId == 31) {
            return new MoonGoddessGift();
        } else if (giftId == 34) {
            return new NightSceneGift();
        } else if (giftId == 43) {
            return new ChristmasGiftAnimation();
        }
        return null;
    }

    public boolean isSupportLargeAnim(GiftMessage4 message) {
        return message != null && createAnim(message.getGiftId()) != null;
    }

    public void addGift(GiftMessage4 message) {
        if (!isSupportLargeAnim(message)) {
            return;
        }
        // Queued even when nothing is playing; playNext then takes it straight back out, so one
        // path handles both cases.
        mQueue.add(message);
        if (mCurrentAnim == null) {
            playNext();
        }
    }

    private void playNext() {
        // An empty queue ends playback by clearing both the current animation and the shown
        // message, which lets the next addGift start again.
        GiftMessage4 message = mQueue.poll();
        if (message == null) {
            mCurrentAnim = null;
            mShownMessage = null;
            return;
        }
        mShownMessage = message;
        mCurrentAnim = createAnim(message.getGiftId());
        // The previous animation may have moved or faded the sender info, so its translation and
        // alpha are reset before it is reused.
        mUserInfoLayout.setTranslationX(0);
        mUserInfoLayout.setTranslationY(0);
        mUserInfoLayout.setAlpha(1f);
        tvUserName.setText(message.getUserName());
        String content = message.getGiftShowContent();
        tvGiftContent.setText(TextUtils.isEmpty(content) ? message.getGiftContent() : content);
        ivUserAvatar.setImageResource(R.drawable.live_default_avatar);
        loadBitmap(message.getUserAvatar(), ivUserAvatar);
        mUserInfoLayout.setVisibility(mHideUserInfo ? INVISIBLE : VISIBLE);
        mCurrentAnim.attach(getContext(), this);
        mCurrentAnim.loadAnim(message);
    }

    /** Called by an animation when it is over. */
    public void onAnimFinished(final BaseGiftAnim anim) {
        // Posted so the stop and the next start run on the UI thread after the finishing
        // animation's own call returns.
        post(new Runnable() {
            @Override
            public void run() {
                // Ignores a finish from a stopped or replaced animation, for example after
                // clearAnim, so it cannot start a second playback chain.
                if (anim != mCurrentAnim) {
                    return;
                }
                anim.stop();
                mUserInfoLayout.setVisibility(INVISIBLE);
                playNext();
            }
        });
    }

    /** The whole room glows for a large gift count (the caller decides which). */
    public void showFullScreenAnimation() {
        final ImageView glow = new ImageView(getContext());
        glow.setScaleType(ImageView.ScaleType.FIT_XY);
        glow.setImageResource(R.drawable.live_full_screen_gift);
        glow.setAlpha(0f);
        // Index 0 puts the glow beneath every other child, including the sender info.
        addView(glow, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(glow, View.ALPHA, 0f, 1f).setDuration(500);
        // Holds full alpha for two seconds between the half-second fades, three seconds in all.
        ObjectAnimator keep = ObjectAnimator.ofFloat(glow, View.ALPHA, 1f, 1f).setDuration(2000);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(glow, View.ALPHA, 1f, 0f).setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeIn, keep, fadeOut);
        removeWhenDone(set, glow);
        set.start();
    }

    /** "xN" flies from start to the gift that won it. */
    public void showLuckyReward(Point target, Point start, long giftId, int reward) {
        // Nothing is drawn unless both points are given and the reward is above zero.
        if (target == null || start == null || reward <= 0) {
            return;
        }
        final TextView text = new TextView(getContext());
        text.setTextColor(0xFFFFC62F);
        text.setTextSize(20);
        text.setText(getResources().getString(R.string.live_gift_lucky_reward, reward));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text is laid out at start by margins and then translated by the difference. For
        // example, start (100, 800) and target (300, 200) move it 200 right and 600 up.
        lp.leftMargin = start.x;
        lp.topMargin = start.y;
        addView(text, lp);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(text, View.TRANSLATION_X, 0, target.x - start.x),
                ObjectAnimator.ofFloat(text, View.TRANSLATION_Y, 0, target.y - start.y));
        set.setDuration(800);
        AnimatorSet all = new AnimatorSet();
        // The 800ms flight is followed by a 1200ms fade, after which the text is removed.
        all.playSequentially(set, ObjectAnimator.ofFloat(text, View.ALPHA, 1f, 0f).setDuration(1200));
        removeWhenDone(all, text);
        all.start();
    }

    /** The gift's picture swells and fades at the given point. */
    public void showSpecialAnimation(Point point, long giftId) {
        if (point == null) {
            return;
        }
        final ImageView image = new ImageView(getContext());
        int size = ScreenUtils.dp2Px(60);
        LayoutParams lp = new LayoutParams(size, size);
        // The margins centre the 60dp picture on the point; the scale pivots at the view centre by
        // default, so the picture swells around that same point.
        lp.leftMargin = point.x - size / 2;
        lp.topMargin = point.y - size / 2;
        addView(image, lp);
        loadBitmap(ConfigManager.instance().getGiftUrlById(giftId), image);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(image, View.SCALE_X, 1f, 3f), ObjectAnimator.ofFloat(image, View.SCALE_Y, 1f, 3f),
                ObjectAnimator.ofFloat(image, View.ALPHA, 1f, 0f));
        set.setDuration(1500);
        removeWhenDone(set, image);
        set.start();
    }

    /**
     * Each temporary view removes itself in onAnimationEnd, which Android animators also call
     * after a cancel.
     */
    private void removeWhenDone(Animator animator, final View view) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(view);
            }
        });
    }

    private void loadBitmap(String url, final ImageView target) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AppHelper.getInstance().getImageProvider().getCacheBitmap(getContext(), url, new ImageLoader.BitmapCallback() {
            @Override
            public void call(final Bitmap bitmap) {
                // Posting to the target view sets the bitmap on the UI thread.
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void fail() {
                // On failure the target keeps what it had: the default avatar, or nothing for a
                // special picture.
                Log.d(TAG, "image not loaded: " + target);
            }
        });
    }

    public void releaseResource() {
        clearAnim();
    }

    /** Drops the waiting gifts and whatever is playing (the room is being left or switched). */
    public void clearAnim() {
        mQueue.clear();
        if (mCurrentAnim != null) {
            mCurrentAnim.stop();
            mCurrentAnim = null;
        }
        mShownMessage = null;
        // Walks backwards so each removal does not shift the indices still to visit; the sender
        // info is kept because only the constructor builds it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mUserInfoLayout) {
                child.clearAnimation();
                removeViewAt(i);
            }
        }
        // Stays hidden until the next playNext shows it.
        mUserInfoLayout.setVisibility(INVISIBLE);
    }
}
