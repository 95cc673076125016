/*
 * A PK prop badge showing an icon and a whole-second countdown label, which hides itself when its
 * countdown ends. It is tied to an optional fog-value view: whenever this badge's visibility
 * changes, that view is shown or hidden the opposite way unless fog is disabled. setFogDisableTime
 * keeps the fog view shown for a time, and when that timer ends it flags the countdown so the next
 * tick re-applies visibility and hides the fog view again. releaseResource cancels both timers.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Locale;

import qsbk.app.live.R;

// pk 道具
public class PkPropView extends FrameLayout {

    private TextView mCountDownTv;

    private ImageView mPropIv;

    private CountDownTimer mCountDownTimer;

    /**
     * This runs separately from mCountDownTimer and only flips the two fog flags when it finishes.
     */
    private CountDownTimer mFogDisableTimer;

    /**
     * The view toggled against this badge. It is replaced on every setCountDown call and may be
     * null.
     */
    private View mViewFogValue;

    /**
     * This is set when the fog-disable period ends, and it makes each later countdown tick re-run
     * setVisibility(VISIBLE).
     */
    private boolean mFogBecomeAble;

    /**
     * While this is true, the fog value view stays visible even when this badge is visible.
     */
    private boolean mFogDisable;

    public PkPropView(@NonNull Context context) {
        this(context, null);
    }

    public PkPropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkPropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The icon comes from the android:src attribute in XML. It is 0 when the view is built in
        // code or the attribute is absent.
        int iconRes = attrs != null ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0) : 0;
        inflate(getContext(), R.layout.pk_prop_view, this);
        mCountDownTv = findViewById(R.id.tv_count_down);
        mPropIv = findViewById(R.id.iv_prop);
        mPropIv.setImageResource(iconRes);
    }

    private void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void cancelFogDisableTimer() {
        if (mFogDisableTimer != null) {
            mFogDisableTimer.cancel();
            mFogDisableTimer = null;
        }
    }

    public void releaseResource() {
        cancelTimer();
        cancelFogDisableTimer();
    }

    public void setCountDown(long seconds) {
        setCountDown(seconds, null);
    }

    public void setCountDown(long seconds, View view) {
        mViewFogValue = view;
        // Any running countdown is replaced, so calling this again restarts from the new value.
        cancelTimer();
        // Zero or negative hides the badge, which through setVisibility shows the fog value view.
        if (seconds <= 0) {
            setVisibility(GONE);
        } else {
            mCountDownTv.setText(String.format(Locale.getDefault(), "%ds", seconds));
            setVisibility(VISIBLE);
            // Ticks must not re-assert visibility until a new fog-disable period has ended.
            mFogBecomeAble = false;
            mCountDownTimer = new CountDownTimer(seconds * 1000, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The label rounds down. For example, 59,600 ms left shows "59s", so the
                    // initial "60s" changes on the first tick.
                    mCountDownTv.setText(String.format(Locale.getDefault(), "%ds", millisUntilFinished / 1000));
                    if (mFogBecomeAble) {
                        // This re-enters the override below. Since fog is no longer disabled, the
                        // fog value view is hidden again within about 500 ms.
                        setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    setVisibility(GONE);
                }
            };
            mCountDownTimer.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(this, visibility);
        // This is the inverse link. The fog view is hidden only when the badge is visible and fog
        // is not disabled; every other combination shows it.
        setFogValueVisibility(visibility == VISIBLE && !mFogDisable ? GONE : VISIBLE);
    }

    public void setFogDisableTime(long time) {
        // Zero or negative times are ignored and leave any current disable period running.
        if (time > 0) {
            mFogDisable = true;
            // The fog view is shown at once, without waiting for a visibility change on the badge.
            setFogValueVisibility(VISIBLE);
            cancelFogDisableTimer();
            mFogDisableTimer = new CountDownTimer(time * 1000, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    mFogDisable = false;
                    mFogBecomeAble = true;
                }
            };
            mFogDisableTimer.start();
        }
    }

    /**
     * This does nothing until a view has been passed to setCountDown.
     */
    private void setFogValueVisibility(int visibility) {
        if (mViewFogValue != null) {
            mViewFogValue.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mViewFogValue, visibility);
        }
    }
}
