/*
 * Hosts a page in a QsbkWebView and loads the intent URL after adding an appname parameter;
 * RequestManager supplies the final URL and headers. initView wires the view to three handlers. A
 * chrome client sends prompt messages starting with "__native_call=>" to the view's ExposeApi. A
 * progress bar tracks loading. A page client runs a script after each load that reports window
 * share fields to ShareJsInterface, which shows or hides the share button. Plugins register
 * through setFocusPlugin or startActivityForResult so that activity results reach them, and back
 * walks web history unless the page asked to finish.
 */
package qsbk.app.core.web.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.webbridge.PluginManager;
import qsbk.app.core.callback.ResponseCallback;
import qsbk.app.core.webbridge.ExposeApi;

@Route(path = "/web/common")
public class WebActivity extends BaseActivity implements PluginFocusable {
    private final static String TAG = WebActivity.class.getSimpleName();
    protected ImageButton mShareBtn;
    protected ImageButton mCloseBtn;
    protected QsbkWebView mWebView;
    private ProgressBar progressBar;
    /**
     * Set by ShareJsInterface from the page's share fields and read when the share button is
     * clicked; null keeps the button hidden.
     */
    private Share mShareInfo;
    protected String title;
    /**
     * Filled from the "url" extra by the ARouter injector and again by initData; addDefaultParams
     * may append appname to it.
     */
    @Autowired(name = "url")
    protected String link;
    /**
     * The plugin that last asked for focus or started an activity; it receives every
     * onActivityResult.
     */
    private WebPlugin mPlugin;
    /**
     * Set only after a successful reflective onPause, so onResume resumes the view only after a
     * pause.
     */
    private boolean isOnPause = false;
    /**
     * Set when the page calls the native method "finish"; after that, back closes the activity
     * instead of going back in web history.
     */
    private boolean mActivityFinishFlag = false;
    private SlidrInterface mSlidrInterface;
    private static final int SHARE_NO_LOGIN_REQUEST_CODE = 799;
    /**
     * Chooses the layout and status-bar transparency; onCreate reads it from the intent.
     */
    private boolean isNeedImmersiveStatusBar = false;

    public static void launch(Context context, String url) {
        launch(context, url, null);
    }

    public static void launch(Context context, String url, String title) {
        launch(context, url, title, false);
    }

