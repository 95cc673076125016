/*
 * A LinearLayout that shows a rounded cover image, a play icon and a TextureView, and drives a
 * VideoPlayer through them. Playback goes from setVideoPath to play() or start(), then prepare(),
 * which creates or reuses the player, registers listeners, binds the current surface and data
 * source, and calls prepareAsync; onPrepared then calls start(). Paths ending in ".mp4" play a
 * local copy if one exists and otherwise stream while writing a cache file; a fully cached file is
 * saved when the view is detached. pause() keeps the player, while stop() records progress and
 * releases it. In both cases the TextureView is hidden with alpha 0.
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.AspectRatioMeasure;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.util.MediaFileUtils;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class AutoPlayVideoView extends LinearLayout {

    private static final String TAG = "AutoPlayVideoView";

    private Context mContext;
    /**
     * Created lazily in prepare and set to null in stop; while it is null, start() falls back to
     * play().
     */
    private VideoPlayer mVideoPlayer;

    //播放视频
    private String mVideoPath;
    private TextureView mTextureView;
    private SimpleDraweeView mCoverView;
    private ImageView mPlayBtnIV;
    private PlayStateListener mOnPlayListener;
    //是否缓存成功（立即缓存或者播放过程中缓存完成）
    private boolean mCacheComplete = false;
    private Surface mSurface;
    /**
     * True from start() until pause() or stop(); AutoPlayHelper reads it through isVideoPlaying.
     */
    private boolean mIsPlaying = false;
    /**
     * Cleared on loss of window focus; it gates the auto-play done when the surface becomes
     * available.
     */
    private boolean mHasWindowFocus = true;

    private boolean mAutoPlay = false;
    /**
     * Read only in prepare, so a change takes effect on the next preparation.
     */
    private boolean mMute = true;

    /**
     * Fair lock, taken only around surface setup in onSurfaceTextureAvailable.
     */
    private ReentrantLock mMutexLock;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set when streaming starts in prepare; it is used only to log the load time in onPrepared and
     * is reset to 0 by stop.
     */
    private long mBeginLoadTime = 0;

    private final AspectRatioMeasure.Spec mMeasureSpec = new AspectRatioMeasure.Spec();

    /**
     * Fed to AspectRatioMeasure in onMeasure; setAspectRatio triggers a relayout when it changes.
     */
    private float mAspectRatio = 0.0f;

    /**
     * Player duration taken in onPrepared; it is the divisor for mLastPlayProgress in stop.
     */
    private long mLastDuration;

    private boolean mHidePlayIcon = false;

    //最后一次播放进度
    private float mLastPlayProgress = 0.0f;

    //屏幕宽度减去20dp后的三分之一
    private int mLineHeight = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(20)) / 3;

    public AutoPlayVideoView(Context context) {
        this(context, null);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget(context, attrs, defStyleAttr);
    }

    /**
     * 按视频宽高比计算控件宽高
     * @param width 视频宽
     * @param height 视频高
     * @return first:控件宽 second:控件高
     */
    private Pair<Integer, Integer> calculateSize(float width, float height) {
        // Example with mLineHeight 300: 1920x1080 gives width 600 and height 337; 1080x1920 gives
        // width 337 and height 600. A non-positive size becomes 1x1 with ratio 0.5625, takes the
        // portrait branch and gives 337x600.
        float whRatio;
        if (width <= 0 || height <= 0) {
            width = 1f;
            height = 1f;
            whRatio = 0.5625f;
        } else {
            whRatio = width / height;
        }
        int viewWidth;
        int viewHeight;
        if (whRatio >= 0.5f && whRatio <= 2f) {
            //whRatio在[0.5, 2]之间  认为长宽比不悬殊
            if (width > height) {
                //横图
                viewWidth = mLineHeight * 2;
                viewHeight = (int) (viewWidth / whRatio);
            } else {
                //竖图
                viewHeight = mLineHeight * 2;
                viewWidth = (int) (viewHeight * whRatio);
            }
        } else if (whRatio < 0.5f) {
            // Very tall, e.g. ratio 0.25: height 600, and the width is raised to the floor of
            // 300*2/3, so max(150, 200) gives 200.
            viewHeight = mLineHeight * 2;
            viewWidth = (int) Math.max((int) (viewHeight * whRatio), mLineHeight * 2.0f / 3.0f);
        } else {
            // Very wide, e.g. ratio 4: height is one line of 300, and the width is capped at 8/3
            // of the height, so min(1200, 800) gives 800.
            viewHeight = mLineHeight;
            viewWidth = (int) Math.min((int) (viewHeight * whRatio), viewHeight * 8.0f / 3.0f);
        }
        return new Pair<>(viewWidth, viewHeight);
    }

    private void initWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        // The 5 dp default is overridden by the drawee roundedCornerRadius attribute when present,
        // and the result rounds both the root view and the cover.
        int cornerRadius = ScreenUtils.dp2Px(5);
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.GenericDraweeHierarchy);
            try {
                cornerRadius = typedArray.getDimensionPixelSize(R.styleable.GenericDraweeHierarchy_roundedCornerRadius, cornerRadius);
            } finally {
                typedArray.recycle();
            }
        }

        // The TextureView listener below takes this lock, so it must exist before the listener is
        // set.
        mMutexLock = new ReentrantLock(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_auto_video_player_view, this);
        qsbk.app.live.util.FileUtils.setCornerAfterLollipop(rootView, cornerRadius);
        mCoverView = (SimpleDraweeView) rootView.findViewById(R.id.cover);
        RoundingParams coverParams = mCoverView.getHierarchy().getRoundingParams();
        if (null == coverParams) {
            coverParams = RoundingParams.fromCornersRadius(cornerRadius);
        } else {
            coverParams.setCornersRadius(cornerRadius);
        }
        mCoverView.getHierarchy().setRoundingParams(coverParams);
        mPlayBtnIV = (ImageView) rootView.findViewById(R.id.play_btn);

        mTextureView = (TextureView) findViewById(R.id.textureView);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.d(TAG, "onSurfaceTextureAvailable width:" + width + "  height:" + height + ", surface:" + surfaceTexture.toString());
                mMutexLock.lock();
                // prepare binds whatever mSurface holds, so auto-play waits here until a real
                // surface exists.
                mSurface = new Surface(surfaceTexture);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (mAutoPlay && mHasWindowFocus) {
                    play();
                }
                mMutexLock.unlock();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.d(TAG, "onSurfaceTextureSizeChanged width:" + width + ", height:" + height + ", surface:" + surfaceTexture.toString());
                // The old Surface is released before it is replaced, and an existing player is
                // rebound to the new one at the new size.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                mSurface = new Surface(surfaceTexture);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (mVideoPlayer != null) {
                    mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Logger.d(TAG, "onSurfaceTextureDestroyed surface:" + surfaceTexture.toString());
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // With the surface gone the player is stopped and released; returning true lets
                // the TextureView release the SurfaceTexture itself.
                stop();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public float getLastPlayProgress() {
        return mLastPlayProgress;
    }

    public boolean hasSetVideoPath() {
        return !TextUtils.isEmpty(mVideoPath);
    }

    public boolean isVideo() {
        // Only ".mp4" paths count as video, meaning pause and resume instead of stop, plus looping
        // and a file cache.
        return hasSetVideoPath() && mVideoPath.endsWith(".mp4");
    }

    public boolean isVideoPlaying() {
        return mIsPlaying;
    }

    public void loadCover(String url) {
        mCoverView.setImageURI(url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared before saving, so a completed cache is saved once per completion.
        if (mCacheComplete) {
            mCacheComplete = false;
            StoragePaths.saveVideoFileToLocal(mVideoPath);
        }
        stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureSpec.width = widthMeasureSpec;
        mMeasureSpec.height = heightMeasureSpec;
        // Rewrites the incoming specs to honour mAspectRatio, taking layout params and padding
        // into account, before the LinearLayout measures.
        AspectRatioMeasure.updateMeasureSpec(
                mMeasureSpec,
                mAspectRatio,
                getLayoutParams(),
                getPaddingLeft() + getPaddingRight(),
                getPaddingTop() + getPaddingBottom());

        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.d(TAG, "onWindowFocusChanged " + hasWindowFocus);
        mHasWindowFocus = hasWindowFocus;
        // Losing focus pauses an mp4 and stops other sources; gaining focus does not restart
        // anything here.
        if (!mHasWindowFocus) {
            if (isVideo()) {
                pause();
            } else {
                stop();
            }
        }
    }

    public void pause() {
        Logger.d(TAG, "pause");
        // The player and the icon change only when playing, but the listener callback and hiding
        // the texture happen on every call.
        if (mIsPlaying) {
            mIsPlaying = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }
            if (!mHidePlayIcon) {
                mPlayBtnIV.setVisibility(VISIBLE);
            }
        }
        if (null != mOnPlayListener) {
            mOnPlayListener.onPause();
        }

        mTextureView.setAlpha(0.0f);
    }

    public void play() {
        Logger.d(TAG, "play");
        // Always re-prepares through prepare, even when a player already exists.
        mPlayBtnIV.setVisibility(INVISIBLE);
        prepare();
    }

    private void prepare() {
        Logger.d(TAG, "prepare videoPath:" + mVideoPath + ", surface:" + mSurface);
        if (!hasSetVideoPath()) {
            return;
        }

        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }
        // VideoPlayer.create can return null; that case only records a stats event and plays
        // nothing.
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(VideoPlayer videoPlayer) {
                    Logger.d(TAG, "onPrepared videoPath:" + mVideoPath);
                    start();
                    if (mBeginLoadTime > 0) {
                        long loadTime = System.currentTimeMillis() - mBeginLoadTime;
                        Logger.d(TAG, "First Ready to play begin at: " + mBeginLoadTime + "; loadTime: " + loadTime);
                    }
                    mLastDuration = videoPlayer.getDuration();
                }
            });
            mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
                @Override
                public void onError(VideoPlayer videoPlayer, int category, int extra) {
                    Logger.d(TAG, "onError what:" + category + ", extra:" + extra + ", playing:" + mIsPlaying);
                    // Categories 1 and 2 delete the local copy of an mp4 before retrying; a retry
                    // happens only while a surface exists and playback is still wanted.
                    if (category == 1 || category == 2) {
                        if (isVideo()) {
                            FileUtils.deleteFileIfExist(MediaFileUtils.getLocalVideoFilePath(mVideoPath));
                        }
                        if (mSurface != null && mIsPlaying) {
                            AutoPlayVideoView.this.play();
                        }
                    } else if (category == 3 || category == 4) {
                        // Categories 3 and 4 show a network toast when offline; otherwise they
                        // retry under the same conditions.
                        if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                            ToastUtils.Short(R.string.network_not_well);
                        } else if (mSurface != null && mIsPlaying) {
                            AutoPlayVideoView.this.play();
                        }
                    }
                }
            });
            mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
                @Override
                public void onInfo(VideoPlayer videoPlayer, int category, int extra) {
                    Logger.d(TAG, "onInfo what: " + category + ", extra:" + extra);
                    if (category == 1) {
                        // Category 1 reports a value in extra; 100 or more marks the cache
                        // complete, and lower values clear the flag again.
                        mCacheComplete = extra >= 100;
                    }
                }
            });
            mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(VideoPlayer videoPlayer) {
                    Logger.d(TAG, "onCompletion");
                    mCacheComplete = true;
                    if (null != mOnPlayListener) {
                        mOnPlayListener.onCompletion();
                    }
                }
            });

            mVideoPlayer.setVolumeRate(mMute ? 0.0 : 1.0);
            mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
            if (isVideo()) {
                mVideoPlayer.setLoop(-1);
                // A local file, if present, is played directly; otherwise the cache root is
                // created and the remote path streams into the cache file path, with load timing
                // started.
                String playPath = MediaFileUtils.getLocalVideoFilePath(mVideoPath);
                if (FileUtils.isFileExist(playPath)) {
                    mVideoPlayer.setDataSource(playPath);
                } else {
                    DirUtils.createFolder(StoragePaths.getVideoCacheRoot());
                    mVideoPlayer.setDataSource(mVideoPath, MediaFileUtils.getCacheVideoFilePath(mVideoPath));
                    mBeginLoadTime = System.currentTimeMillis();
                }
            } else {
                mVideoPlayer.setDataSource(mVideoPath);
            }
            mVideoPlayer.prepareAsync();
        } else {
            StatsAgent.onEvent(mContext, "player_create_failed", "video play");
        }
    }

    public void setAspectRatio(float aspectRatio) {
        // Equal values return early so no needless relayout is requested.
        if (aspectRatio == mAspectRatio) {
            return;
        }
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setAutoPlay(boolean auto) {
        mAutoPlay = auto;
    }

    public void calculateSpace(float width, float height) {
        Pair<Integer, Integer> sizePair = calculateSize(width, height);
        // Writes into the existing layout params, which must already be set, and calls no
        // requestLayout itself.
        getLayoutParams().width = sizePair.first;
        getLayoutParams().height = sizePair.second;
    }

    public void setHidePlayIcon(boolean hide) {
        mHidePlayIcon = hide;
        // Hiding the icon also stops pause() and start() from changing its visibility later.
        mPlayBtnIV.setVisibility(hide ? GONE : VISIBLE);
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setOnPlayListener(PlayStateListener playListener) {
        mOnPlayListener = playListener;
    }

    public void setVideoPath(String videoPath) {
        this.mVideoPath = videoPath;
        Logger.d(TAG, "setVideoPath videoPath:" + videoPath);
    }

    public void start() {
        Logger.d(TAG, "start");
        mIsPlaying = true;
        if (!mHidePlayIcon) {
            mPlayBtnIV.setVisibility(INVISIBLE);
        }
        // After stop() there is no player, so play() prepares one, and onPrepared calls start()
        // again, this time taking the else branch.
        if (mVideoPlayer == null) {
            play();
        } else {
            mTextureView.setAlpha(1.0f);
            mVideoPlayer.start();
            if (null != mOnPlayListener) {
                mOnPlayListener.onPlay();
            }
        }
    }

    public void stop() {
        Logger.d(TAG, "stop");
        mBeginLoadTime = 0;
        if (mVideoPlayer != null && mVideoPlayer.getCurrentPosition() > 0) {
            // Progress as a percentage: position 15000 of duration 60000 gives 25; when the
            // position is 0 the previous value is kept.
            mLastPlayProgress = mVideoPlayer.getCurrentPosition() * 100f / mLastDuration;
        }
        mIsPlaying = false;
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        mTextureView.setAlpha(0.0f);
        if (null != mOnPlayListener) {
            mOnPlayListener.onPause();
        }
    }

    /**
     * onPause is reported by both pause() and stop(); onCompletion comes from the player's
     * completion callback.
     */
    public interface PlayStateListener {
        void onPause();

        void onPlay();

        void onCompletion();
    }
}
