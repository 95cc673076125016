/*
 * Exercises WebActivity's handling of page prompts. setUp builds the activity for a page under
 * ApiUrls.API_DOMAIN with a signed-out SignedInUser, then takes the WebView's WebChromeClient.
 * prompt() feeds a message to that client's onJsPrompt and idles the main looper so posted work
 * runs. Replies to the page are read from the WebView's last evaluated JavaScript, and their two
 * arguments are parsed as JSON. The tests cover opening a plugin screen, a plugin's result, an
 * unknown plugin, a page's answer to reqWeb, close, and ordinary prompts.
 */
package qsbk.app.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebChromeClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import qsbk.app.core.R;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.WebActivity;

/** The page's native calls (prompt "__native_call=>{json}") through WebActivity to the plugins, and the answers back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class WebBridgeTest {
    /**
     * Under the app's API domain, unlike the other-site URL in the first test, which reaches no
     * plugin.
     */
    private static final String PAGE = ApiUrls.API_DOMAIN + "/activity/index.html";

    private WebActivity activity;
    private QsbkWebView webView;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.init(app, 2, "go!live!", "test");
        // Installed before the activity is built, with no user and no token.
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(null, null));
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", PAGE);
        // setup() takes the activity through create, start and resume, so the WebView and its
        // WebChromeClient exist for the next lines.
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
        chrome = shadowOf(webView).getWebChromeClient();
    }

    private boolean prompt(String message) throws Exception {
        return prompt(PAGE, message);
    }

    private boolean prompt(String page, String message) throws Exception {
        // The page URL is passed as the prompt's origin, which the other-site check relies on; the
        // return value says whether the client claimed the prompt.
        boolean handled = chrome.onJsPrompt(webView, page, message, "", PageRuntime.promptResult());
        // Lets work the activity posts to the main thread, such as starting a screen or answering
        // the page, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The arguments the page's Interface.onNativeResp(header, resp) was last called with. */
    private JSONObject[] lastNativeResp() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull("nothing was sent to the page", js);
        assertTrue(js, js.startsWith("Interface.onNativeResp("));
        // Strips the call prefix and the closing parenthesis, then wraps the rest in brackets so
        // the two comma-separated arguments parse as one JSON array; each element is then parsed
        // again as an object.
        String args = js.substring("Interface.onNativeResp(".length(), js.length() - 1);
        org.json.JSONArray array = new org.json.JSONArray("[" + args + "]");
        return new JSONObject[]{new JSONObject(array.getString(0)), new JSONObject(array.getString(1))};
    }

    @Test
    public void thePagesCallOpensThePluginsScreen() throws Exception {
        // another site's page (a link followed) reaches no plugin
        assertTrue(prompt("https://m.example.test/activity/index.html", "__native_call=>{\"modul\":\"noble\",\"method\":\"open_noble\",\"header\":{\"callbackId\":\"2\"}}"));
        // The prompt is still claimed (true) but starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(prompt("__native_call=>{\"modul\":\"noble\",\"method\":\"open_noble\",\"header\":{\"callbackId\":\"3\"}}"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Only the started component's class name is checked.
        assertEquals("qsbk.app.live.ui.noble.NobleActivity", started.getComponent().getClassName());
    }

    @Test
    public void thePluginsResultReachesThePagesCallback() throws Exception {
        prompt("__native_call=>{\"modul\":\"charge\",\"method\":\"charge\",\"params\":{},\"header\":{\"callbackId\":\"7\"}}");
        // The charge plugin starts the recharge screen for a result; feeding RESULT_OK back then
        // answers the page's callback 7.
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("qsbk.app.pay.ui.RechargeActivity", pay.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject[] resp = lastNativeResp();
        assertEquals("7", resp[0].getString("callbackId"));
        // Success is status 0, with the charge_success text as data.
        assertEquals(0, resp[1].getInt("status"));
        assertEquals(activity.getString(R.string.charge_success), resp[1].getString("data"));
    }

    @Test
    public void anUnknownPluginAnswersTheCallbackWithAnError() throws Exception {
        prompt("__native_call=>{\"modul\":\"nope\",\"method\":\"go\",\"header\":{\"callbackId\":\"9\"}}");

        JSONObject[] resp = lastNativeResp();
        assertEquals("9", resp[0].getString("callbackId"));
        // An unknown module answers with status 1 and a msg naming it.
        assertEquals(1, resp[1].getInt("status"));
        assertEquals("model:nope is not exist...", resp[1].getString("msg"));
    }

    @Test
    public void thePagesAnswerToANativeRequestReachesItsCallback() throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        // Native asks the page something: reqWeb evaluates Interface.reqWeb with a header holding
        // a new callbackId, then the method name.
        activity.reqWeb("getInfo", PAGE, "{\"k\":1}", resp -> answer[0] = resp);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("Interface.reqWeb("));
        org.json.JSONArray args = new org.json.JSONArray("[" + js.substring("Interface.reqWeb(".length(), js.length() - 1) + "]");
        assertEquals("getInfo", args.getString(1));
        // The callbackId the app generated is read back so the page's reply can name it.
        String callbackId = new JSONObject(args.getString(0)).getString("callbackId");

        // The page's reply: method onWebResp with no modul, the same callbackId, and a resp that
        // reaches the lambda passed to reqWeb.
        prompt("__native_call=>{\"method\":\"onWebResp\",\"header\":{\"callbackId\":\"" + callbackId + "\"},\"resp\":{\"name\":\"a\"}}");

        assertEquals("a", answer[0].getString("name"));
    }

    @Test
    public void aCloseCallEndsThePageAndOtherPromptsAreLeftToTheWebView() throws Exception {
        // Without the __native_call=> prefix, onJsPrompt returns false, leaving the prompt to the
        // WebView, and the activity keeps running.
        assertFalse(prompt("what is your name?"));
        assertFalse(activity.isFinishing());

        // close needs no modul or callbackId.
        prompt("__native_call=>{\"method\":\"close\"}");
        assertTrue(activity.isFinishing());
    }
}
