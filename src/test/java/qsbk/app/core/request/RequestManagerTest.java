/*
 * Exercises RequestManager and RequestBuilder against LoopbackHttp as a signed-in user with origin
 * 2, id 42 and token tok-42. Tests point the API or live domain at the loopback base and send a
 * request. They take the recorded request with http.next(), then wait for the callback with
 * runUntil. The local sign helper recomputes the expected signature from what was recorded, so
 * signing is checked without fixed values. Further tests cover failure codes and toasts for HTTP
 * errors and unreachable servers, and how signed, web and socket URLs are rewritten.
 */
package qsbk.app.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qsbk.app.JobSetup.runUntil;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import qsbk.app.JobSetup;
import qsbk.app.core.R;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class RequestManagerTest {
    private LoopbackHttp http;

    @Before
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "test");
        JobSetup.freshSettings();
        User me = new User();
        me.origin = 2;
        me.origin_id = 42;
        // This user's id and token come back as the Uid and Token headers.
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(me, "tok-42"));
        http = new LoopbackHttp();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void requestGoesToTheDomainInUseSignedAndItsReplyIsParsed() throws Exception {
        ApiUrls.setApiDomain(http.base());
        http.reply = "{\"err\":0,\"err_msg\":\"\",\"duration\":30,\"data\":[{\"origin\":2,\"origin_id\":7,\"name\":\"a\"}]}";
        final BaseResponse[] got = new BaseResponse[1];
        // The param pairs travel in the GET query alongside the added ts and sign.
        RequestBuilder.url(ApiUrls.FEED_LIST)
                .params("cate", "newest", "gender", "A")
                .onSuccess((RequestBuilder.BaseResponseListener) response -> got[0] = response)
                .request();

        LoopbackHttp.Seen seen = http.next();
        runUntil(() -> got[0] != null);
        assertEquals("GET", seen.method);
        assertEquals("/v1/feed/list", seen.path);
        assertEquals("newest", seen.query.get("cate"));
        assertTrue(seen.query.containsKey("ts"));
        // For a GET, the signature covers the query alone.
        assertEquals(sign(seen.query, null, "YOUR_API_SALT"), seen.query.get("sign"));
        assertEquals("tok-42", seen.headers.get("Token"));
        assertEquals("42", seen.headers.get("Uid"));

        assertEquals(30, got[0].getSimpleDataLong("duration"));
        List<User> users = got[0].getListResponse("data", new TypeToken<List<User>>() {});
        assertEquals(7, users.get(0).getOriginId());
        assertEquals("a", users.get(0).getName());
    }

    @Test
    public void postSendsAFormBodyAndAnErrorReplyFails() throws Exception {
        ApiUrls.setLiveDomain(http.base());
        // The HTTP status is 200, but err -1505 routes the call to onFailed with err and err_msg.
        http.reply = "{\"err\":-1505,\"err_msg\":\"余额不足\"}";
        final Object[] failed = new Object[2];
        final boolean[] flags = new boolean[2]; // success, finished
        RequestManager.getInstance().post(ApiUrls.LIVE_MARKET_BUY, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                // A TreeMap keeps keys sorted. The value "a b&c" shows that spaces and ampersands
                // survive form encoding.
                Map<String, String> params = new TreeMap<>();
                params.put("gift_id", "3");
                params.put("note", "a b&c");
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                flags[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
                failed[0] = code;
                failed[1] = msg;
            }

            @Override
            public void onFinished() {
                flags[1] = true;
            }
        }, "buy", true);

        LoopbackHttp.Seen seen = http.next();
        runUntil(() -> flags[1]);
        assertEquals("POST", seen.method);
        assertEquals("3", seen.form.get("gift_id"));
        assertEquals("a b&c", seen.form.get("note"));
        // POST params go only in the form body, not the query.
        assertFalse(seen.query.containsKey("gift_id"));
        // For a POST, the signature spans the query and the form together.
        assertEquals(sign(seen.query, seen.form, "YOUR_API_SALT"), seen.query.get("sign"));
        assertFalse(flags[0]);
        assertEquals(-1505, failed[0]);
        assertEquals("余额不足", failed[1]);
    }

    @Test
    public void failuresWithoutAJsonReply() throws Exception {
        ApiUrls.setApiDomain(http.base());
        // A 500 status with a body that is not JSON.
        http.status = 500;
        http.reply = "oops";
        final Object[] failed = new Object[2];
        RequestManager.getInstance().get(ApiUrls.USER_QUERY, failure(failed), "q", true);
        runUntil(() -> failed[0] != null);
        assertEquals(500, failed[0]);
        // When the tag and true are passed, no toast is shown. The plain call below does show one.
        assertEquals(0, ShadowToast.shownToastCount());
        // not silent: the refusal is told
        failed[0] = null;
        RequestManager.getInstance().get(ApiUrls.USER_QUERY, failure(failed));
        runUntil(() -> failed[0] != null);
        // For an HTTP error without JSON, the message is "HTTP " plus the status.
        assertEquals("HTTP 500", failed[1]);
        assertEquals(1, ShadowToast.shownToastCount());

        // Once the server has stopped, the connection fails: code -1 with the network_not_well
        // text. With the tag and true passed, the toast count stays at 1.
        http.stop();
        failed[0] = null;
        RequestManager.getInstance().get(ApiUrls.USER_QUERY, failure(failed), "q", true);
        runUntil(() -> failed[0] != null);
        assertEquals(-1, failed[0]);
        assertEquals(AppHelper.getString(R.string.network_not_well), failed[1]);
        assertEquals(1, ShadowToast.shownToastCount());

        failed[0] = null;
        RequestManager.getInstance().get(ApiUrls.USER_QUERY, failure(failed));
        runUntil(() -> failed[0] != null);
        // The plain call raises a toast again, bringing the count to 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void signingAndUrlHandling() throws Exception {
        Map<String, String> params = new TreeMap<>();
        params.put("room_id", "9");
        params.put("skip", null);
        // The socket URL keeps a=1 and its "#top" fragment. The old sign is replaced, the null
        // param is skipped, room_id is added, and the result is signed again with LIVE_SALT.
        String url = RequestManager.convertParams("wss://h.example/access?a=1&sign=old#top", params, 0, RequestManager.LIVE_SALT);
        assertTrue(url.startsWith("wss://h.example/access?"));
        assertTrue(url.endsWith("#top"));
        Map<String, String> query = queryOf(url);
        assertEquals("1", query.get("a"));
        assertEquals("9", query.get("room_id"));
        assertFalse(query.containsKey("skip"));
        assertEquals(sign(query, null, RequestManager.LIVE_SALT), query.get("sign"));

        // A host with a live subdomain takes LIVE_SALT, while the feed list URL takes a different
        // salt.
        assertEquals(RequestManager.LIVE_SALT, RequestManager.getSaltBySubdomain("https://test3.live.remix.example/x"));
        assertFalse(RequestManager.LIVE_SALT.equals(RequestManager.getSaltBySubdomain(ApiUrls.FEED_LIST)));

        ApiUrls.setApiDomain(http.base());
        // A URL on the default API domain moves to the domain in use, with ts and sign appended
        // after its existing query. A foreign host is returned unchanged.
        String page = RequestManager.handleRequestUrl(ApiUrls.API_DOMAIN + "/h5/rank?package=p");
        assertTrue(page, page.startsWith(http.base() + "/h5/rank?package=p&ts="));
        assertTrue(queryOf(page).containsKey("sign"));
        String foreign = "https://elsewhere.example/page?x=1";
        assertEquals(foreign, RequestManager.handleRequestUrl(foreign));

        // Default web headers carry the token only for pages on the app's own domain.
        assertEquals("tok-42", RequestManager.getDefaultWebHeaders(page).get("Token"));
        assertNull(RequestManager.getDefaultWebHeaders(foreign).get("Token"));
    }

    private static RequestCallback failure(final Object[] failed) {
        return new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                // The message is stored before the code because tests poll failed[0], so the
                // message is already set when the wait ends.
                failed[1] = msg;
                failed[0] = code;
            }
        };
    }

    private static Map<String, String> queryOf(String url) throws Exception {
        // Takes the text between '?' and '#'. Keys are kept raw and values are URL-decoded.
        String query = url.substring(url.indexOf('?') + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        Map<String, String> map = new TreeMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** md5 of every param but sign, sorted by key as k=v joined by &, then the salt. */
    private static String sign(Map<String, String> query, Map<String, String> form, String salt) throws Exception {
        // The TreeMap sorts keys for the join. A form value overrides a query value with the same
        // key, and the sign itself is excluded.
        Map<String, String> all = new TreeMap<>(query);
        if (form != null) {
            all.putAll(form);
        }
        all.remove("sign");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        plain.append(salt);
        byte[] digest = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as positive, and %032x pads it to 32 hex digits, so
        // a digest starting with byte 0x0a keeps its leading "0a".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
