package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.LoopbackHttp;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.R;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.live.LiveEntryActivity;
import standin.server.LoopbackTls;
import standin.server.StandInServer;
import standin.server.Store;

/**
 * The anchor's side of a live, from the app's start: the launcher's "开始直播" shortcut
 * (LiveEntryActivity) opens the push room's start panel; an empty title is refused; with a title
 * the anchor goes on air, and a viewer in the room (on its own socket) chats with the anchor, sees
 * the notice change, the pause and the resume, and the end; the anchor sees the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePushJobTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.Options options = new StandInServer.Options();
        options.port = 0;
        options.tlsDir = Files.createTempDirectory("standin-tls");
        server = StandInServer.start(options);
        System.setProperty("javax.net.ssl.trustStore", server.tls().trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", LoopbackTls.PASSWORD);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        LoopbackHttp.freshPreferenceStore();
        for (Class<?> type : new Class<?>[]{OkHttpNetwork.class, WebSocketClient.class}) {
            Field field = type.getDeclaredField(type == OkHttpNetwork.class ? "sClient" : "sSocketClient");
            field.setAccessible(true);
            field.set(null, null);
        }
        ApiUrls.setApiDomain(server.httpBase());
        ApiUrls.setLiveDomain(server.httpBase());
        ApiUrls.setPayDomain(server.httpBase());
        ApiUrls.setStaticDomain(server.httpBase());
    }

    @Test
    public void anAnchorGoesOnAirChatsChangesTheNoticePausesAndEndsWithTheSummary() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900001701");
        store.edit(anchor, "headurl", server.httpBase() + "/static/avatar/1701.png");
        Store.User viewer = signUp("13900001702");
        signIn(anchor);

        LivePushActivity push = startFromTheShortcut();
        EditText title = push.findViewById(R.id.et_push_title);
        push.findViewById(R.id.btn_push_start).performClick();
        assertEquals("标题不能为空", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(null, store.liveRoomOf(anchor.id));

        title.setText("晚上好");
        push.findViewById(R.id.btn_push_start).performClick();
        runUntil(() -> push.mWebSocketPresenter.isConnected());
        Store.Room room = store.liveRoomOf(anchor.id);
        assertNotNull(room);
        assertEquals("晚上好", store.lives.get(room.id).title);

        // A viewer in the room chats with the anchor.
        List<LiveMessage> heard = join(room, viewer);
        ((EditText) push.findViewById(R.id.et_comment)).setText("欢迎");
        push.findViewById(R.id.btn_send).performClick();
        runUntil(() -> heard(heard, 1, "欢迎"));
        // (the viewer's reply is heard by the anchor's room)
        runUntil(() -> push.mOnlineUserCount == 1);

        // The notice, changed from the push room, reaches the viewer.
        push.findViewById(R.id.btn_live_notice).performClick();
        Intent noticeIntent = shadowOf(push).getNextStartedActivityForResult().intent;
        LiveNoticeActivity notice = Robolectric.buildActivity(LiveNoticeActivity.class, noticeIntent).setup().get();
        notice.change("今晚八点抽奖");
        runUntil(notice::isFinishing);
        shadowOf(push).receiveResult(noticeIntent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        runUntil(() -> heard(heard, 21, "今晚八点抽奖"));

        // Beauty: the level set in the panel is kept for the next live.
        push.findViewById(R.id.btn_beauty).performClick();
        Dialog beauty = ShadowDialog.getLatestDialog();
        assertTrue(beauty.isShowing());
        org.adw.library.widgets.discreteseekbar.DiscreteSeekBar eye = beauty.findViewById(R.id.seekbar_eye);
        eye.setProgress(80);
        assertEquals(0.8f, PreferenceStore.instance().getFloat("beauty_eye", 0f), 0.001f);
        beauty.dismiss();

        // Pause and resume: the viewer hears both.
        TextView pause = push.findViewById(R.id.btn_live_pause);
        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        runUntil(() -> heard(heard, 17, "主播暂时离开，马上回来"));
        pause.performClick();
        runUntil(() -> heard(heard, 18, "主播回来了"));

        // Closing: confirmed, the room ends for the viewer and the anchor sees the summary.
        for (int tap = 0; tap < 2 && ShadowDialog.getLatestDialog().findViewById(R.id.positive) == null; tap++) {
            push.findViewById(R.id.btn_close).performClick(); // the first tap may only close the input
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        runUntil(() -> heard(heard, 12, null) && !room.open);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("直播已结束", ((TextView) summary.findViewById(R.id.tv_title)).getText().toString());
        summary.findViewById(R.id.btn_confirm).performClick();
        assertTrue(push.isFinishing());
    }

    /** The launcher's shortcut intent (res/xml/shortcuts.xml) opens the push room with no live. */
    private static LivePushActivity startFromTheShortcut() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName(app, LiveEntryActivity.class.getName());
        Activity entry = Robolectric.buildActivity(LiveEntryActivity.class, shortcut).setup().get();
        assertTrue(entry.isFinishing());
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), opened.getComponent().getClassName());
        LivePushActivity push = Robolectric.buildActivity(LivePushActivity.class, opened).setup().get();
        runUntil(() -> server.httpBase().concat("/static/avatar/1701.png").equals(field(push, "mCover")));
        assertFalse(push.isFinishing());
        return push;
    }

    // ---- test setup (to be swapped for qsbk.app.JobSetup once it is on main)

    private static Store.User signUp(String phone) {
        long now = System.currentTimeMillis();
        server.store().issueCode(phone, "codesign", now);
        return (Store.User) server.store().signInByCode(phone, server.store().lastCodeSentTo(phone), now)[0];
    }

    /** What the sign-in screen saves: the user and the session's token. */
    private static void signIn(Store.User stored) {
        AccountManager.getInstance().setUser(user(stored));
        AccountManager.getInstance().setToken(server.store().openSession(stored).token);
    }

    private static User user(Store.User stored) {
        User user = new User();
        user.id = stored.id;
        user.origin = stored.origin;
        user.origin_id = stored.id;
        user.name = stored.name;
        return user;
    }

    /** A viewer's own socket in the room; returns what it hears. */
    static List<LiveMessage> join(Store.Room room, Store.User viewer) throws InterruptedException {
        List<LiveMessage> heard = new CopyOnWriteArrayList<>();
        WebSocketHandler socket = WebSocketHandler.create();
        socket.setOnMessageListener(new WebSocketClient.OnMessageListener() {
            @Override
            public void onReceiveMessage(Object message) {
                heard.add((LiveMessage) message);
            }

            @Override
            public void onConnect() {
            }

            @Override
            public void onDisconnect(int code, String reason) {
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(room.id));
        params.put("room_type", "1");
        params.put("encoding", "text");
        params.put("source", "" + viewer.origin);
        params.put("source_id", "" + viewer.id);
        socket.connect(RequestManager.convertParams(String.format("wss://%s/access", server.socketAddress()), params, 0, RequestManager.LIVE_SALT));
        runUntil(socket::isConnected);
        return heard;
    }

    static boolean heard(List<LiveMessage> heard, int type, String content) {
        for (LiveMessage message : heard) {
            if (message.getMessageType() == type && (content == null || content.equals(message.getContent()))) {
                return true;
            }
        }
        return false;
    }

    private static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the looper and its clock run (replies and delayed rows arrive on it) until done. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
