package qsbk.app.remix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.remix.ui.feed.AllVideoActivity;
import qsbk.app.remix.ui.feed.NewestDetailActivity;
import qsbk.app.remix.ui.feed.NewestFragment;
import standin.server.Store;

/**
 * All videos (推荐 / 最新): nothing in the app opens AllVideoActivity (no caller, route or link
 * names it), so it is started as Android starts a declared screen, with the "from" the code reads
 * (publish: the 最新 tab); its newest grid opens the tapped video, whose screen pages on.
 */
public class AllVideoJobTest extends VideoJobs {

    @Test
    public void theNewestGridOpensTheTappedVideo() throws Exception {
        Store.User amei = signUp("阿美", 0);
        // ten videos a page: the second holds the oldest, 阿珍's
        server.store().videos.publish(signUp("阿珍", 0), "第1段", server.httpBase() + "/v/o1.mp4", "", System.currentTimeMillis() - 10_000);
        Store.User ahua = signUp("阿花", 0);
        for (int i = 2; i <= 9; i++) {
            server.store().videos.publish(ahua, "第" + i + "段", server.httpBase() + "/v/o" + i + ".mp4", "", System.currentTimeMillis() - 10_000 + i);
        }
        server.store().videos.publish(amei, "海边日落", server.httpBase() + "/v/1.mp4", "", System.currentTimeMillis());
        server.store().videos.publish(signUp("阿强", 0), "城市夜景", server.httpBase() + "/v/2.mp4", "", System.currentTimeMillis());
        signInApp(signUp("小明", 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllVideoActivity.class).putExtra("from", "publish");
        Activity all = Robolectric.buildActivity(AllVideoActivity.class, intent).setup().get();
        runUntil(() -> ((FragmentActivity) all).getSupportFragmentManager().findFragmentByTag("tag_all_video") != null);
        View newest = shown(((FragmentActivity) all).getSupportFragmentManager().findFragmentByTag("tag_all_video"), NewestFragment.class).getView();
        see(all, () -> texts(newest).contains("海边日落") && texts(newest).contains("城市夜景"));
        tap(newest, "海边日落");
        Activity detail = next(all);
        assertEquals(NewestDetailActivity.class, detail.getClass());
        see(detail, () -> watched(detail).contains("阿美"));
        // swiped on to the page's end, the video screen loads the second page
        androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.viewpager);
        pager.setCurrentItem(9);
        see(detail, () -> pager.getAdapter().getCount() == 11);
        pager.setCurrentItem(10);
        see(detail, () -> watched(detail).contains("阿珍"));
    }
}
