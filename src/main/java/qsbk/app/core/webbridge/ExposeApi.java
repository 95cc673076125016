/*
 * Carries calls in both directions. A page call comes in through reqNative, or as one JSON string
 * through callByCallInfo. The callback id is taken from its header, and the call goes to the
 * plugin manager. A native request goes to the page through reqWeb, which stores its callback
 * under a fresh id. onWebResp uses the id in the page's answer to find that callback.
 */
package qsbk.app.core.webbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.callback.CallbackRouter;
import qsbk.app.core.callback.ResponseCallback;
import qsbk.app.core.util.Logger;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPluginManager;

/**
 * What the page may call. A page calls a plugin with
 * {@code prompt("__native_call=>" + JSON.stringify({modul: "noble", method: "open_noble",
 * params: {...}, header: {callbackId: "7"}}))}; the plugin's answer comes back through
 * {@code Interface.onNativeResp(header, resp)} with the same header. The page answers a
 * {@link #reqWeb} with {@code {method: "onWebResp", header: {...}, resp: {...}}}.
 */
public class ExposeApi implements WebBridge {
    private static final String TAG = ExposeApi.class.getSimpleName();

    private final WebView mWebView;
    private final WebPluginManager mPluginManager;
    /**
     * Holds the callbacks of reqWeb under the ids it hands out, until onWebResp looks them up by
     * the header's id.
     */
    private final CallbackRouter mCallbackRouter = new CallbackRouter();

    public ExposeApi(WebView webView, WebPluginManager pluginManager) {
        mWebView = webView;
        mPluginManager = pluginManager;
    }

    @Override
    @JavascriptInterface
    public void reqNative(String module, String action, String params, String header) {
        mPluginManager.exec(module, action, getCallbackId(header), params);
    }

    @Override
    @JavascriptInterface
    public void onWebResp(String header, String resp) {
        ResponseCallback callback = mCallbackRouter.removeNode(getCallbackId(header));
        // A header without a usable id becomes "". Any id with no recorded callback is dropped
        // silently.
        if (callback == null) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(resp);
        } catch (JSONException e) {
            // A resp that is not JSON still reaches the callback, as an empty object, so the
            // caller is always answered.
            json = new JSONObject();
        }
        callback.webResponse(json);
    }

    @Override
    public void callByCallInfo(String callInfo) {
        JSONObject info;
        try {
            info = new JSONObject(callInfo);
        } catch (JSONException e) {
            Logger.e(TAG, "bad call info: " + callInfo);
            return;
        }
        // optString returns "" for missing keys. For example,
        // {"modul":"noble","method":"open_noble","params":{...},"header":{"callbackId":"7"}}
        // becomes reqNative("noble", "open_noble", params text, header text).
        String method = info.optString("method");
        String header = info.optString("header");
        if ("onWebResp".equals(method)) {
            onWebResp(header, info.optString("resp"));
        } else {
            reqNative(info.optString("modul"), method, info.optString("params"), header);
        }
    }

    /**
     * Calls the page's {@code Interface.reqWeb(header, func, url, params)}.
     */
    public void reqWeb(String func, String url, String params, ResponseCallback callback) {
        String id = mCallbackRouter.recordNode(callback);
        JSONObject header = new JSONObject();
        try {
            header.put("callbackId", id);
        } catch (JSONException e) {
            Logger.e(TAG, "reqWeb", e);
        }
        // callJs quotes every argument as a JSON string, so the page gets the header as text and
        // must parse it itself.
        Callback.callJs(mWebView, CALL_JS, header.toString(), func, url, params);
    }

    private static String getCallbackId(String header) {
        // An empty or malformed header gives "". The plugin still runs, but its answer carries an
        // empty callback id.
        if (TextUtils.isEmpty(header)) {
            return "";
        }
        try {
            return new JSONObject(header).optString("callbackId");
        } catch (JSONException e) {
            return "";
        }
    }
}
