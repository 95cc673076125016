package qsbk.app.core.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the browser engine does for a page under Robolectric, whose WebView neither fetches pages nor runs
 * scripts: fetches the URL the WebView was last told to load (with its headers), runs the page's
 * scripts in Rhino with prompt() going to the WebView's WebChromeClient, and runs the JavaScript the
 * app evaluates in the WebView in the same page.
 */
final class PageRuntime {
    private final WebView webView;
    private final Context cx;
    private final Scriptable page;
    private String lastRunJs;

    PageRuntime(WebView webView) {
        this.webView = webView;
        cx = Context.enter();
        cx.setOptimizationLevel(-1);
        page = cx.initStandardObjects();
        ScriptableObject.putProperty(page, "window", page);
        ScriptableObject.putProperty(page, "prompt", new BaseFunction() {
            @Override
            public Object call(Context c, Scriptable scope, Scriptable thisObj, Object[] args) {
                String message = Context.toString(args[0]);
                try {
                    WebChromeClient chrome = shadowOf(PageRuntime.this.webView).getWebChromeClient();
                    chrome.onJsPrompt(PageRuntime.this.webView, PageRuntime.this.webView.getUrl(), message, "", promptResult());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                pump();
                return null;
            }
        });
    }

    /** A prompt's result whose answer goes nowhere, as a page's prompt() gets it. */
    static JsPromptResult promptResult() throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (proxy, method, args) -> null);
        return ReflectionHelpers.callConstructor(JsPromptResult.class, ReflectionHelpers.ClassParameter.from(receiverType, receiver));
    }

    /** Loads the page the WebView was last told to load and runs its scripts; returns the HTML. */
    String load() throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        String html;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            html = out.toString(StandardCharsets.UTF_8);
        }
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(html);
        while (script.find()) {
            cx.evaluateString(page, script.group(1), url, 1, null);
            pump();
        }
        return html;
    }

    /** Lets the app's main thread run, then runs in the page what the app evaluated in the WebView. */
    void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js != null && !js.equals(lastRunJs)) {
            lastRunJs = js;
            cx.evaluateString(page, js, "evaluateJavascript", 1, null);
        }
    }

    /** Evaluates an expression in the page, as a string. */
    String eval(String expression) {
        return Context.toString(cx.evaluateString(page, expression, "test", 1, null));
    }

    void close() {
        Context.exit();
    }
}
