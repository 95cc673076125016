/*
 * Checks how ApiUrls chooses, stores and applies its domains. The first test switches the API
 * domain to a test host built from TEST_DOMAIN and checks that the environment name and resolved
 * URLs follow. It then finds the value stored under api_domain in the shared preferences, reads
 * the settings again and finds it still in force, and switches back. The second test points
 * DomainConfigManager at a loopback server whose reply lists new api, live and upload domains.
 * Each one is then applied, with https added to bare live host names.
 */
package qsbk.app.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qsbk.app.JobSetup.runUntil;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import qsbk.app.JobSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.util.DomainConfigManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class DomainSwitchTest {
    private LoopbackHttp http;

    @Before
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "test");
        JobSetup.freshSettings();
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(new User(), null));
        http = new LoopbackHttp();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void testEnvironmentSwitchIsStoredAndReadAfterARestart() throws Exception {
        assertFalse(ApiUrls.isInTestEnvironment());
        assertEquals("online", ApiUrls.getEnv());

        // Replaces "test1" in TEST_DOMAIN with "test4", which getEnv then reports as the
        // environment name.
        String test4 = ApiUrls.TEST_DOMAIN.replace("test1", "test4");
        ApiUrls.setApiDomain(test4);
        ApiUrls.setPayDomain("https://pay.service.example/paytest");
        assertTrue(ApiUrls.isInTestEnvironment());
        assertEquals("test4", ApiUrls.getEnv());
        // USER_INFO is formatted with id 5 and resolved against the current API domain.
        assertEquals(test4 + "/v1/user/5/info", ApiUrls.resolve(String.format(ApiUrls.USER_INFO, 5L)));
        // Pay paths resolve against the pay domain, and resolving an already resolved URL leaves
        // it unchanged.
        assertEquals("https://pay.service.example/paytest/v1/pay/balance", ApiUrls.resolve(ApiUrls.resolve(ApiUrls.GET_BALANCE)));

        // a restart: the settings file is read again
        assertEquals(test4, RuntimeEnvironment.getApplication()
                .getSharedPreferences("qsbk_app_core_prefs", Context.MODE_PRIVATE).getString("api_domain", null));
        // Settings are read again from the stored file, and the test domain is still in use.
        JobSetup.freshSettings();
        assertEquals(test4, ApiUrls.getApiDomain());

        ApiUrls.setApiDomain(ApiUrls.API_DOMAIN);
        assertFalse(ApiUrls.isInTestEnvironment());
        // On the default API domain, resolve returns FEED_LIST unchanged.
        assertEquals(ApiUrls.FEED_LIST, ApiUrls.resolve(ApiUrls.FEED_LIST));
    }

    @Test
    public void domainConfigSwitchesTheDomains() throws Exception {
        String confUrl = http.base() + "/v1/domain/conf";
        DomainConfigManager.setDefaultUrl(confUrl);
        http.reply = "{\"err\":0,\"domain\":{\"api\":\"" + http.base() + "\",\"live\":\"live2.remix.example\","
                + "\"upload\":\"up2.remix.example\"}}";

        // The refresh finishes off the calling thread, so the test takes the recorded request and
        // then waits for the API domain to change.
        DomainConfigManager.refreshDomain();
        LoopbackHttp.Seen seen = http.next();
        runUntil(() -> !ApiUrls.API_DOMAIN.equals(ApiUrls.getApiDomain()));

        assertEquals("/v1/domain/conf", seen.path);
        // The config request carries a sign query parameter.
        assertTrue(seen.query.containsKey("sign"));
        assertEquals(http.base(), ApiUrls.getApiDomain());
        // The bare live host gets https added. The upload cache keeps the bare host, and resolving
        // UPLOAD_FILE adds https.
        assertEquals("https://live2.remix.example", ApiUrls.getLiveDomain());
        assertEquals("up2.remix.example", ApiUrls.getExtensionDomainCache("domain_upload"));
        // The reply names no pay domain, so it stays at its default.
        assertEquals("https://pay.service.example", ApiUrls.getPayDomain());
        assertEquals("https://up2.remix.example/v1/upload", ApiUrls.resolve(ApiUrls.UPLOAD_FILE));
    }
}
