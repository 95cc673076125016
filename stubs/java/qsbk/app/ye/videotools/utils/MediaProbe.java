// Stand-in for the native video toolkit's media probe (the engine is not available): it reads the
// video's size and bitrate through Android's MediaMetadataRetriever.
package qsbk.app.ye.videotools.utils;

import android.media.MediaMetadataRetriever;

public class MediaProbe {
    public boolean mSuccessed;
    public int mWidth;
    public int mHeight;
    public int mVideoBitrate;

    public MediaProbe(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            mWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mVideoBitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            mSuccessed = true;
        } catch (RuntimeException e) {
            mSuccessed = false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
