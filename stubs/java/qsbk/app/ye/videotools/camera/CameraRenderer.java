// Stand-in for the native video toolkit's camera renderer (the GL renderer is not available): it
// passes the camera view's surface events to its listener and keeps its settings; it draws no
// frames, so the bound frame callback and the publisher sink receive none.
package qsbk.app.ye.videotools.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import qsbk.app.ye.videotools.callback.FrameCallback;
import qsbk.app.ye.videotools.live.MediaPublisher;

public class CameraRenderer implements TextureView.SurfaceTextureListener {

    public interface CameraStateListener {
        void onSurfaceTextureAvailable();

        void onSurfaceTextureDestroyed();
    }

    private final CameraStateListener mListener;
    private TextureView mTextureView;
    private boolean mMirror;
    private boolean mFlip;
    private int mOutWidth, mOutHeight;
    private FrameCallback mFrameCallback;
    private MediaPublisher mSink;

    public CameraRenderer(CameraStateListener listener) {
        mListener = listener;
    }

    public void setTextureView(TextureView textureView, boolean mirror, int outWidth, int outHeight) {
        mTextureView = textureView;
        mMirror = mirror;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
    }

    public void setFlipFlag(boolean flip) {
        mFlip = flip;
    }

    public void resetOutSize(int width, int height) {
        mOutWidth = width;
        mOutHeight = height;
    }

    public void bindFuRender(FrameCallback frameCallback) {
        mFrameCallback = frameCallback;
    }

    public void setSink(MediaPublisher sink) {
        mSink = sink;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mListener.onSurfaceTextureAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mListener.onSurfaceTextureDestroyed();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
