package qsbk.app.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import qsbk.app.core.R;

/** Screenshots of a live room and the watermark stamped on recordings. */
public class ScreenshotHelper {

    /** The host app's watermark image. */
    public static Bitmap getWaterBitmap(Activity activity) {
        int resId = AppHelper.getInstance().getUserInfoProvider().getWatermark();
        return BitmapFactory.decodeResource(activity.getResources(), resId);
    }

    /**
     * Saves what the room shows as a PNG in the Save folder: the video frame of the texture view
     * with the screen's views drawn over it. The media scanner is told and a toast reports the
     * outcome.
     */
    public static void takeLiveRoomScreenShot(Activity activity, TextureView videoView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            ToastUtils.Short(R.string.screenshot_save_fail);
            return;
        }
        Bitmap shot = null;
        try {
            shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            if (videoView != null && videoView.isAvailable()) {
                Bitmap frame = videoView.getBitmap();
                if (frame != null) {
                    int[] location = new int[2];
                    videoView.getLocationInWindow(location);
                    canvas.drawBitmap(frame, location[0], location[1], null);
                    frame.recycle();
                }
            }
            root.draw(canvas);
            File dir = new File(CachePaths.getSavePath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "screen_" + TimeUtils.curTime() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            FileUtils.notifyMediaScannerScanFile(activity, file);
            ToastUtils.Long(R.string.screenshot_save_success);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            ToastUtils.Long(R.string.screenshot_save_fail);
        } finally {
            if (shot != null) {
                shot.recycle();
            }
        }
    }
}
