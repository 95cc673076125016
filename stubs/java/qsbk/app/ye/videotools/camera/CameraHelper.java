// Stand-in for the native video toolkit's camera helper (the device layer is not available): it
// reads the cameras Android reports.
package qsbk.app.ye.videotools.camera;

import android.content.Context;
import android.hardware.Camera;

public class CameraHelper {

    public CameraHelper(Context context) {
    }

    /** The id of the first front-facing camera, or -1 when there is none. */
    public int hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }

    /** One "id:facing:orientation" entry per camera, joined by ';'. */
    public static String getCameraInfo() {
        StringBuilder sb = new StringBuilder();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (sb.length() > 0) sb.append(';');
            sb.append(id).append(':').append(info.facing).append(':').append(info.orientation);
        }
        return sb.toString();
    }
}
