/*
 * Checks the ways into the app other than its launcher icon. These are the About screen's web
 * pages fetched from the server, the app's own link scheme routed through its redirect screen,
 * push taps that start at the splash screen, and a new account's first steps. Those steps are the
 * follow suggestions, then live rooms entered from the 关注 tab with the free-gift and quick-chat
 * guides. Taps on the guided room go through `touch`, real down/up events sent to the window, so
 * anything drawn over a button receives them just as a finger's would.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

import qsbk.app.core.request.RequestManager;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.receiver.PushHandler;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SchemeRedirectActivity;
import qsbk.app.remix.ui.SettingAboutActivity;
import qsbk.app.remix.ui.feed.FeedActivity;
import qsbk.app.remix.ui.login.RecommendFollowActivity;
import standin.server.Store;

/** The ways into the app besides its launcher: its pages, its links, a tapped push, and the screen a new account lands on (then its first rooms). */
@RunWith(RobolectricTestRunner.class)
public class LinksJobTest extends AppScreens {

    @Test
    public void theAgreementPrivacyAndRulesPagesOpenFromTheServer() throws Exception {
        Activity about = open(new Intent(app(), SettingAboutActivity.class));
        // `rows` and `titles` are paired by index: each row must open a page whose heading is the
        // matching title.
        int[] rows = {R.id.rl_user_protocol, R.id.rl_privacy_policy, R.id.rl_community_protocol};
        String[] titles = {"User agreement", "Privacy policy", "Live room rules"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent page = nextStarted();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            String url = RequestManager.handleRequestUrl(page.getStringExtra("url")); // as the page loads it
            // The URL is fetched for real below, so it must already point at the test server.
            assertTrue(url, url.startsWith(server.httpBase()));
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + titles[i] + "</h1>"));
            }
        }
    }

    @Test
    public void theAppsLinksOpenTheirScreens() throws Exception {
        // The redirect screen forwards the link and closes itself.
        Activity redirect = open(link("remix://video?video_id=7"));
        Intent video = nextStarted();
        assertEquals(FeedActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(redirect.isFinishing());

        open(link("remix://main?tab=message"));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The link's query value reaches the main screen as an extra.
        assertEquals("message", main.getStringExtra("tab"));
    }

    @Test
    public void aPushTappedWhileTheAppIsClosedOpensItsTarget() throws Exception {
        signedUpEarlier("13900001501");
        signInWithCode("13900001501");
        // Marks the app as run before, so the splash started by the push skips the agreement and
        // goes straight on.
        ranBefore();
        PushHandler.processPushClicked(app(), new JSONObject().put("type", "daily_recommend")
                .put("extra", new JSONObject().put("redirect_id", "7").toString()).toString());
        Activity splash = openNext(); // the push's intent starts the app at its splash
        runUntil(splash::isFinishing);
        Activity main = openNext();
        assertEquals(MainActivity.class, main.getClass());
        Intent target = nextStarted();
        assertEquals(FeedActivity.class.getName(), target.getComponent().getClassName());
        // Read through `String.valueOf`, so the check holds whether the id was put as text or as a
        // number.
        assertEquals("7", String.valueOf(target.getExtras().get("videoId")));

        // a message-centre push opens the 消息 tab
        PushHandler.processPushClicked(app(), new JSONObject().put("extra", new JSONObject().put("redirect_type", "msgcenter").toString()).toString());
        Activity again = openNext();
        runUntil(again::isFinishing);
        MainActivity messages = (MainActivity) openNext();
        assertTrue(messages.getSupportFragmentManager().findFragmentByTag("message").isVisible());
    }

    @Test
    public void aNewAccountIsOfferedUsersToFollowAndGuidedToItsFreeGift() throws Exception {
        // The server's tab order for the main screen.
        server.store().launchTabOrder = "[\"live\",\"follow\",\"video\",\"feed\",\"chat\",\"message\",\"me\"]";
        Store.User popular = signUp("13900001502");
        Store.User fan = signUp("13900001503");
        server.store().follow(fan, popular);
        // Two identical lines in the popular anchor's room chat, so the quick-chat guide has a hot
        // word to offer.
        server.store().roomChat.put(onAir(popular).id, java.util.Collections.synchronizedList(new java.util.ArrayList<>(java.util.List.of("主播好", "主播好"))));
        onAir(fan);
        signInWithCode("13900001504"); // a new account
        Activity main = open(startApp());
        assertEquals(MainActivity.class, main.getClass());
        Activity offer = openNext();
        assertEquals(RecommendFollowActivity.class, offer.getClass());
        runUntil(() -> texts(offer.getWindow().getDecorView()).containsAll(java.util.List.of(popular.name, fan.name)));

        offer.findViewById(R.id.tv_enter).performClick();
        long me = AccountManager.getInstance().getUserId();
        // One tap on enter follows every suggested anchor; here both must be followed on the
        // server.
        runUntil(() -> server.store().follows(me, popular.id) && server.store().follows(me, fan.id));

        // its first room, from the 关注 tab: the free-gift guide covers the room but the gift, its
        // first round over; a touch on the gift takes it and ends the guide
        server.store().freeGifts.put(me, new long[]{0, System.currentTimeMillis() - 181_000});
        LivePullActivity room = enterByTouch(main, popular.name);
        // the room's chat has lines: the quick-chat guide over its hot words; one touch on a word says it once
        runUntil(() -> find(room.getWindow().getDecorView(), room.getString(R.string.live_guide_quick_chat)) != null
                && ((android.view.ViewGroup) room.findViewById(R.id.recyclerview)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(room, find(room.findViewById(R.id.chat_label_container), "主播好"));
        // Counts the room's on-screen lines containing the word; after one touch, the chat should
        // hold the two seeded lines plus one sent.
        java.util.function.LongSupplier shown = () -> texts(room.getWindow().getDecorView()).stream().filter(line -> line.contains("主播好")).count();
        runUntil(() -> server.store().roomChat.get(room.getRoomId()).size() >= 3 && shown.getAsLong() >= 1);
        // Two more seconds let any second send land before the counts are checked exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, server.store().roomChat.get(room.getRoomId()).size());
        assertEquals(1, shown.getAsLong());
        View gift = room.findViewById(R.id.ll_free_gift);
        runUntil(() -> find(room.getWindow().getDecorView(), room.getString(R.string.live_guide_get_gift)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View words = find(room.getWindow().getDecorView(), room.getString(R.string.live_guide_get_gift));
        // The guide's words must lie wholly inside the window, not clipped off-screen.
        assertTrue(within(words, room.getWindow().getDecorView()));
        touch(room, gift);
        // The gift's first field goes from 0 to 1 once the gift is taken and back to 0 once it is
        // sent.
        runUntil(() -> server.store().freeGifts.get(me)[0] == 1);
        // the bag opens on the gift taken: the guide goes on to choose it, then to send it
        runUntil(() -> find(room.getWindow().getDecorView(), room.getString(R.string.live_guide_choose_gift)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(room.getWindow().getDecorView(), room.getString(R.string.live_guide_get_gift)));
        touch(room, find(room.mGiftBox, "Free rose"));
        runUntil(() -> find(room.getWindow().getDecorView(), room.getString(R.string.live_guide_send_gift)) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(room, room.mGiftBox.getGiftSendBtn());
        runUntil(() -> server.store().freeGifts.get(me)[0] == 0);
        assertNull(find(room.getWindow().getDecorView(), room.getString(R.string.live_guide_send_gift)));
        room.finish();

        // the next room: no guide, and its buttons take touches (the gift button opens the gift box)
        LivePullActivity next = enterByTouch(main, fan.name);
        runUntil(() -> next.findViewById(R.id.ll_free_gift).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(next.getWindow().getDecorView(), next.getString(R.string.live_guide_get_gift)));
        touch(next, next.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn));
        runUntil(() -> next.mGiftBox.isShown());
    }

    /** Opens the room of the anchor named so from the main screen's 关注 tab, by touch. */
    private static LivePullActivity enterByTouch(Activity main, String anchor) throws Exception {
        // The 关注 tab is found by its label inside the tab host.
        touch(main, find(main.findViewById(android.R.id.tabhost), "关注"));
        runUntil(() -> find(main.getWindow().getDecorView(), anchor) != null);
        later(); // the list laid out, past the app's guard against double taps
        touch(main, find(main.getWindow().getDecorView(), anchor));
        Intent[] room = new Intent[1];
        Predicate<Intent> isRoom = intent -> intent != null && LivePullActivity.class.getName().equals(intent.getComponent().getClassName());
        // `room[0]` keeps the found intent between polls; once it is the room, `||` stops further
        // intents from being consumed, and other screens asked for meanwhile are dropped.
        runUntil(() -> isRoom.test(room[0]) || isRoom.test(room[0] = shadowOf(main).getNextStartedActivity())); // past screens asked for before
        return (LivePullActivity) open(room[0]);
    }

    /** A finger's tap on the screen at the middle of view. */
    private static void touch(Activity screen, View view) {
        // Taps the centre in window coordinates: a view at (100, 200) sized 40×60 is touched at
        // (120, 230). Events go to the decor view, so overlays get first say, unlike with
        // `performClick`.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            screen.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs what the tap posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only for a laid-out view whose box lies wholly inside the screen's bounds.
     */
    private static boolean within(View view, View screen) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getWidth() > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= screen.getWidth() && at[1] + view.getHeight() <= screen.getHeight();
    }

    /** The intent Android makes of a tapped link of the app's. */
    private static Intent link(String uri) {
        // Resolved through the manifest, which must route the link to the redirect screen; the
        // intent is then made explicit so `open` can start it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app().getPackageName());
        ResolveInfo found = app().getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeRedirectActivity.class.getName(), found.activityInfo.name);
        return view.setClassName(app(), found.activityInfo.name);
    }
}
