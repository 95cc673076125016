/*
 * Fluent builder that gathers a url, method, tag, silence flag, headers, params and listeners,
 * then hands them all to RequestManager.executeNetworkInvoke as one composite RequestCallback.
 * Every listener overload, whether it takes a RequestCallback or a one-method listener wrapped
 * into one, is appended to the list inside CompositeCallback. That composite fans each lifecycle
 * event out to its members in registration order and merges the header and parameter maps they
 * report. request() comes last: it appends two more members that expose the accumulated header and
 * parameter maps, so those maps join the same merge.
 */
package qsbk.app.core.request;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.response.BaseResponse;

/** 用于构建请求。 */
public class RequestBuilder {
    /**
     * Holds every listener plus the header and parameter suppliers added by request(); this single
     * instance is what RequestManager receives.
     */
    private final CompositeCallback callbacks = new CompositeCallback();
    /**
     * Created by the first header call and null until then; paramMap follows the same pattern.
     */
    private Map<String, String> headerMap;
    private Map<String, String> paramMap;
    private boolean isSilent;
    /**
     * Stays 0 unless method() is called, and is passed to RequestManager unchanged.
     */
    private int method;
    private String tag;
    private String url;

    /**
     * 构建Map。格式为:key1,value1,key2,value2...
     *
     * @param kv 键值对
     */
    public static Map<String, String> buildMap(String... kv) {
        // Passing null makes the overload below allocate a new HashMap.
        return buildMap(null, kv);
    }

    /**
     * 构建Map。格式为:key1,value1,key2,value2...
     *
     * @param kv  键值对
     * @param map 待填充的Map
     */
    public static Map<String, String> buildMap(Map<String, String> map, String... kv) {
        if (map == null) {
            map = new HashMap<>();
        }
        // An odd count drops the last element. For example, ("a","1","b") has length 3, which
        // becomes 2, and only a=1 is stored. Pairs with a null or empty key or a null value are
        // skipped, a repeated key keeps its last value, and a single element adds nothing but
        // still returns the map.
        int length = kv.length;
        if (length > 1) {
            if (length % 2 != 0) {
                length--;
            }
            for (int index = 0; index < length - 1; index++) {
                String key = kv[index];
                index++;
                String value = kv[index];
                if (key != null && key.length() != 0 && value != null) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * 创建构建器
     *
     * @param url 请求地址
     */
    public static RequestBuilder url(String url) {
        RequestBuilder builder = new RequestBuilder();
        builder.url = url;
        return builder;
    }

    /** 添加请求头 */
    public RequestBuilder header(String key, String value) {
        // Because buildMap allocates a map when headerMap is null, headerMap becomes non-null even
        // when the pair is rejected, for example when the value is null.
        headerMap = buildMap(headerMap, key, value);
        return this;
    }

    /** 添加请求头 */
    public RequestBuilder headers(String... kv) {
        headerMap = buildMap(headerMap, kv);
        return this;
    }

    /** 添加请求头 */
    public RequestBuilder headers(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            if (headerMap == null) {
                headerMap = new HashMap<>();
            }
            // Unlike buildMap, putAll does no filtering, so null values are copied, and existing
            // keys are overwritten.
            headerMap.putAll(map);
        }
        return this;
    }

    /** 添加请求头 */
    public RequestBuilder headers(MapProvider provider) {
        if (provider != null) {
            // The provider is read once, right now, and not when the request runs.
            headers(provider.get());
        }
        return this;
    }

    /** 设置是否静默请求 */
    public RequestBuilder isSilent(boolean silent) {
        isSilent = silent;
        return this;
    }

    /** 设置请求方式 */
    public RequestBuilder method(int method) {
        this.method = method;
        return this;
    }

    /** 设置请求失败监听 */
    public RequestBuilder onFailed(RequestCallback callback) {
        if (callback != null) {
            // The whole callback is registered, so every method it overrides fires, not only
            // onFailed. The same holds for the other overloads that take a RequestCallback.
            callbacks.add(callback);
        }
        return this;
    }

    /** 设置请求失败监听 */
    public RequestBuilder onFailed(final FailureListener callback) {
        if (callback != null) {
            // The wrapper overrides only onFailed; every other event falls through to
            // RequestCallback's own implementations.
            callbacks.add(new RequestCallback() {
                @Override
                public void onFailed(int statusCode, String error) {
                    callback.call(statusCode, error);
                }
            });
        }
        return this;
    }

    /** 设置请求完成监听 */
    public RequestBuilder onFinished(RequestCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        return this;
    }

    /** 设置请求完成监听 */
    public RequestBuilder onFinished(final FinishedListener callback) {
        if (callback != null) {
            callbacks.add(new RequestCallback() {
                @Override
                public void onFinished() {
                    callback.call();
                }
            });
        }
        return this;
    }

    /** 设置请求即将执行的监听 */
    public RequestBuilder onPreExecute(RequestCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        return this;
    }

    /** 设置请求即将执行的监听 */
    public RequestBuilder onPreExecute(final PreExecuteListener callback) {
        if (callback != null) {
            callbacks.add(new RequestCallback() {
                @Override
                public void onPreExecute() {
                    callback.call();
                }
            });
        }
        return this;
    }

    /** 设置请求成功监听 */
    public RequestBuilder onSuccess(RequestCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        return this;
    }

    /** 设置请求成功监听，回调BaseResponse */
    public RequestBuilder onSuccess(final BaseResponseListener callback) {
        if (callback != null) {
            // Wrapped in JsonResponseCallback instead of a plain RequestCallback, so the listener
            // receives the response through its onSuccess(BaseResponse) hook.
            callbacks.add(new JsonResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    callback.call(response);
                }
            });
        }
        return this;
    }

