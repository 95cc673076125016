/*
 * Adds grid spacing only on the outer border of a RecyclerView that uses a GridLayoutManager,
 * leaving no gap between neighbouring cells. For each child it looks up the adapter position and
 * column from the span lookup, gives the first and last columns a left or right inset, and, when
 * edge mode is on, gives the first and last rows a top or bottom inset. Items spanning more than
 * one column get no offset.
 */
package qsbk.app.live.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BorderSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;
    private boolean mIncludeEdge;

    public BorderSpaceItemDecoration(int space) {
        mSpace = space;
    }

    public BorderSpaceItemDecoration(int space, boolean includeEdge) {
        this(space);
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view); // item position
        // The cast requires the RecyclerView to use a GridLayoutManager; any other layout manager
        // throws ClassCastException here.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) return;
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        // Any item whose span size is not 1 is treated as a full-width footer and gets zero
        // offsets.
        boolean isFooterItem = spanSizeLookup.getSpanSize(position) != 1;
        if (isFooterItem) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;
        int childCount = adapter.getItemCount();
        if (childCount == 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        int spanCount = layoutManager.getSpanCount(); // 每行item数
        int column = spanSizeLookup.getSpanIndex(position, spanCount); // 第几列，从左往右0开始

        int topEdge = 0, bottomEdge = 0;
        // Only outer columns get mSpace, so inner columns touch each other; with one span, column
        // 0 is also the last column and gets both sides.
        int leftEdge = column == 0 ? mSpace : 0;
        int rightEdge = column == spanCount - 1 ? mSpace : 0;

        if (mIncludeEdge) {
            topEdge = position < spanCount ? mSpace : 0; // 是否第一行
            int itemCountPerRow = spanCount;
            // Jumping to the same column of the next row passes the item count only on the last
            // row: with spanCount 3 and 7 items, position 6 (column 0) gives 6+3-0=9>=7, while
            // position 5 (column 2) gives 5+3-2=6<7.
            if (position + itemCountPerRow - column >= childCount) {
                bottomEdge = mSpace; // 是否最后一行
            }
        }

        outRect.set(leftEdge, topEdge, rightEdge, bottomEdge);
    }
}
