/*
 * Holds one shared PopupWindow inside a lazily created singleton. makePopupWindow builds and
 * stores it, showLocationWithAnimation shows it under an anchor and can dim the activity, and
 * dismiss closes it and drops the reference. A popup must be made before it is shown. Making a new
 * one replaces the stored reference, so dismiss can only close the most recent popup.
 */
package qsbk.app.live.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class PopupWindowHelper {

    private static PopupWindowHelper instance;

    private PopupWindowHelper() {
    }

    /**
     * Uses double-checked creation under the class lock, so later calls return the same object.
     */
    public static PopupWindowHelper getInstance() {
        if (instance == null) {
            synchronized (PopupWindowHelper.class) {
                if (instance == null) {
                    instance = new PopupWindowHelper();
                }
            }
        }
        return instance;
    }

    private PopupWindow mPopupWindow;

    public void dismiss() {
        if (isShowing()) {
            try {
                // Closing the window runs the dismiss listener set in showLocationWithAnimation,
                // which restores any dimmed alpha before the reference is cleared.
                mPopupWindow.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Cleared even when the window was not showing, so isShowing stays false until the next
        // makePopupWindow.
        mPopupWindow = null;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public PopupWindowHelper makePopupWindow(Context context, int width, int height, View contentView, @ColorInt int backgroundColor) {
        // The content only wraps its own size; the window size comes from the width and height set
        // below.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setContentView(contentView);
        // Focusable together with outside-touchable lets a tap outside the popup dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        return instance;
    }


    public void setOnDismissListener(DismissListener listener) {
        mListener = listener;
    }

    private DismissListener mListener;

    public PopupWindow showLocationWithAnimation(final Activity activity, View anchor, int xOffset, int yOffset, int animationStyle) {
        return showLocationWithAnimation(activity, anchor, xOffset, yOffset, animationStyle, false);
    }

    public PopupWindow showLocationWithAnimation(final Activity activity, View anchor, int xOffset, int yOffset, int animationStyle, final boolean dim) {
        // mPopupWindow must already exist from makePopupWindow, because this dereferences it at
        // once.
        mPopupWindow.setAnimationStyle(animationStyle);
        if (dim) {
            final Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // An alpha of 0.8 on the whole activity window dims it behind the popup; onDismiss
            // sets it back to 1.
            lp.alpha = 0.8f;
            window.setAttributes(lp);
        }
        mPopupWindow.showAsDropDown(anchor, xOffset, yOffset);
        VdsAgent.showAsDropDown(mPopupWindow, anchor, xOffset, yOffset);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dim) {
                    final Window window = activity.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1f;
                    window.setAttributes(lp);
                }
                // The caller's listener runs only after the alpha has been restored.
                if (mListener != null)
                    mListener.dismiss();
            }
        });
        return mPopupWindow;
    }

    private interface DismissListener {
        void dismiss();
    }
}
