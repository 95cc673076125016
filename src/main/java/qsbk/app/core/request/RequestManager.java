package qsbk.app.core.request;

import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import qsbk.app.core.R;
import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.net.okhttp.OkHttpStack;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.EncryptUtils;
import qsbk.app.core.util.ToastUtils;

/**
 * The app's HTTP layer: Volley requests run on the shared OkHttp client (OkHttpStack).
 * Reply: a JSON object {"err": 0, "err_msg": "", ...payload keys...}; err 0 goes to
 * RequestCallback.onSuccess(object), any other err to onFailed(err, err_msg), and a failure without a
 * JSON reply to onFailed(HTTP status, or -1 with no usable reply, and a message); onFinished follows.
 * Unless the call passes silent = true, a refusal's err_msg (or the network message) is toasted.
 * Request: the url's production domain is swapped for the one in use (ApiUrls.resolve); GET/DELETE
 * params go into the query, POST/PUT params form-encoded into the body; the query always carries
 * "ts" (unix seconds) and "sign" = md5 of every param sorted by key as "k=v" joined by "&", followed
 * by the salt (LIVE_SALT on a live subdomain, else the api salt). Headers: App-Version, Channel,
 * Device-Id, and on the app's own domains the logged-in user's Uid, Origin and Token.
 */
public class RequestManager {
    public static final String LIVE_SALT = "YOUR_LIVE_SALT";
    private static final String API_SALT = "YOUR_API_SALT";
    private static final int TIMEOUT_MS = 15000;

    private static RequestManager sInstance;

    private final RequestQueue mQueue;

    private RequestManager() {
        mQueue = new RequestQueue(new NoCache(), new OkHttpStack());
        mQueue.start();
    }

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public JsonObjectRequest get(String url, RequestCallback callback) {
        return get(url, callback, null, false);
    }

    public JsonObjectRequest get(String url, RequestCallback callback, String tag) {
        return get(url, callback, tag, false);
    }

    /** silent: a failure without a reply from the server shows no toast. */
    public JsonObjectRequest get(String url, RequestCallback callback, String tag, boolean silent) {
        return executeNetworkInvoke(url, Request.Method.GET, callback, tag, silent);
    }

    public JsonObjectRequest post(String url, RequestCallback callback) {
        return post(url, callback, null, false);
    }

    public JsonObjectRequest post(String url, RequestCallback callback, String tag) {
        return post(url, callback, tag, false);
    }

    public JsonObjectRequest post(String url, RequestCallback callback, String tag, boolean silent) {
        return executeNetworkInvoke(url, Request.Method.POST, callback, tag, silent);
    }

    public JsonObjectRequest delete(String url, RequestCallback callback) {
        return delete(url, callback, null);
    }

    public JsonObjectRequest delete(String url, RequestCallback callback, String tag) {
        return executeNetworkInvoke(url, Request.Method.DELETE, callback, tag, false);
    }

    /** Sends the request (method: Volley's Request.Method) and reports to callback on the main thread. */
    public JsonObjectRequest executeNetworkInvoke(String url, int method, final RequestCallback callback, String tag, final boolean silent) {
        callback.onPreExecute();
        Map<String, String> params = callback.getParams();
        String requestUrl = ApiUrls.resolve(url);
        requestUrl = convertParams(requestUrl, params, method, getSaltBySubdomain(requestUrl));

        Map<String, String> headers = getDefaultWebHeaders(requestUrl);
        Map<String, String> extraHeaders = callback.getHeaders();
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }

