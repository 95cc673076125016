/*
 * Receives a JSON response that is passed on to the web side.
 */
package qsbk.app.core.callback;

import org.json.JSONObject;

public interface ResponseCallback {

    /**
     * 通知Web端
     */
    void webResponse(JSONObject resp);
}
