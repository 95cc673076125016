/*
 * Draws a segmented recording progress bar: each VideoRecordData in the list closes a segment at
 * its endTime, scaled so mMaxRecordTime spans the padded content width, and progress past the last
 * segment extends a tail. While total progress is at or below mMinLength every bar uses the
 * highlight paint, and after that the progress paint. setLastSegmentSelected overlays the last
 * segment in highlight color. Updates reach the screen through refreshProgress, which posts one
 * invalidating runnable while attached; setVideoRecordDatas and setMaxRecordTime only store values
 * that show on the next draw.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import qsbk.app.remix.R;
import qsbk.app.remix.model.VideoRecordData;

public class RecordProgressView extends View {
    private int mDividerColor = 0;
    private float mDividerWidth = 3;
    private long mProgress;
    private int mProgressColor = 0xffffffff;
    private int mHighLightColor = 0xffff0000;
    /**
     * Default 3000, in progress units; at or below it every bar is drawn with the highlight paint.
     */
    private int mMinLength = 3 * 1000;
    private int mMax = 100;
    private boolean mIndeterminate;
    private long mMaxRecordTime;
    /**
     * Recorded segments in drawing order; only each entry's endTime is read, and null draws one
     * plain bar.
     */
    private ArrayList<VideoRecordData> videoRecordDatas;
    private TextPaint mProgressPaint;
    private TextPaint mDividerPaint;
    private TextPaint mHighLightPaint;
    private boolean mAttached;
    private RefreshProgressRunnable mRefreshProgressRunnable;
    /**
     * True while a refresh runnable is queued; run() resets it, so repeated updates post at most
     * once.
     */
    private boolean mRefreshIsPosted;
    /**
     * When true, onDraw paints the last segment over in the highlight color.
     */
    private boolean mLastSegmentSelected;

    public RecordProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private synchronized void doRefreshProgress() {
        invalidate();
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Styleable entries are read by index, each falling back to the field's initializer when
        // absent.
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
     * Pushes the fields into the paints without an invalidate; the change appears on the next
     * draw.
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

        // Nothing is posted while detached, because onAttachedToWindow invalidates on attach.
        if (mAttached && !mRefreshIsPosted) {
            post(mRefreshProgressRunnable);
            mRefreshIsPosted = true;
        }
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

    public boolean isLastSegmentSelected() {
        return mLastSegmentSelected;
    }

    /**
     * Compares the recorded progress with mMinLength. It is false when the configured maximum
     * or mMinLength is 0 or less.
     */
    public boolean isMeetMinLength() {
        // At progress exactly mMinLength this is true, while onDraw, which tests with >, still
        // uses the highlight paint.
        return mMaxRecordTime > 0 && mMinLength > 0 && mProgress >= mMinLength;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (this) {
            doRefreshProgress();
        }
        // Set after the immediate invalidate, so later updates are posted.
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRefreshProgressRunnable != null) {
            removeCallbacks(mRefreshProgressRunnable);
            // Reset so the next attach can post; otherwise the removed runnable would leave the
            // flag stuck true.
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
            // Width 300, max 15000 and progress 7500 give a pixel end of 150; the multiplication
            // is done in long.
            right = (int) (contentWidth * mProgress / mMaxRecordTime);
        }

        if (videoRecordDatas != null && mMaxRecordTime > 0) {
            VideoRecordData videoRecordData = null;
            long lastEndTime = 0;
            float startX = 0;
            for (int i = 0; i < videoRecordDatas.size(); i++) {
                videoRecordData = videoRecordDatas.get(i);
                lastEndTime = videoRecordData.endTime;
                // Width 300, max 15000 and endTime 5000 give 100; after the divider of 3 is
                // subtracted, the segment covers 0..97 and its divider 97..100, and the next
                // starts at 100.
                float endX = contentWidth * videoRecordData.endTime / mMaxRecordTime;
                endX = (endX - mDividerWidth) > 0 ? (endX - mDividerWidth) : 0;
                // The color follows total progress, not this segment, so all segments switch paint
                // together once progress passes mMinLength.
                if (mProgress > mMinLength) {
                    canvas.drawRect(paddingLeft + startX, paddingTop, paddingLeft + endX, paddingTop + contentHeight, mProgressPaint);
                } else {
                    canvas.drawRect(paddingLeft + startX, paddingTop, paddingLeft + endX, paddingTop + contentHeight, mHighLightPaint);
                }
                canvas.drawLine(paddingLeft + endX, paddingTop, paddingLeft + endX + mDividerWidth, paddingTop + contentHeight, mDividerPaint);

                startX = endX + mDividerWidth;
            }

            // After the loop this holds the last list entry; it is null only for an empty list.
            if (mLastSegmentSelected && videoRecordData != null) {
                float secondHLightTime = 0;
                if (videoRecordDatas.size() - 2 >=0) {
                    // The overlay starts at the end of the second-to-last segment with no divider
                    // subtracted, or at 0 for a single segment; ends 5000 and 9000 on width 300
                    // over 15000 span 100..180, covering the last segment 100..177 and its
                    // divider.
                    secondHLightTime = contentWidth * videoRecordDatas.get(videoRecordDatas.size() - 2).endTime / mMaxRecordTime;
                }
                canvas.drawRect(paddingLeft + secondHLightTime, paddingTop, paddingLeft + contentWidth * videoRecordData.endTime / mMaxRecordTime, paddingTop + contentHeight, mHighLightPaint);
            }

            // The tail runs from the last divider to the progress end; with an empty list it
            // starts at the left edge.
            if (mProgress > lastEndTime) {
                if (mProgress > mMinLength) {
                    canvas.drawRect(paddingLeft + startX, paddingTop, paddingLeft + right, paddingTop + contentHeight, mProgressPaint);
                } else {
                    canvas.drawRect(paddingLeft + startX, paddingTop, paddingLeft + right, paddingTop + contentHeight, mHighLightPaint);
                }
            }
        } else {
            // With no list or no positive maximum, one bar is drawn from the left edge, and right
            // stays 0 when the maximum is not positive.
            if (mProgress > mMinLength) {
                canvas.drawRect(paddingLeft, paddingTop, paddingLeft + right, paddingTop + contentHeight, mProgressPaint);
            } else {
                canvas.drawRect(paddingLeft, paddingTop, paddingLeft + right, paddingTop + contentHeight, mHighLightPaint);
            }
        }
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
     * Only moves the flag from false to true; after that, setProgress always returns false.
     */
    public synchronized void setIndeterminate(boolean indeterminate) {
        if (!mIndeterminate && indeterminate != mIndeterminate) {
            mIndeterminate = indeterminate;
        }
    }

    /**
     * Schedules a redraw so the overlay appears or disappears.
     */
    public void setLastSegmentSelected(boolean mLastSegmentSelected) {
        this.mLastSegmentSelected = mLastSegmentSelected;
        refreshProgress();
    }

    /**
     * Neither redraws nor re-clamps mProgress; the new scale is used by the next setProgress or
     * draw.
     */
    public void setMaxRecordTime(long maxRecordTime) {
        this.mMaxRecordTime = maxRecordTime;
    }

    /**
     * Clamps to 0..mMaxRecordTime and returns true only on a change; with max 15000, an input of
     * 20000 stores 15000, and repeating it returns false.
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

    public void setProgressColor(int mProgressColor) {
        this.mProgressColor = mProgressColor;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Keeps the caller's list reference without scheduling a redraw, so later changes to the list
     * show whenever the view next draws.
     */
    public void setVideoRecordDatas(ArrayList<VideoRecordData> list) {
        this.videoRecordDatas = list;
    }


    /**
     * Posted to the UI thread; it invalidates and clears the flag under the view's lock so the
     * next refreshProgress can post again.
     */
    private class RefreshProgressRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (RecordProgressView.this) {
                doRefreshProgress();
                mRefreshIsPosted = false;
            }
        }
    }
}
