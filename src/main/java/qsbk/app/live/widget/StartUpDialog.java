/*
 * Dialog that hosts a transparent web page and acts as the plugin host for that page, sending
 * activity-result requests to the owning Activity. initView prepares the web view and installs a
 * page client and a chrome client; initData then loads the URL with default headers, so it needs
 * initView to have run. The chrome client intercepts page prompts that carry native calls: a call
 * whose method or module is close dismisses the dialog, and every intercepted call is still passed
 * to the web view's exposed API. Dismissing destroys the web view before the dialog closes.
 */
package qsbk.app.live.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.RequestManager;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.web.ui.ProgressWebChromeClient;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.SafeWebViewClient;
import qsbk.app.core.webbridge.PluginManager;
import qsbk.app.core.webbridge.ExposeApi;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

/**
 * 启动时展示的网页弹窗
 */
public class StartUpDialog extends BaseDialog implements PluginFocusable {
    private Activity mActivity;
    private String mWebUrl;
    private QsbkWebView mWebView;

    public StartUpDialog(Activity activity, String mWebUrl) {
        super(activity);
        this.mActivity = activity;
        this.mWebUrl = mWebUrl;
    }

    public StartUpDialog(Activity activity, int gravity, String mWebUrl) {
        super(activity, gravity);
        this.mActivity = activity;
        this.mWebUrl = mWebUrl;
    }

    @Override
    public void dismiss() {
        // The web view is torn down first; dismiss is also reached from the close call handled in
        // the prompt handler.
        mWebView.onDestroy();
        super.dismiss();
    }

    @Override
    public void setFocusPlugin(WebPlugin plugin) {
    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        // The plugin argument is not used; results come back through the Activity, not through
        // this dialog.
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getCurActivity() {
        return mActivity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_start_up_dialog;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected void initData() {
        String url = RequestManager.handleRequestUrl(mWebUrl);
        // True when handleRequestUrl changed the URL; this flag selects which default headers are
        // sent.
        boolean isFromOver = !mWebUrl.equals(url);        //url是否被处理过
        Map<String, String> headers = RequestManager.getDefaultWebHeaders(isFromOver);
        mWebView.loadUrl(url, headers);
        VdsAgent.loadUrl(mWebView, url, headers);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView() {
        setUp();
        mWebView = findViewById(R.id.webview);
        mWebView.setBackgroundColor(0);         //webview背景透明
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The exposed API is fetched only after init, which receives this dialog as plugin host
        // and the shared plugin map.
        mWebView.init(this, PluginManager.getInstance().getPluginMap());
        final ExposeApi webExportAPI = mWebView.getExposeApi();
        mWebView.setWebViewClient(new SafeWebViewClient());
        WebView webView = mWebView;
        ProgressWebChromeClient chromeClient = new ProgressWebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The prefix is 15 characters, matching the substring offset; e.g.
                // __native_call=>{"method":"close"} yields {"method":"close"}, which dismisses the
                // dialog.
                if (message.startsWith("__native_call=>")) { //能被api处理的
                    String callinfo = message.substring(15);
                    try {
                        JSONObject o = new JSONObject(callinfo);
                        String method = o.optString("method");
                        String modul = o.optString("modul");
                        if ("close".equals(method) || "close".equals(modul)) {//关闭
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webExportAPI.callByCallInfo(callinfo);
                    // Confirming and returning true consumes the prompt, so no prompt dialog is
                    // shown.
                    result.confirm();
                    return true;
                }
                // Prompts without the prefix get the parent client's default handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                VdsAgent.onProgressChangedStart(webView, newProgress);
                super.onProgressChanged(webView, newProgress);
                VdsAgent.onProgressChangedEnd(webView, newProgress);
            }
        };
        webView.setWebChromeClient(chromeClient);
        VdsAgent.setWebChromeClient(webView, chromeClient);
    }
}
