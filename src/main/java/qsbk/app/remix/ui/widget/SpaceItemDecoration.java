/*
 * Sets insets for single-span items in a GridLayoutManager so that neighbouring items are mSpace
 * apart; items spanning more than one column get none. With the outside border on, each such item
 * gets the full space on top, and the outer sides of the first and last columns get the full space
 * while inner sides get half. An item gets the full space at the bottom when the first position of
 * the next row would reach the item count. With the border off, only inner sides get half and
 * every item gets the full space at the bottom.
 */
package qsbk.app.remix.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.util.ScreenUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "SpaceItemDecoration";

    private int mSpace;

    private boolean mHasOutsideBorder = true;

    public SpaceItemDecoration() {
        // Default spacing is 8 dp; the outside border starts on.
        this.mSpace = ScreenUtils.dp2Px(8);
    }

    public SpaceItemDecoration(int space) {
        this.mSpace = space;
    }

    /**
     * This constructor leaves mSpace at 0, so every inset it produces is 0.
     */
    public SpaceItemDecoration(boolean hasOutsideBorder) {
        this.mHasOutsideBorder = hasOutsideBorder;
    }

    public SpaceItemDecoration(int space, boolean hasOutsideBorder) {
        this.mSpace = space;
        this.mHasOutsideBorder = hasOutsideBorder;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
        boolean isLastSpan = lookup.getSpanSize(itemPosition) == 1;
        if (!isLastSpan) {
            outRect.set(0, 0, 0, 0);
        } else {
            int gridCt = gridLayoutManager.getSpanCount();
            int spanIndex = lookup.getSpanIndex(itemPosition, gridCt);
            if (mHasOutsideBorder) {
                int itemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
                int leftSpace, rightSpace, topSpace, bottomSpace;
                topSpace = mSpace;
                // Example: 3 columns and 7 items. Position 5 at span index 2 gives 5 + 3 - 2 = 6,
                // below 7, so no bottom inset. Position 6 at index 0 gives 9, at least 7, so it
                // gets the bottom space.
                bottomSpace = (itemPosition + gridCt - spanIndex >= itemCount) ? mSpace : 0;
                // With mSpace 8 and three columns the sides come out as (8, 4), (4, 4) and (4, 8),
                // so two touching halves add up to 8, the same as the outer edges.
                if (spanIndex == 0) {
                    leftSpace = mSpace;
                    if (gridCt == 1) {
                        rightSpace = mSpace;
                    } else {
                        rightSpace = mSpace / 2;
                    }
                } else {
                    // Any column after the first gets half the gap on the left; only the last
                    // column gets the full edge space on the right.
                    rightSpace = spanIndex == gridCt - 1 ? mSpace : mSpace / 2;
                    leftSpace = mSpace / 2;
                }
                outRect.set(leftSpace, topSpace, rightSpace, bottomSpace);
            } else {
                int leftSpace = 0, rightSpace = 0, topSpace = 0;
                // A single column gets no side insets. With several columns the outer sides stay 0
                // and each gap between neighbours is made of two halves.
                if (gridCt > 1) {
                    if (spanIndex == 0) {
                        rightSpace = mSpace / 2;
                    } else {
                        leftSpace = mSpace / 2;
                        if (spanIndex < gridCt - 1) {
                            rightSpace = mSpace / 2;
                        }
                    }
                }
                // Top stays 0, so rows are separated only by each item's bottom inset of mSpace.
                outRect.set(leftSpace, topSpace, rightSpace, mSpace);
            }
        }
    }
}
