package qsbk.app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers, and a watcher that tells keyboard changes from navigation bar changes.
 *
 * <p>The watcher measures how much of the screen bottom the window's visible frame leaves out (the
 * "hidden height"): the navigation bar alone, or the keyboard plus the bar. A change about the
 * size of the navigation bar is a navigation bar change; a larger one is the keyboard.
 */
public class KeyboardUtils {
    private View mDecorView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private int mPreviousKeyboardHeight;
    private int mNavigationHideHeight;
    private boolean mKeyboardHide = true;

    public static KeyboardUtils build() {
        return new KeyboardUtils();
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Closes the keyboard of the activity's focused view. */
    public static void hideSoftInput(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View focus = activity.getCurrentFocus();
            if (focus == null) {
                focus = activity.getWindow().getDecorView();
            }
            hideSoftInput(context, focus);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = context != null ? imm(context) : null;
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens the keyboard for the activity's focused view. */
    public static void showSoftInput(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                showSoftInput(context, focus);
            } else {
                InputMethodManager imm = imm(context);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = context != null ? imm(context) : null;
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Opens the keyboard when it is closed and closes it when open. */
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = context != null ? imm(context) : null;
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private static int navigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        float density = res.getDisplayMetrics().density;
        // A little slack for bars drawn a few pixels taller than the nominal size.
        return Math.max(height, (int) (48 * density)) + (int) (8 * density);
    }

    /**
     * Starts watching the activity's layout; the listener hears each change of the hidden height.
     * Call {@link #release(Activity)} when the activity goes away.
     */
    public void setOnKeyboardHiddenChangedListener(final Activity activity, final KeyboardListener listener) {
        release(activity);
        final int navigationMax = navigationBarHeight(activity);
        listener.mNavigationMax = navigationMax;
        mDecorView = activity.getWindow().getDecorView();
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                mDecorView.getWindowVisibleDisplayFrame(visible);
                int hiddenHeight = Math.max(0, mDecorView.getRootView().getHeight() - visible.bottom);
                if (hiddenHeight == mPreviousKeyboardHeight) {
                    return;
                }
                boolean hidden = hiddenHeight <= navigationMax;
                if (hidden) {
                    mNavigationHideHeight = hiddenHeight;
                }
                listener.mPreviousKeyboardHeight = mPreviousKeyboardHeight;
                listener.onKeyboardHiddenChanged(hiddenHeight, hidden);
                mPreviousKeyboardHeight = hiddenHeight;
                mKeyboardHide = hidden;
            }
        };
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /** Stops watching. */
    public void release(Activity activity) {
        if (mDecorView != null && mLayoutListener != null) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mDecorView = null;
        mLayoutListener = null;
    }

    /** The hidden height at the last change (navigation bar, or keyboard plus bar). */
    public int getPreviousKeyboardHeight() {
        return mPreviousKeyboardHeight;
    }

    /** How much of the screen bottom the navigation bar covers while the keyboard is closed. */
    public int getNavigationHideHeight() {
        return mNavigationHideHeight;
    }

    public boolean isKeyboardHide() {
        return mKeyboardHide;
    }

    /**
     * Hears changes of the hidden height. By default a change about the size of the navigation bar
     * goes to {@link #onNavigationBarChanged(int)} and any other to
     * {@link #onSoftKeyboardHiddenChanged(int, boolean)}.
     */
    public abstract static class KeyboardListener {
        int mNavigationMax;
        int mPreviousKeyboardHeight;

        /**
         * @param keyboardHeight the new hidden height
         * @param hidden whether the keyboard is closed now
         */
        public void onKeyboardHiddenChanged(int keyboardHeight, boolean hidden) {
            if (isVirtualNavigationChanged(keyboardHeight - mPreviousKeyboardHeight)) {
                onNavigationBarChanged(keyboardHeight);
            } else {
                onSoftKeyboardHiddenChanged(keyboardHeight, hidden);
            }
        }

        /** Whether a change of the hidden height by this much is the navigation bar showing or hiding. */
        public boolean isVirtualNavigationChanged(int increasedHeight) {
            return increasedHeight != 0 && Math.abs(increasedHeight) <= mNavigationMax;
        }

        public abstract void onNavigationBarChanged(int navigationBarHeight);

        public abstract void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden);
    }
}
