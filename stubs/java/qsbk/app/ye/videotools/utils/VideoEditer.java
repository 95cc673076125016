// Stand-in for the native video toolkit's editor (the engine is not available): it cannot
// re-encode, so start() copies the first source file to the target path on a worker thread and
// reports progress (percent of bytes, duration 100) on that thread, as the engine does (callers
// post it to their own handler), and completion or an error on the main thread.
// Watermarks, filters, crop, size, bitrate, frame rate and volume are kept but not applied.
package qsbk.app.ye.videotools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.ye.videotools.filter.LookupFilter;

public class VideoEditer {

    public interface OnCompletionListener {
        void onCompletion(VideoEditer editer);
    }

    public interface OnErrorListener {
        void onError(VideoEditer editer, int what, int extra);
    }

    public interface OnProgressListener {
        void onProgress(VideoEditer editer, int current, int duration);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mSources = new ArrayList<>();
    private final String mCameraInfo;
    private OnCompletionListener mCompletionListener;
    private OnErrorListener mErrorListener;
    private OnProgressListener mProgressListener;
    private String mTargetPath;
    private Bitmap mWaterMark;
    private String mWaterMarkText;
    private int mWaterMarkX, mWaterMarkY;
    private LookupFilter mFilter;
    private double mVolumeRate = 1.0;
    private int mBitrate, mFrameRate, mTargetWidth, mTargetHeight;
    private int[] mCropArea;
    private boolean mPrepared;
    private volatile boolean mStopped;

    public static VideoEditer create() {
        return new VideoEditer(null);
    }

    public static VideoEditer create(String cameraInfo) {
        return new VideoEditer(cameraInfo);
    }

    private VideoEditer(String cameraInfo) {
        mCameraInfo = cameraInfo;
    }

    public void addDataSource(String path) {
        mSources.add(path);
    }

    public void addWaterMark(Bitmap waterMark, int x, int y) {
        mWaterMark = waterMark;
        mWaterMarkX = x;
        mWaterMarkY = y;
    }

    public void addWaterMark(Context context, int x, int y, String text) {
        mWaterMarkText = text;
        mWaterMarkX = x;
        mWaterMarkY = y;
    }

    public void setTargetPath(String path) {
        mTargetPath = path;
    }

    public void setTargetSize(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
    }

    public void setCropArea(int x, int y, int width, int height) {
        mCropArea = new int[]{x, y, width, height};
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public void setVolumeRate(double rate) {
        mVolumeRate = rate;
    }

    public void setFilter(LookupFilter filter, boolean beauty) {
        mFilter = filter;
    }

    public void setFilter(LookupFilter filter, boolean beauty, int segmentMask) {
        mFilter = filter;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    public void prepare() {
        if (mSources.isEmpty() || mTargetPath == null) {
            throw new IllegalStateException("no source or target");
        }
        mPrepared = true;
    }

    public void start() {
        if (!mPrepared) {
            throw new IllegalStateException("not prepared");
        }
        mStopped = false;
        new Thread(this::copy, "VideoEditer").start();
    }

    public void stop() {
        mStopped = true;
    }

    public void release() {
        mStopped = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void copy() {
        File source = new File(mSources.get(0));
        File target = new File(mTargetPath);
        try {
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            long total = source.length();
            long done = 0;
            int reported = -1;
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (mStopped) return;
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 100;
                    if (percent == reported) continue;
                    reported = percent;
                    if (mProgressListener != null) mProgressListener.onProgress(this, percent, 100);
                }
            }
            mHandler.post(() -> {
                if (mCompletionListener != null && !mStopped) mCompletionListener.onCompletion(this);
            });
        } catch (Exception e) {
            mHandler.post(() -> {
                if (mErrorListener != null && !mStopped) mErrorListener.onError(this, 1, -1004);
            });
        }
    }
}
