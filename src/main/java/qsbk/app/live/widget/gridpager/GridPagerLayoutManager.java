/*
 * Places adapter items in fixed-size cells, rows x columns per page, with pages end to end along
 * the scroll axis. Scrolling is a single pixel offset, mOffset, measured from the first page's
 * start and clamped between 0 and the start of the last page. Every layout and every scroll runs
 * fill, which scraps all children and re-adds only the cells that overlap the view.
 * scrollToPosition sets mOffset without clamping and relies on the layout it requests to clamp it.
 * After layout, and when scrolling goes idle, notifyPages tells the listener the page count and
 * current page, each only when it changed.
 */
package qsbk.app.live.widget.gridpager;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in pages of rows x columns, page after page (side by side when horizontal,
 * stacked when vertical), and tells a listener the page count and the page in view.
 */
public class GridPagerLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface OnPageChangeListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    /** The same callbacks under the name the gift pages use. */
    public interface GridPageChangeListener extends OnPageChangeListener {
    }

    private final int mRows;
    private final int mColumns;
    /**
     * Only HORIZONTAL is tested for, so pageSpan and fill treat any other value as vertical.
     */
    private final int mOrientation;
    private int mOffset;
    /**
     * Set to -1 so the first notifyPages reports both values.
     */
    private int mPageCount = -1;
    private int mPageIndex = -1;
    private OnPageChangeListener mListener;

    public GridPagerLayoutManager(int rows, int columns, int orientation) {
        // Clamped to at least 1 so perPage is never 0 and the divisions in getPageCount,
        // getPageOffset and fill cannot fail.
        mRows = Math.max(rows, 1);
        mColumns = Math.max(columns, 1);
        mOrientation = orientation;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    int perPage() {
        return mRows * mColumns;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    int pageSpan() {
        return mOrientation == HORIZONTAL ? pageWidth() : pageHeight();
    }

    int getPageCount() {
        // Ceiling division: 7 items on a 2 x 2 grid give (7 + 3) / 4 = 2 pages, and 0 items give
        // 0.
        return (getItemCount() + perPage() - 1) / perPage();
    }

    /** Scroll distance from the first page to the page holding the position. */
    int getPageOffset(int position) {
        // Integer division picks the page first, so every position on a page maps to the same
        // offset: position 5 with 4 per page and a 300 px span gives 1 * 300 = 300.
        return position / perPage() * pageSpan();
    }

    int getOffset() {
        return mOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, all views return to the recycler and the listener hears a count of 0 and
        // page 0.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffset = 0;
            notifyPages();
            return;
        }
        // The item count or size may have shrunk, or scrollToPosition may have pointed past the
        // end, so the offset is pulled back into range before placing children.
        mOffset = Math.max(0, Math.min(mOffset, maxOffset()));
        fill(recycler);
        notifyPages();
    }

    private int maxOffset() {
        // Start of the last page: 3 pages of 300 px give 600. It is never negative, so 0 or 1
        // pages allow no scrolling.
        return Math.max(0, (getPageCount() - 1) * pageSpan());
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        // Cells get the integer share of the padded size: 305 px over 2 columns gives 152 px each,
        // and the leftover pixel stays empty.
        int itemWidth = pageWidth() / mColumns;
        int itemHeight = pageHeight() / mRows;
        // Before the view has a size there is nothing to place.
        if (itemWidth <= 0 || itemHeight <= 0) {
            return;
        }
        int span = pageSpan();
        for (int i = 0; i < getItemCount(); i++) {
            int page = i / perPage();
            int inPage = i % perPage();
            int left = getPaddingLeft() + inPage % mColumns * itemWidth;
            int top = getPaddingTop() + inPage / mColumns * itemHeight;
            if (mOrientation == HORIZONTAL) {
                // Moves the cell onto its page and back by the scroll. On a 2 x 2 grid 300 px
                // wide, item 5 sits at 150 + 300 - mOffset, so at mOffset 300 it is drawn at 150.
                left += page * span - mOffset;
                // Cells wholly outside 0 to the view width get no view.
                if (left + itemWidth <= 0 || left >= getWidth()) {
                    continue;
                }
            } else {
                top += page * span - mOffset;
                if (top + itemHeight <= 0 || top >= getHeight()) {
                    continue;
                }
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
        }
        recycler.clear();
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        // At offset 250 with a 300 max, a delta of 100 stops at 300 and returns 50. Returning less
        // than asked tells RecyclerView that the edge was reached.
        int target = Math.max(0, Math.min(mOffset + delta, maxOffset()));
        int consumed = target - mOffset;
        mOffset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public void scrollToPosition(int position) {
        mOffset = getPageOffset(position);
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller asks computeScrollVectorForPosition which way to move until the target view
        // is attached.
        androidx.recyclerview.widget.LinearSmoothScroller scroller = new androidx.recyclerview.widget.LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the sign matters: 1 toward a later page, -1 toward an earlier one, and 0 when the
        // target's page starts at the current offset.
        int direction = Integer.signum(getPageOffset(targetPosition) - mOffset);
        return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // The selected page is reported once scrolling settles, not on every scrolled pixel.
            notifyPages();
        }
    }

    private void notifyPages() {
        int count = getPageCount();
        if (count != mPageCount) {
            mPageCount = count;
            if (mListener != null) {
                mListener.onPageSizeChanged(count);
            }
        }
        int span = pageSpan();
        // Rounds to the nearest page: offset 160 with a 300 px span gives (160 + 150) / 300 = 1. A
        // zero span, before measuring, gives page 0.
        int index = span > 0 ? (mOffset + span / 2) / span : 0;
        if (index != mPageIndex) {
            mPageIndex = index;
            if (mListener != null) {
                mListener.onPageSelect(index);
            }
        }
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? mOffset : 0;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? getPageCount() * pageSpan() : 0;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? pageSpan() : 0;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mOrientation == VERTICAL ? mOffset : 0;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mOrientation == VERTICAL ? getPageCount() * pageSpan() : 0;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return mOrientation == VERTICAL ? pageSpan() : 0;
    }
}
