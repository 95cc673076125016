/*
 * Shows a web page full screen with a transparent background, drawn into the display cutout on API
 * 28 and above, and can close itself after a set delay. The delay is a static field: launch sets
 * it, onCreate reads it and onDestroy resets it to 0. Window transitions are turned off on open
 * and close. The edge swipe inherited from WebActivity is disabled.
 */
package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.R;

/**
 * 专门用来全屏显示h5页面的Activity，延伸到刘海屏区域
 */
@Route(path = "/web/full")
public class FullScreenWebActivity extends WebActivity {

    /**
     * Shared by every instance; 0 means the page never closes by itself.
     */
    private static long dur;

    /**
     * Stores the delay after the start request has been sent; a later launch overwrites the value
     * for all instances.
     */
    public static void launch(Context context, String url, long duration) {
        launch(context, url);
        dur = duration;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Left empty, so there is no edge swipe and mSlidrInterface stays null; progress updates then
     * skip lock and unlock.
     */
    @Override
    protected void attachSlidr() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.core_fullscreen_webview_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        // Color 0 is fully transparent, so whatever is behind the page shows through.
        if (null != mWebView)
            mWebView.setBackgroundColor(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //刘海屏适配
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // With a duration of 5000, the page finishes 5000 ms after onCreate; 0 skips the timer.
        if (dur != 0)
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, dur);

    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the web view from its ll_web container before the base class destroys it.
        LinearLayout linearLayout = findViewById(R.id.ll_web);
        linearLayout.removeView(mWebView);
        // Reset so a later launch without a duration stays open.
        dur = 0;
        super.onDestroy();
    }

    public static void launch(Context context, String url) {
        // A null third argument cannot be a long, so it resolves to the String title overload.
        launch(context, url, null);
    }

    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, FullScreenWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
        // The opening transition is turned off only when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
