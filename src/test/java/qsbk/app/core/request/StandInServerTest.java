package qsbk.app.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.CouponMessage;
import qsbk.app.live.model.LiveDataMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.OnlineUser;
import qsbk.app.live.model.OnlineUsersMessage;
import standin.server.LoopbackTls;
import standin.server.StandInServer;

/**
 * The app's request layer and room socket client against the stand-in server, started in-process
 * and reached through the domains the app's network setting holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class StandInServerTest {
    private static StandInServer server;
    private SignedInUser host;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.Options options = new StandInServer.Options();
        options.port = 0;
        options.tlsDir = Files.createTempDirectory("standin-tls");
        server = StandInServer.start(options);
        // The JVM that runs the app trusts the server's loopback certificate, as the README says.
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
        // OkHttp clients take the trust store when built: build them again with the server's.
        clearStatic(OkHttpNetwork.class, "sClient");
        clearStatic(WebSocketClient.class, "sSocketClient");
        host = new SignedInUser(null, null);
        AppHelper.getInstance().setUserInfoProvider(host);
        // What NetworkConfigActivity saves (live, api, pay hosts), and the static domain.
        ApiUrls.setLiveDomain(server.httpBase());
        ApiUrls.setApiDomain(server.httpBase());
        ApiUrls.setPayDomain(server.httpBase());
        ApiUrls.setStaticDomain(server.httpBase());
    }

    @Test
    public void signsInBySmsCodeReadsTheUserAndFollowsAnother() throws Exception {
        String phone = "13900000001";
        assertEquals(0, call(false, ApiUrls.GET_CODE, "phone_number", phone, "source", "codesign").err);
        String code = server.store().lastCodeSentTo(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        Result refused = call(true, ApiUrls.MOBILE_CODE_SIGNIN, "phone_number", phone, "ident_code", wrong);
        assertEquals(-3, refused.err);

        Result signedIn = call(true, ApiUrls.MOBILE_CODE_SIGNIN, "phone_number", phone, "ident_code", code);
        assertEquals(0, signedIn.err);
        BaseResponse response = new BaseResponse(signedIn.json);
        assertEquals(1, response.getSimpleDataInt("isnewid"));
        User me = response.getResponse("user", new TypeToken<User>() {});
        assertTrue(me.getOriginId() > 0);
        String token = response.getSimpleDataStr("token");
        // The code is used up.
        assertEquals(-3, call(true, ApiUrls.MOBILE_CODE_SIGNIN, "phone_number", phone, "ident_code", code).err);

        User other = signUp("13900000002");
        signIn(me, token);
        User read = readUser(other);
        assertEquals(other.getName(), read.getName());
        assertFalse(read.isFollow());

        assertEquals(0, call(true, ApiUrls.USER_FOLLOW_NEW, "f_source", "" + other.getOrigin(), "f_uid", "" + other.getOriginId()).err);
        read = readUser(other);
        assertTrue(read.isFollow());
        assertEquals(1, read.followed_count);
        Result follows = call(false, String.format(ApiUrls.USER_FOLLOW_LIST, me.getPlatformId()), "page", "1", "count", "20");
        List<User> list = new BaseResponse(follows.json).getListResponse("data", new TypeToken<List<User>>() {});
        assertEquals(1, list.size());
        assertEquals(other.getOriginId(), list.get(0).getOriginId());
    }

    @Test
    public void refusesWhatTheBackendRefuses() throws Exception {
        User me = signUp("13900000011");
        String token = host.token;
        // Not signed in, or with another user's token: the app's "please log in" code.
        signIn(null, null);
        assertEquals(-20, call(true, ApiUrls.USER_FOLLOW_NEW, "f_source", "" + me.getOrigin(), "f_uid", "" + me.getOriginId()).err);
        assertEquals(-20, call(false, ApiUrls.GET_BALANCE).err);
        signUp("13900000013");
        signIn(me, host.token);
        assertEquals(-20, call(false, ApiUrls.GET_BALANCE).err);
        signIn(me, token);
        assertEquals(0, call(false, ApiUrls.GET_BALANCE).err);
        assertEquals(-7, call(true, ApiUrls.USER_FOLLOW_NEW, "f_source", "" + me.getOrigin(), "f_uid", "" + me.getOriginId()).err);
        // A second code within the minute is refused; a sign-in code does not reset a password.
        assertEquals(-6, call(false, ApiUrls.GET_CODE, "phone_number", "13900000011", "source", "retrieve").err);
        assertEquals(0, call(false, ApiUrls.GET_CODE, "phone_number", "13900000012", "source", "codesign").err);
        assertEquals(-3, call(true, ApiUrls.MOBILE_FORGET_PWD, "phone_number", "13900000012",
                "ident_code", server.store().lastCodeSentTo("13900000012"), "password", "e10adc3949ba59abbe56e057f20f883e").err);
        // After sign-out the token opens nothing.
        assertEquals(0, call(true, ApiUrls.LOGOUT).err);
        assertEquals(-20, call(false, ApiUrls.GET_BALANCE).err);
    }

    @Test
    public void roomSocketRelaysAChatFrameBetweenTwoClients() throws Exception {
        User anchor = signUp("13900000021");
        String anchorToken = host.token;
        User viewer = signUp("13900000022");
        String viewerToken = host.token;

        signIn(anchor, anchorToken);
        Result created = call(true, ApiUrls.LIVE_ROOM_CREATE, "userID", "" + anchor.getOriginId(), "streamID", "stream-1", "filter", "None");
        LiveRoom anchorRoom = new BaseResponse(created.json).getResponse(new TypeToken<LiveRoom>() {});
        signIn(viewer, viewerToken);
        Result source = call(false, ApiUrls.LIVE_ROOM_SOURCE, "room_id", "" + anchorRoom.roomID, "room_type", "1");
        LiveRoom room = new BaseResponse(source.json).getResponse(new TypeToken<LiveRoom>() {});
        assertEquals(anchorRoom.roomID, room.roomID);
        assertEquals(1, room.room_status.status);

        RoomClient anchorSocket = new RoomClient();
        RoomClient viewerSocket = new RoomClient();
        anchorSocket.connect(socketUrl(room, anchor));
        runUntil(anchorSocket::isConnected);
        viewerSocket.connect(socketUrl(room, viewer));
        // The anchor is told who came: the online list (22), then the counters (19).
        runUntil(() -> viewerSocket.isConnected() && anchorSocket.last(LiveDataMessage.class) != null
                && anchorSocket.last(LiveDataMessage.class).getOnlineUserCount() == 1);
        OnlineUser online = ((OnlineUsersMessage) anchorSocket.last(OnlineUsersMessage.class)).getOnlineUsers().get(0);
        assertEquals(viewer.getOriginId(), online.id);

        signIn(viewer, viewerToken);
        CouponMessage comment = LiveMessage.createCommentMessage(viewer.getOriginId(), "hello room", null);
        assertTrue(viewerSocket.sendMessage(comment));
        runUntil(() -> anchorSocket.last(CommentMessage.class) != null && viewerSocket.last(CommentMessage.class) != null);
        for (RoomClient socket : new RoomClient[]{anchorSocket, viewerSocket}) {
            LiveMessage got = socket.last(CommentMessage.class);
            assertEquals("hello room", got.getContent());
            assertEquals(viewer.getOriginId(), got.getUserId());
            assertEquals(viewer.getName(), got.getUserName());
        }
        assertEquals(comment.getClientMessageId(), viewerSocket.last(CommentMessage.class).getClientMessageId());
        anchorSocket.disconnect();
        viewerSocket.disconnect();
    }

    /** A room socket as the room presenters use it: frames parsed by the app's type mapping. */
    private static final class RoomClient extends WebSocketClient {
        final List<LiveMessage> received = new ArrayList<>();

        RoomClient() {
            setOnMessageListener(new OnMessageListener() {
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
                    ex.printStackTrace();
                }
            });
        }

        @Override
        protected Object createHeartBeatMessage() {
            return LiveMessage.createHeartBeatMessage(AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
        }

        @Override
        protected Object parseMessage(byte[] bytes) throws Exception {
            return LiveMessage.parseMessage(mObjectMapper, bytes);
        }

        LiveMessage last(Class<? extends LiveMessage> type) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (type.isInstance(received.get(i))) {
                    return received.get(i);
                }
            }
            return null;
        }
    }

    /** The signed URL LiveSocketPresenter builds for a room. */
    private static String socketUrl(LiveRoom room, User user) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(room.roomID));
        params.put("room_type", "1");
        params.put("encoding", "text");
        params.put("source", "" + user.getOrigin());
        params.put("source_id", "" + user.getOriginId());
        return RequestManager.convertParams(String.format("wss://%s/access", room.srvIP), params, 0, RequestManager.LIVE_SALT);
    }

    private User signUp(String phone) throws Exception {
        signIn(null, null);
        assertEquals(0, call(false, ApiUrls.GET_CODE, "phone_number", phone, "source", "codesign").err);
        Result result = call(true, ApiUrls.MOBILE_CODE_SIGNIN, "phone_number", phone, "ident_code", server.store().lastCodeSentTo(phone));
        BaseResponse response = new BaseResponse(result.json);
        User user = response.getResponse("user", new TypeToken<User>() {});
        signIn(user, response.getSimpleDataStr("token"));
        return user;
    }

    private void signIn(User user, String token) {
        host.user = user;
        host.token = token;
    }

    private User readUser(User user) throws Exception {
        Result result = call(false, String.format(ApiUrls.USER_INFO, user.getPlatformId()),
                "query_source", "" + user.getOrigin(), "query_source_id", "" + user.getOriginId());
        assertEquals(0, result.err);
        User read = new BaseResponse(result.json).getResponse("user", new TypeToken<User>() {});
        assertNotNull(read);
        return read;
    }

    private static final class Result {
        JSONObject json;
        int err;
        String message;
        boolean finished;
    }

    /** One request through RequestManager: the reply, or the refusal's code. */
    private static Result call(boolean post, String url, String... kv) throws Exception {
        final Result result = new Result();
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        RequestCallback callback = new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                result.json = response;
            }

            @Override
            public void onFailed(int code, String msg) {
                result.err = code;
                result.message = msg;
            }

            @Override
            public void onFinished() {
                result.finished = true;
            }
        };
        if (post) {
            RequestManager.getInstance().post(url, callback, null, true);
        } else {
            RequestManager.getInstance().get(url, callback, null, true);
        }
        runUntil(() -> result.finished);
        assertTrue("no reply from " + url, result.finished);
        assertNotEquals("no reply from " + url, -1, result.err);
        return result;
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
