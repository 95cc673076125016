/*
 * Names the JavaScript entry points and the prompt prefix used between a web page and native code.
 * The annotated methods can be called from page script when the object is registered with a
 * WebView.
 */
package qsbk.app.core.webbridge;

import android.webkit.JavascriptInterface;

public interface WebBridge {

    String PREFIX_JSPROMPT_CALL = "__native_call=>";

    /**
     * 调用web端的js方法
     */
    String CALL_JS = "Interface.reqWeb";

    /**
     * 回调到js
     */
    String NATIVE_CALLBACK = "Interface.onNativeResp";

    /**
     * Webview发送命令到本地
     * 供web调用
     */
    @JavascriptInterface
    void reqNative(String module, String action, String params, String header);

    @JavascriptInterface
    void onWebResp(String header, String resp);


    void callByCallInfo(String callInfo);
}
