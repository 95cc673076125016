// Stand-in for the native video toolkit's player (the engine is not available): it hands playback
// to Android's MediaPlayer and, for a network source with a cache path, downloads the source into
// that file. Filters, segment lists and a separate audio track are kept but not rendered.
// Info codes: 1 cache progress (extra = percent), 2 buffering start, 3 buffering end.
// Error codes: 1 the source could not be opened or a local source failed, 3 a network source
// failed while playing or caching (extra = MediaPlayer's extra).
package qsbk.app.ye.videotools.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import qsbk.app.ye.videotools.filter.LookupFilter;

public class VideoPlayer {

    public interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface OnErrorListener {
        void onError(VideoPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(VideoPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mPreparedListener;
    private OnErrorListener mErrorListener;
    private OnInfoListener mInfoListener;
    private OnCompletionListener mCompletionListener;
    private boolean mNetworkSource;
    private boolean mSourceFailed;
    private boolean mPreparing;
    private volatile boolean mReleased;
    private int mLoop;
    private LookupFilter mFilter;
    private int[] mSegmentInfo;
    private int mOutWidth, mOutHeight;

    public static VideoPlayer create() {
        return new VideoPlayer();
    }

    private VideoPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            if (mPreparedListener != null) mPreparedListener.onPrepared(this);
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mCompletionListener != null) mCompletionListener.onCompletion(this);
            // The engine reports each pass of a looping video, so the loop is played here.
            if (mLoop != 0 && !mReleased) {
                mPlayer.seekTo(0);
                mPlayer.start();
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            error(mNetworkSource ? 3 : 1, extra);
            return true;
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) info(2, 0);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) info(3, 100);
            return false;
        });
    }

    public void setDataSource(String path) {
        mNetworkSource = path != null && path.contains("://") && !path.startsWith("file:");
        mSourceFailed = false;
        try {
            mPlayer.reset();
            mPlayer.setDataSource(path);
        } catch (Exception e) {
            mSourceFailed = true;
        }
    }

    /** Plays url and downloads it into cachePath, reporting the download as info 1. */
    public void setDataSource(String url, String cachePath) {
        setDataSource(url);
        if (mNetworkSource && cachePath != null) {
            new Thread(() -> download(url, cachePath), "VideoPlayer-cache").start();
        }
    }

    /** The separate audio track is not mixed in: the video plays with its own sound. */
    public void setDataSource(String videoPath, String audioPath, long audioOffset) {
        setDataSource(videoPath);
    }

    /** Plays the first segment's video; the segment order is kept for setSegmentInfo. */
    public void setDataSource(String[] videoPaths, String audioPath, int[] segmentInfo) {
        mSegmentInfo = segmentInfo;
        setDataSource(videoPaths[segmentInfo.length > 0 ? segmentInfo[0] : 0]);
    }

    public void setSegmentInfo(int[] segmentInfo) {
        mSegmentInfo = segmentInfo;
    }

    public void setSurface(Surface surface, int width, int height) {
        mOutWidth = width;
        mOutHeight = height;
        mPlayer.setSurface(surface);
    }

    public void resetSize(int width, int height) {
        mOutWidth = width;
        mOutHeight = height;
    }

    public void prepareAsync() {
        mPreparing = true;
        if (mSourceFailed) {
            mHandler.post(() -> error(1, MediaPlayer.MEDIA_ERROR_UNSUPPORTED));
            return;
        }
        try {
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            mHandler.post(() -> error(1, MediaPlayer.MEDIA_ERROR_UNKNOWN));
        }
    }

    public void start() {
        try {
            mPlayer.start();
        } catch (IllegalStateException ignored) {
        }
    }

    public void pause() {
        try {
            mPlayer.pause();
        } catch (IllegalStateException ignored) {
        }
    }

    public void stop() {
        try {
            mPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
    }

    public void release() {
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
    }

    public void seekTo(long ms) {
        try {
            mPlayer.seekTo((int) ms);
        } catch (IllegalStateException ignored) {
        }
    }

    public long getCurrentPosition() {
        try {
            return mPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getDuration() {
        try {
            return mPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    /** -1 loops for ever, 0 plays once. */
    public void setLoop(int loop) {
        mLoop = loop;
    }

    public void setVolumeRate(double rate) {
        mPlayer.setVolume((float) rate, (float) rate);
    }

    public void setFilter(LookupFilter filter, boolean beauty) {
        mFilter = filter;
    }

    public void setFilter(LookupFilter filter, boolean beauty, int segmentMask) {
        mFilter = filter;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    private void error(int what, int extra) {
        if (mErrorListener != null && !mReleased) {
            mErrorListener.onError(this, what, extra);
        }
    }

    private void info(int what, int extra) {
        if (mInfoListener != null && !mReleased) {
            mInfoListener.onInfo(this, what, extra);
        }
    }

    private void download(String url, String cachePath) {
        File target = new File(cachePath);
        File part = new File(cachePath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int reported = -1;
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0 && !mReleased) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    if (percent != reported) {
                        reported = percent;
                        mHandler.post(() -> info(1, percent));
                    }
                }
            }
            if (mReleased || !part.renameTo(target)) {
                part.delete();
                return;
            }
            mHandler.post(() -> info(1, 100));
        } catch (Exception e) {
            part.delete();
            // While playing, MediaPlayer reports the same network failure itself.
            if (!mPreparing) mHandler.post(() -> error(3, MediaPlayer.MEDIA_ERROR_IO));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
