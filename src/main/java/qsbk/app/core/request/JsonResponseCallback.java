/*
 * Wraps each successful JSON reply in a BaseResponse and passes it to a typed hook that does
 * nothing unless overridden.
 */
package qsbk.app.core.request;

import org.json.JSONObject;

import qsbk.app.core.net.response.BaseResponse;

public abstract class JsonResponseCallback extends RequestCallback {

    @Override
    public void onSuccess(JSONObject json) {
        onSuccess(new BaseResponse(json));
    }

    public void onSuccess(BaseResponse response) {

    }
}
