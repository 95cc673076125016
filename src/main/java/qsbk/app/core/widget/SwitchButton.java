/*
 * Toggle drawn as a rounded track with a white knob whose center x is mCurrentDist; onSizeChanged
 * derives the corner, the knob radius and the resting positions from the height. A tap flips isOn
 * and animates the knob to the other end. A drag past the touch slop moves the knob with the
 * finger, blends the track color, and on release snaps the knob to the nearer end. switchAnimate
 * moves the knob, and at the end it sets isOn and calls the OnTriggerListener only when
 * isInnerTrigger was set by touch handling. init sets the state with no animation or callback.
 */
package qsbk.app.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

import androidx.core.view.MotionEventCompat;

import qsbk.app.core.R;
import qsbk.app.core.util.ScreenUtils;

public class SwitchButton extends Button {

    private int mCurrentColor;
    private int mOnColor;
    private int mOffColor;
    private int mCorner;//圆角
    /**
     * Gap between the track edge and the knob.
     */
    private int mDist = ScreenUtils.dp2Px(2);//边距
    /**
     * Zero until onSizeChanged, because it is derived from the height.
     */
    private int mBtnRadius;//滑动按钮半径
    private int mBtnColor = 0xFFFFFFFF;

    private int mHeight;
    private int mWidth;
    private int mTouchSlop;

    private boolean mDownFlag = false;
    private boolean mMoveFlag = false;

    private int mTouchX;
    private int mTouchY;

    private boolean isOn = true;

    /**
     * Knob center x, kept between mDist + mBtnRadius and mWidth - mDist - mBtnRadius once laid
     * out.
     */
    private int mCurrentDist;

    private Paint paint = new Paint();

    private RectF mRectF = new RectF();

