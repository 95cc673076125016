package qsbk.app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes and unit conversion from the application's display metrics, plus the navigation
 * bar look of a window.
 */
public class ScreenUtils {

    private static Context context() {
        return AppHelper.getInstance().getAppContext();
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    /** dp to whole pixels, rounded to the nearest pixel. */
    public static int dp2Px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getDimen(int dimenResId) {
        return context().getResources().getDimensionPixelSize(dimenResId);
    }

    /** Width of the area apps draw in, without system decorations. */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics real = new DisplayMetrics();
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        if (display != null) {
            display.getRealMetrics(real);
            return real;
        }
        return metrics();
    }

    /** Full physical width of the display, including any system bars. */
    public static int getScreenExactWidth() {
        return realMetrics().widthPixels;
    }

    /** Full physical height of the display, including the status and navigation bars. */
    public static int getScreenExactHeight() {
        return realMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = context().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dp2Px(24);
    }

    /** The Xiaomi MIX series: full-screen phones without a hardware navigation area. */
    public static boolean isXiaoMiMix() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.MODEL != null && Build.MODEL.toUpperCase().contains("MIX");
    }

    public static void setTransparentNavigationBar(Activity activity) {
        setTransparentNavigationBar(activity, true);
    }

    /** Lets the content draw behind a translucent navigation bar, or gives the bar back its own area. */
    public static void setTransparentNavigationBar(Activity activity, boolean transparent) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static void setNonTransparentNavigationBar(Activity activity) {
        setTransparentNavigationBar(activity, false);
    }

    /**
     * Paints the navigation bar in the given colour. With clearTranslucent the translucent flag is
     * dropped first, which the bar colour needs to show.
     */
    public static void setNavigationBarColor(Window window, int color, boolean clearTranslucent) {
        if (window == null) {
            return;
        }
        if (clearTranslucent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }
}