    /**
     * Stores url, title and the immersive flag as extras; initData and onCreate read them back
     * under the same keys.
     */
    public static void launch(Context context, String url, String title, boolean isNeedImmersiveStatusBar) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNeedImmersiveStatusBar", isNeedImmersiveStatusBar);
        context.startActivity(intent);
    }

    public void reloadUrl() {
        loadUrl(link);
    }

    public void reloadUrl(String url) {
        loadUrl(url);
    }

    public void addDefaultParams() {
        if (mWebView != null && !TextUtils.isEmpty(link) && link.contains(".html")) {
            if (link.contains("?")) {
                link = link + "&appname=" + getString(R.string.app_name);
            } else {
                link = link + "?appname=" + getString(R.string.app_name);
            }

            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * Any failure while attaching the edge swipe is printed and ignored, which leaves
     * mSlidrInterface null.
     */
    protected void attachSlidr() {
        try {
            mSlidrInterface = Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return isNeedImmersiveStatusBar ? R.layout.core_webview_activity_have_status_bar : R.layout.core_webview_activity;
    }

    public String getUrl() {
        return link;
    }

    /**
     * Protected so subclasses can supply their own client; the default one updates the title,
     * share info and close button after each page load.
     */
    protected WebViewClient getWebViewClient() {
        return new SafeWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Uses the document title once loading ends; onReceivedTitle may already have set
                // it.
                setTitle(view.getTitle());
                // The script reads window.shareImg, shareTitle, shareContent and shareUrl. It
                // passes them to the GetWebShareInfo bridge in the order title, content, image,
                // URL.
                mWebView.loadUrl("javascript:(function(){" +
                        "    var imgUrl = window.shareImg;" +
                        "    var title = window.shareTitle;" +
                        "    var content = window.shareContent;" +
                        "    var shareUrl = window.shareUrl;" +
                        "    GetWebShareInfo.onWebShareInfo(title, content, imgUrl, shareUrl);" +
                        "})()");
                VdsAgent.loadUrl(mWebView, "javascript:(function(){" +
                        "    var imgUrl = window.shareImg;" +
                        "    var title = window.shareTitle;" +
                        "    var content = window.shareContent;" +
                        "    var shareUrl = window.shareUrl;" +
                        "    GetWebShareInfo.onWebShareInfo(title, content, imgUrl, shareUrl);" +
                        "})()");
                // The close button shows only while there is web history to go back through.
                if (mCloseBtn != null)
                    mCloseBtn.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            link = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
        }

        // An empty title keeps the default until the page sends one.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (null != mShareBtn) {

                // Hidden until ShareJsInterface reports complete share info.
                mShareBtn.setVisibility(View.GONE);

                mShareBtn.setImageResource(R.drawable.core_web_share);
                mShareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        // A click does nothing until share info exists. The stats event falls back
                        // to an empty User when the provider returns none, so its origin fields
                        // then come from a blank user.
                        if (mShareInfo != null) {
                            CommonVideo video = new CommonVideo();
                            video.share = mShareInfo;
                            video.thumbnail_url = mShareInfo.imageUrl;
                            AppHelper.getInstance().getUserInfoProvider().toShare(getCurActivity(), video, "web");
                            User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                            if (user == null)
                                user = new User();

                            StatsAgent.onEvent(getActivity(), "share_web", mShareInfo.url, "", "button", (user.getOrigin() + "_" + user.getOriginId()));
                        }
                    }
                });
            }

        // The appname suffix is added before the first load, so that load already carries it.
        addDefaultParams();
        loadUrl(link);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initView() {
        // The up arrow acts like the back key and walks web history first.
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        mShareBtn = findViewById(R.id.iv_action);
        progressBar = findViewById(R.id.progressbar);

        mCloseBtn = findViewById(R.id.iv_close);
        if (null != mCloseBtn)
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    finish();
                }
            });

        // Without a web view, the activity finishes and skips the rest of the setup.
        mWebView = findViewById(R.id.webview);
        if (mWebView == null) {
            Logger.e(TAG, "WebView is null, return");
            finish();
            return;
        }
        mWebView.init(this, PluginManager.getInstance().getPluginMap());
        mWebView.setWebViewClient(getWebViewClient());
        // Remote debugging of web contents is turned on only for the test channel, and only on
        // KitKat or later.
        if (AppHelper.getInstance().isTestOnlyChannel()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        final ExposeApi webExportAPI = mWebView.getExposeApi();
        WebChromeClient webChromeClient = new ProgressWebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {
                // The 15-character prefix is cut off and the rest is parsed as JSON. For example,
                // {"method":"close"} finishes the activity, and {"method":"finish"} only sets the
                // finish flag. A parse failure is printed. Either way, the call info still goes to
                // ExposeApi and the prompt is confirmed.
                if (message.startsWith("__native_call=>")) {
                    // only the app's own pages reach the plugins; another site's call is refused
                    if (!ApiUrls.isAppUrl(url)) {
                        result.cancel();
                        return true;
                    }
                    String callInfo = message.substring(15);
                    try {
                        JSONObject jsonObject = new JSONObject(callInfo);
                        String method = jsonObject.optString("method");
                        String module = jsonObject.optString("modul");
                        if ("finish".equals(method))
                            mActivityFinishFlag = true;
                        else if ("close".equals(method) || "close".equals(module)) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webExportAPI.callByCallInfo(callInfo);
                    result.confirm();
                    return true;
                }
                // Any other prompt falls through to the default handling.
                Logger.d(TAG, "message.length:" + message.length());
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                // Progress below 100 shows a hidden bar and locks the edge swipe; 100 hides the
                // bar and unlocks it. For example, 30 then 70 shows the bar once and updates it,
                // and 100 undoes both.
                if (progressBar != null) {
                    if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(progressBar, View.VISIBLE);
                        if (mSlidrInterface != null)
                            mSlidrInterface.lock();
                    }
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(progressBar, View.GONE);
                        if (mSlidrInterface != null)
                            mSlidrInterface.unlock();
                    }
                }
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page title replaces the activity title as soon as it arrives.
                WebActivity.this.setTitle(title);
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
        VdsAgent.setWebChromeClient(mWebView, webChromeClient);
        // The name must match the GetWebShareInfo object that the script in onPageFinished calls.
        mWebView.addJavascriptInterface(new ShareJsInterface(), "GetWebShareInfo");
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return isNeedImmersiveStatusBar;
    }

    /**
     * An empty URL finishes the activity. handleRequestUrl may rewrite the URL, and the headers
     * are built with true only when it did. The rewritten URL is the one that loads.
     */
    protected void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.e(TAG, "url is empty!!!");
            finish();
            return;
        }
        String availableUrl = RequestManager.handleRequestUrl(url);
        Map<String, String> headers = RequestManager.getDefaultWebHeaders(!url.equals(availableUrl));
        if (null != mWebView) {
            mWebView.loadUrl(availableUrl, headers);
            VdsAgent.loadUrl(mWebView, availableUrl, headers);
            Logger.e(TAG, availableUrl);
        }
    }

    @Override
    public void setFocusPlugin(WebPlugin plugin) {
        mPlugin = plugin;
    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        // Stores the plugin first so the result comes back to it in onActivityResult.
        mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SHARE_NO_LOGIN_REQUEST_CODE or 199 with RESULT_OK reloads the view's current URL through
        // loadUrl, so request handling and headers apply again. Request 1 with result 11 reloads
        // the page as it is.
        if (null != mWebView && (requestCode == SHARE_NO_LOGIN_REQUEST_CODE || requestCode == 199) && resultCode == RESULT_OK) {
            loadUrl(mWebView.getUrl());
        }
        if (null != mWebView && requestCode == 1 && resultCode == 11) {
            mWebView.reload();
        }

        // Every result also goes to the last stored plugin, whatever its request code.
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishes when the page set the finish flag, the view is missing or there is no history;
        // otherwise it steps back one page.
        if (mActivityFinishFlag || mWebView == null || !mWebView.canGoBack())
            finish();
        else
            mWebView.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, since getLayoutId and isStatusBarTransparent return values
        // based on it.
        isNeedImmersiveStatusBar = getIntent().getBooleanExtra("isNeedImmersiveStatusBar", false);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        attachSlidr();
    }

    @Override
    protected void onDestroy() {
        // Clears every cookie in the app's shared cookie store, not only this page's. API 21 and
        // above use removeAllCookies; older versions use removeAllCookie after CookieSyncManager
        // is created.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        // The web view is destroyed only after the cookies are cleared.
        if (null != mWebView)
            mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (null != mWebView) {
                // Looks up onPause by reflection on the view's runtime class; a failure is printed
                // and leaves isOnPause false.
                Method onPause = mWebView.getClass().getMethod("onPause");
                onPause.invoke(mWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isOnPause) {
                if (null != mWebView) {
                    // onResume is also called by reflection; isOnPause is cleared even when the
                    // view is gone.
                    Method onResume = mWebView.getClass().getMethod("onResume");
                    onResume.invoke(mWebView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a web view nothing happens, so the callback is never invoked.
     */
    public void reqWeb(String func, String url, String params, ResponseCallback callback) {
        if (mWebView != null)
            mWebView.reqWeb(func, url, params, callback);
    }

    public class ShareJsInterface {
        @JavascriptInterface
        public void onWebShareInfo(String content, final String title, String imgUrl, String url) {
            mShareInfo = null;
            if (!TextUtils.isEmpty(content) && !"undefined".equals(content)) {
                if (!TextUtils.isEmpty(title) && !"undefined".equals(title)) {
                    if (!TextUtils.isEmpty(imgUrl) && !"undefined".equals(imgUrl)) {
                        if (!TextUtils.isEmpty(url) && !"undefined".equals(url)) {
                            mShareInfo = new Share();
                            mShareInfo.caption = content;
                            mShareInfo.wb_info = title;
                            mShareInfo.imageUrl = imgUrl;
                            mShareInfo.url = url;
                        }
                    }
                }
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mShareBtn != null)
                        mShareBtn.setVisibility(mShareInfo != null ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public Activity getCurActivity() {
        // Gives plugins and the share call this activity as their host.
        return this;
    }
}
