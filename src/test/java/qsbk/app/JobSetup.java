package qsbk.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.remix.nav.AccountManager;
import standin.server.LoopbackTls;
import standin.server.StandInServer;
import standin.server.Store;

/**
 * The job tests' shared setup: a test class that extends it runs under Robolectric with a stand-in
 * server of its own on free loopback ports, its certificate trusted, and before each test the app's
 * settings and clients fresh and its domains pointed at the server (for screens run alone, under
 * {@code @Config(application = android.app.Application.class)}, with what the app's start does for
 * them). The helpers sign users up on the server, open room sockets, run the main looper and read a
 * screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSetup {
    /** The test class's stand-in server. */
    protected static StandInServer server;

    @BeforeClass
    public static void startStandInServer() throws Exception {
        StandInServer.Options options = new StandInServer.Options();
        options.port = 0;
        options.tlsDir = Files.createTempDirectory("standin-tls");
        server = StandInServer.start(options);
        System.setProperty("javax.net.ssl.trustStore", server.tls().trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", LoopbackTls.PASSWORD);
    }

    @AfterClass
    public static void stopStandInServer() {
        server.stop();
    }

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        // ARouter starts once a JVM: it routes from this test's application, on this test's main looper.
        Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
        setStatic(router, "mContext", RuntimeEnvironment.getApplication());
        setStatic(router, "mHandler", new Handler(Looper.getMainLooper()));
        // Material's snackbar queue outlives a test too: a snackbar left shown by the last test would hold back the next.
        setStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // so do the app's guards against double taps: the last test's last tap does not swallow this test's first
        setStatic(qsbk.app.remix.nav.AppNavigator.class, "lastClickTime", 0L);
        setStatic(AppHelper.class, "sLastClickTime", 0L);
        // the last test's requests still under way would answer on this test's looper, to a signed-out app
        requests().cancelAll(request -> true);
        if (RuntimeEnvironment.getApplication().getClass() == Application.class) {
            screensAlone();
        } else {
            pointAppAtServer();
        }
    }

    /** The app's request queue (RequestManager's). */
    protected static com.android.volley.RequestQueue requests() throws Exception {
        Field queue = RequestManager.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        return (com.android.volley.RequestQueue) queue.get(RequestManager.getInstance());
    }

    /** Fresh settings and network clients, and every domain of the app saved as the server's, as the network settings screen saves them. */
    public static void pointAppAtServer() throws Exception {
        freshSettings();
        clearStatic(OkHttpNetwork.class, "sClient");
        clearStatic(WebSocketClient.class, "sSocketClient");
        ApiUrls.setLiveDomain(server.httpBase());
        ApiUrls.setApiDomain(server.httpBase());
        ApiUrls.setPayDomain(server.httpBase());
        ApiUrls.setStaticDomain(server.httpBase());
        ApiUrls.setExtensionDomainCache("domain_upload", server.httpBase()); // as DOMAIN_CONF hands it over
    }

    /** For the tests that run screens alone: what the app's start does for them (AppController, LiveSdkInit), then {@link #pointAppAtServer}. */
    public static void screensAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.init(app, 2, "go!live!", "test");
        AppHelper.getInstance().setImageProvider(new ImageLoader());
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app);
        }
        pointAppAtServer();
    }

    /** Binds PreferenceStore to this test's application and forgets the signed-in account, as on a fresh install. */
    public static void freshSettings() throws Exception {
        clearStatic(PreferenceStore.class, "sInstance");
        clearStatic(AccountManager.class, "mInstance");
    }

    /** Signs a new user up on the server with the code it sends to phone. */
    public static Store.User signUp(String phone) {
        Store store = server.store();
        long now = System.currentTimeMillis();
        String code = store.issueCode(phone, "codesign", now);
        return (Store.User) store.signInByCode(phone, code, now)[0];
    }

    /** Puts anchor on air: an open live room on the server. */
    public static Store.Room onAir(Store.User anchor) {
        return server.store().openLiveRoom(anchor, "stream-" + anchor.id, System.currentTimeMillis());
    }

    /** The app's model of a stored user. */
    public static User user(Store.User stored) {
        User user = new User();
        user.id = stored.id;
        user.origin = stored.origin;
        user.origin_id = stored.id;
        user.name = stored.name;
        return user;
    }

    /** Signs the screens-alone host in as stored, with a session opened on the server; returns the app's user. */
    public static User signIn(Store.User stored) {
        User me = user(stored);
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(me, server.store().openSession(stored).token));
        return me;
    }

    /** Opens who's own socket to room (as the app's room presenter does, signed with the live salt); what it hears goes into heard. */
    public static WebSocketHandler openRoomSocket(Store.User who, Store.Room room, List<LiveMessage> heard) throws InterruptedException {
        WebSocketHandler socket = WebSocketHandler.create();
        socket.attach(null, new HashMap<String, String>());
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
        params.put("source", "" + who.origin);
        params.put("source_id", "" + who.id);
        socket.connect(RequestManager.convertParams(String.format("wss://%s/access", server.socketAddress()), params, 0, RequestManager.LIVE_SALT));
        runUntil(socket::isConnected);
        return socket;
    }

    /** The last message of this type in heard, or null. */
    public static LiveMessage last(List<LiveMessage> heard, Class<? extends LiveMessage> type) {
        for (int i = heard.size() - 1; i >= 0; i--) {
            if (type.isInstance(heard.get(i))) {
                return heard.get(i);
            }
        }
        return null;
    }

    /** Lets the main looper and its clock run (replies are posted there) until done holds; fails after about 60 s. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits past the app's guard against double taps. */
    protected static void later() throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the app starts a screen; returns the intent that starts it. */
    public static Intent nextStarted() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        runUntil(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /**
     * After a tap on the picture sheet's album (PicGetHelper): a photo picked in the gallery, then
     * cropped, each screen's result handed back to screen as Android hands it; returns the photo.
     */
    public static java.io.File pickPhoto(android.app.Activity screen) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        java.io.File photo = new java.io.File(screen.getCacheDir(), "gallery.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        android.net.Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new java.io.File(cropped.getPath()).toPath());
        shadowOf(screen).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cropped));
        return photo;
    }

    /** The texts of the shown text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first shown text view under view with this text, or null. */
    public static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        setStatic(type, name, null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
