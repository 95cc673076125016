package qsbk.app.live.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.LoopbackHttp;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.CouponMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageEnvelope;
import standin.server.LoopbackTls;
import standin.server.StandInServer;
import standin.server.Store;

/**
 * The live room's socket (what LiveSocketPresenter drives) against the stand-in server's room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class WebSocketHandlerTest {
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
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "test");
        LoopbackHttp.freshPreferenceStore();
        clearStatic(OkHttpNetwork.class, "sClient");
        clearStatic(WebSocketClient.class, "sSocketClient");
    }

    @Test
    public void aViewerSendsAChatCommentAndGetsItBackFromTheRoom() throws Exception {
        long now = System.currentTimeMillis();
        Store.User anchor = signUp("13900000031", now);
        Store.User viewer = signUp("13900000032", now);
        Store.Room room = server.store().openLiveRoom(anchor, "stream-31", now);
        User me = new User();
        me.origin = viewer.origin;
        me.origin_id = viewer.id;
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(me, null));

        WebSocketHandler handler = WebSocketHandler.create();
        final List<LiveMessage> received = new ArrayList<>();
        handler.attach(null, new HashMap<String, String>());
        handler.setOnMessageListener(new WebSocketClient.OnMessageListener() {
            @Override
            public void onReceiveMessage(Object message) {
                received.add((LiveMessage) message);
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
        params.put("source", "" + me.getOrigin());
        params.put("source_id", "" + me.getOriginId());
        handler.connect(RequestManager.convertParams(String.format("wss://%s/access", server.socketAddress()), params, 0, RequestManager.LIVE_SALT));
        LoopbackHttp.runUntil(handler::isConnected);

        // A heartbeat waits for nothing; a comment waits in the sent queue for the room's echo.
        assertTrue(handler.sendMessage(LiveMessage.createHeartBeatMessage(me.getOrigin())));
        assertTrue(handler.getSendedQueue().isEmpty());
        CouponMessage comment = LiveMessage.createCommentMessage(me.getOriginId(), "hello anchor", null);
        assertTrue(handler.sendMessage(comment));
        assertEquals(1, handler.getSendedQueue().size());
        assertEquals(comment.getClientMessageId(), ((LiveMessageEnvelope) handler.getSendedQueue().peekFirst()).getClientMessageId());

        LoopbackHttp.runUntil(() -> last(received, CommentMessage.class) != null);
        LiveMessage echo = last(received, CommentMessage.class);
        assertEquals(comment.getClientMessageId(), echo.getClientMessageId());
        assertEquals("hello anchor", echo.getContent());
        assertEquals(viewer.id, echo.getUserId());
        assertEquals(viewer.name, echo.getUserName());
        handler.disconnect();
        assertFalse(handler.isConnected());
    }

    @Test
    public void avatarsAreMadeWholeFromTheRoomsImageTemplates() throws Exception {
        WebSocketHandler handler = WebSocketHandler.create();
        Map<String, String> templates = new HashMap<>();
        handler.attach(null, templates);
        String frame = "{\"p\":1,\"i\":5,\"o\":2,\"m\":{\"c\":\"hi\",\"u\":{\"i\":5,\"n\":\"five\",\"a\":\"a5.jpg\",\"t\":\"1\"}}}";

        // Templates not known yet (the room's address hasn't come back): the avatar stays as sent.
        LiveMessage before = (LiveMessage) handler.parseMessage(frame.getBytes(StandardCharsets.UTF_8));
        assertEquals("a5.jpg", before.getUser().getAvatar());

        templates.put("1", "https://img.example/avatar/$?w=100");
        LiveMessage after = (LiveMessage) handler.parseMessage(frame.getBytes(StandardCharsets.UTF_8));
        assertEquals("https://img.example/avatar/a5.jpg?w=100", after.getUser().getAvatar());

        String other = frame.replace("\"t\":\"1\"", "\"t\":\"9\"");
        assertEquals("a5.jpg", ((LiveMessage) handler.parseMessage(other.getBytes(StandardCharsets.UTF_8))).getUser().getAvatar());
    }

    private static Store.User signUp(String phone, long now) {
        Store store = server.store();
        store.issueCode(phone, "codesign", now);
        return (Store.User) store.signInByCode(phone, store.lastCodeSentTo(phone), now)[0];
    }

    private static LiveMessage last(List<LiveMessage> received, Class<? extends LiveMessage> type) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (type.isInstance(received.get(i))) {
                return received.get(i);
            }
        }
        return null;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
