/*
 * Captures the device screen through a MediaProjection in three ways: start() records an MP4
 * through a MediaRecorder, pushStart() feeds an H.264 MediaCodec encoder into a MediaMuxer on a
 * worker thread, and startCapture() grabs one frame through an ImageReader and writes it as a PNG.
 * Each mode first obtains the projection, then builds the sink surface, then mirrors the screen
 * onto it with a VirtualDisplay. stop() tears down whatever exists and is shared by every mode and
 * failure path. encodeWaterMarkVideo() later re-encodes the recorded file at path with a
 * watermark, and results go out through StatusListener codes.
 */
package qsbk.app.live.presenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import qsbk.app.core.R;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.CachePaths;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenshotHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.TimeUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.ye.videotools.utils.VideoEditer;

/**
 * Holds at most one projection and one set of sinks at a time; the constructor only stores
 * parameters, and nothing is acquired until one of the start methods runs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {
    private static final String TAG = "ScreenRecordingService";
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenDensity;
    /**
     * Result code and data from the screen-capture permission request, passed unchanged to
     * MediaProjectionManager.getMediaProjection.
     */
    private int mResultCode;
    private Intent mResultData;
    private BaseActivity mActivity;
    /**
     * Output MP4 of the most recent recording, set by createMediaRecorder or by the pushStart
     * worker thread; encodeWaterMarkVideo reads it and overwrites it, and delete removes it.
     */
    private String path;
    /**
     * Temporary watermark output in the save folder; after the editor completes, it is copied over
     * path and then deleted.
     */
    private String mVideoSavePath;
    /**
     * Path of the most recent PNG written by saveBitmap; the same value is passed with
     * STATUS_SCREEN_SHOOT_SUCCESS.
     */
    private String screenPath;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VideoEditer mEditer;
    /**
     * True selects the lower MediaRecorder bitrate and 30 fps; false selects five times that
     * bitrate and 60 fps.
     */
    private boolean isVideoSd;
    private boolean isAudio;
    private boolean mVideoEncoding;
    private ImageReader imageReader;
    private StatusListener statusListener;
    /**
     * Loop flag for recordVirtualDisplay: pushStart clears it before the loop starts, and stop
     * sets it to end the loop.
     */
    private AtomicBoolean mIsQuit = new AtomicBoolean(false);
    private MediaCodec mMediaCodec;
    private VirtualDisplay mVirtualDisplay;
    private Surface mSurface;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaMuxer mMediaMuxer;
    /**
     * Set only by resetOutputFormat once the muxer has a track and is running; stop reads it
     * before clearing it, so MediaMuxer.stop is called only on a started muxer.
     */
    private boolean mMuxerStarted;
    /**
     * Stays -1 until the encoder reports its output format and addTrack returns the real index.
     */
    private int mVideoTrackIndex = -1;
    public ScreenRecorder(int width, int height, int density, int resultCode, Intent data, boolean isVideoSd, boolean isAudio, BaseActivity mActivity) {
        mMuxerStarted = false;
        mScreenWidth = width;
        mScreenHeight = height;
        mScreenDensity = density;
        mResultCode = resultCode;
        mResultData = data;
        this.isVideoSd = isVideoSd;
        this.isAudio = isAudio;
        this.mActivity = mActivity;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Builds the encoder for pushStart at 6 Mbps, 15 fps and a 2-second keyframe interval, taking
     * frames from a Surface rather than from byte buffers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void configureMedia() {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mScreenWidth, mScreenHeight);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 6000000);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2); // 关键帧间隔, 2秒关键帧间隔
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mMediaCodec.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created after configure and before start; it becomes the
            // VirtualDisplay target in createPushVirtualDiaplay.
            mSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure everything built so far is released and CAPTURE_FAILED is reported with
            // an empty path.
            stop();
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_CAPTURE_FAILED, "");
            }
        }
    }

    /**
     * Reuses an existing projection so repeated start calls don't ask the manager again; callers
     * store the result in mMediaProjection themselves.
     */
    private MediaProjection createMediaProjection() {
        Log.i(TAG, "Create MediaProjection");
        if (mMediaProjection != null) {
            return mMediaProjection;
        }
        return ((MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(mResultCode, mResultData);
    }

    /**
     * Creates a timestamped capture_<time>.mp4 in the save folder, records its path, and returns a
     * prepared MediaRecorder, or null after stop() and a failure report if prepare throws.
     */
    private MediaRecorder createMediaRecorder() {
        String time = TimeUtils.curTime();
        int videoBitrate;
        boolean isVideoSd = this.isVideoSd;
        String pathString = CachePaths.getSavePath();
        File fileFolder = new File(pathString);
        if (!fileFolder.exists() || !fileFolder.isDirectory()) {// 如果文件夹不存在，则创建新的文件夹
            fileFolder.mkdirs();
        }
        String name = "capture_" + time + ".mp4";
        path = pathString + name;

        File file = new File(fileFolder, name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                stop();
                if (statusListener != null) {
                    statusListener.status(StatusListener.STATUS_CAPTURE_FAILED, path);
                }
            }
        }
        // MediaRecorder needs its sources set before the output format, and the format before size
        // and encoders; the two audio calls keep that order when isAudio is true.
        MediaRecorder mediaRecorder = new MediaRecorder();
        if (isAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(file.getPath());
        mediaRecorder.setVideoSize(mScreenWidth, mScreenHeight);// 录制的分辨率
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (isAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        // Bitrate scales with pixel count: at 720x1280, SD gives 921600 bps (logged as 921 kbps),
        // and HD gives 4608000 bps (logged as 4608 kbps).
        if (isVideoSd) {
            mediaRecorder.setVideoEncodingBitRate(mScreenWidth * mScreenHeight);
            mediaRecorder.setVideoFrameRate(30);
            videoBitrate = mScreenWidth * mScreenHeight / 1000;
        } else {
            mediaRecorder.setVideoEncodingBitRate(5 * mScreenWidth * mScreenHeight);
            mediaRecorder.setVideoFrameRate(60); // 60 fps
            videoBitrate = 5 * mScreenWidth * mScreenHeight / 1000;
        }

        try {
            mediaRecorder.prepare();
        } catch (Throwable e) {
            e.printStackTrace();
            stop();
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_CAPTURE_FAILED, "");
            }
            // The recorder is released here because the null return means the caller never gets a
            // reference to it.
            mediaRecorder.release();
            return null;
        }
        Log.i(TAG, "Audio: " + isAudio + ", SD video: " + isVideoSd + ", BitRate: " + videoBitrate + "kbps");
        return mediaRecorder;
    }

    /**
     * Push mode: the display renders straight into the encoder input surface, so configureMedia
     * must have run first.
     */
    private VirtualDisplay createPushVirtualDiaplay() {
        Log.i(TAG, "Create VirtualDisplay");
        return mMediaProjection.createVirtualDisplay(TAG,
                mScreenWidth, mScreenHeight, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface,
                null, null);
    }

    /**
     * Screenshot mode: frames land in the ImageReader, which must exist before this call.
     */
    private VirtualDisplay createScreenVirtualDisplay() {
        Log.i(TAG, "Create VirtualDisplay");
        return mMediaProjection.createVirtualDisplay(TAG,
                mScreenWidth, mScreenHeight, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(),
                null, null);
    }

    /**
     * Recorder mode: needs the prepared mMediaRecorder, whose surface is valid only after
     * prepare().
     */
    private VirtualDisplay createVirtualDisplay() {
        Log.i(TAG, "Create VirtualDisplay");
        return mMediaProjection.createVirtualDisplay(TAG,
                mScreenWidth, mScreenHeight, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(),
                null, null);
    }

    /**
     * Writes one dequeued encoder output buffer into the video track, using the offset, size and
     * flags in mBufferInfo that dequeueOutputBuffer filled in.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void encodeToVideoTrack(int index) {
        ByteBuffer encodedData = mMediaCodec.getOutputBuffer(index);
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            //“MediaCodec.BUFFER_FLAG_CODEC_CONFIG”是首帧数据, 后续获取到的都是“陆续”的数据流
            Logger.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
            // Codec config data is not written as a sample, because it already reaches the muxer
            // in the output format passed to addTrack; zeroing the size makes the next check drop
            // the buffer.
            mBufferInfo.size = 0;
        }
        if (mBufferInfo.size == 0) {
            Logger.d(TAG, "info.size == 0, drop it.");
            encodedData = null;
        }
        if (encodedData != null) {
            // Position and limit bound the buffer to exactly the encoded bytes, e.g. offset 0 and
            // size 4096 give the range [0, 4096).
            encodedData.position(mBufferInfo.offset); //数据中的偏移量
            encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

            mMediaMuxer.writeSampleData(mVideoTrackIndex, encodedData, mBufferInfo);
        }
    }

    /**
     * Drains encoder output until stop() sets mIsQuit; it runs on the pushStart worker thread, and
     * the format change must arrive before any data buffer.
     */
    private void recordVirtualDisplay() {
        while (!mIsQuit.get()) {
            int index;
            // stop() holds the same lock while it releases the codec and muxer, so each pass
            // checks again under the lock before using them.
            synchronized (this) {
                if (mIsQuit.get() || mMediaCodec == null) {
                    break;
                }
                // Waits up to 10000 microseconds (10 ms) for output; INFO_TRY_AGAIN_LATER means
                // nothing was ready in that time.
                index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    resetOutputFormat();
                } else if (index >= 0) {
                    if (!mMuxerStarted) {
                        // A data buffer arriving before INFO_OUTPUT_FORMAT_CHANGED ends the loop;
                        // the exception reaches pushStart's catch, which reports START_FAILED, and
                        // its finally runs stop().
                        throw new IllegalStateException("MediaMuxer dose not call addTrack(format) ");
                    }
                    encodeToVideoTrack(index);
                    // The buffer goes back to the codec without rendering; every buffer dequeued
                    // at index >= 0 has to be returned this way.
                    mMediaCodec.releaseOutputBuffer(index, false);
                }
            }
            // The wait is outside the lock, so stop() is not held up by it.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    // wait 10ms
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void resetOutputFormat() {
        // should happen before receiving buffers, and should only happen once
        if (mMuxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        // The format read here carries the codec-specific data, so the muxer track is complete
        // before any sample is written.
        MediaFormat newFormat = mMediaCodec.getOutputFormat();

        Logger.i(TAG, "output format changed.\n new format: " + newFormat.toString());
        mVideoTrackIndex = mMediaMuxer.addTrack(newFormat);
        // The muxer can only start after all tracks are added; this stream has a single video
        // track.
        mMediaMuxer.start();
        mMuxerStarted = true;
        Logger.i(TAG, "started media muxer, videoIndex=" + mVideoTrackIndex);
    }

    /**
     * Takes the newest frame from the one-image ImageReader; null means no frame arrived yet and
     * is reported as a screenshot failure.
     */
    private void save() {
        try {
            final Image image = imageReader.acquireLatestImage();
            if (image == null) {
                if (statusListener != null) {
                    statusListener.status(StatusListener.STATUS_SCREEN_SHOOT_FAILED, "");
                }
                return;
            }
            saveBitmap(image);
        } catch (Exception e) {
            e.printStackTrace();
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_SCREEN_SHOOT_FAILED, "");
            }
        }
    }


    /**
     * Removes the recording at path if it exists; with no recording yet, path is empty and nothing
     * happens.
     */
    public void delete() {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Re-encodes the finished recording at path at 15 fps with a watermark into capture_temp.mp4,
     * then on completion replaces the original with it, so a recording must have ended before this
     * call.
     */
    public void encodeWaterMarkVideo() {
        try {
            String pathString = CachePaths.getSavePath();
            File fileFolder = new File(pathString);
            if (!fileFolder.exists() || !fileFolder.isDirectory()) {// 如果文件夹不存在，则创建新的文件夹
                fileFolder.mkdirs();
            }
            mVideoSavePath = pathString + "capture_temp.mp4";
            // Clears any leftover temp file and stops and releases a previous editor, so only one
            // watermark job runs at a time.
            FileUtils.deleteFileIfExist(mVideoSavePath);
            mVideoEncoding = true;
            if (mEditer != null) {
                mEditer.stop();
                mEditer.release();
                mEditer = null;
            }
            mEditer = VideoEditer.create();
            mEditer.setOnCompletionListener(new VideoEditer.OnCompletionListener() {
                @Override
                public void onCompletion(VideoEditer editer) {
                    Logger.e(TAG, "upload Video Editor Handle onCompletion");
                    editer.stop();
                    // After the editor finishes, the copy runs 500 ms later on the activity; the
                    // listener receives the original path, which now holds the watermarked video.
                    mActivity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoEncoding = false;
                            Logger.e(TAG, "1upload Video Editor Handle onCompletion");
                            File resultFile = new File(path);
                            File newFile = new File(mVideoSavePath);
                            FileUtils.copyfile(newFile, resultFile, true);
                            FileUtils.deleteFileIfExist(newFile.getPath());
                            if (statusListener != null) {
                                statusListener.status(StatusListener.STATUS_CAPTURE_SUCCESS, path);
                            }
                            if (mEditer != null) {
                                mEditer.release();
                                mEditer = null;
                            }
                            FileUtils.notifyMediaScannerScanFile(mActivity, resultFile);
                        }
                    }, 500);
                }
            });
            mEditer.setOnErrorListener(new VideoEditer.OnErrorListener() {
                @Override
                public void onError(VideoEditer editer, int what, int extra) {
                    Logger.e(TAG, "upload Video Editor Handle onError what:" + what + ", extra:" + extra);
                    // On an editor error the partial temp file is removed, and the unwatermarked
                    // recording at path stays in place.
                    FileUtils.deleteFileIfExist(mVideoSavePath);
                    if (statusListener != null) {
                        statusListener.status(StatusListener.STATUS_CAPTURE_FAILED, path);
                    }
                }
            });
            mEditer.setOnProgressListener(new VideoEditer.OnProgressListener() {
                @Override
                public void onProgress(VideoEditer editer, int current, int duration) {
                    Logger.e(TAG, "upload Video Editor Handle onProgress current:" + current + ", duration:" + duration);
                }
            });

            mEditer.addDataSource(path);
            mEditer.setFrameRate(15);
            // The watermark is placed at x = screen width minus dp2Px(105) and y = dp2Px(25), near
            // the top-right corner.
            mEditer.addWaterMark(ScreenshotHelper.getWaterBitmap(mActivity), ScreenUtils.getScreenExactWidth() - ScreenUtils.dp2Px(105), ScreenUtils.dp2Px(25));
            mEditer.setTargetPath(mVideoSavePath);
            mEditer.prepare();
            mEditer.start();
        } catch (Throwable e) {
            e.printStackTrace();
            // Any setup failure releases capture resources and the editor, then reports
            // CAPTURE_FAILED with the original path.
            stop();
            if (mEditer != null) {
                mEditer.release();
                mEditer = null;
            }
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_CAPTURE_FAILED, path);
            }
        }
    }

    public String getPath() {
        return path;
    }

    public String getScreenPath() {
        return screenPath;
    }

    /**
     * Encoder-based recording: the projection, encoder and display are set up on the caller's
     * thread, while muxer creation and the drain loop run on a new thread that always calls stop()
     * on exit.
     */
    public void pushStart() {
        mMediaProjection = createMediaProjection();
        configureMedia();
        try {
            mVirtualDisplay = createPushVirtualDiaplay();
            new Thread() {
                @Override
                public void run() {
                    try {
                        String time = TimeUtils.curTime();
                        String pathString = CachePaths.getSavePath();
                        File fileFolder = new File(pathString);
                        if (!fileFolder.exists() || !fileFolder.isDirectory()) {// 如果文件夹不存在，则创建新的文件夹
                            fileFolder.mkdirs();
                        }
                        String name = "capture_" + time + ".mp4";
                        // path is assigned on the worker thread, so it is set only once that
                        // thread reaches this point.
                        path = pathString + name;

                        File file = new File(fileFolder, name);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                                stop();
                                if (statusListener != null) {
                                    statusListener.status(StatusListener.STATUS_CAPTURE_FAILED, path);
                                }
                            }
                        }
                        // The muxer writes to the same file that was just created; the track is
                        // added later, in resetOutputFormat.
                        mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        mIsQuit.set(false);

                        if (statusListener != null) {
                            statusListener.status(StatusListener.STATUS_CAPTURE_START, "");
                        }
                        recordVirtualDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (statusListener != null) {
                            statusListener.status(StatusListener.STATUS_CAPTURE_START_FAILED, "");
                        }
                    } finally {
                        // Runs whether the loop ended through stop() setting mIsQuit or through an
                        // exception, so the muxer is finalized in both cases.
                        ScreenRecorder.this.stop();
                    }
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
            stop();
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_CAPTURE_START_FAILED, "");
            }
        }
    }

    /**
     * Converts one RGBA_8888 frame to a Bitmap; the image is closed before the PNG is written on a
     * background thread.
     */
    public void saveBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        //每个像素所占用的字节个数
        int pixelStride = planes[0].getPixelStride();
        //总共的长度
        int rowStride = planes[0].getRowStride();
        //两个长度差除以每个像素所占字节个数就是新的图片的宽度
        int rowPadding = rowStride - pixelStride * width;
        // Rows may be padded, so the buffer is copied at the padded width: with width 1080,
        // pixelStride 4 and rowStride 4352, rowPadding is 32 and the temporary bitmap is 1088
        // wide.
        Bitmap combinBmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        combinBmp.copyPixelsFromBuffer(buffer);
        //去除原图片中的剩余区域
        final Bitmap bitmap = Bitmap.createBitmap(combinBmp, 0, 0, width, height);
        image.close();
        if (bitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveBitmap(mActivity, bitmap);
                }
            }).start();
        }
    }

    /**
     * MediaRecorder-based recording; if createMediaRecorder returns null, it has already reported
     * the failure and released everything.
     */
    public void start() {
        try {
            mMediaProjection = createMediaProjection();
            mMediaRecorder = createMediaRecorder();
            if (mMediaRecorder == null) {
                return;
            }
            mVirtualDisplay = createVirtualDisplay();
            // The recorder starts only after the virtual display is attached to its surface; any
            // exception reports START_FAILED and then releases everything.
            mMediaRecorder.start();
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_CAPTURE_START, "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_CAPTURE_START_FAILED, "");
            }
            stop();
        }
    }

    public void startCapture() {
        try {
            mMediaProjection = createMediaProjection();
            // maxImages 1 keeps only the newest frame, which is all save() needs.
            imageReader = ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 1);
            mVirtualDisplay = createScreenVirtualDisplay();
            // The two nested posts delay save() by about 300 ms after the display is created,
            // giving the mirror time to deliver a frame.
            mActivity.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    }, 100);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_SCREEN_SHOOT_FAILED, "");
            }
        }
    }

    /**
     * Synchronized with the drain loop in recordVirtualDisplay, so the codec and muxer are not
     * released while a buffer is being handled; every released field is nulled, so calling it
     * again does nothing.
     */
    public synchronized void stop() {
        // The started state is copied before it is cleared, because MediaMuxer.stop throws on a
        // muxer that never started.
        boolean muxerStarted = mMuxerStarted;
        mMuxerStarted = false;
        mIsQuit.set(true);
        try {
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.setOnErrorListener(null);
                mMediaProjection.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaMuxer != null) {
                if (muxerStarted) {
                    mMediaMuxer.stop();
                }
                mMediaMuxer.release();
                mMediaMuxer = null;
            }
            if (mSurface != null) {
                mSurface.release();
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG to the Image folder under the cache root, named screen_ plus a
     * per-second timestamp, so two shots in the same second share a file and the later one
     * overwrites it.
     */
    public void saveBitmap(final BaseActivity mActivity, Bitmap bitmap) {
        // Does nothing if the activity is gone or finishing, so no file is written and no status
        // is reported.
        if (mActivity == null || mActivity.isFinishing() || bitmap == null) {
            return;
        }
        String mSaveTime = DateFormat.format("yyyyMMddHHmmss", new Date()).toString();
        try {
            String mScreenName = "screen_" + mSaveTime + ".png";
            String pathString = CachePaths.getRootPath() + "/Image/";
            File fileFolder = new File(pathString);
            if (!fileFolder.exists() || !fileFolder.isDirectory()) {
                // 如果文件夹不存在，则创建新的文件夹
                fileFolder.mkdirs();
            }
            screenPath = pathString + mScreenName;
            File screenFile = new File(screenPath);
            if (!screenFile.exists()) {
                screenFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(screenFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            FileUtils.notifyMediaScannerScanFile(mActivity, screenFile);
            // Runs on the worker thread, so the toast and the success callback are posted to the
            // activity's handler; the failure callback below is called directly on the worker
            // thread.
            mActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Long(R.string.screenshot_save_success);
                    if (statusListener != null) {
                        statusListener.status(StatusListener.STATUS_SCREEN_SHOOT_SUCCESS, screenPath);
                    }
                }
            });
        } catch (final Throwable e) {
            mActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Long(R.string.screenshot_save_fail);
                }
            });
            if (statusListener != null) {
                statusListener.status(StatusListener.STATUS_SCREEN_SHOOT_FAILED, "");
            }
            e.printStackTrace();
        }
    }

    /**
     * Status codes 0 to 3 describe video recording and 10 and 11 describe screenshots; path is the
     * affected file, or an empty string where none applies.
     */
    public interface StatusListener {
        int STATUS_CAPTURE_FAILED = 0;
        int STATUS_CAPTURE_START = 1;
        int STATUS_CAPTURE_SUCCESS = 2;
        int STATUS_CAPTURE_START_FAILED = 3;
        int STATUS_SCREEN_SHOOT_SUCCESS = 11;
        int STATUS_SCREEN_SHOOT_FAILED = 10;

        void status(int status, String path);
    }
}
