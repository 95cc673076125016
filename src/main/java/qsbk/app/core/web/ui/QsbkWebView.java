package qsbk.app.core.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

import qsbk.app.core.callback.ResponseCallback;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.plugin.WebPluginManager;
import qsbk.app.core.webbridge.ExposeApi;

/**
 * The app's web view: after {@link #init} the page's native calls reach the plugins through
 * {@link #getExposeApi()}.
 */
public class QsbkWebView extends WebView {

    private WebPluginManager mPluginManager;
    private ExposeApi mExposeApi;

    public QsbkWebView(Context context) {
        super(context);
        initSettings();
    }

    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public QsbkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Binds the plugins of pluginMap (name to class) to this page, hosted by focusable. A second
     * call replaces the first binding.
     */
    public void init(PluginFocusable focusable, Map<String, Class<? extends WebPlugin>> pluginMap) {
        if (mPluginManager != null) {
            mPluginManager.onDestroy();
        }
        mPluginManager = new WebPluginManager(focusable, this, pluginMap);
        mExposeApi = new ExposeApi(this, mPluginManager);
    }

    /**
     * Null until init.
     */
    public ExposeApi getExposeApi() {
        return mExposeApi;
    }

    /**
     * Asks the page (its {@code Interface.reqWeb}); its answer reaches callback.
     */
    public void reqWeb(String func, String url, String params, ResponseCallback callback) {
        if (mExposeApi != null) {
            mExposeApi.reqWeb(func, url, params, callback);
        }
    }

    /**
     * Lets the plugins go; the view itself is destroyed by its owner.
     */
    public void onDestroy() {
        if (mPluginManager != null) {
            mPluginManager.onDestroy();
            mPluginManager = null;
        }
        mExposeApi = null;
    }
}