        ApiRequest request = new ApiRequest(method, requestUrl, headers, isBodyMethod(method) ? params : null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int err = response.optInt("err");
                        if (err == 0) {
                            callback.onSuccess(response);
                        } else {
                            if (!silent) {
                                ToastUtils.Short(response.optString("err_msg"));
                            }
                            callback.onFailed(err, response.optString("err_msg"));
                        }
                        callback.onFinished();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliverError(error, callback, silent);
                    }
                });
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        mQueue.add(request);
        return request;
    }

    private static void deliverError(VolleyError error, RequestCallback callback, boolean silent) {
        NetworkResponse networkResponse = error.networkResponse;
        int code = -1;
        String msg = null;
        if (networkResponse != null) {
            if (networkResponse.statusCode >= 300) {
                code = networkResponse.statusCode;
            }
            msg = "HTTP " + networkResponse.statusCode;
            try {
                JSONObject json = new JSONObject(new String(networkResponse.data, StandardCharsets.UTF_8));
                if (json.has("err")) {
                    code = json.optInt("err");
                    msg = json.optString("err_msg");
                }
            } catch (Exception notJson) {
                // the reply carried no error object; the HTTP status stands
            }
        } else {
            msg = AppHelper.getString(R.string.network_not_well);
        }
        if (!silent) {
            ToastUtils.Short(msg);
        }
        callback.onFailed(code, msg);
        callback.onFinished();
    }

    private static boolean isBodyMethod(int method) {
        return method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH;
    }

    /**
     * Signs url: params (GET/DELETE: added to the query; POST/PUT: only signed, they travel in the
     * body), a fresh "ts" and "sign" (see the class comment). An old "sign" in url is replaced.
     */
    public static String convertParams(String url, Map<String, String> params, int method, String salt) {
        if (url == null) {
            return null;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        int mark = url.indexOf('?');
        String path = mark >= 0 ? url.substring(0, mark) : url;
        Map<String, String> query = new LinkedHashMap<>();
        if (mark >= 0) {
            for (String pair : url.substring(mark + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                query.put(decode(eq >= 0 ? pair.substring(0, eq) : pair), eq >= 0 ? decode(pair.substring(eq + 1)) : "");
            }
        }
        query.remove("sign");
        boolean inBody = isBodyMethod(method);
        if (!inBody) {
            putNonNull(query, params);
        }
        query.put("ts", String.valueOf(System.currentTimeMillis() / 1000));

        Map<String, String> signed = new TreeMap<>(query);
        if (inBody) {
            putNonNull(signed, params);
        }
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
            }
            plain.append(entry.getKey()).append('=').append(entry.getValue());
        }
        plain.append(salt != null ? salt : "");
        query.put("sign", EncryptUtils.encryptMD5(plain.toString()));
        return path + "?" + encode(query) + fragment;
    }

    /** The salt for url's server: LIVE_SALT when a label of its host is "live", else the api salt. */
    public static String getSaltBySubdomain(String url) {
        String host = hostOf(url);
        if (host != null) {
            for (String label : host.split("\\.")) {
                if ("live".equals(label)) {
                    return LIVE_SALT;
                }
            }
        }
        return API_SALT;
    }

    /**
     * A url on the app's own domains is moved to the domain in use and signed (so it differs from
     * the one passed in); any other url comes back as it is.
     */
    public static String handleRequestUrl(String url) {
        if (!ApiUrls.isAppUrl(url)) {
            return url;
        }
        String resolved = ApiUrls.resolve(url);
        return convertParams(resolved, null, Request.Method.GET, getSaltBySubdomain(resolved));
    }

    /** Headers for a page load; withUser (the page is the app's own) adds the logged-in user's identity. */
    public static Map<String, String> getDefaultWebHeaders(boolean withUser) {
        Map<String, String> headers = new HashMap<>();
        putHeader(headers, "App-Version", DeviceUtils.getAppVersionName());
        putHeader(headers, "Channel", DeviceUtils.getChannel());
        putHeader(headers, "Device-Id", DeviceUtils.getDeviceId());
        UserInfoProvider provider = AppHelper.getInstance().getUserInfoProvider();
        if (withUser && provider != null && provider.isLogin()) {
            putHeader(headers, "Uid", provider.getUserIdStr());
            putHeader(headers, "Origin", provider.getUserOriginStr());
            putHeader(headers, "Token", provider.getToken());
        }
        return headers;
    }

    /** Headers for a request to url: the user's identity only goes to the app's own domains. */
    public static Map<String, String> getDefaultWebHeaders(String url) {
        return getDefaultWebHeaders(ApiUrls.isAppUrl(url));
    }

    private static void putHeader(Map<String, String> headers, String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    private static void putNonNull(Map<String, String> target, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    target.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        int scheme = url.indexOf("://");
        String host = scheme >= 0 ? url.substring(scheme + 3) : url;
        for (char end : new char[]{'/', '?', '#', ':'}) {
            int i = host.indexOf(end);
            if (i >= 0) {
                host = host.substring(0, i);
            }
        }
        return host.toLowerCase();
    }

    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** A JSON request whose params, when it has a body, are sent form-encoded. */
    private static class ApiRequest extends JsonObjectRequest {
        private final Map<String, String> mHeaders;
        private final Map<String, String> mBodyParams;

        ApiRequest(int method, String url, Map<String, String> headers, Map<String, String> bodyParams,
                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, null, listener, errorListener);
            mHeaders = headers;
            mBodyParams = new LinkedHashMap<>();
            putNonNull(mBodyParams, bodyParams);
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        protected Map<String, String> getParams() {
            return mBodyParams;
        }

        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }

        @Override
        public byte[] getBody() {
            if (!isBodyMethod(getMethod())) {
                return null;
            }
            return encode(mBodyParams).getBytes(StandardCharsets.UTF_8);
        }
    }
}