    private OnTriggerListener mOnTriggerListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray style = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyleAttr, 0);
        mOnColor = style.getColor(R.styleable.SwitchButton_OnColor, Color.parseColor("#FFFDDB2E"));
        mOffColor = style.getColor(R.styleable.SwitchButton_bgOffColor, Color.GRAY);
        style.recycle();

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At this point mBtnRadius is still 0, so this equals mDist; onSizeChanged sets the real
        // position.
        mCurrentDist = mDist + mBtnRadius;
        setClickable(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Nothing is invalidated here; if called before layout mWidth is 0, and onSizeChanged
     * recomputes the position from isOn anyway.
     */
    public void init(boolean isOn) {
        this.isOn = isOn;
        if (isOn) {
            mCurrentDist = mWidth - mDist - mBtnRadius;
            mCurrentColor = mOnColor;
        } else {
            mCurrentDist = mDist + mBtnRadius;
            mCurrentColor = mOffColor;
        }
    }

    public boolean isOn() {
        return isOn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(mCurrentColor);
        mRectF.set(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(mRectF, mCorner, mCorner, paint);

        paint.setColor(mBtnColor);
        // The knob's y equals mDist + mBtnRadius, which is mCorner, so it sits at half the height.
        canvas.drawCircle(mCurrentDist, mDist + mBtnRadius, mBtnRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        // Example: height 60 and mDist 6 give corner 30 and radius 24, so the knob rests at x 30
        // when off and at width - 30 when on.
        mCorner = mHeight / 2;
        mBtnRadius = mCorner - mDist;
        if (isOn) {
            mCurrentDist = mWidth - mDist - mBtnRadius;
            mCurrentColor = mOnColor;
        } else {
            mCurrentDist = mDist + mBtnRadius;
            mCurrentColor = mOffColor;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            if (touch(event)) {
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Set only by touch handling, so only user-driven animations change isOn and notify the
     * listener at their end; reset when each animation ends.
     */
    private boolean isInnerTrigger;
    private boolean touch(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // Every event, including DOWN, moves the knob to the finger's x, clamped to the track.
        mCurrentDist = touchX;
        if (mCurrentDist > mWidth - mDist - mBtnRadius) {
            mCurrentDist = mWidth - mDist - mBtnRadius;
        } else if (mCurrentDist < mDist + mBtnRadius) {
            mCurrentDist = mDist + mBtnRadius;
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                Rect newRect = new Rect(0, 0, getWidth(), getHeight());
                if (newRect.contains(touchX, touchY)) {
                    mDownFlag = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mTouchX = touchX;
                    mTouchY = touchY;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: width 200 gives a threshold of 100, so a knob released at 120 snaps on
                // and one at 90 snaps off.
                if (mMoveFlag) {
                    int end;

                    if (mCurrentDist <= mWidth / 2) {
                        mCurrentColor = mOffColor;
                        end = mDist + mBtnRadius;
                    } else {
                        mCurrentColor = mOnColor;
                        end = mWidth - mDist - mBtnRadius;
                    }
                    isInnerTrigger = true;
                    switchAnimate(end);
                    mMoveFlag = false;
                } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    isOn = !isOn;
                    isInnerTrigger = true;
                    trigger(isOn);
                } else {
                    // A cancel without a drag puts the knob and color back to the current state.
                    init(isOn);
                    invalidate();
                }
                mDownFlag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Fraction of the track travelled. Example: width 200, mDist 6, radius 24 give a
                // travel of 140, so a knob at 100 gives (100 - 30) / 140 = 0.5.
                float precent = (float) (mCurrentDist - mDist - mBtnRadius) / (mWidth - mDist * 2 - mBtnRadius * 2);

                if (mDownFlag) {
                    // Until movement exceeds the touch slop, MOVE returns false and falls through
                    // to super.onTouchEvent.
                    if (Math.abs(touchX - mTouchX) > mTouchSlop
                            || Math.abs(touchY - mTouchY) > mTouchSlop) {
                        mMoveFlag = true;
                        mDownFlag = false;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (mMoveFlag) {
                        // Each channel is blended linearly from the off color to the on color by
                        // the travel fraction.
                        mCurrentColor = Color.argb(255,
                                (int) (Color.red(mOffColor) + (Color.red(mOnColor) - Color.red(mOffColor)) * precent),
                                (int) (Color.green(mOffColor) + (Color.green(mOnColor) - Color.green(mOffColor)) * precent),
                                (int) (Color.blue(mOffColor) + (Color.blue(mOnColor) - Color.blue(mOffColor)) * precent));
                        invalidate();
                        return true;
                    } else {
                        return false;
                    }
                }
            default:
                return false;
        }

        // DOWN and UP reach here, so super.onTouchEvent still handles them, for example for click
        // and pressed state.
        return false;
    }

    private void switchAnimate(int d) {
        final int endDist = d;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mCurrentDist, endDist);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentDist = (Integer) animation.getAnimatedValue();

                // Same travel fraction as during a drag, so the color keeps blending smoothly to
                // its end value.
                float precent = (float) (mCurrentDist - mDist - mBtnRadius) / (mWidth - mDist * 2 - mBtnRadius * 2);
                mCurrentColor = Color.argb(255,
                        (int) (Color.red(mOffColor) + (Color.red(mOnColor) - Color.red(mOffColor)) * precent),
                        (int) (Color.green(mOffColor) + (Color.green(mOnColor) - Color.green(mOffColor)) * precent),
                        (int) (Color.blue(mOffColor) + (Color.blue(mOnColor) - Color.blue(mOffColor)) * precent));
                invalidate();
            }
        });

        valueAnimator.setDuration(200);
        valueAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isInnerTrigger) {
                    // An endDist that matches neither end, as after a width change mid-animation,
                    // leaves isOn untouched.
                    if (endDist == mDist + mBtnRadius) {
                        isOn = false;
                        if (mOnTriggerListener != null) {
                            mOnTriggerListener.off();
                        }
                    } else if (endDist == mWidth - mDist - mBtnRadius) {
                        isOn = true;
                        if (mOnTriggerListener != null) {
                            mOnTriggerListener.on();
                        }
                    }
                }
                isInnerTrigger = false;
            }
        });
        valueAnimator.start();
    }

    public void setTriggerListener(OnTriggerListener onTriggerListener) {
        this.mOnTriggerListener = onTriggerListener;
    }

    /**
     * isOn is set at once; before layout (mWidth 0) there is no animation, and onSizeChanged later
     * places the knob from isOn.
     */
    public void trigger(boolean isOn) {
        this.isOn = isOn;
        if (mWidth > 0) {
            if (isOn) {
                switchAnimate(mWidth - mDist - mBtnRadius);
                // The animator already took its start value, so its updates overwrite this
                // assignment while it runs.
                mCurrentDist = mWidth - mDist - mBtnRadius;
            } else {
                switchAnimate(mDist + mBtnRadius);
                mCurrentDist = mDist + mBtnRadius;
            }
        }
        invalidate();
    }

    public interface OnTriggerListener {
        void on();
        void off();
    }
}
