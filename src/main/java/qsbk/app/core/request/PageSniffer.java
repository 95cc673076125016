/*
 * Probes a url with a GET through the shared OkHttp client before a QsbkWebView is committed to
 * it, sending the same default web headers the real page load will use. Both network callbacks run
 * off OkHttp's callback thread, so every outcome is posted to the app handler. A 2xx or 3xx status
 * loads the url into the view with those headers, mirrors the load and visibility change to
 * VdsAgent, shows the view and runs the optional callback. A network failure or any other status
 * records a "URLSniffer" stats event with the url and user id, then destroys the view. The
 * response body is closed unread, because only the status matters.
 */
package qsbk.app.core.request;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiushibaike.statsdk.StatsAgent;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.web.ui.QsbkWebView;

/** url可访问性检测。 */
public class PageSniffer {
    private static final String TAG = "e";

    public static void sniffer(QsbkWebView webView, String url) {
        sniffer(webView, url, null);
    }

    /** 检测url是否可访问，若可访问则加载url，否则销毁webView */
    public static void sniffer(final QsbkWebView webView, final String url, final Runnable callback) {
        try {
            // This header map is kept and reused for loadUrl, so the probe and the real load send
            // matching headers.
            final Map<String, String> defaultWebHeaders = RequestManager.getDefaultWebHeaders(url);
            Request.Builder builder = new Request.Builder().url(url).get();
            for (String key : defaultWebHeaders.keySet()) {
                String value = defaultWebHeaders.get(key);
                // Null values are skipped because OkHttp's addHeader rejects a null value.
                if (value != null) {
                    builder.addHeader(key, value);
                }
            }
            final Request request = builder.build();
            // enqueue returns at once; the result comes back on an OkHttp worker thread.
            OkHttpNetwork.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String errorMsg = e.getMessage();
                    Logger.d(TAG, "url sniffer onFailure:" + errorMsg);
                    StatsAgent.onEvent(AppHelper.getInstance().getAppContext(), "URLSniffer", url, AppHelper.getInstance().getUserInfoProvider().getUserIdStr(), "onFailure", errorMsg);
                    // The view is torn down from the handler rather than from OkHttp's callback
                    // thread.
                    AppHelper.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // QsbkWebView's own onDestroy runs before WebView.destroy. Any
                                // error is only printed, so a view that is already torn down does
                                // not crash the app.
                                webView.onDestroy();
                                webView.destroy();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final int code = response.code();
                    final String message = response.message();
                    Logger.d(TAG, "url sniffer onResponse code:" + code + ", message:" + message);
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The body is closed without being read, which releases the connection
                        // while the status code is kept.
                        body.close();
                    }
                    AppHelper.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Codes 200 through 399 count as reachable. For example, 302 loads the
                            // page, while 404 or 500 logs the code and message and destroys the
                            // view.
                            if (webView == null || code < 200 || code >= 400) {
                                StatsAgent.onEvent(AppHelper.getInstance().getAppContext(), "URLSniffer", url, AppHelper.getInstance().getUserInfoProvider().getUserIdStr(), String.valueOf(code), message);
                                try {
                                    webView.onDestroy();
                                    webView.destroy();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            } else {
                                webView.loadUrl(url, defaultWebHeaders);
                                VdsAgent.loadUrl(webView, url, defaultWebHeaders);
                                webView.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
                                if (callback != null) {
                                    // The callback runs only after a successful probe, never on
                                    // failure.
                                    callback.run();
                                }
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            // Errors raised while building or enqueuing the call, such as an invalid url rejected
            // by Request.Builder, are only printed, and the view is left untouched.
            t.printStackTrace();
        }
    }
}
