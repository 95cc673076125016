/*
 * Drives a web page end to end under Robolectric, from route to page to plugin answers. setUp
 * serves the fixed PAGE from a JDK HttpServer on the loopback address, and the test points
 * ApiUrls' static domain at that server so the page counts as one of the app's own. The test then
 * opens the /web/common route and polls until the started intent appears. It builds WebActivity
 * from that intent and loads the page through PageRuntime, whose script makes three bridge calls
 * through prompt. Assertions read the started screens from the activity's shadow and the page's
 * answers through eval on Interface.answers. tearDown closes the runtime, stops the server and
 * clears the static domain, in that order.
 */
package qsbk.app.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import qsbk.app.core.R;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.WebActivity;

/**
 * The web page job: route /web/common opens WebActivity on a page served from this machine; the page's
 * script calls plugins through the bridge, a plugin acts, and the answers reach the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class WebPageJobTest {
    /** The page: it keeps each answer of the app under its call's callback id. */
    private static final String PAGE = "<html><head><title>Activity</title></head><body>"
            + "<script>"
            + "var Interface = {answers: {},"
            + "  onNativeResp: function (header, resp) { Interface.answers[JSON.parse(header).callbackId] = JSON.parse(resp); }};"
            + "function callNative(modul, method, params, callbackId) {"
            + "  prompt('__native_call=>' + JSON.stringify({modul: modul, method: method, params: params, header: {callbackId: callbackId}}));"
            + "}"
            + "callNative('noble', 'open_noble', {}, 'noble-1');"
            + "callNative('charge', 'charge', {}, 'charge-1');"
            + "callNative('lottery', 'open', {}, 'bad-1');"
            + "</script></body></html>";

    /**
     * Created fresh in each setUp and stopped in tearDown, so every test gets its own port.
     */
    private HttpServer server;
    /**
     * Written by the server's handler thread and read on the test thread; the AtomicReference
     * makes that hand-off visible across threads. It stays null until the page has been fetched.
     */
    private final AtomicReference<String> pageQuery = new AtomicReference<>();
    /**
     * Assigned only partway through the test, so it is still null if the test fails before then;
     * tearDown checks for that.
     */
    private PageRuntime runtime;

    @Before
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "test");
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(null, null));
        // Port 0 lets the system pick a free port, and a backlog of 0 selects the system default.
        // The port actually bound is read back in the test through server.getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is served. The handler records the raw query string before it answers, so
        // the test can check how the URL was signed.
        server.createContext("/activity/index.html", exchange -> {
            pageQuery.set(exchange.getRequestURI().getQuery());
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The length passed here is the byte count of the UTF-8 body. It must match exactly
            // what is written below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // From here on, requests are handled on the server's own dispatcher thread, not on the
        // test thread.
        server.start();
    }

    @After
    public void tearDown() {
        // Skipped when the test failed before the runtime was built.
        if (runtime != null) {
            runtime.close();
        }
        server.stop(0);
        // The static domain is global state; leaving the loopback site set would make later tests
        // treat it as the app's own.
        ApiUrls.setStaticDomain(null);
    }

    @Test
    public void thePagesScriptCallsPluginsAndGetsTheirAnswers() throws Exception {
        String site = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        ApiUrls.setStaticDomain(site); // the app's own pages
        String url = site + "/activity/index.html";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/web/common").withString("url", url).navigation(from);
        // the route's interceptors run on ARouter's threads, then the screen starts on the main thread
        Intent opened = null;
        // Up to 300 rounds with 10 ms sleeps, about 3 s in total. Each round first drains the main
        // looper so that a posted start can run. If nothing ever starts, opened stays null and the
        // next assertion fails with a NullPointerException.
        for (int i = 0; i < 300 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(from).getNextStartedActivity();
            if (opened == null) {
                Thread.sleep(10);
            }
        }
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the captured intent, so WebActivity receives the url extra set on the route.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
        QsbkWebView webView = web.findViewById(R.id.webview);
        runtime = new PageRuntime(webView);
        runtime.load();
        // Pattern.quote keeps characters in the app name from acting as regex syntax. A matching
        // query looks like "appname=<name>&ts=12345&sign=ab12". The query itself is the failure
        // message.
        assertTrue(pageQuery.get(), pageQuery.get().matches(Pattern.quote("appname=" + web.getString(R.string.app_name)) + "&ts=\\d+&sign=\\w+")); // an own page is signed

        // open_noble opens the noble screen, charge the pay screen (the latest started comes first)
        assertEquals("qsbk.app.pay.ui.RechargeActivity", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals("qsbk.app.live.ui.noble.NobleActivity", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // an unknown plugin: an error answer
        assertEquals("1", runtime.eval("Interface.answers['bad-1'].status"));
        assertEquals("model:lottery is not exist...", runtime.eval("Interface.answers['bad-1'].msg"));
        // charge: the pay screen's result is the page's answer
        ShadowActivity.IntentForResult pay = shadowOf(web).getNextStartedActivityForResult();
        assertEquals("qsbk.app.pay.ui.RechargeActivity", pay.intent.getComponent().getClassName());
        // No answer exists before the pay screen returns, which shows the answer depends on that
        // result.
        assertEquals("undefined", runtime.eval("typeof Interface.answers['charge-1']"));
        shadowOf(web).receiveResult(pay.intent, Activity.RESULT_OK, null);
        // Lets the page's callback run so that the eval calls below can see the new answer.
        runtime.pump();
        assertEquals("0", runtime.eval("Interface.answers['charge-1'].status"));
        assertEquals(web.getString(R.string.charge_success), runtime.eval("Interface.answers['charge-1'].data"));
    }
}
