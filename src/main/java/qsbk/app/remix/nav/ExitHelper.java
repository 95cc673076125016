/*
 * Implements press-back-twice-to-exit through one shared instance that remembers the time of the
 * last unconfirmed press. A first press shows a hint. A second press within 2 s, or a forced call,
 * clears image memory caches, flushes stats, dismisses the live overlay, and 500 ms later either
 * exits the process or finishes the activity, or sends its task to the back for an online anchor.
 */
package qsbk.app.remix.nav;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.qiushibaike.statsdk.StatsAgent;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.ui.ovo.OneVsOneConfig;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;

public class ExitHelper {
    private static ExitHelper mInstance;
    /**
     * Only updated on a press that shows the hint; the exit path leaves it as is.
     */
    private long firstClickTime = 0;

    private ExitHelper() {
    }

    public static synchronized ExitHelper getInstance() {
        if (null == mInstance) {
            mInstance = new ExitHelper();
        }
        return mInstance;
    }

    public void onBackPressed(BaseActivity activity) {
        onBackPressed(activity, false);
    }

    public void onBackPressed(BaseActivity activity, boolean force) {
        long secondClickTime = System.currentTimeMillis();
        // Example: with firstClickTime at 0, a press at 10000 ms shows the hint and stores 10000.
        // A press at 11500 is 1500 ms later, which is not over 2000, so it takes the exit path.
        if (secondClickTime - firstClickTime > 2000 && !force) {
            ToastUtils.Short(R.string.app_exit_hint);
            firstClickTime = secondClickTime;
        } else {
            //清理缓存
            Fresco.getImagePipeline().clearMemoryCaches();

            StatsAgent.forceReport(AppHelper.getInstance().getAppContext());

            LiveOverlayWindowManager.getInstance().dismiss();

            // The 500 ms delay runs after the cache clear, stats report and overlay dismissal have
            // been started.
            AppHelper.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppHelper.getInstance().isRestart()) {
                        System.exit(0);
                        return;
                    }
                    // With no usable activity left, the whole process is ended instead.
                    if (activity == null || activity.isFinishing()) {
                        System.exit(0);
                    } else {
                        // Resetting the check time to 0 means a later ReviewChecker check does not
                        // see a recent run.
                        ReviewChecker.lastCheckTime = 0;
                        System.gc();
                        // An anchor who is online keeps the app running in the background rather
                        // than finishing the activity.
                        if (OneVsOneConfig.isOnlineAnchor()) {
                            activity.moveTaskToBack(true);
                        } else {
                            activity.finish();
                        }
                    }
                }
            }, 500);
        }
    }
}
