/*
 * Turns each Volley request into one synchronous OkHttp call. build copies the url, headers,
 * method and body into an okhttp3 request. performRequest runs it on a client derived from the
 * shared one, using the request's own timeout, and copies the status, headers and whole body into
 * a NetworkResponse. A reply outside 2xx and a transport failure each become the matching
 * VolleyError, so Volley's retry and error handling see the usual types.
 */
package qsbk.app.core.net.okhttp;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's network on the app's OkHttp client, so api calls share its connections and DNS. A reply
 * outside 2xx comes back as ClientError (4xx) or ServerError with its body; no reply as
 * TimeoutError or NoConnectionError.
 */
public class OkHttpStack implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // elapsedRealtime is monotonic, so the network time stored in the response is not thrown
        // off by wall-clock changes; it spans building the request, the call and reading the whole
        // body.
        long start = SystemClock.elapsedRealtime();
        okhttp3.Request okRequest;
        try {
            // An AuthFailureError from getHeaders or getBody is itself a VolleyError and passes
            // through unchanged; a url that OkHttp rejects throws IllegalArgumentException, and a
            // null header map makes a NullPointerException, and both are reported as no
            // connection.
            okRequest = build(request);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new NoConnectionError(e);
        }
        int timeout = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool, dispatcher and DNS, so only the
        // timeouts differ: all three take the request's value (e.g. 5000 ms for connect, read and
        // write alike), and in OkHttp a value of 0 means no timeout.
        OkHttpClient client = OkHttpNetwork.getOkHttpClient().newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        try (Response response = client.newCall(okRequest).execute()) {
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            ResponseBody body = response.body();
            // bytes() reads the whole body into memory; a missing body becomes an empty array,
            // never null, so the NetworkResponse always has data.
            byte[] data = body != null ? body.bytes() : new byte[0];
            NetworkResponse networkResponse = new NetworkResponse(response.code(), data, false,
                    SystemClock.elapsedRealtime() - start, headers);
            if (response.isSuccessful()) {
                return networkResponse;
            }
            // These errors are not IOExceptions, so the catches below don't turn them into
            // connection errors. Only 400–499 gives ClientError; every other status outside 2xx,
            // e.g. 304 or 503, gives ServerError, and both carry the reply body.
            throw response.code() >= 400 && response.code() < 500
                    ? new ClientError(networkResponse) : new ServerError(networkResponse);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it has to be caught before the general
            // case; a timeout while reading the body also lands here.
            throw new TimeoutError();
        } catch (IOException e) {
            throw new NoConnectionError(e);
        }
    }

    private static okhttp3.Request build(Request<?> request) throws AuthFailureError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                // OkHttp's header() rejects null names and values, so those entries are skipped
                // instead of failing the build.
                builder.header(header.getKey(), header.getValue());
            }
        }
        byte[] body = request.getBody();
        // With no body the media type is null and an empty array is sent, so POST, PUT and PATCH
        // still get the non-null body OkHttp requires for them.
        RequestBody requestBody = RequestBody.create(body != null ? MediaType.parse(request.getBodyContentType()) : null,
                body != null ? body : new byte[0]);
        switch (request.getMethod()) {
            case Request.Method.POST:
                builder.post(requestBody);
                break;
            case Request.Method.PUT:
                builder.put(requestBody);
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody);
                break;
            case Request.Method.DELETE:
                // DELETE sends a body only when the Volley request has one, and otherwise goes out
                // body-less.
                builder.delete(body != null ? requestBody : null);
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            default:
                // Every other method code, GET and the deprecated GET-or-POST included, goes out
                // as a plain GET without a body.
                builder.get();
                break;
        }
        return builder.build();
    }
}
