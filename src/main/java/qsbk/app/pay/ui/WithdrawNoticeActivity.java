/*
 * Shows the withdrawal system notice page in a WebView inside a pull-to-refresh layout, in the
 * same way as the help screen but using the "url" extra exactly as given. initData uses refresher,
 * so it needs initView to have bound the views first. Each load, whether first or from a
 * pull-to-refresh, turns the spinner on, and the installed WebViewClient turns it off when the
 * page finishes or an HTTP or network error arrives. This client does not override the SSL error
 * callback, so certificate errors go to the WebViewClient default. The back key goes back through
 * the WebView history first.
 */
package qsbk.app.pay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.pay.R;

/**
 * 提现系统公告界面
 */
public class WithdrawNoticeActivity extends BaseActivity {

    /* 提现系统公告 */
    private String mUrl;
    private WebView wv_notice;
    private SwipeRefreshLayout refresher;
    /**
     * Becomes true once any page finishes loading; nothing in this class resets it.
     */
    private boolean isLoaded = false;

    /* 加载地址请求 */
    private void loadUrl(String url) {
        // A null url stops the spinner and returns.
        if (url == null) {
            refresher.setRefreshing(false);
            return;
        }

        // The spinner stays on until one of the client callbacks below turns it off.
        refresher.setRefreshing(true);

        WebSettings ws = wv_notice.getSettings();

        // 不使用缓存
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // No cache, so each refresh reloads the notice from the network.
        ws.setJavaScriptEnabled(true);

        // 加载网页
        wv_notice.loadUrl(url);
        VdsAgent.loadUrl(wv_notice, url);

        // Each call installs a fresh client that replaces the one from the previous call.
        wv_notice.setWebViewClient(new WebViewClient() {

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

            // Returning true after loading the link here keeps every navigation inside this
            // WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                VdsAgent.loadUrl(view, url);
                return true;
            }

            // 接收http请求错误
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Ends the spinner on an HTTP error status; this also fires for subresources, not
                // only the main page.
                refresher.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                refresher.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_notice_activity;
    }

    @Override
    protected void initData() {

        // The posted load runs after initData returns, so mUrl is already read from the intent
        // when loadUrl sees it; without a "url" extra it stays null and loadUrl only stops the
        // spinner.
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
            if (intent != null)
                mUrl = intent.getStringExtra("url");
        } catch (Exception e) {
            // Any exception shows a toast, and the refresh listener is still set up after it.
            ToastUtils.Long(R.string.withdraw_web_wrong);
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

        wv_notice = $(R.id.wv_notice);
        refresher = $(R.id.refresher);

        setTitle(getString(R.string.pay_withdraw_system_notice));
        setUp();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page in the WebView while there is one, and only then to the
        // activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && wv_notice.canGoBack()){
            wv_notice.goBack();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
