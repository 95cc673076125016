package qsbk.app.core.web.plugin;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.util.Logger;
import qsbk.app.core.webbridge.WebBridge;

/**
 * Answers one call of the page: the result is handed to the page's
 * {@code Interface.onNativeResp(header, resp)} with the call's callback id in the header.
 */
public class Callback {
    private static final String TAG = Callback.class.getSimpleName();

    private final WebView mWebView;
    private final String mCallbackId;

    public Callback(WebView webView, String callbackId) {
        mWebView = webView;
        mCallbackId = callbackId;
    }

    /**
     * Success with nothing to tell.
     */
    public void sendResult() {
        sendResult(0, "", "");
    }

    /**
     * @param status 0 for success, 1 for failure
     * @param msg    the failure text
     * @param data   the result
     */
    public void sendResult(int status, String msg, String data) {
        try {
            JSONObject header = new JSONObject();
            header.put("callbackId", mCallbackId);
            JSONObject resp = new JSONObject();
            resp.put("status", status);
            resp.put("msg", msg);
            resp.put("data", data);
            callJs(mWebView, WebBridge.NATIVE_CALLBACK, header.toString(), resp.toString());
        } catch (JSONException e) {
            Logger.e(TAG, "sendResult", e);
        }
    }

    /**
     * Calls the page's function with string arguments, on the web view's thread.
     */
    public static void callJs(final WebView webView, String function, String... args) {
        if (webView == null) {
            return;
        }
        StringBuilder js = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append(JSONObject.quote(args[i]));
        }
        js.append(')');
        final String script = js.toString();
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
