package qsbk.app.remix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.LoopbackHttp;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.nav.AccountManager;
import standin.server.LoopbackTls;
import standin.server.StandInServer;
import standin.server.Store;

/**
 * The setup of the video area's job tests (to be swapped for the shared JobSetup): the stand-in
 * server, the app pointed at it, users signed up on it, screens opened by route and the looper run.
 */
public abstract class VideoJobs {
    protected static StandInServer server;
    private static int phones;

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
        Field client = OkHttpNetwork.class.getDeclaredField("sClient");
        client.setAccessible(true);
        client.set(null, null);
        ApiUrls.setApiDomain(server.httpBase());
        ApiUrls.setLiveDomain(server.httpBase());
        ApiUrls.setPayDomain(server.httpBase());
        ApiUrls.setStaticDomain(server.httpBase());
        Field account = AccountManager.class.getDeclaredField("mInstance");
        account.setAccessible(true);
        account.set(null, null);
        PreferenceStore.instance().putBoolean("user_privacy_policy", true);
    }

    /** A new account on the server, named. */
    protected static Store.User signUp(String name) {
        Store store = server.store();
        String phone = String.format("1391%07d", ++phones + (int) (System.nanoTime() % 1000) * 1000);
        store.issueCode(phone, "codesign", 0);
        Store.User user = (Store.User) store.signInByCode(phone, store.lastCodeSentTo(phone), 0)[0];
        store.edit(user, "name", name);
        return user;
    }

    /** Signs the app in as user (what the sign-in screen keeps). */
    protected static void signIn(Store.User account) {
        User user = new User();
        user.id = account.id;
        user.origin = account.origin;
        user.origin_id = account.id;
        user.platform_id = account.id;
        user.name = account.name;
        AccountManager.getInstance().setToken(server.store().openSession(account).token);
        AccountManager.getInstance().setUser(user);
    }

    /** Follows a route or link as the app does, and opens the screen it starts. */
    protected static Activity open(String route) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build(Uri.parse(route)).navigation(app);
        return next(app);
    }

    /** Opens the next screen that ctx started. */
    protected static Activity next(android.content.Context ctx) throws Exception {
        runUntil(() -> shadowOf((Application) ctx.getApplicationContext()).peekNextStartedActivity() != null
                || (ctx instanceof Activity && shadowOf((Activity) ctx).peekNextStartedActivity() != null));
        Intent intent = ctx instanceof Activity && shadowOf((Activity) ctx).peekNextStartedActivity() != null
                ? shadowOf((Activity) ctx).getNextStartedActivity()
                : shadowOf((Application) ctx.getApplicationContext()).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets the main looper run (replies arrive on it) until done, or about 5 s. */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown on screen. */
    protected static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts, null);
        return texts;
    }

    /** The shown view whose text is text. */
    protected static View find(Activity screen, String text) {
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), new ArrayList<>(), v -> text.equals(((TextView) v).getText().toString()) && found.add(v));
        return found.isEmpty() ? null : found.get(0);
    }

    private interface Match {
        boolean test(View v);
    }

    private static void collect(View view, List<String> texts, Match match) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (match != null) {
                match.test(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, match);
            }
        }
    }
}
