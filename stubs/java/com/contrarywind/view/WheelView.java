// Stand-in for the Android-PickerView library's wheel (not served by any registry): a vertical
// wheel of items (each shown with String.valueOf and an optional label) with the selected one in
// the middle between two divider lines. It scrolls by drag and fling, settles on a whole item,
// moves to a tapped item, can wrap around (cyclic), and reports the item it settles on.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.Collections;
import java.util.List;

/**
 * Keeps one pixel scroll position from which onDraw, getCurrentItem and the settle path all
 * derive; after a drag, fling, tap or cancel it animates to a whole row and calls the listener
 * only when the index differs from the last one reported. Rows are drawn flat, unlike the
 * library's wheel, which draws them on a curved, 3D-looking drum.
 */
public class WheelView extends View {
    public enum DividerType {
        FILL, WRAP
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 7;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;

    private List<?> mItems = Collections.emptyList();
    private String mLabel;
    private boolean mCenterLabel = true;
    private boolean mCyclic;
    private int mTextColorCenter = 0xFF2A2A2A;
    private int mTextColorOut = 0xFFA8A8A8;
    private int mDividerColor = 0xFFD5D5D5;
    private DividerType mDividerType = DividerType.FILL;
    private int mTextXOffset;
    private OnItemSelectedListener mListener;

    /** Scroll position in pixels: item i is centred at i * item height. */
    private int mScrollPos;
    private float mDownY;
    private int mDownScrollPos;
    private boolean mDragging;
    private int mReportedIndex = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
        mDividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * The library's wheel takes its items through a WheelAdapter given to setAdapter; this stub
     * takes a plain list instead, treats null as empty and goes back to the first item without
     * calling the listener.
     */
    public void setItems(List<?> items) {
        mItems = items == null ? Collections.<Object>emptyList() : items;
        mScroller.forceFinished(true);
        mReportedIndex = -1;
        setCurrentItem(0);
    }

    public int getItemsCount() {
        return mItems.size();
    }

    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        int count = mItems.size();
        mScrollPos = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index)) * itemHeight();
        mReportedIndex = getCurrentItem();
        invalidate();
    }

    /** The index of the item in the middle, or 0 when there are none. */
    public int getCurrentItem() {
        int count = mItems.size();
        if (count == 0) {
            return 0;
        }
        int raw = Math.round(mScrollPos / (float) itemHeight());
        return mCyclic ? Math.floorMod(raw, count) : Math.max(0, Math.min(count - 1, raw));
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /** In sp. */
    public void setTextSize(float sp) {
        int current = getCurrentItem();
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        mScrollPos = current * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        mTextColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        mTextColorOut = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        mDividerType = type;
        invalidate();
    }

    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    /** true: the label is shown only beside the middle item; false: after every item. */
    public void isCenterLabel(boolean centerLabel) {
        mCenterLabel = centerLabel;
        invalidate();
    }

    /** Moves the texts right by this many pixels. */
    public void setTextXOffset(int offset) {
        mTextXOffset = offset;
        invalidate();
    }

    private int itemHeight() {
        return Math.max(1, Math.round(mTextPaint.getTextSize() * 2.2f));
    }

    private String textAt(int index, boolean centre) {
        String text = String.valueOf(mItems.get(index));
        if (mLabel != null && !mLabel.isEmpty() && (!mCenterLabel || centre)) {
            text += mLabel;
        }
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(Math.round(mTextPaint.getTextSize() * 4) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + mTextXOffset;
        int count = mItems.size();
        if (count > 0) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baselineShift = -(fm.ascent + fm.descent) / 2f;
            int first = (int) Math.floor(mScrollPos / (float) itemHeight) - VISIBLE_ITEMS / 2 - 1;
            int last = first + VISIBLE_ITEMS + 2;
            int centre = Math.round(mScrollPos / (float) itemHeight);
            for (int raw = first; raw <= last; raw++) {
                int index = mCyclic ? Math.floorMod(raw, count) : raw;
                if (index < 0 || index >= count) {
                    continue;
                }
                float y = centerY + raw * itemHeight - mScrollPos;
                boolean isCentre = raw == centre;
                mTextPaint.setColor(isCentre ? mTextColorCenter : mTextColorOut);
                canvas.drawText(textAt(index, isCentre), centerX, y + baselineShift, mTextPaint);
            }
        }
        mDividerPaint.setColor(mDividerColor);
        float left = 0;
        float right = getWidth();
        if (mDividerType == DividerType.WRAP && count > 0) {
            float half = mTextPaint.measureText(textAt(getCurrentItem(), true)) / 2f + itemHeight / 4f;
            left = centerX - half;
            right = centerX + half;
        }
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, mDividerPaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownY = event.getY();
                mDownScrollPos = mScrollPos;
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mScrollPos = clamp(mDownScrollPos - Math.round(dy));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mScroller.fling(0, mScrollPos, 0, -Math.round(velocity), 0, 0, minScroll(), maxScroll());
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // A tap moves the tapped item to the middle.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int rows = Math.round((event.getY() - centerY) / itemHeight());
                    scrollTo(Math.round(mScrollPos / (float) itemHeight()) + rows);
                    performClick();
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                settle();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollPos = mScroller.getCurrY();
            if (mScroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void recycleTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDragging = false;
    }

    private void settle() {
        scrollTo(Math.round(mScrollPos / (float) itemHeight()));
    }

    private void scrollTo(int rawIndex) {
        int target = clamp(rawIndex * itemHeight());
        if (target == mScrollPos) {
            invalidate();
            report();
            return;
        }
        mScroller.startScroll(0, mScrollPos, 0, target - mScrollPos, 200);
        postInvalidateOnAnimation();
    }

    private void report() {
        int index = getCurrentItem();
        if (index != mReportedIndex && !mItems.isEmpty()) {
            mReportedIndex = index;
            if (mListener != null) {
                mListener.onItemSelected(index);
            }
        }
    }

    private int minScroll() {
        return mCyclic ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxScroll() {
        return mCyclic ? Integer.MAX_VALUE / 2 : (mItems.size() - 1) * itemHeight();
    }

    private int clamp(int pos) {
        return Math.max(minScroll(), Math.min(maxScroll(), pos));
    }
}
