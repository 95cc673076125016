/*
 * Shows a video on a TextureView and drives a VideoPlayer through prepare, play, pause and stop.
 * The texture callback and both setVideoPath overloads lead into prepare under a shared lock.
 * Prepare picks a data source: segment paths with separate audio, a local file, or a remote URL
 * cached to disk. It then registers listeners that report buffering, progress and completion to an
 * OnProgressUpdateListener and log stats. The flags mIsPlaying, mBuffering, mUserPauseVideo and
 * mutex are shared by play, pause, toPlay, stop and those callbacks, and they decide whether play
 * resumes the player or prepares it again. Touches go to a gesture detector for tap to pause and
 * double-tap like, or, for segmented videos outside like mode, to drag scrubbing and
 * swipe-to-switch handling.
 */
package qsbk.app.remix.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiushibaike.statsdk.StatsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.BitmapDecoder;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.util.MediaFileUtils;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.VideoFilterData;
import qsbk.app.ye.videotools.filter.LookupFilter;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * Inflates layout_video_player_view into itself and reads touches from the touch_view overlay. The
 * Context must be an Activity, because several methods cast it to set or clear FLAG_KEEP_SCREEN_ON
 * on its window.
 */
public class VideoPlayerView extends LinearLayout implements View.OnTouchListener
{
    /**
     * Callbacks fed by the player listeners and by the play and pause paths. Each call made in
     * this class passes progress on a 0 to 100 scale, with 100 as the total.
     */
    public interface OnProgressUpdateListener
    {
        void onProgressUpdate(final int progress, final int bufferingProgress);

        void onBufferingStart(final int bufferingProgress, final int totalBufferingProgress);

        void onBufferingEnd();

        /**
         * Receives true from showPlayBtn when the play button appears, and false from play and
         * toPlay when playback starts.
         */
        void onUserPause(final boolean pause);

        void onCompletion();

        void hideProgress();
    }

    /**
     * Empty implementation, so callers override only the callbacks they need.
     */
    public static class OnProgressUpdateListenerAdapter implements OnProgressUpdateListener
    {
        @Override

        public void onProgressUpdate(final int progress, final int bufferingProgress)
        {
        }

        @Override

        public void onBufferingStart(final int bufferingProgress, final int totalBufferingProgress)
        {
        }

        @Override

        public void onBufferingEnd()
        {
        }

        @Override

        public void onUserPause(final boolean pause)
        {
        }

        @Override

        public void onCompletion()
        {
        }

        @Override
        public void hideProgress()
        {
        }
    }

    /**
     * Checked near the start of every prepare; returning false ends preparation before any player
     * is created or configured.
     */
    public interface VideoCanPlayListener
    {
        boolean isVideoCanPlay();
    }

    /**
     * Invoked on a double tap in like mode, only when the bound video exists and is not yet voted,
     * after the like animation has started.
     */
    public interface OnDoubleClickListener
    {
        void doubleClick();
    }

    /**
     * In like mode, returning true consumes the single tap, so the play or pause toggle and
     * keyboard hiding are skipped.
     */
    public interface OnSingleClickListener
    {
        boolean singleClick();
    }

    private static final String TAG = VideoPlayerView.class.getSimpleName();

    /**
     * Held around prepare in both the surface-available callback and invokePrepare, so surface
     * fields and preparation are not changed by both at once.
     */
    private ReentrantLock mMutexLock;

    private TextureView mTextureView;
    private SimpleDraweeView mCoverView;
    private FrameLayout mTouchView;
    private ImageView mPlayBtnIV;

    private Context mContext;
    /**
     * Wraps the TextureView's SurfaceTexture; it is null until the texture is available and again
     * after it is destroyed, and invokePrepare does nothing while it is null.
     */
    private Surface mSurface;

    //for call prepare
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private String mVideoPath;
    private VideoPlayer mVideoPlayer;
    private double mVolumeRate = -1;
    private Video mVideo;// 请尽量保证视频对象不为空，以保证播放时的统计数据准确
    /**
     * Pairs of filter name and complement flag; toPlay applies them again on every start.
     */
    private List<Pair<String, Boolean>> mVideoFilers;
    /**
     * Separate audio track; when it is empty, the single-path branch of prepare sets only the
     * video as the data source.
     */
    private String mAudioPath;
    private String[] mVideoPaths;
    /**
     * Read in pairs: the even index holds an index into mVideoPaths, and the odd index holds a
     * position that is compared with the current playback position.
     */
    private int[] mSegmentInfos;
    private OnProgressUpdateListener mProgressUpdateListener;
    private OnDoubleClickListener mDoubleClickListener;
    private OnSingleClickListener mSingleClickListener;

