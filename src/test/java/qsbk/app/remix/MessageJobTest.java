/*
 * Puts a like, a follow, a gift reward and a comment by two other users on the signed-in user's
 * video straight into the server's store, then checks the message tab. The tab must show the like
 * and reward groups and the liker summary. The like, follow and reward lists must each open and
 * name their user exactly once. The follow list's button must follow back on the server, the
 * comment must get its own row, and the system notice must open a feedback screen that sends and
 * closes.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;
import standin.server.VideoEndpoints;

/** The message tab: what others did (a like, a follow, a gift, a comment) as messages, and each group's list. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest extends VideoJobs {

    @Test
    public void theMessageTabShowsWhatOthersDidAndEachListOpens() throws Exception {
        Store.User me = signUp("小明", 0);
        Store.User red = signUp("小红", 0);
        Store.User gang = signUp("小刚", 0);
        long now = System.currentTimeMillis();
        VideoEndpoints.Video cat = server.store().videos.publish(me, "我的猫", "", "", now);
        server.store().videos.like(cat, red, true, now);
        server.store().follow(gang, me);
        server.store().videos.reward(cat, gang, server.store().gifts.get(1L), now);
        server.store().videos.comment(cat, red, "好看", 0, now);
        signInApp(me);

        Activity main = launch();
        tap(main.findViewById(android.R.id.tabhost), "消息");
        // The group titles are read from string resources, so the checks follow whatever wording
        // the app ships.
        see(main, () -> texts(main).contains(main.getString(R.string.msg_drawer_like_your_works)));
        assertTrue(texts(main).toString(), texts(main).contains(main.getString(R.string.msg_drawer_reward_your_works)));
        assertTrue(texts(main).toString(), texts(main).contains("小红 等赞了你的作品"));

        tap(main, main.getString(R.string.msg_drawer_like_your_works));
        Activity votes = next(main);
        once(votes, "小红");

        later();
        tap(main, main.getString(R.string.msg_drawer_follow_you));
        Activity follows = next(main);
        once(follows, "小刚");
        follows.findViewById(R.id.iv_follow).performClick();
        // The follow-back button acts on the server; the loop waits until the store records the
        // follow from the signed-in user to the follower.
        runUntil(() -> server.store().follows(me.id, gang.id));

        later();
        tap(main, main.getString(R.string.msg_drawer_reward_your_works));
        Activity rewards = next(main);
        once(rewards, "小刚");

        // the comment's own row
        reveal(main, "小红 评论了你:好看");
        assertTrue(texts(main).toString(), texts(main).contains("小红 评论了你:好看"));

        // the store's system notice asks for feedback: tapped, the feedback screen sends it
        reveal(main, server.store().notices.get(0).text);
        tap(main, server.store().notices.get(0).text);
        Activity feedback = next(main);
        ((android.widget.EditText) feedback.findViewById(R.id.et_content)).setText("很好用");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The feedback screen finishing after submit is what the test waits on as the sign that
        // the send went through.
        runUntil(feedback::isFinishing);
    }

    /** The drawer lists who's message, and once. */
    private static void once(Activity drawer, String who) throws Exception {
        // The row must appear first; without this wait the count below could read zero before the
        // list has loaded.
        see(drawer, () -> texts(drawer).contains(who));
        // The extra wait after the row shows gives a repeated load time to add a second copy
        // before counting.
        later();
        // Collections.frequency counts equal strings in the screen's text list, and 1 means the
        // row is there and not duplicated.
        assertEquals(texts(drawer).toString(), 1, java.util.Collections.frequency(texts(drawer), who));
    }
}
