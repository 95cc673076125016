/*
 * Spaces items laid out by a GridLayoutManager: each single-span cell gets top space and a share
 * of the horizontal space, and only cells in the last row get bottom space. The layout manager is
 * cast unchecked, so it must be a GridLayoutManager.
 */
package qsbk.app.core.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public SpaceItemDecoration(int mSpace) {
        super();
        this.mSpace = mSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemPosition = parent.getChildAdapterPosition(view);
        GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        int spanSize = spanSizeLookup.getSpanSize(itemPosition);


        // Items spanning more than one column, such as a full-width header, get no offsets.
        if (spanSize != 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }



        int itemCount = parent.getAdapter().getItemCount();
        if (itemCount == 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        int spanCount = layoutManager.getSpanCount();
        int spanIndex = spanSizeLookup.getSpanIndex(itemPosition, spanCount);

        // When item 0 spans more than one column, the count is padded by spanCount-1, treating the
        // header as a full row for the last-row test.
        int realItemCount = spanSizeLookup.getSpanSize(0) != 1 ? itemCount + spanCount - 1 : itemCount;

        // A cell is in the last row when no item fits after its row. For example, with 7 items and
        // 3 columns, position 6 gives 6+3-0 = 9 >= 7, so it gets bottom space, and position 5
        // gives 6, so it doesn't.
        int bottom = parent.getChildAdapterPosition(view) + spanCount - spanIndex >= realItemCount ? mSpace : 0;

        // The left and right shares make every gap equal mSpace. For example, with 3 columns and
        // mSpace 30, the insets are 30/10, 20/20 and 10/30, so the edges are 30 and the gaps
        // between columns are 10+20 = 30.
        outRect.set((spanCount - spanIndex) * mSpace / spanCount, mSpace, (spanIndex + 1) * mSpace / spanCount, bottom);
    }
}
