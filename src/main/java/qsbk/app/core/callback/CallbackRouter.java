/*
 * Hands out numeric string ids for callbacks and keeps each callback under its id, so that
 * removeNode can later fetch and drop it by that id.
 */
package qsbk.app.core.callback;

import java.util.HashMap;

public class CallbackRouter {

    private int mCallbackId;

    /**
     * Ids run from 1 to 1000, then 1001 wraps to 0, so the sequence repeats after 1001 calls.
     */
    private synchronized int generateId() {
        mCallbackId++;
        if (mCallbackId > 1000)
            mCallbackId = 0;
        return mCallbackId;
    }

    private HashMap<String, ResponseCallback> mRouteMap = new HashMap<>();

    public String recordNode(ResponseCallback callback) {
        String id = Integer.toString(generateId());
        mRouteMap.put(id, callback);
        return id;
    }

    public ResponseCallback removeNode(String id) {
        ResponseCallback tempCallback = mRouteMap.get(id);
        mRouteMap.remove(id);
        return tempCallback;
    }
}
