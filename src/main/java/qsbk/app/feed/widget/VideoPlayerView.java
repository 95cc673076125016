/*
 * Hosts one feed video on a TextureView and drives a VideoPlayer through prepare, play, pause,
 * stop and release, with a cover image and a play button over it. A path given to setVideoPath is
 * prepared as soon as a Surface exists; otherwise the surface-available callback prepares it
 * later. The mutex flag and the fair lock keep those two entry points from preparing the same path
 * twice until stop clears the flag. Touches on the overlay go either to a gesture detector (tap to
 * toggle, double tap to like or hide the keyboard) or to a drag-to-seek handler. Player callbacks
 * report buffering, download progress and completion to an optional ProgressUpdateListener.
 */
package qsbk.app.feed.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.BitmapDecoder;
import qsbk.app.feed.R;
import qsbk.app.feed.cache.MediaFilePaths;
import qsbk.app.feed.cache.StoragePaths;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * Implements OnTouchListener only for the overlay mTouchView; the play button has its own click
 * listener.
 */
public class VideoPlayerView extends LinearLayout implements View.OnTouchListener {

    private static final String TAG = VideoPlayerView.class.getSimpleName();

    private SimpleDraweeView mCoverView;
    private FrameLayout mTouchView;
    private ImageView mPlayBtnIV;
    private TextureView mTextureView;
    private Surface mSurface;
    /**
     * Created lazily by prepare and set back to null by release, so every caller except toPlay
     * checks it for null first.
     */
    private VideoPlayer mVideoPlayer;
    private String mVideoPath;
    /**
     * Serialises the surface-available callback against invokePrepare, so a Surface and the mutex
     * flag are read and written as one step.
     */
    private ReentrantLock mMutexLock;
    /**
     * Set true at the end of a prepare that got past its early returns and cleared only by stop;
     * while true, invokePrepare does not prepare again.
     */
    private boolean mutex = false;
    private boolean isDoubleTapLike = true;
    private boolean mIsPlaying = false; //用来标识是否正在播放
    private boolean mUserPauseVideo = false;//根据是否手动影响视频来判断退出的时候是否要恢复视频（视频列表是否自动播放）
    private boolean mAutoPlay = true; //是否自动播放
    private boolean isLocalVideo = false; //标记是否是本地视频，本地视频不需要缓存
    private boolean mLoop = true; // 是否循环播放
    /**
     * Stored as a percentage: a position of 3000 ms in a 12000 ms video gives 25.0.
     */
    private float mLastPlayProgress = 0; //上次播放的进度百分比
    private long mLastDuration; //获取视频时长，用于进度条，也用于滑动快进/快退对应的毫秒数
    private boolean mLastTouchPlaying = false; //记录上一次touch时是否在播放
    private boolean mSeekEnable = true; //是否允许滑动

    /**
     * Counts completion callbacks, so with looping on it counts finished loops.
     */
    private int mPlayTimes;
    private int mSurfaceWidth, mSurfaceHeight;
    private Context mContext;
    private Handler mHandler;
    private int mLastTouchX;
    private int mLastTouchY;
    private int mLastDownX;
    private int mLastDownY;
    private boolean mHasWindowFocus = true; //列表中无焦点是停止播放，所以设置标识定为有焦点；

    private FeedItem mVideo;//用于判断是否已点赞
    /**
     * Used only when double-tap-like mode is on or seeking is disabled; otherwise onTouch handles
     * raw events itself.
     */
    private GestureDetectorCompat mGestureDetector;
    private ProgressUpdateListener mProgressUpdateListener;
    private DoubleClickListener mDoubleClickListener;
    private SingleClickListener mSingleClickListener;
    private VideoCanPlayListener mVideoCanPlayListener;

