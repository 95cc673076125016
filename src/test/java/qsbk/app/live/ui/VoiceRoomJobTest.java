package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qsbk.app.JobSetup;
import qsbk.app.core.location.LocationCache;
import qsbk.app.core.location.LocationInfo;
import qsbk.app.live.R;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.InviteMessage;
import qsbk.app.live.model.ListMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.audio.AudioMicView;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.live.AudioListFragment;
import standin.server.Store;

/**
 * A voice room from its start: the voice-room start (what the voice list's start button opens)
 * checks the title, makes the live and lands in the anchor's voice room; a viewer (on its own
 * socket) takes seat 2, which both see; the anchor takes the emcee seat; a seat already taken is
 * refused; the viewer leaves the seat; asked again with the anchor hosting, the seat waits for
 * the anchor to accept it from the request panel.
 */
public class VoiceRoomJobTest extends JobSetup {

    @Test
    public void anAnchorStartsAVoiceRoomAndAViewerTakesASeat() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900001711");
        store.edit(anchor, "headurl", server.httpBase() + "/static/avatar/1711.png");
        Store.User viewer = signUp("13900001712");
        AccountManager.getInstance().setUser(user(anchor));
        AccountManager.getInstance().setToken(store.openSession(anchor).token);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LocationInfo here = new LocationInfo();
        here.latitude = 39.9;
        here.longitude = 116.4;
        here.city = "北京";
        LocationCache.getInstance().setLocation(here);

        // The voice-room list, empty: its button starts a voice room.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AudioListFragment()).commitNow();
        runUntil(() -> find(host.getWindow().getDecorView(), "开始直播") != null);
        find(host.getWindow().getDecorView(), "开始直播").performClick();
        LiveStartActivity start = Robolectric.buildActivity(LiveStartActivity.class, nextStarted()).setup().get();
        runUntil(() -> start.cover != null); // LIVE_COVER_DATA: the avatar before a first live
        start.findViewById(R.id.ll_start).performClick();
        assertEquals(null, store.liveRoomOf(anchor.id)); // no title: nothing made

        ((EditText) start.findViewById(R.id.et_title)).setText("夜聊");
        start.findViewById(R.id.ll_start).performClick();
        Intent opened = nextStarted();
        assertEquals(AudioRoomActivity.class.getName(), opened.getComponent().getClassName());
        AudioRoomActivity room = Robolectric.buildActivity(AudioRoomActivity.class, opened).setup().get();
        runUntil(() -> room.mWebSocketPresenter.isConnected());
        Store.Room stored = store.liveRoomOf(anchor.id);
        assertTrue(store.lives.get(stored.id).voice);

        // A viewer (on its own socket) takes seat 2; with no emcee hosting, the seat is given at once.
        List<LiveMessage> heard = new CopyOnWriteArrayList<>();
        WebSocketHandler viewerSocket = openRoomSocket(viewer, stored, heard);
        viewerSocket.sendMessage(new InviteMessage(203, 2));
        runUntil(() -> seated(room, 2) == viewer.id);
        runUntil(() -> {
            ListMessage seats = (ListMessage) last(heard, ListMessage.class);
            return seats != null && seats.m.ms.get(2) != null && seats.m.ms.get(2).user_id == viewer.id;
        });

        // The anchor takes the emcee seat; the viewer may not.
        room.onInterceptBackPressed(); // the first tap on the room only brings back its action bar
        room.findViewById(R.id.view_audio_mic_0).performClick();
        runUntil(() -> seated(room, 0) == anchor.id);

        // Seat 0 is taken: the viewer's ask for it is refused and nothing changes.
        viewerSocket.sendMessage(new InviteMessage(203, 0));
        runUntil(() -> heard.stream().anyMatch(m -> m.getMessageType() == 9));
        assertEquals(anchor.id, store.lives.get(stored.id).seats[0]);

        // The viewer leaves the seat; the anchor sees it empty.
        viewerSocket.sendMessage(new InviteMessage(204, 2));
        runUntil(() -> seated(room, 2) == 0);

        // With the anchor hosting, the viewer's ask for seat 1 waits for the emcee, who accepts it
        // from the request panel; the viewer is seated. (Frames wait for the clock here, or the
        // panel's 20 s countdown would run out within one step of the looper.)
        ShadowChoreographer.setPaused(true);
        viewerSocket.sendMessage(new InviteMessage(203, 1));
        runUntil(() -> {
            android.view.View panel = room.findViewById(R.id.container_mic_request);
            return panel != null && panel.getVisibility() == android.view.View.VISIBLE;
        });
        assertEquals(0, store.lives.get(stored.id).seats[1]);
        room.findViewById(R.id.btn_mic_accept).performClick();
        runUntil(() -> seated(room, 1) == viewer.id);
    }

    private static long seated(AudioRoomActivity room, int seat) {
        AudioMicView view = room.findViewById(seat == 0 ? R.id.view_audio_mic_0 : seat == 1 ? R.id.view_audio_mic_1 : R.id.view_audio_mic_2);
        return view.getLiveUser() != null ? view.getLiveUser().getOriginId() : 0;
    }
}
