package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qsbk.app.JobSetup;
import qsbk.app.core.location.LocationCache;
import qsbk.app.core.location.LocationInfo;
import qsbk.app.live.R;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.core.util.GiftResourceCache;
import qsbk.app.live.model.GiftMessage3;
import qsbk.app.live.model.InviteMessage;
import qsbk.app.live.model.ListMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.audio.AudioMicView;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.audio.AudioRoomSummaryDialog;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.live.AudioListFragment;
import standin.server.Store;

/**
 * A voice room from its start: the voice-room start (what the voice list's start button opens)
 * checks the title, makes the live and lands in the anchor's voice room; a viewer (on its own
 * socket) takes seat 2, which both see; the anchor takes the emcee seat; a seat already taken is
 * refused; the viewer leaves the seat; asked again with the anchor hosting, the seat waits for
 * the anchor to accept it from the request panel. The host makes the viewer an emcee from the
 * viewer's card, and the emcee list shows the viewer; the viewer's gift is paid for; the host
 * closes the room and the summary shows the gifts' value (AUDIO_CLOSE_INFO).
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
        ShadowChoreographer.setPaused(false);

        // The host opens the seated viewer's card from the seat's actions and makes the viewer an
        // emcee; the emcee list (更多 -> 主持) shows the viewer.
        room.findViewById(R.id.view_audio_mic_1).performClick();
        room.findViewById(R.id.audio_action_info).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_admin) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_admin).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_admin).performClick();
        runUntil(() -> store.lives.get(stored.id).emcees.contains(viewer.id));
        room.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_more_emcee).performClick();
        Dialog emcees = ShadowDialog.getLatestDialog();
        runUntil(() -> find(emcees.getWindow().getDecorView(), viewer.name) != null);
        assertTrue(texts(emcees.getWindow().getDecorView()).contains("主持人 1/3"));
        emcees.dismiss();

        // A gift from the viewer (its own socket) to the host: the viewer pays for it.
        viewer.coin = 50;
        viewerSocket.sendMessage(LiveMessage.createGiftMessage(viewer.id, 2, anchor.origin, anchor.id, 1, 0));
        runUntil(() -> viewer.coin == 40);

        // The host closes the room (更多 -> 关闭, confirmed): the summary shows the gifts' value.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the app's guard against double taps
        room.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_more_close).performClick();
        LiveRoomChatJobTest.confirm(room);
        runUntil(() -> !store.lives.get(stored.id).room.open);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AudioRoomSummaryDialog
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收到礼物") != null);
        View summary = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        runUntil(() -> "10".equals(((TextView) summary.findViewById(R.id.tv_live_gift_count)).getText().toString()));
    }

    @Test
    public void aViewerFromTheListTakesASeatShowsAnEmojiAndGivesAGift() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900001913");
        Store.User viewer = signUp("13900001914");
        Store.Live live = store.newLive(anchor, true, System.currentTimeMillis());
        live.title = "夜聊";
        List<LiveMessage> anchorHeard = new CopyOnWriteArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, live.room, anchorHeard);
        anchorSocket.sendMessage(new InviteMessage(203, 0)); // the anchor hosts from seat 0
        runUntil(() -> live.seats[0] == anchor.id);
        AccountManager.getInstance().setUser(user(viewer));
        AccountManager.getInstance().setToken(store.openSession(viewer).token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A phone with its storage mounted and room on it (the app downloads effects only with 400 MB free).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        org.robolectric.shadows.ShadowStatFs.registerStats(qsbk.app.core.util.CachePaths.getDownloadTempPath(), 1 << 20, 1 << 20, 1 << 20);

        // The voice-room list shows the room (voice rooms listed, as the app's start keeps from
        // APP_LAUNCH_TAB); a tap opens it.
        qsbk.app.core.util.PreferenceStore.instance().putInt("launch_audio_list_show", 1);
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AudioListFragment()).commitNow();
        runUntil(() -> find(host.getWindow().getDecorView(), "夜聊") != null);
        LiveRoomChatJobTest.tap(find(host.getWindow().getDecorView(), "夜聊"));
        AudioRoomActivity room = Robolectric.buildActivity(AudioRoomActivity.class, nextStarted()).setup().get();
        runUntil(() -> room.mWebSocketPresenter.isConnected() && seated(room, 0) == anchor.id);

        // The viewer asks for seat 1 (confirmed), the host grants it.
        room.findViewById(R.id.view_audio_mic_1).performClick();
        LiveRoomChatJobTest.confirm(room);
        runUntil(() -> anchorHeard.stream().anyMatch(m -> m.getMessageType() == 203));
        anchorSocket.sendMessage(new InviteMessage(203, 1, viewer.id, viewer.origin));
        runUntil(() -> seated(room, 1) == viewer.id);

        // An emoji from the panel (its animation downloaded from the live config): the host hears
        // it from the viewer, and the viewer's seat plays it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        room.findViewById(R.id.btn_emojj).performClick();
        // The app downloads the emojis' frames in the background, restarting downloads that stall.
        for (long until = System.currentTimeMillis() + 120_000; !GiftResourceCache.instance().isGiftResDownloaded("express_", 2L)
                && System.currentTimeMillis() < until; Thread.sleep(200)) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertTrue(GiftResourceCache.instance().isGiftResDownloaded("express_", 2L));
        Dialog panel = ShadowDialog.getLatestDialog();
        runUntil(() -> find(panel.getWindow().getDecorView(), "鼓掌") != null);
        LiveRoomChatJobTest.tap(find(panel.getWindow().getDecorView(), "鼓掌"));
        runUntil(() -> anchorHeard.stream().anyMatch(m -> m instanceof GiftMessage3 && ((GiftMessage3) m).getId() == 2 && m.getUserId() == viewer.id));
        View frame = room.findViewById(R.id.view_audio_mic_1).findViewById(R.id.iv_audio_mic_frame);
        runUntil(() -> frame.getVisibility() == View.VISIBLE);

        // A tap on the host's seat opens the gift box for the host, the room's special gift first
        // in its tab: a Heart (10) is paid for.
        viewer.coin = 25;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        room.findViewById(R.id.view_audio_mic_0).performClick();
        runUntil(() -> find(room.getWindow().getDecorView(), "Heart") != null);
        runUntil(() -> find(room.mGiftBox, "Star mic") != null);
        LiveRoomChatJobTest.tap(find(room.getWindow().getDecorView(), "Heart"));
        room.findViewById(R.id.gift_send).performClick();
        runUntil(() -> viewer.coin == 15 && anchor.giftsReceived == 10);
    }

    private static long seated(AudioRoomActivity room, int seat) {
        AudioMicView view = room.findViewById(seat == 0 ? R.id.view_audio_mic_0 : seat == 1 ? R.id.view_audio_mic_1 : R.id.view_audio_mic_2);
        return view.getLiveUser() != null ? view.getLiveUser().getOriginId() : 0;
    }
}