    /**
     * Set at the end of prepare and cleared only by stop. While it is set, invokePrepare does not
     * prepare again, so stop must run before a new path is loaded through that route.
     */
    private boolean mutex = false;
    /**
     * Set when the info callback reports 100 or more or when playback completes; stop and
     * onDetachedFromWindow clear it and save the cached file locally.
     */
    private boolean mCacheComplete = false;

    private boolean mIsPlaying = false;
    private boolean mBuffering = false;
    /**
     * Set by pause. It makes play resume the existing player instead of calling prepare.
     */
    private boolean mUserPauseVideo = false;
    /**
     * When false, onPrepared does not start playback, and start() calls toPlay directly.
     */
    private boolean mAutoPlay = true;
    /**
     * Passed to the player as -1 when on and 0 when off; when off, completion also clears
     * mIsPlaying.
     */
    private boolean mLoop = true;
    /**
     * Captured by stop only when the view was playing or user-paused; otherwise the earlier value
     * is kept.
     */
    private long mLastPlayPosition = 0;

    /**
     * Set in onPrepared and again at each scrub ACTION_DOWN; the scrub arithmetic scales drags by
     * it.
     */
    private long mLastDuration;

    /**
     * Previous pointer position; each ACTION_MOVE offset is measured from it, not from the down
     * point.
     */
    private int mLastTouchX;
    private int mLastTouchY;

    /**
     * Down point, used on ACTION_UP to tell a tap from a drag and to measure the vertical swipe.
     */
    private int mLastDownX;
    private int mLastDownY;

    /**
     * Whether playback was on at ACTION_DOWN; scrubbing and the tap-to-pause branch only happen
     * when it was.
     */
    private boolean mLastTouchPlaying = false;

    private GestureDetectorCompat mGestureDetector;

    /**
     * True routes touches to the gesture detector with double-tap like. False enables segment
     * handling in onTouch, and on error code 2 it copies the file to the error folder instead of
     * deleting it and retrying.
     */
    private boolean isDoubleTapLike = true;

    /**
     * Created on the constructing thread; used to post removal of a finished like animation.
     */
    private Handler mHandler;

    private VideoCanPlayListener mVideoCanPlayListener;

    /**
     * Gates play from the button and the play or pause toggle from single taps.
     */
    private boolean isPlayBtnClickable = true;

    /**
     * Start time of a remote load. A non-zero value makes onPrepared report the load time, and
     * stop resets it.
     */
    private long mBeginLoadtime = 0;

    /**
     * Only the first code-2 info event of this view's life reports a break point, because nothing
     * in this class sets the flag back to true.
     */
    private boolean reportBreakPoint = true;

    /**
     * When true, a non-record path is used as given instead of being mapped to its local cache
     * file path.
     */
    private boolean isLocalVideo = false;

    public VideoPlayerView(Context context)
    {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initWidget(context);
    }