    private boolean isPlayBtnClickable = true;// 标识顶层播放按钮是否可点击

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget(context);
    }

    private void initWidget(Context context) {
        mContext = context;
        mHandler = new Handler();
        // A fair lock hands the lock to waiting threads in arrival order.
        mMutexLock = new ReentrantLock(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_video_player_view, this);
        mCoverView = (SimpleDraweeView) rootView.findViewById(R.id.cover);
        mTouchView = (FrameLayout) rootView.findViewById(R.id.touch_view);
        mPlayBtnIV = (ImageView) rootView.findViewById(R.id.play_btn);
        mPlayBtnIV.setOnClickListener(mClickListener);

        mTextureView = (TextureView) findViewById(R.id.textureView);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Logger.d(TAG, "onSurfaceTextureAvailable width:" + width + "  height:" + height + ", object:" + VideoPlayerView.this.toString());
                // Surface creation and the prepare decision happen under the lock so invokePrepare
                // sees either no Surface or one ready to use.
                mMutexLock.lock();
                mSurface = new Surface(surface);
                mSurfaceWidth = width;
                mSurfaceHeight = height;

                // Without window focus the Surface is kept but nothing is prepared;
                // onWindowFocusChanged starts playback when focus comes back.
                if (mHasWindowFocus) {
                    prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                }
                mMutexLock.unlock();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.d(TAG, "onSurfaceTextureDestroyed");
                // The Surface wraps the texture being destroyed, so it is released and the player
                // is released with it.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                release();
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Logger.d(TAG, "onSurfaceTextureSizeChanged");
                // A new Surface replaces the old one on every size change, and a live player is
                // rebound to it without preparing again.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                mSurface = new Surface(surface);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (mVideoPlayer != null)
                    mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                Logger.d(TAG, "onSurfaceTextureUpdated");
            }
        });
        mGestureDetector = new GestureDetectorCompat(mContext, new GestureListener());
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A finished cache is copied to local storage before release, and the flag is cleared so a
        // second detach does not copy it again.
        if (mCacheComplete) {// 缓存完成后将视频文件保存至本地
            mCacheComplete = false;
            StoragePaths.saveVideoFileToLocal(mVideoPath);
        }
        release();
    }

    /**
     * 显示顶层播放按钮，并取消屏幕常亮
     */
    public void showPlayBtn() {
        // mContext must be an Activity, because the keep-screen-on flag is cleared through its
        // Window.
        mPlayBtnIV.setVisibility(VISIBLE);
        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onUserPause(true);
        }
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts the player that prepare already created; it does not prepare, so it relies on
     * mVideoPlayer being non-null.
     */
    private void toPlay() {
        mIsPlaying = true;
        mPlayBtnIV.setVisibility(INVISIBLE);
        // Makes the video layer fully visible over the cover once playback starts.
        mTextureView.setAlpha(1);

        mVideoPlayer.start();

        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onUserPause(false);
        }
    }

    /**
     * 截取当前播放画面，尺寸为屏幕的八分之一
     */
    public Bitmap getCurrentPlayFrame() {
        // On a 1080 by 1920 screen this returns a 135 by 240 bitmap of the current frame.
        Activity activity = (Activity) mContext;
        return mTextureView.getBitmap(BitmapDecoder.getScreenWidth(activity) / 8, BitmapDecoder.getScreenHeight(activity) / 8);
    }

    public long getCurrentPosition() {
        // Returns 0 when no player exists, such as after release.
        if (mVideoPlayer != null)
            return mVideoPlayer.getCurrentPosition();
        return 0;
    }

    /**
     * 滑动至指定毫秒
     */
    public void seekTo(long posMS) {
        if (mVideoPlayer != null)
            mVideoPlayer.seekTo(posMS);
    }


    public long getDuration() {
        if (mVideoPlayer != null)
            return mVideoPlayer.getDuration();
        return 0;
    }

    public void setPlayBtnClickable(boolean clickable) {
        isPlayBtnClickable = clickable;
    }

    /**
     * 设置touch事件对双击操作的处理策略：true-点赞，false-收起键盘
     */
    public void setDoubleTapLike(boolean isDoubleTapLike) {
        this.isDoubleTapLike = isDoubleTapLike;
    }

    public void setLocalVideo(boolean isLocalVideo) {
        this.isLocalVideo = isLocalVideo;
    }

    public void setLoop(boolean isLoop) {
        mLoop = isLoop;
    }

    public void setAutoPlay(boolean isAuto) {
        mAutoPlay = isAuto;
    }

    /**
     * 加载封面
     */
    public void loadCover(String url) {
        mCoverView.setImageURI(url);
    }

    /**
     * 是否允许滑动拖动播放进度
     */
    public void setSeekEnable(boolean enable) {
        mSeekEnable = enable;
    }

    public int getPlayTimes() {
        return mPlayTimes;
    }

    /**
     * 设置视频地址并准备播放
     *
     * @param path：视频地址
     */
    public void setVideoPath(String path) {
        mVideoPath = path;
        // A new path starts with no finished cache and a fresh retry allowance for network errors.
        mCacheComplete = false;
        mErrorRetried = false;
        invokePrepare();
        Logger.d(TAG, "setVideoPath videoPath:" + path + ", object:" + toString());
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public boolean hasSetVideoPath() {
        return !TextUtils.isEmpty(mVideoPath);
    }

    /**
     * 播放与暂停之间切换
     */
    public void start() {
        // Toggles playback. When playing it pauses with the play button shown; otherwise manual
        // mode starts the already prepared player, and auto mode goes through play, which may
        // prepare first.
        if (!mIsPlaying) {
            if (!mAutoPlay) {
                toPlay();
            } else {
                play();
            }
        } else {
            pause(true);
        }
    }

    /**
     * Does nothing unless playing, so repeated calls are harmless. It marks the pause as the
     * user's, which makes the next play resume instead of preparing again.
     */
    public void pause(boolean showPlayBtn) {
        if (mIsPlaying) {
            mUserPauseVideo = true;
            mIsPlaying = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }
            if (showPlayBtn) {
                showPlayBtn();
            }
        }
    }

    /**
     * A pause the user made is resumed on the existing player. Otherwise prepare runs with the
     * current Surface, which returns early if no path is set or the external check refuses.
     */
    public void play() {
        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onUserPause(false);
        }
        mPlayBtnIV.setVisibility(INVISIBLE);
        // If the user did not pause, playback restarts through prepare; if the user paused and
        // playback is already running, nothing is started.
        if (!mUserPauseVideo) {
            prepare(mSurface, mSurfaceWidth, mSurfaceHeight, true);
        } else if (!mIsPlaying) {
            // 用户暂停后恢复播放
            mIsPlaying = true;
            mUserPauseVideo = false;
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mVideoPlayer != null) {
                mVideoPlayer.start();
            }
        }
    }

    public boolean isUserPauseVideo() {
        return mUserPauseVideo;
    }

    public boolean isVideoPlaying() {
        return mIsPlaying;
    }

    /**
     * 设置外部条件控制是否可以播放
     */
    public void setVideoCanPlayListener(VideoCanPlayListener videoCanPlayListener) {
        mVideoCanPlayListener = videoCanPlayListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Stored so the surface-available callback knows whether it may prepare.
        mHasWindowFocus = hasWindowFocus;
        if (hasWindowFocus) {
            // On regaining focus, auto-play resumes unless the user paused. On losing focus, only
            // playback the user did not pause is stopped, and stop clears mutex so a later prepare
            // is allowed.
            if (mAutoPlay && hasSetVideoPath() && !mUserPauseVideo) {
                start();
            }
        } else {
            if (isVideoPlaying() && !mUserPauseVideo) {
                stop();
            }
        }
    }

    public interface VideoCanPlayListener {
        boolean isVideoCanPlay();
    }

    public void setViewContent(FeedItem video) {
        mVideo = video;
        loadCover(mVideo.getVideoThumbnail());
    }

    public long getLastDuration() {
        return mLastDuration;
    }

    public float getLastPlayProgress() {
        return mLastPlayProgress;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In like mode, or with seeking off, events go to the gesture detector. Otherwise every
        // event is consumed here for drag-to-seek.
        if (isDoubleTapLike || !mSeekEnable) {
            return mGestureDetector.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE://touch to seek video fast
                    if (mLastTouchPlaying) {
                        // A drag across the full surface width moves twice the duration. With 50
                        // px, a 1000 px surface and a 20000 ms video the jump is 50 * 20000 * 2 /
                        // 1000 = 2000 ms, so 5000 becomes 7000. A result below zero or past the
                        // duration becomes 0.
                        int distanceX = (int) event.getRawX() - mLastTouchX;
                        int cur = (int) getCurrentPosition();
                        int seekMS = (int) (cur + (long) distanceX * mLastDuration * 2 / mSurfaceWidth);
                        if (seekMS < 0 || seekMS > mLastDuration) {
                            seekMS = 0;
                        }
                        //防止触摸时间太突兀 差距100毫秒以上再做滑动处理
                        if (Math.abs(seekMS - cur) > 100) {
                            seekTo(seekMS);
                        }
                    }
                    // Positions are kept per move event, so each move seeks by the distance since
                    // the previous event rather than since the press.
                    mLastTouchX = (int) event.getRawX();
                    mLastTouchY = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_DOWN:
                    mLastDownX = (int) event.getRawX();
                    mLastTouchX = (int) event.getRawX();
                    mLastDownY = (int) event.getRawY();
                    mLastTouchY = (int) event.getRawY();
                    // The duration and the playing state are captured on press, and playback is
                    // paused without the play button while the finger is down.
                    mLastDuration = getDuration();
                    mLastTouchPlaying = isVideoPlaying();
                    if (mLastTouchPlaying) {
                        pause(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Playback was playing and moved at most 60 px sideways: this counts as a tap
                    // and leaves it paused with the button shown. Otherwise a vertical travel over
                    // 100 px from the press also leaves it paused, and anything shorter resumes
                    // through play.
                    if (Math.abs(mLastDownX - mLastTouchX) > 60 || !mLastTouchPlaying) {
                        int y = (int) event.getRawY();
                        int distanceY = y - mLastDownY;
                        if (Math.abs(distanceY) > 100) {
                            showPlayBtn();
                        } else {
                            play();
                        }
                    } else {
                        showPlayBtn();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public interface ProgressUpdateListener {
        void onBufferingStart(int percent, int total);

        void onProgressUpdate(int percent, int total);

        void onCompletion();

        void onUserPause(boolean pause);

        void hideProgress();

        void onBufferingEnd();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // 双击事件触发
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When not in like mode a double tap only hides the keyboard. In like mode the
            // double-click listener runs only if the item exists and is not yet voted, and the
            // overlay holds fewer than 20 children.
            if (!isDoubleTapLike) {
                KeyboardUtils.hideSoftInput(mContext);
            } else if (mTouchView.getChildCount() < 20) {
                if (mVideo != null && !mVideo.isVoted()) {
                    if (mDoubleClickListener != null) {
                        mDoubleClickListener.doubleClick();
                    }
                }
            }
            return true;
        }

        // 单击后触发
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // In like mode a single-click listener that returns true consumes the tap, so no
            // keyboard hiding or play toggling follows.
            if (isDoubleTapLike && mSingleClickListener != null) {
                if (mSingleClickListener.singleClick()) {
                    return true;
                }
            }
            KeyboardUtils.hideSoftInput(mContext);
            if (isPlayBtnClickable) {
                // A visible play button or a user pause means the tap resumes; otherwise a tap
                // during playback pauses and shows the button.
                if (mPlayBtnIV.getVisibility() == VISIBLE || mUserPauseVideo) {
                    play();
                } else if (mIsPlaying) {
                    pause(true);
                }
            }

            return true;
        }
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            com.bytedance.applog.q3.a_2.onClick(v);
            VdsAgent.onClick(this, v);
            // The play button resumes playback only while isPlayBtnClickable is set; outside like
            // mode the keyboard is hidden first.
            if (v.getId() == R.id.play_btn) {
                if (!isDoubleTapLike) {
                    KeyboardUtils.hideSoftInput(mContext);
                }
                if (isPlayBtnClickable) {
                    play();
                }
            }
        }
    };

    public void setOnDoubleClickListener(DoubleClickListener onDoubleClickListener) {
        this.mDoubleClickListener = onDoubleClickListener;
    }

    public interface DoubleClickListener {
        void doubleClick();
    }

    public void setOnSingleClickListener(SingleClickListener listener) {
        this.mSingleClickListener = listener;
    }

    public interface SingleClickListener {
        boolean singleClick();
    }

    public void setOnProgressUpdateListener(ProgressUpdateListener listener) {
        this.mProgressUpdateListener = listener;
    }

    /**
     * 点赞动画：放大、收缩、渐隐，结束后移除该视图
     */
    private void showVideoLikeAnim(final ImageView likeView) {
        // Adds likeView to the overlay and chains four animations, each started from the end of
        // the previous one: scale, shrink, fade, then a long fade.
        mTouchView.addView(likeView);
        Animation scaleAnim = AnimationUtils.loadAnimation(mContext, R.anim.video_like_scale);
        final Animation shrinkAnim = AnimationUtils.loadAnimation(mContext, R.anim.video_like_shrink);
        final Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.video_like_alpha);
        final Animation alphaLongAnim = AnimationUtils.loadAnimation(mContext, R.anim.video_like_alpha_long);
        // The view is made visible only when the scale animation actually starts.
        likeView.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                likeView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                likeView.startAnimation(shrinkAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                likeView.startAnimation(alphaAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                likeView.startAnimation(alphaLongAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alphaLongAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                likeView.setVisibility(GONE);
                // Detaching the drawable callback and clearing the image drops the view's hold on
                // the drawable before the view is removed.
                Drawable drawable = likeView.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
                likeView.setImageDrawable(null);
                likeView.clearFocus();
                // Removal is posted, so it runs after the animation-end callback returns instead
                // of during it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTouchView.removeView(likeView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void invokePrepare() {
        // A new path counts as not paused by the user, so focus and play logic treat it as
        // auto-playable.
        mUserPauseVideo = false; //该标志针对列表视频，退出的时候要恢复播放
        mMutexLock.lock();
        // With no Surface yet, prepare is left to onSurfaceTextureAvailable. With mutex set, a
        // prepare already happened and stop has not run.
        if (mSurface != null && !mutex) {
            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
        }
        mMutexLock.unlock();
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕不熄灭
    }

    private void prepare(Surface surface, int width, int height) {
        prepare(surface, width, height, false);
    }

    private boolean mCacheComplete = false; //标记缓存是否完成
    private boolean mErrorRetried = false;
    private long mBeginLoadtime = 0;
    private boolean reportBreakPoint = true;

    /**
     * Builds the player if needed, picks a local file or a cached stream as source, binds the
     * Surface and starts an asynchronous prepare. The userPlay flag is not read here.
     */
    private void prepare(final Surface surface, final int width, final int height, boolean userPlay) {
        Logger.d(TAG, "prepare videoPath:" + mVideoPath + ", object:" + toString());
        // Each early return leaves mutex unchanged, so a later invokePrepare may try again.
        if (!hasSetVideoPath()) {
            return;
        }
        if (mVideoCanPlayListener != null && !mVideoCanPlayListener.isVideoCanPlay()) {
            return;
        }
        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }
        // VideoPlayer.create returned null, so the failure is reported as a stats event and
        // nothing plays.
        if (mVideoPlayer == null) {
            //不支持视频播放
            StatsAgent.onEvent(mContext, "player_create_failed", "video play");
            return;
        }

        boolean hasLocalCachedVideo;
        String localPath;
        // A local video's own path is checked for existence. For a remote path, the derived local
        // cache file is checked instead.
        if (isLocalVideo) {
            localPath = mVideoPath;
        } else {
            localPath = MediaFilePaths.getLocalVideoFilePath(mVideoPath);
        }
        hasLocalCachedVideo = FileUtils.isFileExist(localPath);
        if (hasLocalCachedVideo) {
            mVideoPlayer.setDataSource(localPath);
        } else {
            DirUtils.createFolder(StoragePaths.getVideoCacheRoot());

            // With no local copy the remote path is streamed, and the cache file path is passed
            // along with it. Buffering is reported from 0 of 100, and the start time is kept for
            // the load-time log.
            mVideoPlayer.setDataSource(mVideoPath, MediaFilePaths.getCacheVideoFilePath(mVideoPath));
            if (mProgressUpdateListener != null) {
                mProgressUpdateListener.onBufferingStart(0, 100);
            }
            mBeginLoadtime = System.currentTimeMillis();
        }

        // Used by the error handler to copy the played file into the error folder.
        final File realFile = new File(localPath);


        mVideoPlayer.setSurface(surface, width, height);
        mVideoPlayer.prepareAsync();
        // The player receives -1 when looping is on and 0 otherwise.
        mVideoPlayer.setLoop(mLoop ? -1 : 0);
        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer mp) {
                Logger.e(TAG, "onPrepared mp:" + mp);
                mErrorRetried = false;
                // In auto mode playback starts as soon as preparation finishes. Otherwise a
                // locally held video is reported as fully loaded, 100 of 100.
                if (mAutoPlay) {
                    toPlay();
                } else {
                    if (mProgressUpdateListener != null && hasLocalCachedVideo) {
                        mProgressUpdateListener.onProgressUpdate(100, 100);
                    }
                }
                if (mProgressUpdateListener != null) {
                    mProgressUpdateListener.onBufferingEnd();
                }
                if (mBeginLoadtime > 0) {
                    long loadTime = System.currentTimeMillis() - mBeginLoadtime;
                    Logger.d(TAG, "First Ready to play begin at: " + mBeginLoadtime + "; loadtime: " + loadTime);
                }
                // The duration saved here is the divisor for the progress percentage in release
                // and stop.
                mLastDuration = mp.getDuration();
            }
        });
        final String path = localPath;
        mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer mp, int what, int extra) {
                Logger.e(TAG, "onError what:" + what + "extra:" + extra);
                // Stays empty unless the file is copied into the error folder; it is passed to the
                // stats event either way.
                String recordFilePath = "";
                // In like mode a cached copy of a non-local video is deleted and prepare runs
                // again. The file is then missing, so the next prepare streams from mVideoPath.
                if (what == 1 || what == 2) {
                    if (isDoubleTapLike) {
                        if (!isLocalVideo && hasLocalCachedVideo) {
                            FileUtils.deleteFileIfExist(path);
                            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                        }
                    } else {
                        // Outside like mode the error is shown to the user and the played file is
                        // copied into the error folder for the report.
                        ToastUtils.Long(R.string.video_play_error);
                        recordFilePath = StoragePaths.getErrorRoot() + File.separator + realFile.getName();
                        File dest = new File(recordFilePath);
                        FileUtils.copyfile(realFile, dest, true);
                    }
                } else if (what == 3 || what == 4) {
                    // Without a network only a toast is shown. With one, prepare is retried once;
                    // the allowance comes back after a successful prepare or a new path.
                    if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                        ToastUtils.Short(R.string.network_not_well);
                    } else {
                        if (mSurface != null && !mErrorRetried) {
                            mErrorRetried = true;
                            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);//网络可用时重新prepare，no seek
                        }
                    }
                }
                // Every error is sent as a stats event. Outside like mode it carries the recorded
                // file path and is reported immediately.
                if (isDoubleTapLike) {
                    StatsAgent.onEvent(mContext, "video_load_error", what + "", extra + "", "", "");
                } else {
                    StatsAgent.onEvent(mContext, "video_load_error", what + "", extra + "", "record file error", recordFilePath);
                    StatsAgent.forceReport(mContext);
                }
            }
        });
        mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(VideoPlayer mp, int what, int extra) {
                Logger.e(TAG, "onInfo what: " + what + ", extra:" + extra);
                switch (what) {
                    case 1: //下载进度更新
                        if (mProgressUpdateListener != null) {
                            mProgressUpdateListener.onProgressUpdate(extra, 100);
                        }
                        // extra is read as a percentage of 100, and a value of 100 or more marks
                        // the cache complete for the copy made on detach.
                        mCacheComplete = extra >= 100;
                        break;
                    case 2: //开始缓冲
                        // Playback counts as stopped while buffering, so taps and focus changes
                        // treat it as paused.
                        mIsPlaying = false;
                        if (mProgressUpdateListener != null) {
                            mProgressUpdateListener.onBufferingStart(extra, 100);
                        }
                        // reportBreakPoint is never set true again, so this log happens once per
                        // view instance.
                        if (reportBreakPoint) {
                            reportBreakPoint = false;
                            Logger.d(TAG, "The first Break Point occurs");
                        }
                        break;
                    case 3://KPLAYER_INFO_BUFFERING_END:
                        Logger.e(TAG, "KPLAYER_INFO_BUFFERING_END extra:" + extra);
                        // Buffering has ended, so playback is marked as running again.
                        mIsPlaying = true;
                        if (mProgressUpdateListener != null) {
                            mProgressUpdateListener.onBufferingEnd();
                        }
                        break;
                }
            }
        });
        mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(VideoPlayer mp) {
                // A full playthrough counts as a complete cache. With looping on, mIsPlaying stays
                // true because the player continues.
                mCacheComplete = true;
                if (!mLoop) {
                    mIsPlaying = false;
                }
                if (mProgressUpdateListener != null) {
                    mProgressUpdateListener.onCompletion();
                }
                mPlayTimes++;
            }
        });
        mutex = true;
    }

    // 释放播放器，并记录播放进度
    public void release() {
        // Before releasing, progress is saved as a percentage of mLastDuration, only when the
        // position is above zero.
        if (mVideoPlayer != null) {
            if (mVideoPlayer.getCurrentPosition() > 0)
                mLastPlayProgress = mVideoPlayer.getCurrentPosition() * 100F / mLastDuration;
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * 停止播放，记录播放进度并重置播放状态
     */
    public void stop() {
        // Resets the load timer and mutex, so the next invokePrepare can prepare again. The player
        // is stopped but not released and is reused by that prepare.
        mBeginLoadtime = 0;
        mutex = false;

        // Progress is saved with the same percentage rule as release before the player is stopped.
        if (mVideoPlayer != null && mVideoPlayer.getCurrentPosition() > 0) {
            mLastPlayProgress = mVideoPlayer.getCurrentPosition() * 100F / mLastDuration;
        }
        mIsPlaying = false;
        // Clearing the user pause makes the next play prepare from scratch instead of resuming.
        mUserPauseVideo = false;
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
    }

}
