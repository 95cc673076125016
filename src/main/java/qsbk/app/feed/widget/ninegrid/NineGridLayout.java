/*
 * setImagesData trims the list to nine items, works out the column and row counts, reuses existing
 * child views, adds or removes views to match, and has the adapter fill each one; onMeasure and
 * onLayout then read those counts. New views come from the adapter, so it must be set before data
 * needs more views than exist. Cells are squares sized from the width alone, and the height
 * follows the row count.
 */
package qsbk.app.feed.widget.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays up to nine pictures out in a grid of square cells: three columns (two for four pictures),
 * as many rows as needed, with a small gap between cells. The views come from the adapter, and a
 * tap on one reports its index and the whole list to the item click listener.
 */
public class NineGridLayout<T> extends ViewGroup {
    private static final int MAX_COUNT = 9;

    public interface ItemClickListener<T> {
        void onClick(Context context, ImageView imageView, int index, List<T> urls);
    }

    private NineGridAdapter<T> mAdapter;
    private ItemClickListener<T> mItemClickListener;
    /**
     * Holds at most MAX_COUNT items. The click listener gets a copy, so later calls to
     * setImagesData never change a list already handed out.
     */
    private final List<T> mImagesData = new ArrayList<>();
    private final int mGap;
    private int mColumns;
    private int mRows;
    private int mCellSize;

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4dp gap converted to pixels, for example 4 * 2.0 = 8 px at density 2.
        mGap = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    public void setImagesData(List<T> data) {
        mImagesData.clear();
        if (data != null) {
            // Items past the ninth are dropped.
            mImagesData.addAll(data.size() > MAX_COUNT ? data.subList(0, MAX_COUNT) : data);
        }
        int count = mImagesData.size();
        // Example: 4 items give 2 columns and 2 rows; 5 give 3 columns and (5 + 2) / 3 = 2 rows; 0
        // give 0 columns and 0 rows.
        mColumns = count == 4 ? 2 : Math.min(count, 3);
        mRows = mColumns == 0 ? 0 : (count + mColumns - 1) / mColumns;
        // Extra views are removed from the end, so the first count children stay in place to be
        // reused.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ImageView view;
            if (i < getChildCount()) {
                // Reused children keep the scale type they got when they were made.
                view = (ImageView) getChildAt(i);
            } else {
                view = mAdapter.generateImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(view);
            }
            // A final copy of i, so each listener reports its own cell's index.
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(getContext(), (ImageView) v, index, new ArrayList<>(mImagesData));
                    }
                }
            });
            // Reused views are filled again too, so each cell always shows the item at its index.
            mAdapter.onDisplayImage(getContext(), view, mImagesData.get(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // cells are a third of the width whatever the column count, so two columns stay small
        mCellSize = Math.max(0, (width - 2 * mGap) / 3);
        int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Example: a 300 px inner width and an 8 px gap give (300 - 16) / 3 = 94 px cells, and two
        // rows give 2 * 94 + 8 = 196 px plus padding.
        int height = mRows == 0 ? 0 : mRows * mCellSize + (mRows - 1) * mGap;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // With no items there are no children, so this division by mColumns is never reached
            // when mColumns is 0.
            int row = i / mColumns;
            int column = i % mColumns;
            // Cells fill from the left, row by row; with two columns, the right third of the width
            // stays empty.
            int left = getPaddingLeft() + column * (mCellSize + mGap);
            int top = getPaddingTop() + row * (mCellSize + mGap);
            getChildAt(i).layout(left, top, left + mCellSize, top + mCellSize);
        }
    }
}
