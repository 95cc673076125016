/*
 * Plays a live stream in an overlay view. The TextureView callbacks keep mSurface and its size
 * current, and a newly available surface triggers playLive. playLive stops any previous
 * VideoPlayer, shows a blurred cover with a spinner, and prepares a new player on the stream URL.
 * Player callbacks then drive the UI: prepared fades the cover and starts playback, info events
 * toggle the spinner, some errors restart playLive, and completion or one error case shows the
 * ended tip. The speaker toggle stores the 0/1 volume rate in PreferenceStore and applies it to
 * the current player.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.Logger;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.remix.R;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class LiveOverlayView extends FrameLayout {
    public static final String TAG = LiveOverlayView.class.getSimpleName();

    private CommonVideo mLive;
    private VideoPlayer mVideoPlayer;
    private int mWidth;
    private int mHeight;
    private Surface mSurface;
    private TextureView mCameraView;
    /**
     * Only ever 0 or 1; the speaker button flips it and it is stored under
     * "live_overlay_volume_rate".
     */
    private int mVolumeRate = 1;
    private ProgressBar mProgressBar;

    private SimpleDraweeView ivBackground;
    private TextView tvTips;
    private boolean playing;

    public LiveOverlayView(Context context) {
        this(context, null);
    }

    public LiveOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The saved rate is read before inflating so the speaker button's selected state, set at
        // the end of init, matches it.
        mVolumeRate = PreferenceStore.instance().getInt("live_overlay_volume_rate", mVolumeRate);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.live_overlay_view, this);
        ivBackground = view.findViewById(R.id.iv_background);
        mCameraView = view.findViewById(R.id.textureview);
        mCameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The Surface and its size are kept because playLive may run later, when
                // setLiveData supplies the stream.
                mSurface = new Surface(surfaceTexture);
                mWidth = width;
                mHeight = height;
                // playLive returns at once while no live data is set, so whichever of
                // surface-ready and setLiveData comes second starts a player that has both.
                playLive();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The old Surface wrapper is released before wrapping the resized texture, and the
                // new one is handed to the running player so it renders at the new size.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                mSurface = new Surface(surface);
                mWidth = width;
                mHeight = height;
                if (mVideoPlayer != null) {
                    mVideoPlayer.setSurface(mSurface, mWidth, mHeight);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Only the Surface wrapper is released here; the player is stopped by stopLive or
                // onDetachedFromWindow.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        View ivSpeaker = view.findViewById(R.id.iv_speaker);
        ivSpeaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1; the button's selected state means sound on (rate 1).
                mVolumeRate = mVolumeRate == 0 ? 1 : 0;
                PreferenceStore.instance().putInt("live_overlay_volume_rate", mVolumeRate);
                v.setSelected(mVolumeRate == 1);
                if (mVideoPlayer != null) {
                    mVideoPlayer.setVolumeRate(mVolumeRate);
                }
            }
        });
        ivSpeaker.setSelected(mVolumeRate == 1);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tvTips = view.findViewById(R.id.tv_tips);
    }

    private void showLiveEnded() {
        // Reuses the loading cover, then swaps the spinner for the tip text; that visible tip is
        // what isLiveEnded checks.
        showLoadingBackground();
        mProgressBar.setVisibility(View.GONE);
        tvTips.setVisibility(View.VISIBLE);
    }

    private void showLoadingBackground() {
        if (mLive != null) {
            // The cover loads only when live data exists. Alpha is reset to 1 because
            // hideLoadingBackground may have faded it to 0.
            AppHelper.getInstance().getImageProvider().loadBlurImage(ivBackground, mLive.getLiveBgUrl(), 5, 10);
            ivBackground.setVisibility(View.VISIBLE);
            ivBackground.setAlpha(1f);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        tvTips.setVisibility(View.GONE);
    }

    protected void hideLoadingBackground() {
        // A 200 ms fade; the visibility changes wait for onAnimationEnd so the cover stays visible
        // while it fades.
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(ivBackground, View.ALPHA, 1f, 0f);
        hideAnim.setDuration(200);
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ivBackground.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
            }
        });
        hideAnim.start();
    }

    public boolean isLiveEnded() {
        // tvTips is made visible only by showLiveEnded and hidden by showLoadingBackground and by
        // the end of the fade.
        return tvTips.getVisibility() == View.VISIBLE;
    }

    public boolean isPlaying() {
        // playing is set true only in onPrepared and set false on error, completion or stop.
        return mVideoPlayer != null && playing;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player when the view leaves the window; the Surface itself is handled by
        // the texture callbacks.
        stopLive();
    }

    public void playLive () {
        if (mLive == null) {
            return;
        }
        // Stopping first keeps at most one player alive, since each call builds a fresh player
        // with its own listeners.
        stopLive();
        showLoadingBackground();
        mVideoPlayer = VideoPlayer.create();
        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                Logger.e(TAG, "live overlay pull prepared");
                playing = true;
                hideLoadingBackground();
                player.start();
            }
        });
        mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(VideoPlayer player, int what, int extra) {
                Logger.e(TAG, "live overlay pull error what:" + what + " extra:" + extra);
                // 2: buffering started, 3: buffering finished
                if (what == 2) {
                    mProgressBar.setVisibility(VISIBLE);
                } else if (what == 3){
                    mProgressBar.setVisibility(GONE);
                }
            }
        });
        mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer player, int what, int extra) {
                Logger.e(TAG, "live overlay pull error what:" + what + " extra:" + extra);
                playing = false;
                // Codes 4, 5 and 6, and code 3 with any extra other than -110, call playLive
                // again, which builds a new player. Code 3 with -110 shows the ended tip. Any
                // other code only clears playing and leaves the player in place.
                switch (what) {
                    case 4 :
                    case 5 :
                    case 6 :
                        playLive();
                        break;
                    case 3 :
                        if (extra == -110) {
                            showLiveEnded();
                        } else {
                            playLive();
                        }
                }
            }
        });
        mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer player) {
                Logger.e(TAG, "live overlay pull completion");
                playing = false;
                showLiveEnded();
            }
        });
        // If the texture is not ready yet, onSurfaceTextureAvailable later calls playLive, which
        // rebuilds the player with the real surface.
        mVideoPlayer.setSurface(mSurface, mWidth, mHeight);
        mVideoPlayer.setDataSource(mLive.getLiveUrl());
        mVideoPlayer.setVolumeRate(mVolumeRate);
        // prepareAsync returns without waiting; playback begins in onPrepared.
        mVideoPlayer.prepareAsync();
    }

    public void setLiveData(CommonVideo liveData) {
        mLive = liveData;
        // Setting new data restarts at once, replacing any stream that is playing.
        playLive();
    }

    public void setOnCloseClickListener(OnClickListener onClickListener) {
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stream is stopped before the caller's listener runs; with a null listener
                // the click only stops playback.
                stopLive();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    public void stopLive() {
        // Once mVideoPlayer is null, repeated calls only hide the spinner; nulling it also makes
        // isPlaying return false.
        mProgressBar.setVisibility(View.GONE);
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
            playing = false;
        }
    }
}
