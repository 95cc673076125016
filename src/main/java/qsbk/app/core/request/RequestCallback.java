package qsbk.app.core.request;

import org.json.JSONObject;

import java.util.Map;

/**
 * Callbacks of one request made through RequestManager, all on the main thread: onPreExecute before
 * it is sent, then onSuccess (reply "err" 0) or onFailed (reply err/err_msg, or HTTP status or -1 and
 * a message when no usable reply came), then onFinished. getParams and getHeaders supply the request's
 * parameters and extra headers; null means none.
 */
public class RequestCallback {

    public Map<String, String> getParams() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    public void onPreExecute() {
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailed(int code, String msg) {
    }

    public void onFinished() {
    }
}
