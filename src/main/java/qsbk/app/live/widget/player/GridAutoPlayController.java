/*
 * Chooses which grid cell's video view should auto-play, given the grid's layout manager.
 * findTargetView remembers the adapter position it last returned and keeps returning that cell
 * while it stays fully visible. Otherwise it searches the fully visible cells from a random
 * starting offset, wrapping around, and records the cell it picks. findVideoViewAt turns an
 * adapter position into a child view and accepts it only if that cell's video view already has a
 * path set.
 */
package qsbk.app.live.widget.player;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Random;

public class GridAutoPlayController extends AutoPlayHelper {

    public GridAutoPlayController(@IdRes int videoViewId) {
        super(videoViewId);
    }

    /**
     * Adapter position of the last returned video, or -1 if none has been chosen yet, so the reuse
     * check fails on the first call.
     */
    private int mLastPlayItemPosition = -1;

    /**
     * Children are indexed from the first visible item, so position 7 with first 5 maps to child
     * 2. Returns null if there is no child, no matching video view, or no video path set.
     */
    private AutoPlayVideoView findVideoViewAt(GridLayoutManager layoutManager, int position, int first) {
        View view = layoutManager.getChildAt(position - first);
        if(view != null) {
            View playerView = view.findViewById(mVideoViewId);
            if (playerView instanceof AutoPlayVideoView) {
                AutoPlayVideoView videoView = (AutoPlayVideoView) playerView;
                if (videoView.hasSetVideoPath()) {
                    return videoView;
                }
            }
        }
        return null;
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager lm) {
        if (lm == null) {
            return null;
        }
        // The cast assumes a GridLayoutManager; any other layout manager throws
        // ClassCastException.
        GridLayoutManager layoutManager = (GridLayoutManager) lm;
        int first = layoutManager.findFirstVisibleItemPosition();
        int firstCompletely = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletely = layoutManager.findLastCompletelyVisibleItemPosition();
        // Number of fully visible items; for example, positions 4 to 7 give a count of 4.
        int count = lastCompletely - firstCompletely + 1;

        // Staying on the previous cell while it is still fully visible keeps the same video
        // playing instead of switching on every check.
        if (firstCompletely <= mLastPlayItemPosition && mLastPlayItemPosition <= lastCompletely) {
            AutoPlayVideoView autoPlayVideoView = findVideoViewAt(layoutManager, mLastPlayItemPosition, first);
            if (autoPlayVideoView != null) {
                return autoPlayVideoView;
            }
        }
        if (count == 1) {
            AutoPlayVideoView autoPlayVideoView = findVideoViewAt(layoutManager, firstCompletely, first);
            if (autoPlayVideoView != null) {
                mLastPlayItemPosition = firstCompletely;
                return autoPlayVideoView;
            }
        } else if (count > 1) {
            // With count 4 and target 2, the loop tries offsets 2, 3, 0, 1, so each fully visible
            // cell is tried exactly once.
            int target = new Random(System.currentTimeMillis()).nextInt(count);
            for (int i = 0; i < count; i++) {
                int targetAt = firstCompletely + target;
                AutoPlayVideoView autoPlayVideoView = findVideoViewAt(layoutManager, targetAt, first);
                if (autoPlayVideoView != null) {
                    mLastPlayItemPosition = targetAt;
                    return autoPlayVideoView;
                }
                // 从随机位置开始依次尝试，到达count时重新从0开始
                target++;
                target %= count;
            }
        }

        // Reached when the count is below 1 or no candidate cell has a video path set.
        return null;
    }
}
