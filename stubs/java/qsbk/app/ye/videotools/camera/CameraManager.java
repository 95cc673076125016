// Stand-in for the native video toolkit's camera manager (the camera device layer is not
// available): it tracks which camera is in use and whether it is set up, using the cameras
// Android reports, and opens no hardware.
package qsbk.app.ye.videotools.camera;

import android.hardware.Camera;
import android.os.Looper;

public class CameraManager {
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;

    private final CameraHelper mHelper;
    private final CameraRenderer mRenderer;
    private final Looper mLooper;
    private int mCameraId;
    private boolean mEnabled;
    private boolean mLive;
    private int mCameraError;

    public CameraManager(int cameraId, CameraHelper helper, CameraRenderer renderer, Looper looper) {
        mCameraId = cameraId;
        mHelper = helper;
        mRenderer = renderer;
        mLooper = looper;
    }

    public void setLiveFlag() {
        mLive = true;
    }

    /** Throws when the device has no camera with the chosen id; getCameraError() then gives 1. */
    public void setUpCamera() {
        if (mCameraId < 0 || mCameraId >= Camera.getNumberOfCameras()) {
            mCameraError = 1;
            mEnabled = false;
            throw new RuntimeException("no camera " + mCameraId);
        }
        mCameraError = 0;
        mEnabled = true;
    }

    public void releaseCamera() {
        mEnabled = false;
    }

    /** Moves to the next camera the device has, keeping the set-up state. */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            mCameraId = (mCameraId + 1) % count;
        }
    }

    public int getCameraFacing() {
        if (mCameraId < 0 || mCameraId >= Camera.getNumberOfCameras()) {
            return mCameraId;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing;
    }

    public int getCameraOrientation() {
        if (mCameraId < 0 || mCameraId >= Camera.getNumberOfCameras()) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.orientation;
    }

    public int getCameraWidth() {
        return PREVIEW_WIDTH;
    }

    public int getCameraHeight() {
        return PREVIEW_HEIGHT;
    }

    public boolean isCameraEnable() {
        return mEnabled;
    }

    public int getCameraError() {
        return mCameraError;
    }
}
