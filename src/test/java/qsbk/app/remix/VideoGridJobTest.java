/*
 * Seeds three authors' videos, follows two of them, signs in and launches the app to check the 动态
 * tab's inner pager one grid at a time. Each grid page is found as the visible child of the
 * fragment tagged "video", because the pager keeps neighbouring pages alive as well. Tapping a
 * tile on the 关注 grid must start NewestDetailActivity, and on the 附近 grid RecommendDetailActivity.
 * In each case the visible video page must name the author of the tapped tile.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;

import qsbk.app.remix.ui.feed.FollowVideoFragment;
import qsbk.app.remix.ui.feed.HotGridFragment;
import qsbk.app.remix.ui.feed.NewestDetailActivity;
import qsbk.app.remix.ui.feed.RecommendDetailActivity;
import qsbk.app.remix.ui.feed.RecommendVideoFragment;
import standin.server.Store;

/** The 动态 tab's follow and nearby grids, each opening the tapped video's screen. */
public class VideoGridJobTest extends VideoJobs {

    private static void publish(Store.User author, String content) {
        // The video URL is the server base plus /v/<content>.mp4, so each distinct content gets
        // its own path (海边日落 becomes .../v/海边日落.mp4), stamped with the current time.
        server.store().videos.publish(author, content, server.httpBase() + "/v/" + content + ".mp4", "", System.currentTimeMillis());
    }

    /** The 动态 tab's page of that kind (the pager keeps the pages beside the shown one too). */
    private static View page(Activity main, Class<? extends Fragment> kind) {
        // Only the page whose user-visible hint is set is returned, so the wanted tab must already
        // be selected before this is called.
        return shown(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("video"), kind).getView();
    }

    @Test
    public void theFollowAndNearbyGridsOpenTheTappedVideo() throws Exception {
        Store.User amei = signUp("阿美", 0);
        Store.User aqiang = signUp("阿强", 0);
        publish(amei, "海边日落");
        publish(aqiang, "城市夜景");
        // 阿花 is never followed, so 山间小路 must stay off the follow grid yet show on the nearby one.
        publish(signUp("阿花", 0), "山间小路");
        Store.User me = signUp("小明", 0);
        server.store().follow(me, amei);
        server.store().follow(me, aqiang);
        signInApp(me);

        Activity main = launch();
        tap(main.findViewById(android.R.id.tabhost), "动态");
        View grids = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("video").getView();
        tap(grids.findViewById(R.id.magic_indicator), "关注"); // the home tab's pager has a 关注 of its own
        View follow = page(main, FollowVideoFragment.class);
        see(main, () -> texts(follow).contains("海边日落") && texts(follow).contains("城市夜景"));
        // Checked after the wait above, once the followed authors' videos have loaded.
        assertFalse(texts(follow).contains("山间小路"));
        tap(follow, "海边日落");
        Activity detail = next(main);
        assertEquals(NewestDetailActivity.class, detail.getClass());
        // watched reads only the detail pager's visible FeedFragment, so a neighbouring video's
        // author cannot satisfy this.
        see(detail, () -> watched(detail).contains("阿美"));
        // Finishing the detail screen brings main back to the front before the next tab is chosen.
        detail.finish();

        tap(grids.findViewById(R.id.magic_indicator), "附近");
        View nearby = page(main, RecommendVideoFragment.class);
        // 城市夜景 shows here too: its author is followed, yet the nearby grid is not limited to
        // followed accounts.
        see(main, () -> texts(nearby).contains("山间小路") && texts(nearby).contains("城市夜景"));
        tap(nearby, "山间小路");
        Activity recommended = next(main);
        assertEquals(RecommendDetailActivity.class, recommended.getClass());
        see(recommended, () -> watched(recommended).contains("阿花"));

        tap(grids.findViewById(R.id.magic_indicator), "精选");
        // The 精选 page is only checked to exist as the visible one.
        assertNotNull(page(main, HotGridFragment.class));
    }
}
