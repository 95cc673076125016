/*
 * Runs a looping placeholder loading bar for an ILoaderView. init builds two paints from the
 * configured colors and an endlessly repeating 0-to-1 animator; each animator update sets
 * drawWidth and invalidates the view. onDraw then paints a background bar with a growing
 * foreground bar over it. onSizeChanged starts the animation only when the view reports no value
 * set, and stopLoading cancels it and makes onDraw draw nothing. Colors and duration are read only
 * in init, so their setters must run before it.
 */
package qsbk.app.remix.ui.widget.loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

public class LoaderController {
    public static final float MAX_WEIGHT = 1;
    public static final float MIN_WEIGHT = 0;
    public static final int ANIMATION_DURATION = 2000;
    public static final int BACKGROUND_COLOR = Color.TRANSPARENT;
    public static final int FOREGROUND_COLOR = Color.GRAY;

    private ILoaderView loaderView;
    private ValueAnimator valueAnimator;

    private float widthWeight = 1;
    private float heightWeight = 1;
    private int animationDuration = ANIMATION_DURATION;
    private int backgroundColor = BACKGROUND_COLOR;
    private int foregroundColor = FOREGROUND_COLOR;
    private float drawWidth;

    private Paint backgroundPaint;
    private Paint foregroundPaint;
    private boolean mStop = false;

    public LoaderController(ILoaderView loaderView) {
        this.loaderView = loaderView;
    }

    private void setValueAnimator(int repeatCount) {
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setRepeatCount(repeatCount);
        valueAnimator.setDuration(animationDuration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With a view width of 400, a widthWeight of 0.5 and an animated value of 0.25,
                // drawWidth is 50, so the foreground sweeps from 0 to 200 once per cycle.
                drawWidth = loaderView.getWidth() * widthWeight * (float) animation.getAnimatedValue();
                loaderView.invalidate();
            }
        });
    }

    public void init() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        backgroundPaint.setColor(backgroundColor);
        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        foregroundPaint.setColor(foregroundColor);

        // The INFINITE repeat restarts the sweep every cycle until stopLoading cancels it.
        setValueAnimator(ValueAnimator.INFINITE);
    }

    public void onDraw(Canvas canvas) {

        if (mStop) {
            return;
        }

        // The padding centers the bar vertically: a height of 100 and a heightWeight of 0.6 give
        // padding 20, so the bar spans y 20 to 80.
        float padding = (1 - heightWeight) * canvas.getHeight() / 2f;
        canvas.drawRect(0, padding, canvas.getWidth() * widthWeight, canvas.getHeight() - padding, backgroundPaint);
        canvas.drawRect(0, padding, drawWidth, canvas.getHeight() - padding, foregroundPaint);

    }

    public void onSizeChanged() {
        // valueAnimator is null until init runs, so calls before init do nothing; clearing mStop
        // lets onDraw draw again after an earlier stopLoading.
        if ((valueAnimator != null) && (!loaderView.valueSet())) {
            valueAnimator.start();
            mStop = false;
        }
    }

    public void setAnimateDuration(int animateDuration) {
        this.animationDuration = animateDuration;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setForegroundColor(int color) {
        this.foregroundColor = color;
    }

    public void setHeightWeight(float heightWeight) {
        // Weights are clamped to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
        heightWeight = validateWeight(heightWeight);
        this.heightWeight = heightWeight;
    }

    public void setWidthWeight(float widthWeight) {
        widthWeight = validateWeight(widthWeight);
        this.widthWeight = widthWeight;
    }

    public void stopLoading() {
        // valueAnimator is created only in init, so init must have run before this is called.
        valueAnimator.cancel();
        mStop = true;
    }

    private float validateWeight(float weight) {
        if (weight > MAX_WEIGHT) {
            return MAX_WEIGHT;
        }
        if (weight < MIN_WEIGHT) {
            return MIN_WEIGHT;
        }
        return weight;
    }
}
