/*
 * Draws a recording progress bar: coloured rectangles for recorded segments, separated by gaps as
 * wide as the cursor, plus a cursor rectangle at the current position. Positions use the same unit
 * as the maximum duration and are scaled to the padded content width. setProgress and
 * setSegmentInfos both go through refreshProgress, which posts at most one pending invalidate
 * through RefreshProgressRunnable, and only while the view is attached. An optional listener is
 * polled on the UI thread every 120 ms, and its value is fed into setProgress. The progress,
 * indeterminate and refresh methods synchronize on the view itself.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.remix.R;

public class RemixProgressView extends View {

    /**
     * Holds a colour resource id, not a colour value; invalidateTextPaintAndMeasurements resolves
     * it into mProgressPaint.
     */
    private int mProgressColor = R.color.white;
    // view paint
    private TextPaint[] mSegmentPaints;
    private TextPaint mProgressPaint;

    // draw rect
    private int mProgressWidth;
    /**
     * Flat pairs of (index into mSegmentColors, segment end position). onDraw ignores an odd
     * trailing entry, and when the length is even it draws the last pair to the right edge
     * whatever its end value is.
     */
    private int[] mSegmentInfos;

    // draw progress timeline
    private long mMaxVideoDuration;
    /**
     * setProgress keeps this within 0 to mMaxVideoDuration.
     */
    private long mProgress;

    private RefreshProgressRunnable mRefreshProgressRunnable;
    /**
     * True while a RefreshProgressRunnable is queued, so several updates before the next frame
     * queue only one invalidate.
     */
    private boolean mRefreshIsPosted;
    private OnProgressUpdateListener mProgressUpdateListener;
    private ProgressUpdateRunnable mProgressUpdateRunnable;
    private boolean mAttached;

    /**
     * Static, so every instance shares it and setSegmentColors replaces it for all of them. The
     * entries are colour resource ids, picked by the even entries of mSegmentInfos.
     */
    public static int[] mSegmentColors = new int[]{
            R.color.remix_progress_1,
            R.color.remix_progress_2,
            R.color.remix_progress_3,
            R.color.remix_progress_4
    };

    public RemixProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public RemixProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RemixProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mSegmentPaints = new TextPaint[mSegmentColors.length];
        for (int i = 0; i < mSegmentColors.length; i++) {
            mSegmentPaints[i] = new TextPaint();
            mSegmentPaints[i].setFlags(Paint.ANTI_ALIAS_FLAG);
            mSegmentPaints[i].setTextAlign(Paint.Align.LEFT);
        }
        mProgressPaint = new TextPaint();
        mProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setTextAlign(Paint.Align.LEFT);
        // Width of the cursor, which onDraw also uses as the gap between segments.
        mProgressWidth = ScreenUtils.dp2Px(2);

        // Update paint colors and stroke width
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Must run after the paint arrays exist. It resolves the resource ids on each call, so it also
     * picks up a replaced mSegmentColors.
     */
    private void invalidateTextPaintAndMeasurements() {
        for (int i = 0; i < mSegmentColors.length; i++) {
            mSegmentPaints[i].setColor(getResources().getColor(mSegmentColors[i]));
        }
        mProgressPaint.setColor(getResources().getColor(mProgressColor));
        mProgressPaint.setStrokeWidth(mProgressWidth);
    }

    /**
     * Before attachment nothing is posted; onAttachedToWindow covers that case by invalidating
     * directly.
     */
    private void refreshProgress() {
        if (mRefreshProgressRunnable == null) {
            mRefreshProgressRunnable = new RefreshProgressRunnable();
        }
        if (mAttached && !mRefreshIsPosted) {
            post(mRefreshProgressRunnable);
            mRefreshIsPosted = true;
        }
    }

    public synchronized void doRefreshProgress() {
        invalidate();
    }

    private class RefreshProgressRunnable implements Runnable {
        public void run() {
            synchronized (RemixProgressView.this) {
                // Runs on the UI thread. Clearing the flag after invalidating lets the next
                // refreshProgress post again.
                doRefreshProgress();
                mRefreshIsPosted = false;
            }
        }
    }

    public interface OnProgressUpdateListener {
        long onProgressUpdate();
    }

    /**
     * The first poll runs 100 ms after a non-null listener is set. Setting null ends polling at
     * the next tick, because the runnable checks the field.
     */
    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mProgressUpdateListener = listener;
        if (mProgressUpdateListener != null) {
            if (mProgressUpdateRunnable == null) {
                mProgressUpdateRunnable = new ProgressUpdateRunnable();
            }
            postDelayed(mProgressUpdateRunnable, 100);
        }
    }

    private class ProgressUpdateRunnable implements Runnable {
        public void run() {
            synchronized (RemixProgressView.this) {
                if (mProgressUpdateListener != null) {
                    // While the view is hidden the listener is not queried, but polling goes on,
                    // so updates resume when the view is visible again.
                    if (getVisibility() == VISIBLE) {
                        setProgress(mProgressUpdateListener.onProgressUpdate());
                    }
                    postDelayed(mProgressUpdateRunnable, 12 * 10);
                }
            }
        }
    }

    /**
     * The behaviour of this method is to set the position.
     *
     * @return True if the position was changed, false if the position didn't
     * change, or if the view is in indeterminate mode
     */
    synchronized public boolean setProgress(long msec) {
        if (mIndeterminate) {
            return false;
        }
        // The value is clamped before the comparison. With a maximum of 10000 and progress already
        // at 10000, a value of 12000 counts as unchanged. With a maximum of 0, every value clamps
        // to 0.
        msec = constrain(msec, 0, mMaxVideoDuration);
        if (msec == mProgress) {
            return false;
        }
        mProgress = constrain(msec, 0, mMaxVideoDuration);
        refreshProgress();
        return true;
    }

    private long constrain(long amount, long low, long high) {
        if (amount < low) {
            amount = low;
        } else if (amount > high) {
            amount = high;
        }
        return amount;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Redraws before mAttached is set, so progress set while detached still shows.
        synchronized (this) {
            doRefreshProgress();
        }
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a queued refresh and resets the flag so that refreshProgress can post again after
        // reattaching.
        if (mRefreshProgressRunnable != null) {
            removeCallbacks(mRefreshProgressRunnable);
            mRefreshIsPosted = false;
        }
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Nothing is drawn while the maximum is 0 or less, which also avoids dividing by it.
        if (mMaxVideoDuration > 0) {
            int maxLength = mSegmentInfos != null ? mSegmentInfos.length : 0;
            float preProgressX = 0;
            for (int i = 0; i < maxLength; i += 2) {
                if (i + 1 >= maxLength) {
                    break;
                }
                int colorIndex = mSegmentInfos[i];
                int progress = mSegmentInfos[i + 1];
                float progressX;
                if (i == maxLength - 2) {
                    progressX = contentWidth;
                } else {
                    // Example: a maximum of 10000, a content width of 300 and an end of 2000 give
                    // 60.
                    progressX = progress * contentWidth / mMaxVideoDuration;
                }
                // Pulls the end back by half the cursor width unless the result would not be above
                // 0. With a 4 px cursor, 60 becomes 58 and the next segment starts at 62, leaving
                // a 4 px gap.
                progressX = progressX - (progressX - mProgressWidth / 2 > 0 ? mProgressWidth / 2 : 0);
                canvas.drawRect(paddingLeft + preProgressX, paddingTop, paddingLeft + progressX, paddingTop + contentHeight, mSegmentPaints[colorIndex]);
                preProgressX = progressX + mProgressWidth;
            }

            // Integer scaling: progress 5000 of 10000 over 300 px puts the cursor's left edge 150
            // px past the left padding.
            float cursorX = paddingLeft + contentWidth * mProgress / mMaxVideoDuration;
            canvas.drawRect(cursorX, paddingTop, cursorX + mProgressWidth, paddingTop + contentHeight, mProgressPaint);
        }

    }

    private boolean mIndeterminate;

    synchronized public boolean isIndeterminate() {
        return mIndeterminate;
    }

    /**
     * Once the flag is true, every later call returns early, so it stays true and setProgress
     * keeps returning false.
     */
    synchronized public void setIndeterminate(boolean indeterminate) {
        if (mIndeterminate || indeterminate == mIndeterminate) {
            return;
        }
        mIndeterminate = indeterminate;
    }

    public long getProgress() {
        return mProgress;
    }

    public long getMaxVideoDuration() {
        return mMaxVideoDuration;
    }

    /**
     * Does not invalidate; the new maximum shows on the next redraw.
     */
    public void setMaxVideoDuration(long maxVideoDuration) {
        this.mMaxVideoDuration = maxVideoDuration;
    }

    /**
     * init rebuilds the paints to match the new array length and resets the cursor width. Colour
     * indices already in mSegmentInfos must stay below the new length.
     */
    public void setSegmentColors(int[] segmentColors) {
        RemixProgressView.mSegmentColors = segmentColors;
        init(null, 0);
    }

    /**
     * Keeps the given array reference and asks for a redraw, which is posted only while attached.
     */
    public void setSegmentInfos(int[] segmentInfos) {
        this.mSegmentInfos = segmentInfos;
        refreshProgress();
    }
}