    /**
     * The lock and Handler are created before the texture listener is set, because that callback
     * uses the lock.
     */
    private void initWidget(Context context)
    {
        this.mContext = context;
        mHandler = new Handler();
        mMutexLock = new ReentrantLock(true);//公平锁，效率稍低
        View view = LayoutInflater.from(context).inflate(R.layout.layout_video_player_view, this);
        mCoverView = view.findViewById(R.id.cover);
        mTouchView = view.findViewById(R.id.touch_view);
        mPlayBtnIV = view.findViewById(R.id.play_btn);
        mPlayBtnIV.setOnClickListener(mClickListener);
        mTextureView = this.findViewById(R.id.textureView);
        // Playback needs a surface, so the available callback prepares whatever path is already
        // set. A path set before the texture existed is picked up here.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
            {
                Logger.d(TAG, "onSurfaceTextureAvailable width:"+width +"  height:"+height+", object:"+VideoPlayerView.this.toString());
                mMutexLock.lock();

                // A new Surface is made for each texture; the destroyed callback releases it.
                mSurface = new Surface(surface);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                prepare(mSurface, mSurfaceWidth, mSurfaceHeight);

                mMutexLock.unlock();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
            {
                Logger.d(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
            {
                Logger.d(TAG, "onSurfaceTextureDestroyed");

                // Destroying the texture releases both the Surface and the player, so the next
                // prepare creates a new player.
                if (mSurface != null)
                {
                    mSurface.release();
                    mSurface = null;
                }

                release();
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface)
            {
            }
        });

        mGestureDetector = new GestureDetectorCompat(mContext, new VideoGestureListener());
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(this);
    }

    public String getVideoPath()
    {
        return mVideoPath;
    }

    public String[] getVideoPaths()
    {
        return mVideoPaths;
    }

    public int[] getSegmentInfos()
    {
        return mSegmentInfos;
    }

    /**
     * Clears any segment setup so prepare takes the single-path branch, and empties the audio path
     * so only the video source is set.
     */
    public void setVideoPath(String videoPath)
    {
        mVideoPath = videoPath;
        mVideoPaths = null;
        mAudioPath = "";
        mSegmentInfos = null;
        invokePrepare();
        Logger.d(TAG, "setVideoPath videoPath:" + mVideoPath + ", audioPath:" + mAudioPath + ", object:" + VideoPlayerView.this.toString());
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * In segment mode mVideoPath is null, so hasSetVideoPath depends on the array, and stop has no
     * single path to save. Prepare takes the segment branch only when segmentInfos is also
     * non-null.
     */
    public void setVideoPath(String[] videoPaths, String audioPath, int[] segmentInfos)
    {
        mVideoPath = null;
        mVideoPaths = videoPaths;
        mAudioPath = audioPath;
        mSegmentInfos = segmentInfos;
        invokePrepare();
    }

    /**
     * Clears the user-pause flag so a later play prepares rather than resumes. It then prepares
     * under the lock only when a surface exists and mutex is clear; without a surface, the texture
     * callback prepares later.
     */
    private void invokePrepare()
    {
        mUserPauseVideo = false;
        mMutexLock.lock();

        if (mSurface != null && !mutex)
        {
            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
        }

        mMutexLock.unlock();
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void prepare(Surface surface, int width, int height)
    {
        prepare(surface, width, height, false);
    }

    /**
     * True for a non-empty single path, or for a paths array with at least one entry.
     */
    public boolean hasSetVideoPath()
    {
        if (TextUtils.isEmpty(mVideoPath) && (mVideoPaths == null || mVideoPaths.length <= 0))
        {
            return false;
        }

        return true;
    }

    /**
     * Reuses the existing player or creates one, sets the data source, attaches the surface,
     * starts async preparation and registers the listeners. Callers reach it from the texture
     * callback, invokePrepare, play and the error retries.
     */
    private void prepare(final Surface surface, int width, int height, final boolean onResume)
    {
        Logger.d(TAG, "prepare videoPath:"+ mVideoPath +", object:"+this.toString());
        
        if (!hasSetVideoPath())
        {
            return;
        }

        if (mVideoCanPlayListener != null && !mVideoCanPlayListener.isVideoCanPlay())//是否可以开始播放
        {
            return;
        }

        if (mVideoPlayer == null)
        {
            // VideoPlayer.create can return null; the next check reports that to stats, shows a
            // toast and stops.
            mVideoPlayer = VideoPlayer.create();
        }

        if (mVideoPlayer == null)
        {
            StatsAgent.onEvent(mContext, "player_create_failed", "video play");
            ToastUtils.Short(R.string.video_player_view_create_fail);
            return;
        }

        // Volume is applied only when it has been set. The default of -1 leaves the player's own
        // level unchanged.
        if (mVolumeRate >= 0)
        {
            mVideoPlayer.setVolumeRate(mVolumeRate);
        }

        String videoPath = "";
        int[] segmentInfos;
        boolean isLocalVideoExist = false;

        // The assignment inside the condition copies mSegmentInfos into the local. This branch
        // counts as local, so no buffering start is sent and the load clock does not run.
        if (mVideoPaths != null && mVideoPaths.length > 0 && (segmentInfos = mSegmentInfos) != null)
        {
            mVideoPlayer.setDataSource(mVideoPaths, mAudioPath, segmentInfos);
            isLocalVideoExist = true;
        }
        else
        {
            // Record-relative paths and paths flagged as local are used directly; any other path
            // is mapped to the local cache file for that URL.
            if (MediaFileUtils.isRecordRelativeVideoPath(mVideoPath))
            {
                videoPath = mVideoPath;
            }
            else if (!isLocalVideo)
            {
                videoPath = MediaFileUtils.getLocalVideoFilePath(mVideoPath);
            }
            else
            {
                videoPath = mVideoPath;
            }

            // The source counts as local when the mapped file exists or the path is a piecewise
            // record path.
            if (FileUtils.isFileExist(videoPath) || MediaFileUtils.isPiecewiseRecordVideoPath(mVideoPath))
            {
                isLocalVideoExist = true;

            }

            if (isLocalVideoExist)
            {
                if (TextUtils.isEmpty(mAudioPath))
                {
                    mVideoPlayer.setDataSource(videoPath);
                }
                else
                {
                    mVideoPlayer.setDataSource(videoPath, mAudioPath, 0L);
                }
            }
            else
            {
                // Remote case: the player reads mVideoPath and writes to the cache path, so the
                // cache folder is created first. Buffering is reported as 0 of 100 and the load
                // clock starts.
                DirUtils.createFolder(StoragePaths.getVideoCacheRoot());
                mVideoPlayer.setDataSource(mVideoPath, MediaFileUtils.getCacheVideoFilePath(mVideoPath));
                if (mProgressUpdateListener != null)
                {
                    mProgressUpdateListener.onBufferingStart(0, 100);
                }
                mBeginLoadtime = System.currentTimeMillis();
            }
        }

        // Captured by the error listener, which deletes the file or copies it to the error folder.
        final boolean hasLocalVideo = isLocalVideoExist;

        final String tempLocalVideoPath = videoPath;
        final File localFile = new File(tempLocalVideoPath);
        // The surface is attached before prepareAsync; the loop count set next is -1 when mLoop is
        // on and 0 when it is off.
        mVideoPlayer.setSurface(surface, width, height);
        mVideoPlayer.prepareAsync();
        mVideoPlayer.setLoop(mLoop ? -1 : 0);
        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(VideoPlayer mp)
            {
                Logger.e(TAG, "onPrepared mp:" + mp);
                if(mVideo != null) {
                    StatsAgent.onEvent(mContext, "video_play_start", Long.toString(mVideo.id), 1, Long.toString(AccountManager.getInstance().getUserId()), "", "");
                }

                // Without auto-play, a local source tells the listener that progress is full,
                // because no download will follow.
                if (mAutoPlay)
                {
                    toPlay();
                }
                else if (mProgressUpdateListener != null && hasLocalVideo)
                {
                    mProgressUpdateListener.onProgressUpdate(100, 100);
                }
                // Buffering end is sent either way, which matches the onBufferingStart sent for
                // remote loads.
                if (mProgressUpdateListener != null)
                {
                    mProgressUpdateListener.onBufferingEnd();
                }

                // 准备播放统计
                if (mBeginLoadtime > 0)
                {
                    // For example, a load that began at 10,000 ms and was prepared at 12,500 ms
                    // reports 2,500 ms.
                    long loadtime = System.currentTimeMillis() - mBeginLoadtime;
                    Logger.d(TAG, "First Ready to play begin at: " + mBeginLoadtime + "; loadtime: " + loadtime);
                    if (mVideo != null)
                    {
                        StatsAgent.onEventDuration(mContext, "video_play_load_time", Long.toString(mVideo.id), loadtime, Long.toString(AccountManager.getInstance().getUserId()), "", "");
                    }
                }

                // Stored so the scrub arithmetic and getLastDuration have a duration without
                // asking the player.
                mLastDuration = mp.getDuration();
            }
        });
        // Only error codes 2, 3 and 4 get handling. Every error is reported to stats, and outside
        // like mode the report also carries the path of the saved copy and is sent at once.
        mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener()
        {
            @Override
            public void onError(VideoPlayer mp, int what, int extra)
            {
                Logger.e(TAG, "onError what:" + what + "extra:" + extra);
                String errMsgAbsolutePath = "";
                switch (what)
                {
                    // Code 2: in like mode the local file is deleted and prepare runs again. In
                    // the other mode the file is kept and copied into the error folder under the
                    // same name.
                    case 2:
                        if (!isDoubleTapLike)
                        {
                            ToastUtils.Long(R.string.video_player_view_file_error);
                            errMsgAbsolutePath = StoragePaths.getErrorRoot() + File.separator + localFile.getName();
                            File errlocalFile = new File(errMsgAbsolutePath);
                            FileUtils.copyfile(localFile, errlocalFile, true);
                        }
                        else
                        {
                            FileUtils.deleteFileIfExist(tempLocalVideoPath);
                            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                        }
                        break;
                    // Codes 3 and 4: without a network connection only a toast is shown; with a
                    // surface, prepare runs again.
                    case 3:
                    case 4:
                        if (!NetworkMonitor.getInstance().isNetworkAvailable())
                        {
                            ToastUtils.Short(R.string.network_not_well);
                        }
                        else if (mSurface != null)
                        {
                            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                        }
                        break;
                    default:
                        break;
                }

                if (isDoubleTapLike)
                {
                    StatsAgent.onEvent(mContext, "video_load_error", what + "", extra + "", "", "");
                }
                else
                {
                    StatsAgent.onEvent(mContext, "video_load_error", what + "", extra + "", "record file error", errMsgAbsolutePath);
                    StatsAgent.forceReport(mContext.getApplicationContext());
                }
            }
        });

        mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener()
        {
            @Override
            public void onInfo(VideoPlayer mp, int what, int extra)
            {
                Logger.e(TAG, "onInfo what: " + what + ", extra:" + extra);
                switch (what)
                {
                    // Code 2 enters buffering and clears mIsPlaying, which is why a single tap
                    // during buffering does not pause.
                    case 2:
                        mBuffering = true;
                        mIsPlaying = false;
                        if (mProgressUpdateListener != null)
                        {
                            mProgressUpdateListener.onBufferingStart(extra, 100);
                        }

                        if (reportBreakPoint)
                        {
                            reportBreakPoint = false;
                            Logger.d(TAG, "The first Break Point occurs");
                            if (mVideo != null)
                            {
                                StatsAgent.onEvent(mContext, "video_play_break_point", Long.toString(mVideo.id), Long.toString(AccountManager.getInstance().getUserId()), "", "");
                            }
                        }
                        break;
                    case 3:
                        Logger.e(TAG, "KPLAYER_INFO_BUFFERING_END extra:"+extra);
                        mBuffering = false;
                        // A pause made during buffering keeps mIsPlaying false after buffering
                        // ends.
                        mIsPlaying = !mUserPauseVideo;
                        if (mProgressUpdateListener != null)
                        {
                            mProgressUpdateListener.onBufferingEnd();
                        }
                        break;
                    // Code 1 passes the cache percentage on; a value of 100 or more marks the
                    // cache complete, so stop will save it.
                    case 1:
                        if (mProgressUpdateListener != null)
                        {
                            mProgressUpdateListener.onProgressUpdate(extra, 100);
                        }
                        mCacheComplete = (extra >= 100);
                        break;
                    default:
                        break;
                }
            }
        });

        mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(VideoPlayer mp)
            {
                // Completion also marks the cache complete. With looping on, mIsPlaying stays
                // true.
                mCacheComplete = true;
                if (!mLoop)
                {
                    mIsPlaying = false;
                }
                if (mProgressUpdateListener != null)
                {
                    mProgressUpdateListener.onCompletion();
                }
                if (mVideo != null)
                {
                    // Each completion logs an end event followed by a new start event, so each
                    // loop pass counts as a new play.
                    StatsAgent.onEvent(mContext, "video_play_end", Long.toString(mVideo.id), 1, Long.toString(AccountManager.getInstance().getUserId()), "", "");
                    StatsAgent.onEvent(mContext, "video_play_start", Long.toString(mVideo.id), 1, Long.toString(AccountManager.getInstance().getUserId()), "", "");
                }
            }
        });
        // Set only after the listeners are in place; stop clears it.
        mutex = true;
    }

    /**
     * Needs mVideoPlayer to be set. A single entry is applied with no position mask. Otherwise
     * entries with the same name and flag are grouped into one call, and bit i of the mask marks
     * list position i. For example, [A, B, A] gives A with mask 5 and B with mask 2. If every
     * entry matches the first, the mask becomes 0. An empty list applies nothing.
     */
    private void setFilterIfPlaying(List<Pair<String, Boolean>> videoFilers)
    {
        if (videoFilers != null)
        {
            int totalSize = videoFilers.size();

            if (totalSize == 1)
            {
                Pair<String, Boolean> pair = videoFilers.get(0);
                LookupFilter filter = VideoFilterData.getFilter(mContext, pair.first);
                mVideoPlayer.setFilter(filter, pair.second);
            }
            else
            {
                // Positions already folded into an earlier group are skipped, so each distinct
                // pair is applied once.
                Set<Integer> visitedPosition = new HashSet<>();
                boolean same = true;
                for (int i = 0; i < totalSize; ++i)
                {
                    if (!visitedPosition.contains(i))
                    {
                        int idx;
                        int filterTimeTag = 0x0000000000000001 << i;
                        Pair<String, Boolean> pair = videoFilers.get(i);

                        for (idx = i + 1; idx < totalSize; ++idx)
                        {
                            Pair<String, Boolean> filterPair = videoFilers.get(idx);

                            if (pair.first.equals(filterPair.first) && pair.second == filterPair.second)
                            {
                                filterTimeTag = filterTimeTag | (0x0000000000000001 << idx);
                                visitedPosition.add(idx);
                            }
                            else
                            {
                                same = false;
                            }
                        }

                        // Mask 0 is used only when the first entry matched every later one.
                        if (same && i == 0 && idx == totalSize)
                        {
                            filterTimeTag = 0x0000000000000000;
                        }

                        LookupFilter filter = VideoFilterData.getFilter(mContext, pair.first);
                        mVideoPlayer.setFilter(filter, pair.second, filterTimeTag);
                    }
                }
            }
        }
    }

    /**
     * Adds the animation to the touch overlay and plays it. On end the view is hidden and
     * released, and its removal is posted to run after the callback returns.
     */
    private void showVideoLikeAnim(final FrameAnimationView likeView)
    {
        likeView.setAnimationListener(new FrameAnimationView.AnimationListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onEnd()
            {
                likeView.setVisibility(GONE);
                likeView.release();
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mTouchView.removeView(likeView);
                    }
                });
            }

        });
        mTouchView.addView(likeView);
        likeView.play();
    }

    /**
     * Shows the play button, reports a pause to the listener and lets the screen turn off; it does
     * not change the playing flags itself.
     */
    private void showPlayBtn()
    {
        mPlayBtnIV.setVisibility(VISIBLE);
        if (mProgressUpdateListener != null)
        {
            mProgressUpdateListener.onUserPause(true);
        }
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts the player directly and applies the stored filters again on each start. Texture alpha
     * is set to 1.
     */
    private void toPlay()
    {
        mIsPlaying = true;
        mPlayBtnIV.setVisibility(INVISIBLE);
        mTextureView.setAlpha(1.0F);
        setFilterIfPlaying(mVideoFilers);
        mVideoPlayer.start();

        if (mProgressUpdateListener != null)
        {
            mProgressUpdateListener.onUserPause(false);
        }
    }

    public long getLastDuration()
    {
        return mLastDuration;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Like mode, or a view without both segment arrays, gives every touch to the gesture
        // detector. Otherwise ACTION_DOWN pauses the video if it was playing, a horizontal drag
        // scrubs, and ACTION_UP either pauses, resumes, or switches a segment's source.
        if (isDoubleTapLike || mVideoPaths == null || mSegmentInfos == null)
        {
            return mGestureDetector.onTouchEvent(event);
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                mLastTouchX = mLastDownX = (int) event.getRawX();
                mLastTouchY = mLastDownY = (int) event.getRawY();
                mLastDuration = getDuration();
                mLastTouchPlaying = isVideoPlaying();
                if (mLastTouchPlaying)
                {
                    pause(false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Scrubbing only happens when playback was on at ACTION_DOWN, and that playback
                // was paused there.
                if (mLastTouchPlaying)
                {
                    int offsetX = (int) event.getRawX() - mLastTouchX;
                    int currentPosition = (int) getCurrentPosition();
                    // Dragging half the surface width moves by one full duration. For example, 50
                    // px on a 1,000 px surface with a 10,000 duration adds 1,000; a result outside
                    // 0 to the duration resets to 0.
                    int progress = offsetX * (int) mLastDuration * 2 / mSurfaceWidth + currentPosition;
                    if (progress < 0 || progress > mLastDuration)
                    {
                        progress = 0;
                    }
                    // Seeks only when the change exceeds 100, so tiny moves do not trigger seeks.
                    if (Math.abs(progress - currentPosition) > 100)
                    {
                        seekTo(progress);
                    }
                }
                mLastTouchX = (int) event.getRawX();
                mLastTouchY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // A horizontal distance of at most 60 px between the down point and the last move
                // point counts as a tap when playback was on; the pause from ACTION_DOWN stays,
                // and the play button appears.
                if (Math.abs(mLastDownX - mLastTouchX) <= 60 && mLastTouchPlaying)
                {
                    showPlayBtn();
                }
                else
                {
                    int offsetY = (int) event.getRawY() - mLastDownY;
                    int progress = (int) getCurrentPosition();
                    // A vertical swipe of more than 100 px switches the source of one segment.
                    if (Math.abs(offsetY) > 100)
                    {
                        // Takes the first pair whose odd value is greater than the current
                        // position and advances its path index, wrapping at the path count. For
                        // example, with 3 paths, pairs {0, 3000, 1, 6000} and a position of 4000,
                        // the second pair's index goes from 1 to 2.
                        for (int i = 0; i < mSegmentInfos.length; i += 2)
                        {
                            if (mSegmentInfos[i + 1] > progress)
                            {
                                mSegmentInfos[i] = (mSegmentInfos[i] + 1) % mVideoPaths.length;
                                if (mVideoPlayer != null)
                                {
                                    mVideoPlayer.setSegmentInfo(mSegmentInfos);
                                }
                                break;
                            }
                        }
                        showPlayBtn();
                    }
                    else
                    {
                        // play() resumes when the down-pause set mUserPauseVideo; otherwise it
                        // prepares again.
                        play();
                    }
                }
                break;
            }
            default:
                break;
        }

        // The result comes from this view's own onTouchEvent, not from the overlay.
        return super.onTouchEvent(event);
    }

    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            // Outside like mode, a double tap only hides the keyboard.
            if (!isDoubleTapLike)
            {
                KeyboardUtils.hideSoftInput(mContext);
                return true;
            }
            // Adds no new animation once the overlay has 20 or more children, so rapid double taps
            // cannot pile up views.
            if (mTouchView.getChildCount() < 20)
            {
                FrameAnimationView likeView = new FrameAnimationView(mContext);
                likeView.setFramesInAssets("video_like");

                int size = ScreenUtils.dp2Px(200);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                // Centers the square on the tap point. For example, if dp2Px returns 600, a tap at
                // (500, 800) gives margins of (200, 500).
                params.leftMargin = (int) event.getX() - size / 2;
                params.topMargin = (int) event.getY() - size / 2;
                likeView.setLayoutParams(params);
                showVideoLikeAnim(likeView);

                // The animation plays even when the video is already voted; only the callback is
                // skipped.
                if (mVideo != null && !mVideo.voted)
                {
                    if (mDoubleClickListener != null)
                    {
                        mDoubleClickListener.doubleClick();
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev)
        {
            if (isDoubleTapLike)
            {
                if (mSingleClickListener != null)
                {
                    if (mSingleClickListener.singleClick())
                    {
                        return true;
                    }
                }
            }

            KeyboardUtils.hideSoftInput(mContext);

            if (isPlayBtnClickable)
            {
                // A visible play button or a user pause means resume. Otherwise it pauses only
                // when playing, so a tap during buffering or before playback does nothing.
                if (mPlayBtnIV.getVisibility() == VISIBLE || mUserPauseVideo)
                {
                    play();
                }
                else if (mIsPlaying)
                {
                    pause(true);
                }
            }

            return true;
        }
    }

    public boolean isVideoPlaying()
    {
        return mIsPlaying;
    }

    /**
     * Acts as a toggle. When not playing, it calls toPlay on the existing player if auto-play is
     * off, or play otherwise; when playing, it pauses as a user pause.
     */
    public void start()
    {
        if (!mIsPlaying)
        {
            if (!mAutoPlay)
            {
                toPlay();
            }
            else
            {
                play();
            }
        }
        else
        {
            pause(true);
        }
    }

    /**
     * Without a user pause this prepares again with the current surface, reusing any existing
     * player. After a user pause it resumes the player when it is not playing; when both flags are
     * set, it only hides the button.
     */
    public void play()
    {
        if (mProgressUpdateListener != null)
        {
            mProgressUpdateListener.onUserPause(false);
        }
        mPlayBtnIV.setVisibility(INVISIBLE);
        if (!mUserPauseVideo)
        {
            prepare(mSurface, mSurfaceWidth, mSurfaceHeight, true);
        }
        else if (!mIsPlaying)
        {
            mIsPlaying = true;
            mUserPauseVideo = false;
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mVideoPlayer != null)
            {
                mVideoPlayer.start();
            }
        }
    }

    /**
     * Any pause while playing or buffering sets mUserPauseVideo, so a later play() resumes instead of preparing
     * again. Only a user-triggered pause shows the play button and lets the screen turn off.
     */
    public void pause(boolean triggleByUser)
    {
        // Skipped when idle, so pausing twice neither sends a second pause to the player nor shows
        // the button again.
        if (mIsPlaying || mBuffering)
        {
            mBuffering = false;
            mUserPauseVideo = true;
            mIsPlaying = false;
            if (mVideoPlayer != null)
            {
                mVideoPlayer.pause();
            }
            if (triggleByUser)
            {
                showPlayBtn();
            }
        }
    }

    /**
     * Does nothing when there is no player.
     */
    public void seekTo(long ms)
    {
        if (mVideoPlayer != null)
        {
            mVideoPlayer.seekTo(ms);
        }
    }

    /**
     * Clears the flags so the next invokePrepare prepares again, records the position, and stops
     * the player without releasing it, so release or the texture's destruction still has to free
     * it.
     */
    public void stop()
    {
        mBeginLoadtime = 0;
        mutex = false;
        // The position is kept only when the view was playing or user-paused; otherwise the
        // earlier value stays.
        if (mVideoPlayer != null && (mIsPlaying || mUserPauseVideo))
        {
            mLastPlayPosition = mVideoPlayer.getCurrentPosition();
        }
        mIsPlaying = false;
        mBuffering = false;
        mUserPauseVideo = false;
        if (mVideoPlayer != null)
            mVideoPlayer.stop();

        if (mCacheComplete)
        {
            mCacheComplete = false;
            AppNavigator.saveVideoFileToLocal(mVideoPath);

            // When the played file is the model's original URL and that URL differs from the
            // compressed URL, the local file for the compressed version is deleted.
            if (mVideo != null && mVideoPath != null && mVideoPath.equals(mVideo.video_url))
            {
                if (!mVideo.video_url.equals(mVideo.compressed_video_url))
                {
                    String localPath = MediaFileUtils.getLocalVideoFilePath(mVideo.compressed_video_url);

                    FileUtils.deleteFileIfExist(localPath);
                }
            }
        }
    }

    /**
     * Binds the model used for stats and the voted check, and shows its thumbnail; video must not
     * be null, since it is dereferenced here.
     */
    public void setViewContent(Video video)
    {
        mVideo = video;
        mCoverView.setImageURI(mVideo.getThumbUrl());
    }

    /**
     * Requires setViewContent to have run first, because mVideo is dereferenced.
     */
    public void clearCoverView()
    {
        AppNavigator.releaseFrescoCache(mVideo.pic_url);
        AppNavigator.releaseFrescoCache(mVideo.getAuthorAvatar());
    }

    /**
     * Stored for later prepares and applied at once when a player exists.
     */
    public void setVolumeRate(double volume)
    {
        mVolumeRate = volume;
        if (mVideoPlayer != null)
        {
            mVideoPlayer.setVolumeRate(mVolumeRate);
        }
    }

    /**
     * After this, the next prepare creates a new player.
     */
    public void release()
    {
        if (mVideoPlayer != null)
        {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Saves a completed cache, as stop does, but neither deletes the compressed file nor stops
        // the player.
        super.onDetachedFromWindow();
        if (mCacheComplete)
        {
            mCacheComplete = false;
            AppNavigator.saveVideoFileToLocal(mVideoPath);
        }
    }

    public long getCurrentPosition()
    {
        // Returns 0 when there is no player.
        return mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
    }

    public long getLastPlayPosition()
    {
        return mLastPlayPosition;
    }

    public long getDuration()
    {
        return mVideoPlayer != null ? mVideoPlayer.getDuration() : 0;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener)
    {
        this.mProgressUpdateListener = listener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener)
    {
        this.mDoubleClickListener = listener;
    }

    public void setOnSingleClickListener(OnSingleClickListener listener)
    {
        this.mSingleClickListener = listener;
    }

    public void setAutoPlay(boolean autoPlay)
    {
        this.mAutoPlay = autoPlay;
    }

    public void setLoop(boolean loop)
    {
        this.mLoop = loop;
    }

    public void setDoubleTapLike(boolean isDoubleTapLike)
    {
        this.isDoubleTapLike = isDoubleTapLike;
    }

    /**
     * Grabs the texture at one eighth of the screen size in each dimension; for example, a 1080 by
     * 1920 screen gives a 135 by 240 bitmap.
     */
    public Bitmap getCurrentPlayFrame()
    {
        Activity activity = (Activity) mContext;
        return mTextureView.getBitmap(BitmapDecoder.getScreenWidth(activity) / 8, BitmapDecoder.getScreenHeight(activity) / 8);
    }

    public boolean isUserPauseVideo()
    {
        return mUserPauseVideo;
    }

    public void setVideoCanPlayListener(VideoCanPlayListener listener)
    {
        this.mVideoCanPlayListener = listener;
    }

    public void setPlayBtnClickable(boolean clickable)
    {
        this.isPlayBtnClickable = clickable;
    }

    /**
     * Replaces the stored list with one entry and applies it at once when a player exists, without
     * the position mask and whether or not the video is playing.
     */
    public void setFilter(String filterName, boolean complement)
    {
        if (mVideoFilers == null)
        {
            mVideoFilers = new ArrayList<Pair<String, Boolean>>();
        }
        else
        {
            mVideoFilers.clear();
        }
        Pair<String, Boolean> pair = new Pair<String, Boolean>(filterName, complement);
        mVideoFilers.add(pair);
        if (mVideoPlayer != null)
        {
            LookupFilter filter = VideoFilterData.getFilter(mContext, filterName);
            mVideoPlayer.setFilter(filter, complement);
        }
    }

    /**
     * While playing, the list is applied directly. The list is stored either way, and toPlay
     * applies it on the next start.
     */
    public void setFilters(List<Pair<String, Boolean>> videoFilters)
    {
        // The caller's list is stored by reference, so later changes to it are seen the next time
        // toPlay applies it.
        if (mVideoPlayer != null && isVideoPlaying())
        {
            setFilterIfPlaying(videoFilters);
            mVideoFilers = videoFilters;
        }
        else
        {
            mVideoFilers = videoFilters;
        }
    }

    public List<Pair<String, Boolean>> getVideoFilters()
    {
        return mVideoFilers;
    }

    public void setLocalVideo(boolean isLocalVideo)
    {
        this.isLocalVideo = isLocalVideo;
    }

    /**
     * Play button taps hide the keyboard outside like mode and call play only while clicks are
     * allowed.
     */
    private OnClickListener mClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.play_btn)
            {
                if (!isDoubleTapLike)
                {
                    KeyboardUtils.hideSoftInput(mContext);
                }

                if (isPlayBtnClickable)
                {
                    play();
                }
            }
        }
    };

    /**
     * Plays the same like animation centered in the overlay, without the 20-child limit and
     * without calling the double-click listener.
     */
    public void showVoteAnim()
    {
        FrameAnimationView likeView = new FrameAnimationView(mContext);
        likeView.setFramesInAssets("video_like");

        int size = ScreenUtils.dp2Px(200);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        likeView.setLayoutParams(params);
        showVideoLikeAnim(likeView);
    }
}
