/*
 * Draws a horizontal recording progress bar split at beat positions, scaled so that mMaxRecordTime
 * spans the padded content width. setProgress clamps and stores the value, then refreshProgress
 * posts at most one pending runnable that invalidates the view, so onDraw repaints from the
 * fields. Posting only happens while attached: attaching invalidates once, and detaching drops any
 * pending post. setMaxRecordTime needs a positive value first, because with zero every progress
 * clamps to 0 and the bar has zero width.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.remix.R;

public class BeatPositionProgressView extends View {
    private int mDividerColor = 0;
    private float mDividerWidth = 3;
    /**
     * Segment end points in progress units, read in array order; null draws a single plain bar
     * instead.
     */
    private int[] beatPositions;
    private long mProgress;
    private int mProgressColor = 0xffffffff;
    private int mHighLightColor = 0xffff0000;
    /**
     * Default 3000, in the same units as progress; without beat positions, progress at or below
     * this is painted with the highlight paint.
     */
    private int mMinLength = 3 * 1000;
    private int mMax = 100;
    private boolean mIndeterminate;
    private long mMaxRecordTime;
    private TextPaint mProgressPaint;
    private TextPaint mDividerPaint;
    private TextPaint mHighLightPaint;
    private boolean mAttached;
    private RefreshProgressRunnable mRefreshProgressRunnable;
    /**
     * True while a refresh runnable is queued, so repeated updates before it runs post only once.
     */
    private boolean mRefreshIsPosted;

    public BeatPositionProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public BeatPositionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BeatPositionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private synchronized void doRefreshProgress() {
        invalidate();
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Styleable entries are read by index, and each getter falls back to the field's current
        // value, so the initializers above act as defaults.
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.RecordProgressView, defStyle, 0);

        mDividerColor = attributes.getColor(
                0,
                mDividerColor);

        mDividerWidth = attributes.getDimension(
                1,
                mDividerWidth);

        mProgressColor = attributes.getColor(
                5,
                mProgressColor);

        mHighLightColor = attributes.getColor(
                2,
                mHighLightColor);

        mMinLength = attributes.getInt(
                4,
                mMinLength);

        mMax = attributes.getInt(
                3,
                mMax);

        // TypedArray must be recycled after use; every value has already been copied into a field.
        attributes.recycle();

        mProgressPaint = new TextPaint();
        mProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setTextAlign(Paint.Align.LEFT);

        mDividerPaint = new TextPaint();
        mDividerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setTextAlign(Paint.Align.LEFT);

        mHighLightPaint = new TextPaint();
        mHighLightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mHighLightPaint.setTextAlign(Paint.Align.LEFT);
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Copies the fields into the three paints but requests no invalidate, so a change shows on the
     * next draw.
     */
    private void invalidateTextPaintAndMeasurements() {
        mProgressPaint.setColor(mProgressColor);
        mDividerPaint.setColor(mDividerColor);
        mDividerPaint.setStrokeWidth(mDividerWidth);
        mHighLightPaint.setColor(mHighLightColor);
        mHighLightPaint.setStrokeWidth(mDividerWidth);
    }

    private void refreshProgress() {
        if (mRefreshProgressRunnable == null) {
            mRefreshProgressRunnable = new RefreshProgressRunnable();
        }

        // When detached nothing is posted, and onAttachedToWindow repaints instead; the flag stays
        // true until run() clears it, which keeps bursts of calls to one queued runnable.
        if (mAttached && !mRefreshIsPosted) {
            post(mRefreshProgressRunnable);
            mRefreshIsPosted = true;
        }
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public float getDividerWidth() {
        return mDividerWidth;
    }

    public int getMax() {
        return mMax;
    }

    public long getProgress() {
        return mProgress;
    }

    public synchronized boolean isIndeterminate() {
        return mIndeterminate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (this) {
            doRefreshProgress();
        }
        // Set after the immediate invalidate, so only updates arriving from now on are posted.
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRefreshProgressRunnable != null) {
            removeCallbacks(mRefreshProgressRunnable);
            // Clearing the flag lets the next attach post again; a removed runnable would
            // otherwise leave it true and block every later refresh.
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

        int right = 0;
        if (mMaxRecordTime > 0) {
            // Pixel end of current progress; the product is a long, so width 300, max 15000,
            // progress 7500 gives 150 without int overflow.
            right = (int) (contentWidth * mProgress / mMaxRecordTime);
        }

        if (beatPositions != null && mMaxRecordTime > 0) {
            long lastEndTime = 0;
            float startX = 0;
            for (int i = 0; i < beatPositions.length; i++) {
                long beatPosition = beatPositions[i];
                lastEndTime = beatPosition;
                // Integer division before widening to float: width 300, max 15000, position 5000
                // gives 100; after the divider of 3 is subtracted, the segment covers 0..97 and
                // the divider 97..100, and the next segment starts at 100.
                float endX = contentWidth * beatPosition / mMaxRecordTime;
                // Clamped at 0 so a very early beat never gives a negative right edge.
                endX = (endX - mDividerWidth) > 0 ? (endX - mDividerWidth) : 0;

                canvas.drawRect(paddingLeft + startX, paddingTop, paddingLeft + endX, paddingTop + contentHeight, mProgressPaint);
                canvas.drawLine(paddingLeft + endX, paddingTop, paddingLeft + endX + mDividerWidth, paddingTop + contentHeight, mDividerPaint);

                startX = endX + mDividerWidth;
            }

            // Progress past the last beat fills the tail from the last divider to right; with an
            // empty array lastEndTime and startX stay 0, so the tail starts at the left edge.
            if (mProgress > lastEndTime) {
                canvas.drawRect(paddingLeft + startX, paddingTop, paddingLeft + right, paddingTop + contentHeight, mProgressPaint);
            }
        } else {
            // Equal to mMinLength still counts as below and uses the highlight paint.
            if (mProgress > mMinLength) {
                canvas.drawRect(paddingLeft, paddingTop, paddingLeft + right, paddingTop + contentHeight, mProgressPaint);
            } else {
                canvas.drawRect(paddingLeft, paddingTop, paddingLeft + right, paddingTop + contentHeight, mHighLightPaint);
            }
        }
    }

    /**
     * Keeps the caller's array reference and schedules a redraw.
     */
    public void setBeatPositions(int[] beatPositions) {
        this.beatPositions = beatPositions;
        refreshProgress();
    }

    public void setDividerColor(int dividerColor) {
        this.mDividerColor = dividerColor;
        invalidateTextPaintAndMeasurements();
    }

    public void setDividerWidth(float dividerWidth) {
        this.mDividerWidth = dividerWidth;
        invalidateTextPaintAndMeasurements();
    }
    /**
     * Only ever moves the flag from false to true; once it is set, a false argument leaves it set
     * and setProgress returns false from then on.
     */
    public synchronized void setIndeterminate(boolean indeterminate) {
        if (!mIndeterminate && indeterminate != mIndeterminate) {
            mIndeterminate = indeterminate;
        }
    }

    /**
     * Neither redraws nor re-clamps mProgress; the new scale applies on the next setProgress or
     * draw.
     */
    public void setMaxRecordTime(long maxRecordTime) {
        this.mMaxRecordTime = maxRecordTime;
    }

    /**
     * Returns true only when the clamped value differs from the stored one: with max 15000, an
     * input of 20000 stores 15000, and a second 20000 returns false.
     */
    public synchronized boolean setProgress(long progress) {
        if (mIndeterminate) return false;
        progress = constrain(progress, 0, mMaxRecordTime);

        if (progress == mProgress) return false;
        this.mProgress = progress;
        refreshProgress();
        return true;
    }

    private long constrain(long amount, long low, long high) {
        return amount < low ? low : (amount > high ? high : amount);
    }


    /**
     * Runs on the UI thread through post and clears the flag under the view's lock, the same one
     * setProgress holds, so the next refreshProgress can post again.
     */
    private class RefreshProgressRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (BeatPositionProgressView.this) {
                doRefreshProgress();
                mRefreshIsPosted = false;
            }
        }
    }
}
