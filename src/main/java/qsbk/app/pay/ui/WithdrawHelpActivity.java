/*
 * Shows the withdrawal help page in a WebView inside a pull-to-refresh layout. initView binds the
 * two views and sets the title, window background and edge-swipe gesture; initData uses refresher,
 * so it needs initView to have run first. initData reads the "url" extra, adds an appname query
 * parameter, posts the first load and makes every pull-to-refresh reload the same address. loadUrl
 * turns the spinner on, and the WebViewClient it installs turns it off when a page finishes or an
 * error arrives. The back key walks the WebView history before leaving the screen.
 */
package qsbk.app.pay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.R;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;

/**
 * 提现帮助界面
 */
public class WithdrawHelpActivity extends BaseActivity{

    private String mUrl;
    private WebView wv_help;
    private SwipeRefreshLayout refresher;
    /**
     * Set to true when any page finishes loading; nothing in this class sets it back to false.
     */
    private boolean isLoaded = false;

    /* 加载地址请求 */
    private void loadUrl(String url) {
        // A null url stops the spinner and returns.
        if (url == null) {
            refresher.setRefreshing(false);
            return;
        }

        // Only the client callbacks below turn the spinner off again, so a load that never
        // finishes or fails leaves it spinning.
        refresher.setRefreshing(true);

        WebSettings ws = wv_help.getSettings();

        // 不使用缓存
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // LOAD_NO_CACHE makes each pull-to-refresh fetch the page again from the network instead
        // of the cache.
        ws.setJavaScriptEnabled(true);

        // 加载网页
        wv_help.loadUrl(url);
        VdsAgent.loadUrl(wv_help, url);

        // A new client replaces the previous one on every call, each writing to the same refresher
        // and isLoaded.
        wv_help.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                com.bytedance.applog.q3.a_2.onPageStarted(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                com.bytedance.applog.q3.a_2.onPageFinished(this, view, url);
                super.onPageFinished(view, url);

                isLoaded = true;
                refresher.setRefreshing(false);
            }

            // Loading the link in this same view and returning true keeps every followed link
            // inside this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                VdsAgent.loadUrl(view, url);
                return true;
            }

            // 处理SSL证书验证：证书错误时不继续加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }



            // 接收http请求错误
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Stopping the spinner here keeps it from spinning forever on a failed page; this
                // callback also fires for failing subresources, so the spinner can stop before the
                // main page is done.
                refresher.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                refresher.setRefreshing(false);
            }
        });
    }

    /**
     * Appends the app name as a query parameter, choosing the separator by whether a query already
     * exists: "h/p" becomes "h/p?appname=" plus the name, "h/p?x=1" becomes "h/p?x=1&appname="
     * plus the name. A null or empty mUrl is left as is, and each call appends once more.
     */
    public void addDefaultParams() {
        if (!TextUtils.isEmpty(mUrl))
            if (mUrl.contains("?"))
                mUrl = mUrl + "&appname=" +  getString(R.string.app_name);
            else
                mUrl = mUrl + "?appname=" +  getString(R.string.app_name);
    }

    @Override
    protected int getLayoutId() {
        return qsbk.app.pay.R.layout.pay_withdraw_help;
    }

    @Override
    protected void initData() {

        // The posted Runnable runs on a later pass of the message loop, after initData returns, so
        // it reads mUrl after the extra and the appname suffix below are in place.
        try {
            // 延迟加载地址
            refresher.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(mUrl);
                }
            });

            // 获取Intent
            Intent intent = getIntent();
            if (intent != null) {
                // Without a "url" extra, mUrl stays null, so neither the first load nor a
                // pull-to-refresh loads a page.
                mUrl = intent.getStringExtra("url");
                addDefaultParams();
            }
        } catch (Exception e) {
            // On any exception a toast is shown, and the refresh listener below is still
            // installed.
            ToastUtils.Long(qsbk.app.pay.R.string.withdraw_web_wrong);
        }

        // 设置刷新回调
        refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUrl(mUrl);
            }
        });
    }

    @Override
    protected void initView() {

        wv_help = $(qsbk.app.pay.R.id.wv_help);
        refresher = $(qsbk.app.pay.R.id.refresher);

        setTitle(getString(qsbk.app.pay.R.string.pay_withdraw_help));
        setUp();
        getWindow().setBackgroundDrawableResource(qsbk.app.pay.R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while the WebView has history to go back to; otherwise the
        // activity handles it and closes as usual.
        if(keyCode == KeyEvent.KEYCODE_BACK && wv_help.canGoBack()){
            wv_help.goBack();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
