package qsbk.app.remix.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import qsbk.app.JobSetup;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.feed.BaseListFragment;
import qsbk.app.remix.ui.feed.HomeGridPagerFragment;
import standin.server.Store;

/**
 * The live lists of the home tab (hot, newest, followed) from the rooms open on the stand-in
 * server, the app booted from its manifest: tapping an anchor's card opens the viewer's room
 * (/live/detail) with that room and its share block.
 */
public class LiveListJobTest extends JobSetup {
    /** Where the anchor's room stands in the list page's items, or -1. */
    @SuppressWarnings("unchecked")
    private static int position(Fragment list, long anchorId) throws Exception {
        Field field = BaseListFragment.class.getDeclaredField("mItems");
        field.setAccessible(true);
        List<Object> items = (List<Object>) field.get(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof CommonVideo && ((CommonVideo) items.get(i)).author.id == anchorId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aRoomOpensFromEachLiveList() throws Exception {
        long now = System.currentTimeMillis();
        Store store = server.store();
        Store.User hot = signUp("13900000043");
        Store.User followed = signUp("13900000044");
        Store.User viewer = signUp("13900000045");
        Store.Live hotLive = store.newLive(hot, false, now);
        hotLive.title = "周末唱歌"; // typed when going live
        Store.Room hotRoom = hotLive.room;
        Store.Live voice = store.newLive(signUp("13900000046"), true, now);
        qsbk.app.core.util.PreferenceStore.instance().putInt("launch_audio_list_show", 1); // voice rooms listed
        Store.Room followedRoom = store.openLiveRoom(followed, "stream-44", now);
        store.follow(viewer, followed);
        AccountManager.getInstance().setUser(user(viewer));
        AccountManager.getInstance().setToken(store.openSession(viewer).token);

        // The home tab's live pages, each reached by its title: hot, newest, and followed when shown.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "live");
        MainActivity host = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        runUntil(() -> find(host.getWindow().getDecorView(), host.getString(R.string.grid_pager_live)) != null);
        HomeGridPagerFragment home = (HomeGridPagerFragment) host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeGridPagerFragment).findFirst().get();
        Object[][] pages = {
                {R.string.grid_pager_live, hot, hotRoom},
                {R.string.grid_pager_live, store.user(voice.room.anchorId), voice.room},
                {R.string.grid_pager_live_new, followed, followedRoom},
                {R.string.grid_pager_follow, followed, followedRoom},
        };
        int opened = 0;
        for (Object[] page : pages) {
            View title = find(host.getWindow().getDecorView(), host.getString((Integer) page[0]));
            if (title == null) {
                continue; // the follow page shows only where Follow is no tab of its own
            }
            ((View) title.getParent()).performClick(); // the title's tab takes the tap
            Fragment list = home.getCurrentFragmentFromViewPagerAdapter();
            // The card of the anchor in the page's list (its layout has no size yet: the row's tap is
            // handed to the list's item listener, as the row's click does).
            long anchorId = ((Store.User) page[1]).id;
            runUntil(() -> {
                try {
                    return position(list, anchorId) >= 0;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            if (page[2] == hotRoom) {
                // The card shows the anchor's name, the typed title and the viewers, all within it.
                runUntil(() -> find(list.getView(), "周末唱歌") != null);
                View card = find(list.getView(), "周末唱歌");
                while (!(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                    card = (View) card.getParent();
                }
                for (int id : new int[]{R.id.tv_content, R.id.tv_username, R.id.tv_num}) {
                    View text = card.findViewById(id);
                    int top = 0;
                    for (View v = text; v != card; v = (View) v.getParent()) {
                        top += v.getTop();
                    }
                    assertTrue(text.isShown() + " " + top + "+" + text.getHeight() + " in " + card.getHeight(), text.isShown() && text.getHeight() > 0 && top + text.getHeight() <= card.getHeight());
                }
            }
            ((AdapterView.OnItemClickListener) list).onItemClick(null, null, position(list, anchorId), 0);
            runUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
            Intent room = shadowOf(host).getNextStartedActivityForResult().intent;
            assertEquals((page[2] == voice.room ? AudioRoomActivity.class : LivePullActivity.class).getName(), room.getComponent().getClassName());
            CommonVideo live = (CommonVideo) room.getSerializableExtra("live");
            assertEquals(((Store.Room) page[2]).id, live.room_id);
            assertTrue(live.share.url.contains(String.valueOf(live.room_id)));
            opened++;
        }
        assertEquals(4, opened);
    }

}
