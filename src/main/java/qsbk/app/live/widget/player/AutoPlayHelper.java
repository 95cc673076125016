/*
 * Keeps one AutoPlayVideoView in a RecyclerView playing. A scroll that actually moved the list and
 * then came to rest, or an adapter change followed by a 100 ms debounce, makes autoPlayTargetVideo
 * ask the subclass's findTargetView for a target. If the target changed, the previous view is
 * paused or stopped before the new one is started. attachToRecyclerView must be called first to
 * hook the scroll listener and adapter observer. mPlayerView is the view currently under control,
 * and onPause and onResume forward the host's lifecycle to it.
 */
package qsbk.app.live.widget.player;

import android.os.Build;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AutoPlayHelper {
    /**
     * Compared by identity with each new target, so any change of target first stops this view.
     */
    protected AutoPlayVideoView mPlayerView;

    /**
     * Subclasses look this id up inside each visible item to find its player view.
     */
    protected int mVideoViewId;

    public AutoPlayHelper(@IdRes int videoViewId) {
        this.mVideoViewId = videoViewId;
    }

    protected RecyclerView mRecyclerView;

    //列表滑动停止后自动播放
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        // Set only by real movement, so an IDLE state reached after a touch that moved nothing
        // does not trigger auto-play; it is cleared once consumed.
        boolean mScrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                mScrolled = false;
                autoPlayTargetVideo();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                mScrolled = true;
            }
        }
    };

    /**
     * Inserts and moves are not overridden, so they trigger no auto-play; changes and removals go
     * through the 100 ms debounce.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }
    };

    //避免操作连续多次调用 延时100ms处理
    private Runnable mAutoPlayTargetVideoRunnable = new Runnable() {
        @Override
        public void run() {
            autoPlayTargetVideo();
        }
    };

    /**
     * For an mp4, start() resumes a paused player, or prepares a new one if none exists; other
     * sources always go through play(), because stopping them released their player.
     */
    protected void autoPlayTargetVideo() {
        AutoPlayVideoView newView = findTargetView();
        //目标视频控件变化时先处理旧的控件
        if (mPlayerView != newView) {
            //暂停或停止正在播放的视频
            stopPlayTargetVideo();
            mPlayerView = newView;
        }
        // Skipped while already playing, so repeated triggers do not restart the current video.
        if (mPlayerView != null && !mPlayerView.isVideoPlaying()) {
            if (mPlayerView.isVideo()) {
                mPlayerView.start();
            } else {
                mPlayerView.play();
            }
        }
    }

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // Below Lollipop nothing is attached, so mRecyclerView stays null and no auto-play ever
        // happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Returning early on the same instance avoids registering the listener and observer twice.
        if (mRecyclerView == recyclerView) {
            return; // nothing to do
        }
        if (mRecyclerView != null) {
            destroyCallbacks();
        }
        mRecyclerView = recyclerView;
        if (mRecyclerView != null) {
            setupCallbacks();
        }
    }

    protected void delayAutoPlayTargetVideo() {
        if (null != mRecyclerView) {
            // Removing before posting debounces calls: three data changes within 100 ms give one
            // run, 100 ms after the last of them.
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
            mRecyclerView.postDelayed(mAutoPlayTargetVideoRunnable, 100);
        }
    }

    protected void destroyCallbacks() {
        // Callers check that mRecyclerView is not null first; only the adapter set at this moment
        // is unregistered.
        mRecyclerView.removeOnScrollListener(mScrollListener);
        final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(mDataObserver);
        }
    }

    /**
     * Returns null when nothing is attached or there is no layout manager; autoPlayTargetVideo
     * then stops the old view and clears mPlayerView.
     */
    protected AutoPlayVideoView findTargetView() {
        if (null != mRecyclerView) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (null != layoutManager) {
                return findTargetView(layoutManager);
            }
        }
        return null;
    }

    /**
     * 寻找RecyclerView中可见部分不少于90%的视频控件
     * @param layoutManager 继承RecyclerView.LayoutManager
     * @return AutoPlayVideoView
     */
    public abstract AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager);

    public void onPause() {
        stopPlayTargetVideo();
    }

    public void onResume() {
        autoPlayTargetVideo();
    }

    protected void setupCallbacks() {
        mRecyclerView.addOnScrollListener(mScrollListener);
        // The observer goes only on the adapter present at attach time, so the adapter should be
        // set before attaching.
        final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    protected void stopPlayTargetVideo() {
        if (null != mRecyclerView) {
            // Drops any pending debounced run, so a pause is not followed by an auto-play 100 ms
            // later.
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
        }
        if (null != mPlayerView && mPlayerView.isVideoPlaying()) {
            // An mp4 is paused and keeps its player for resuming; other sources are stopped, which
            // releases the player.
            if (mPlayerView.isVideo()) {
                mPlayerView.pause();
            } else {
                mPlayerView.stop();
            }
        }
    }

}