    /** 设置请求成功监听，回调JSONObject */
    public RequestBuilder onSuccess(final JsonListener callback) {
        if (callback != null) {
            callbacks.add(new RequestCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    callback.call(json);
                }
            });
        }
        return this;
    }

    /** 添加请求参数 */
    public RequestBuilder param(String key, String value) {
        // Behaves like header(): a rejected pair still leaves paramMap allocated.
        paramMap = buildMap(paramMap, key, value);
        return this;
    }

    /** 添加请求参数 */
    public RequestBuilder params(String... kv) {
        paramMap = buildMap(paramMap, kv);
        return this;
    }

    /** 添加请求参数 */
    public RequestBuilder params(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }
            paramMap.putAll(map);
        }
        return this;
    }

    /** 添加请求参数 */
    public RequestBuilder params(MapProvider provider) {
        if (provider != null) {
            params(provider.get());
        }
        return this;
    }

    /** 构建请求 */
    public JsonObjectRequest request() {
        if (headerMap != null && !headerMap.isEmpty()) {
            // The member returns the live headerMap field, so the merge in
            // CompositeCallback.getHeaders reads the map at that moment. Its own list is empty, so
            // lifecycle events passed to it do nothing.
            callbacks.add(new CompositeCallback() {
                @Override
                public Map<String, String> getHeaders() {
                    return headerMap;
                }
            });
        }
        if (paramMap != null && !paramMap.isEmpty()) {
            callbacks.add(new CompositeCallback() {
                @Override
                public Map<String, String> getParams() {
                    return paramMap;
                }
            });
        }
        // Returns whatever RequestManager builds from the collected settings.
        return RequestManager.getInstance().executeNetworkInvoke(url, method, callbacks, tag, isSilent);
    }

    /** 设置请求标签 */
    public RequestBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Fans out to its members in the order they were added; the header and parameter members added
     * by request() come last.
     */
    private static class CompositeCallback extends RequestCallback {
        private final List<RequestCallback> callbacks = new ArrayList<>();

        void add(RequestCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Maps are merged in registration order, so a later member overwrites an earlier key.
            // For example, a listener reporting a=1 and a headerMap holding a=2 yield a=2. If
            // nothing is merged, RequestCallback's default applies.
            if (!callbacks.isEmpty()) {
                Map<String, String> headers = new HashMap<>();
                Map<String, String> h;
                for (RequestCallback callback : callbacks) {
                    h = callback.getHeaders();
                    if (h != null && !h.isEmpty()) {
                        headers.putAll(h);
                    }
                }
                if (!headers.isEmpty()) {
                    return headers;
                }
            }
            return super.getHeaders();
        }

        @Override
        public Map<String, String> getParams() {
            // Merges the same way as getHeaders: later members win, and the RequestCallback
            // default is used when nothing is merged.
            if (!callbacks.isEmpty()) {
                Map<String, String> params = new HashMap<>();
                Map<String, String> p;
                for (RequestCallback callback : callbacks) {
                    p = callback.getParams();
                    if (p != null && !p.isEmpty()) {
                        params.putAll(p);
                    }
                }
                if (!params.isEmpty()) {
                    return params;
                }
            }
            return super.getParams();
        }

        @Override
        public void onFailed(int statusCode, String error) {
            // Each event is passed to every member; the map-supplying members have empty lists and
            // ignore it.
            if (!callbacks.isEmpty()) {
                for (RequestCallback callback : callbacks) {
                    callback.onFailed(statusCode, error);
                }
            }
        }

        @Override
        public void onFinished() {
            if (!callbacks.isEmpty()) {
                for (RequestCallback callback : callbacks) {
                    callback.onFinished();
                }
            }
        }

        @Override
        public void onPreExecute() {
            if (!callbacks.isEmpty()) {
                for (RequestCallback callback : callbacks) {
                    callback.onPreExecute();
                }
            }
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (!callbacks.isEmpty()) {
                for (RequestCallback callback : callbacks) {
                    callback.onSuccess(json);
                }
            }
        }
    }

    /**
     * Read once, when it is passed to headers() or params().
     */
    public interface MapProvider {
        Map<String, String> get();
    }

    public interface BaseResponseListener {
        void call(BaseResponse resp);
    }

    public interface JsonListener {
        void call(JSONObject json);
    }

    public interface FinishedListener {
        void call();
    }

    public interface PreExecuteListener {
        void call();
    }

    public interface FailureListener {
        void call(int statusCode, String error);
    }
}
