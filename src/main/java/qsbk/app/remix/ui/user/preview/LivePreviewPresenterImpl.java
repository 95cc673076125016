/*
 * Owns the VideoPlayer behind the preview and turns its callbacks into view updates. setLiveData
 * stores the stream. play() tears down any earlier player and builds a new one bound to the
 * current Surface, size and volume. Its listeners show the cover with loading, hide it, restart
 * through play(), or show the ended state. The Surface and its size outlive players, so setSurface
 * may come before or after play(). destroy stops playback and releases the surface.
 */
package qsbk.app.remix.ui.user.preview;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.util.Logger;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class LivePreviewPresenterImpl extends MvpBasePresenter<LivePreviewView>
        implements LivePreviewPresenter {

    private static final String TAG = "LivePreviewPresenter";

    private static final double DEFAULT_VOLUME_RATE = 1.0;

    private CommonVideo mLiveRoom;

    private VideoPlayer mVideoPlayer;

    private Surface mSurface;

    private int mWidth;

    private int mHeight;

    private double mVolumeRate = DEFAULT_VOLUME_RATE;

    /**
     * Set true only when a player reports prepared, and cleared on error or completion but not by
     * stop(), so isPlaying also requires a live player.
     */
    private boolean mPlaying;

    /**
     * Reads mLiveRoom, which play() has already checked for null before any path reaches here.
     */
    private void showCover() {
        ifViewAttached(view -> view.showCover(mLiveRoom.getThumbUrl()));
    }

    private void hideLoadingViews() {
        ifViewAttached(LivePreviewView::hideCover);
        ifViewAttached(LivePreviewView::hideLoading);
    }

    private void showLoadingViews() {
        showCover();
        ifViewAttached(LivePreviewView::showLoading);
    }

    @Override
    public void destroy() {
        super.destroy();
        stop();
        releaseSurface();
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture, int width, int height) {
        // Each call wraps the texture in a new Surface, so the previous wrapper is released first;
        // size changes come through here too.
        releaseSurface();
        mSurface = new Surface(surfaceTexture);
        mWidth = width;
        mHeight = height;
        if (mVideoPlayer != null) {
            mVideoPlayer.setSurface(mSurface, width, height);
        }
    }

    @Override
    public void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    public void setVolumeRate(double volumeRate) {
        mVolumeRate = volumeRate;
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolumeRate(volumeRate);
        }
    }

    @Override
    public void show() {
        ifViewAttached(LivePreviewView::show);
        play();
    }

    @Override
    public void hide() {
        ifViewAttached(LivePreviewView::hide);
        stop();
    }

    @Override
    public boolean isPlaying() {
        return mVideoPlayer != null && mPlaying;
    }

    @Override
    public void stop() {
        // Clears the cover and loading views even when no player exists.
        hideLoadingViews();
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    @Override
    public void play() {
        if (mLiveRoom == null) {
            Logger.w(TAG, "play: mLiveRoom is null, return");
            return;
        }

        // A fresh player is made on every call, so the old one is stopped and released first;
        // error retries rely on this.
        stop();
        showLoadingViews();

        mVideoPlayer = VideoPlayer.create();
        mVideoPlayer.setOnPreparedListener(player -> {
            Logger.d(TAG, "play: video player have prepared");

            // The card is shown only once the stream is prepared.
            mPlaying = true;
            hideLoadingViews();
            player.start();

            ifViewAttached(LivePreviewView::show);
        });
        mVideoPlayer.setOnInfoListener((player, info, extra) -> {
            Logger.d(TAG, "play: info: what = %d, extra = %d", info, extra);
            // Info code 2 brings back the cover and loading bar; code 3 removes them.
            if (info == 2) {
                showLoadingViews();
            } else if (info == 3) {
                hideLoadingViews();
            }
        });
        mVideoPlayer.setOnErrorListener((player, what, extra) -> {
            Logger.d(TAG, "play: error: what = %d, extra = %d", what, extra);
            mPlaying = false;
            // Error 3 with extra -110, and any code outside 3 to 6, end in the offline state;
            // other extras for 3, and codes 4, 5 and 6, restart through play().
            switch (what) {
                case 3:
                    if (extra == -110) {
                        ifViewAttached(view -> view.showLiveEnded(mLiveRoom.getThumbUrl()));
                    } else {
                        play();
                    }
                    break;
                case 4:
                case 5:
                case 6:
                    // Retries
                    play();
                    break;
                default:
                    ifViewAttached(view -> view.showLiveEnded(mLiveRoom.getThumbUrl()));
                    break;
            }
        });
        mVideoPlayer.setOnCompletionListener(player -> {
            Logger.e(TAG, "play: video player have completed");
            mPlaying = false;
            ifViewAttached(view -> view.showLiveEnded(mLiveRoom.getThumbUrl()));
        });

        // mSurface may still be null if no texture exists yet; setSurface forwards it later to
        // this player.
        mVideoPlayer.setSurface(mSurface, mWidth, mHeight);
        mVideoPlayer.setDataSource(mLiveRoom.getLiveUrl());
        mVideoPlayer.setVolumeRate(mVolumeRate);
        mVideoPlayer.prepareAsync();
    }

    @Override
    public void setLiveData(CommonVideo liveRoom, boolean autoPlay) {
        // While playing, an identical live URL and cover URL keep the current player. Any
        // difference replaces the room, which only restarts when autoPlay is set. When nothing is
        // playing, the room is always replaced.
        boolean doPlay = true;
        if (mLiveRoom != null && isPlaying()) {
            String liveUrl = liveRoom.getLiveUrl();
            String coverUrl = liveRoom.getThumbUrl();
            String oldLiveUrl = mLiveRoom.getLiveUrl();
            String oldCoverUrl = mLiveRoom.getThumbUrl();
            if (TextUtils.equals(liveUrl, oldLiveUrl) && TextUtils.equals(coverUrl, oldCoverUrl)) {
                doPlay = false;
            } else {
                mLiveRoom = liveRoom;
            }
        } else {
            mLiveRoom = liveRoom;
        }
        if (doPlay && autoPlay) {
            play();
        }
    }

}
