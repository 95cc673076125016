// Stand-in for the native video toolkit's thumbnail reader (the engine is not available): it
// hands frame extraction to Android's MediaMetadataRetriever and scales frames to the asked size.
package qsbk.app.ye.videotools.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class ThumbNail {
    private final MediaMetadataRetriever mRetriever;
    private final int mWidth, mHeight;

    private ThumbNail(MediaMetadataRetriever retriever, int width, int height) {
        mRetriever = retriever;
        mWidth = width;
        mHeight = height;
    }

    /** Returns null when the video cannot be opened. */
    public static ThumbNail create(String path, int width, int height, int flags) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            return null;
        }
        return new ThumbNail(retriever, width, height);
    }

    /** The frame nearest the given time in milliseconds, or null when there is none. */
    public Bitmap getFrameAt(int timeMs) {
        Bitmap frame = mRetriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null || mWidth <= 0 || mHeight <= 0) {
            return frame;
        }
        return Bitmap.createScaledBitmap(frame, mWidth, mHeight, true);
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (Exception ignored) {
        }
    }
}
