package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import qsbk.app.core.request.RequestManager;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.receiver.PushHandler;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SchemeRedirectActivity;
import qsbk.app.remix.ui.SettingAboutActivity;
import qsbk.app.remix.ui.feed.FeedActivity;
import qsbk.app.remix.ui.login.RecommendFollowActivity;
import standin.server.Store;

/** The ways into the app besides its launcher: its pages, its links, a tapped push, and the screen a new account lands on. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobTest extends AppScreens {

    @Test
    public void theAgreementPrivacyAndRulesPagesOpenFromTheServer() throws Exception {
        Activity about = open(new Intent(app(), SettingAboutActivity.class));
        int[] rows = {R.id.rl_user_protocol, R.id.rl_privacy_policy, R.id.rl_community_protocol};
        String[] titles = {"User agreement", "Privacy policy", "Live room rules"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent page = nextStarted();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            String url = RequestManager.handleRequestUrl(page.getStringExtra("url")); // as the page loads it
            assertTrue(url, url.startsWith(server.httpBase()));
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + titles[i] + "</h1>"));
            }
        }
    }

    @Test
    public void theAppsLinksOpenTheirScreens() throws Exception {
        Activity redirect = open(link("remix://video?video_id=7"));
        Intent video = nextStarted();
        assertEquals(FeedActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(redirect.isFinishing());

        open(link("remix://main?tab=message"));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("message", main.getStringExtra("tab"));
    }

    @Test
    public void aPushTappedWhileTheAppIsClosedOpensItsTarget() throws Exception {
        signedUpEarlier("13900001501");
        signInWithCode("13900001501");
        ranBefore();
        PushHandler.processPushClicked(app(), new JSONObject().put("type", "daily_recommend")
                .put("extra", new JSONObject().put("redirect_id", "7").toString()).toString());
        Activity splash = openNext(); // the push's intent starts the app at its splash
        runUntil(splash::isFinishing);
        Activity main = openNext();
        assertEquals(MainActivity.class, main.getClass());
        Intent target = nextStarted();
        assertEquals(FeedActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("7", String.valueOf(target.getExtras().get("videoId")));

        // a message-centre push opens the 消息 tab
        PushHandler.processPushClicked(app(), new JSONObject().put("extra", new JSONObject().put("redirect_type", "msgcenter").toString()).toString());
        Activity again = openNext();
        runUntil(again::isFinishing);
        MainActivity messages = (MainActivity) openNext();
        assertTrue(messages.getSupportFragmentManager().findFragmentByTag("message").isVisible());
    }

    @Test
    public void aNewAccountIsOfferedUsersToFollow() throws Exception {
        Store.User popular = signUp("13900001502");
        Store.User fan = signUp("13900001503");
        server.store().follow(fan, popular);
        signInWithCode("13900001504"); // a new account
        Activity main = open(startApp());
        assertEquals(MainActivity.class, main.getClass());
        Activity offer = openNext();
        assertEquals(RecommendFollowActivity.class, offer.getClass());
        runUntil(() -> texts(offer.getWindow().getDecorView()).containsAll(java.util.List.of(popular.name, fan.name)));

        offer.findViewById(R.id.tv_enter).performClick();
        long me = AccountManager.getInstance().getUserId();
        runUntil(() -> server.store().follows(me, popular.id) && server.store().follows(me, fan.id));
    }

    /** The intent Android makes of a tapped link of the app's. */
    private static Intent link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app().getPackageName());
        ResolveInfo found = app().getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeRedirectActivity.class.getName(), found.activityInfo.name);
        return view.setClassName(app(), found.activityInfo.name);
    }
}
