/*
 * Animates this row itself rather than queuing messages. Each setViewContentAndStartAnim call
 * fills the badge and the text, cancels any running sequence, and slides the whole view in from
 * the screen's right edge. It then holds the view 2500 ms through the out animator's start delay
 * and slides it out to the left. The view stays INVISIBLE except during a sequence.
 */
package qsbk.app.live.widget.family;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.UserInfo;

/** The entrance of a family's creator: badge and name slide in, stay, and slide out. */
public class FamilyCreatorEnterView extends LinearLayout {
    private final FamilyLevelView mBadge;
    private final TextView mText;
    private AnimatorSet mAnimator;

    public FamilyCreatorEnterView(Context context) {
        this(context, null);
    }

    public FamilyCreatorEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Stays hidden until the first entrance arrives.
        setVisibility(INVISIBLE);
        mBadge = new FamilyLevelView(context);
        addView(mBadge);
        mText = new TextView(context);
        mText.setTextColor(0xFFFFFFFF);
        mText.setTextSize(15);
        addView(mText);
    }

    public void setViewContentAndStartAnim(FamilyEnterEffect message) {
        UserInfo user = message.getUser();
        // Without a user, the level is 0 and the name null, so FamilyLevelView shows its first
        // plate with empty text.
        mBadge.setLevelAndName(user != null ? user.fl : 0, user != null ? user.b : null);
        mText.setText(AppHelper.getString(R.string.live_family_creator_enter, message.getUserName()));
        // A new entrance cuts the previous one short. The cancelled set's end listener sets
        // INVISIBLE, which is why VISIBLE is set after this.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setVisibility(VISIBLE);
        // Uses the display width, not this view's width, as the slide distance.
        int width = getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator in = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, width, 0).setDuration(500);
        ObjectAnimator out = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0, -width).setDuration(500);
        // The delay makes the hold: 500 ms in, 2500 ms still, 500 ms out, for 3500 ms in all.
        out.setStartDelay(2500);
        mAnimator = new AnimatorSet();
        mAnimator.playSequentially(in, out);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
        mAnimator.start();
    }

    public void releaseResource() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Hides the view even if no animation was running.
        setVisibility(INVISIBLE);
    }
}
