/*
 * Finds the auto-play target in a RecyclerView that uses a GridLayoutManager. It walks the
 * attached children and returns the first AutoPlayVideoView, found by the helper's id, whose
 * locally visible rect is at least 90% of its height.
 */
package qsbk.app.live.widget.player;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutoPlayHelper extends AutoPlayHelper {
    public GridAutoPlayHelper(@IdRes int videoViewId) {
        super(videoViewId);
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {
        // The cast needs the RecyclerView to use a GridLayoutManager.
        GridLayoutManager linearLayoutManager = (GridLayoutManager) layoutManager;
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
        //查找第一个可见高度不少于90%的视频控件
        for (int i = 0; i < visibleItemCount; ++i) {
            // Child indexes start at 0, so the loop covers as many attached children as there are
            // visible adapter positions.
            View childAt = linearLayoutManager.getChildAt(i);
            if (null != childAt) {
                View videoView = childAt.findViewById(mVideoViewId);
                if (videoView instanceof AutoPlayVideoView) {
                    Rect visibleRect = new Rect();
                    videoView.getLocalVisibleRect(visibleRect);
                    // Integer arithmetic: for a height of 201, the rule is 1809/10 = 180, so a
                    // visible rect from 21 to 201 (180 px) passes and one from 22 to 201 fails.
                    if (visibleRect.top >= 0 &&
                            visibleRect.bottom <= linearLayoutManager.getHeight() &&
                            visibleRect.bottom - visibleRect.top >= videoView.getHeight() * 9 / 10) {
                        return (AutoPlayVideoView) videoView;
                    }
                }
            }
        }
        return null;
    }
}
