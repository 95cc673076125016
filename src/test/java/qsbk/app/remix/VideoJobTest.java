package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.remix.ui.feed.HotGridDetailActivity;
import standin.server.Store;
import standin.server.VideoEndpoints;

/** Short videos: the grids of the 动态 tab, a video's screen (like, unlike, follow the author, a gift). */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest extends VideoJobs {

    private static VideoEndpoints.Video publish(Store.User author, String content) {
        return server.store().videos.publish(author, content, server.httpBase() + "/v/" + content + ".mp4", "", System.currentTimeMillis());
    }

    @Test
    public void theHotGridOpensAVideoToLikeUnlikeAndFollowItsAuthor() throws Exception {
        Store.User author = signUp("阿美", 0);
        VideoEndpoints.Video sunset = publish(author, "海边日落");
        publish(author, "山间小路");
        Store.User me = signUp("小明", 0);
        signInApp(me);

        Activity main = launch();
        tap(main.findViewById(android.R.id.tabhost), "动态");
        runUntil(() -> texts(main).contains("海边日落") && texts(main).contains("山间小路"));
        tap(main, "海边日落");
        Activity detail = next(main);
        assertEquals(HotGridDetailActivity.class, detail.getClass());
        runUntil(() -> texts(detail).contains("阿美"));

        detail.findViewById(R.id.ll_vote).performClick();
        runUntil(() -> sunset.likes.containsKey(me.id));
        runUntil(() -> detail.findViewById(R.id.ll_vote).isClickable());
        assertTrue(detail.findViewById(R.id.iv_vote).isSelected());
        detail.findViewById(R.id.ll_vote).performClick();
        runUntil(() -> !sunset.likes.containsKey(me.id));

        tap(detail, "关注");
        runUntil(() -> server.store().follows(me.id, author.id));
        assertFalse(server.store().follows(author.id, me.id));
    }
}
