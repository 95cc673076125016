/*
 * Base for the app's floating windows. It owns the WindowManager, the layout params of the last
 * attached window, the current overlay view, and a Handler that subclasses use for timed work.
 * Subclasses create mOverlayView and call addView to attach it; to move it, they change mParams
 * and call updateViewLayout; they call dismiss to remove it. A null mOverlayView means nothing is
 * shown.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class OverlayWindowManager {
    protected static final String TAG = "OverlayWindowManager";

    /**
     * Each subclass keeps its own singleton with its own fields; this one is a plain base
     * instance.
     */
    private static volatile OverlayWindowManager instance = null;

    protected WindowManager mWindowManager = null;
    protected WindowManager.LayoutParams mParams = null;

    protected View mOverlayView;
    /**
     * Bound to the looper of the thread that constructs the instance, so posted runnables run on
     * that thread.
     */
    protected Handler mHandler = new Handler();

    protected OverlayWindowManager() {
    }

    public static OverlayWindowManager getInstance() {
        if (instance == null) {
            synchronized (OverlayWindowManager.class) {
                if (instance == null) {
                    instance = new OverlayWindowManager();
                }
            }
        }

        return instance;
    }


    /**
     * Builds fresh params on every call, replacing the previous window's; x and y are offsets from
     * the top-left because of the gravity set below.
     */
    public void addView(Context context, View view, int width, int height, int left, int top) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        mParams.width = width;
        mParams.height = height;
        // Not focusable and not touch-modal, so key input and touches outside the window go to
        // whatever lies beneath it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        // From Android O onward, TYPE_APPLICATION_OVERLAY is the window type apps use for
        // overlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = left;
        mParams.y = top;

        // A failed add, such as one without overlay permission, is only printed, so callers cannot
        // tell whether the view was attached.
        try {
            mWindowManager.addView(view, mParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (mOverlayView == null) {
            Log.e(TAG, "window can not be dismiss cause it has not been added");
            return;
        }

        removeViewSafety(mOverlayView);

        // Clearing the reference lets the next show create a new view and ends the subclass loops
        // that check it.
        mOverlayView = null;
    }

    /**
     * Does nothing if no WindowManager was ever obtained. Removal is synchronous, and errors such
     * as a view that is not attached are printed.
     */
    public void removeViewSafety(View view) {
        if (mWindowManager != null) {
            try {
                mWindowManager.removeViewImmediate(view);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
