/*
 * Seek bar subclass used as a brief volume overlay that starts hidden. setVolume shows it at full
 * alpha, posts refreshRunnable and schedules hideRunnable one second later. refreshRunnable
 * computes the bar widths from the previous and new volume and, 300 ms later, snaps the moving
 * edge to the new width. hideRunnable fades the alpha to 0 over one second and then sets the view
 * to GONE. direction 1 draws a rise from the lower starting level; other values draw from the
 * level above.
 */
package qsbk.app.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.R;

public class VolumeControllerView extends AppCompatSeekBar {

    private int maxVolume;//最大音量
    private int currentVolume;//当前音量
    private int backgroundColor = Color.GRAY;
    private int foregroundColor = Color.WHITE;

    private Paint foregroundPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private int width;
    /**
     * Width for the new volume, recomputed on every refresh.
     */
    private int finalWidth;
    private int currentBackWidth;
    private int currentForeWidth;
    /**
     * 1 picks the rising layout in setVolumeWidth and draw; any other value picks the falling one.
     */
    private int direction;
    private Animator mHideAnim;

    public VolumeControllerView(Context context) {
        this(context, null);
    }

    public VolumeControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray style = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VolumeControllerView, defStyleAttr, 0);
        foregroundColor = style.getColor(R.styleable.VolumeControllerView_firstColor, foregroundColor);
        backgroundColor = style.getColor(R.styleable.VolumeControllerView_secondColor, backgroundColor);
        style.recycle();

        foregroundPaint.setColor(foregroundColor);
        foregroundPaint.setStyle(Paint.Style.FILL);

        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(this, GONE);
    }

    private void setVolumeWidth() {
        // The view width and the starting widths are captured only on the first refresh; later
        // calls update only finalWidth.
        if (width == 0) {
            width = getWidth();
            if (direction == 1) {
                int startVolume = (currentVolume - 1 >= 0) ? currentVolume - 1 : 0;
                // Example: max 15, current 6, width 300, direction 1 gives a start of 5, so
                // currentForeWidth is 100 and finalWidth is 120.
                currentForeWidth = (int) ((float) startVolume / maxVolume * width);
            } else {
                int startVolume = (currentVolume + 1 <= maxVolume) ? currentVolume + 1 : maxVolume;
                currentBackWidth = (int) ((float) startVolume / maxVolume * width);
            }
        }
        // A maxVolume of 0 makes the float division give NaN or Infinity, which casts to 0 or
        // Integer.MAX_VALUE.
        finalWidth = (int) ((float) currentVolume / maxVolume * width);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (direction == 1) {
            // Later rectangles are drawn over earlier ones, and both start at the left edge.
            canvas.drawRoundRect(new RectF(0, 0, finalWidth, getHeight()), 2, 2, backgroundPaint);
            canvas.drawRoundRect(new RectF(0, 0, currentForeWidth, getHeight()), 2, 2, foregroundPaint);
        } else {
            canvas.drawRoundRect(new RectF(0, 0, finalWidth, getHeight()), 2, 2, foregroundPaint);
            canvas.drawRoundRect(new RectF(0, 0, currentBackWidth, getHeight()), 2, 2, backgroundPaint);
        }
    }

    public void setVolume(int currentVolume, int maxVolume, int direction) {
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
        this.currentVolume = currentVolume;
        this.maxVolume = maxVolume;
        this.direction = direction;

        if (mHideAnim != null) {
            // Listeners are dropped before cancel, because cancel also fires onAnimationEnd, which
            // would set the view back to GONE.
            mHideAnim.removeAllListeners();
            mHideAnim.cancel();
        }
        setAlpha(1);
        // Removing pending runnables restarts the one-second hide timer on each call.
        removeCallbacks(refreshRunnable);
        removeCallbacks(hideRunnable);
        post(refreshRunnable);
        postDelayed(hideRunnable, 1000);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHideAnim == null) {
                // Created once and reused, so a new call restarts the same fade animation.
                mHideAnim = ObjectAnimator.ofFloat(VolumeControllerView.this, View.ALPHA, 1, 0);
                mHideAnim.setDuration(1000);
            }

            // A new end listener is added on each run; setVolume removes the previous ones before
            // the next run.
            mHideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(VolumeControllerView.this, GONE);
                }
            });
            mHideAnim.start();
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            setVolumeWidth();
            postInvalidate();
            // This inner runnable is a new object each time, so removeCallbacks(refreshRunnable)
            // in setVolume does not remove it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentForeWidth = currentBackWidth = finalWidth;
                    postInvalidate();
                }
            }, 300);
        }
    };

}
