/*
 * Snaps a GridPagerLayoutManager to page starts. findSnapView picks a child on the nearest page,
 * and calculateDistanceToFinalSnap measures from the current offset to that page's start.
 * findTargetSnapPosition turns a fling into the first position of the current or next page. Any
 * other layout manager gets a zero distance, no snap view and no target.
 */
package qsbk.app.live.widget.gridpager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/** Lets a {@link GridPagerLayoutManager} settle on whole pages; a fling turns at most one page. */
public class GridPagerSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager instanceof GridPagerLayoutManager) {
            GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
            // The distance is positive when the page starts ahead of the offset: with the target
            // on page 1, a span of 300 and offset 250, it is 50.
            int distance = manager.getPageOffset(manager.getPosition(targetView)) - manager.getOffset();
            if (manager.canScrollHorizontally()) {
                out[0] = distance;
            } else {
                out[1] = distance;
            }
        }
        return out;
    }

    /** The first item of the page nearest to the current scroll. */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof GridPagerLayoutManager)) {
            return null;
        }
        GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            int position = manager.getPosition(child);
            int distance = Math.abs(manager.getPageOffset(position) - manager.getOffset());
            // Strict less-than keeps the first child found on the nearest page. The result is null
            // when no child is attached.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof GridPagerLayoutManager) || layoutManager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
        int velocity = manager.canScrollHorizontally() ? velocityX : velocityY;
        int span = manager.pageSpan();
        int current = span > 0 ? manager.getOffset() / span : 0;
        // current rounds down, so at offset 250 with a 300 span a forward fling targets page 1 and
        // any other fling targets page 0.
        int page = velocity > 0 ? current + 1 : current;
        page = Math.max(0, Math.min(page, manager.getPageCount() - 1));
        int perPage = manager.perPage();
        return Math.min(page * perPage, manager.getItemCount() - 1);
    }
}
