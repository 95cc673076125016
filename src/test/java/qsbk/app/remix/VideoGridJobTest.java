package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import qsbk.app.remix.ui.feed.NewestDetailActivity;
import qsbk.app.remix.ui.feed.RecommendDetailActivity;
import standin.server.Store;

/** The 动态 tab's follow and nearby grids, each opening the tapped video's screen. */
public class VideoGridJobTest extends VideoJobs {

    private static void publish(Store.User author, String content) {
        server.store().videos.publish(author, content, server.httpBase() + "/v/" + content + ".mp4", "", System.currentTimeMillis());
    }

    /** The text view of that text that shows on the screen (other pages of a pager hold their own). */
    private static View shown(Activity screen, String text) {
        return shown(screen.getWindow().getDecorView(), text);
    }

    private static View shown(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theFollowAndNearbyGridsOpenTheTappedVideo() throws Exception {
        Store.User amei = signUp("阿美", 0);
        Store.User aqiang = signUp("阿强", 0);
        publish(amei, "海边日落");
        publish(aqiang, "城市夜景");
        publish(signUp("阿花", 0), "山间小路");
        Store.User me = signUp("小明", 0);
        server.store().follow(me, amei);
        server.store().follow(me, aqiang);
        signInApp(me);

        Activity main = launch();
        tap(main.findViewById(android.R.id.tabhost), "动态");
        later();
        shown(main, "关注").performClick(); // the home tab's pager has a 关注 of its own
        later();
        see(main, () -> shown(main, "海边日落") != null && shown(main, "城市夜景") != null);
        assertNull(shown(main, "山间小路"));
        shown(main, "海边日落").performClick();
        Activity detail = next(main);
        assertEquals(NewestDetailActivity.class, detail.getClass());
        see(detail, () -> shown(detail, "阿美") != null);
        detail.finish();

        later();
        shown(main, "附近").performClick();
        later();
        see(main, () -> shown(main, "山间小路") != null && shown(main, "城市夜景") != null);
        shown(main, "山间小路").performClick();
        Activity nearby = next(main);
        assertEquals(RecommendDetailActivity.class, nearby.getClass());
        see(nearby, () -> shown(nearby, "阿花") != null);
    }
}
