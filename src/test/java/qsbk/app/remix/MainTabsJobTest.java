/*
 * Drives the main screen through the app's launch and a deep link, after the tests fill the
 * server's store with users, a published video, a gift reward, follows and a live room. The first
 * test checks that the launched main screen shows the five tab titles. It then checks that the
 * me-tab link shows the account's name, balance row, today's income and level. The second test
 * sets a tab order that includes follow, then checks that this tab lists only the followed anchors
 * who are on air, and that a tap starts the live room screen for that room.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.remix.ui.MainActivity;
import standin.server.Store;
import standin.server.VideoEndpoints;

/** The main screen: the tabs the launch config names, and the "me" tab with the account's page. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest extends VideoJobs {

    @Test
    public void theLauncherShowsTheConfiguredTabsAndALinkOpensTheMeTabLoaded() throws Exception {
        // The 88 given here comes back in the me tab's balance row checked below as 88钻石.
        Store.User me = signUp("小明", 88);
        VideoEndpoints.Video cat = server.store().videos.publish(me, "我的猫", "", "", System.currentTimeMillis());
        // A second user rewards the video with gift 2, so the me tab has income to show for today.
        server.store().videos.reward(cat, signUp("小红", 0), server.store().gifts.get(2L), System.currentTimeMillis());
        signInApp(me);
        Activity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        List<String> tabs = texts(main);
        for (String tab : new String[]{"首页", "动态", "聊天", "消息", "我的"}) {
            assertTrue(tab + " in " + tabs, tabs.contains(tab));
        }

        Activity linked = open("/home/tab?tab=me");
        // The me tab fills in after its requests return, so the test waits for the name before the
        // assertions that read it.
        runUntil(() -> texts(linked).contains("小明"));
        assertTrue(texts(linked).toString(), texts(linked).contains("小明"));
        assertTrue(texts(linked).toString(), texts(linked).contains("88钻石 · 首充送豪礼"));
        // today's income: the gift on the video
        see(linked, () -> texts(linked).contains("10.0"));
        assertTrue(texts(linked).toString(), texts(linked).contains("Lv.1"));
    }

    @Test
    public void theFollowTabShowsTheFollowedAnchorsOnAirAndATapOpensTheRoom() throws Exception {
        // The JSON tab order is read at launch; unlike the first test's checked titles, this one
        // includes follow and live.
        server.store().launchTabOrder = "[\"live\",\"follow\",\"video\",\"feed\",\"chat\",\"message\",\"me\"]";
        Store.User me = signUp("小华", 0);
        Store.User singer = signUp("阿珍", 0);
        server.store().follow(me, singer);
        server.store().follow(me, signUp("阿强", 0)); // off air
        Store.Room room = onAir(singer);
        signInApp(me);
        Activity main = launch();
        tap(main.findViewById(android.R.id.tabhost), "关注");
        see(main, () -> texts(main).contains("阿珍"));
        assertFalse(texts(main).contains("阿强"));
        tap(main, "阿珍");
        // The room screen is started after the tap, so the looper runs until an intent is queued;
        // peek leaves it in place for getNextStartedActivity.
        runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePullActivity.class.getName(), opened.getComponent().getClassName());
        // The room travels as a serialized CommonVideo extra named live, and its room_id must be
        // the id of the room put on air above.
        assertEquals(room.id, ((CommonVideo) opened.getSerializableExtra("live")).room_id);
    }
}
