package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.LoopbackHttp;
import qsbk.app.core.util.AppHelper;
import standin.server.LoopbackTls;
import standin.server.StandInServer;

/**
 * The SMS-code sign-in job from the app's own screens: the app boots from its manifest, the
 * /user/mobile/login route opens the code sign-in screen, the user types a phone number, asks for a
 * code, types it and signs in, against the stand-in server on the loopback. A wrong code is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSignInJobTest {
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
        if (server != null) {
            server.stop();
        }
    }

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        LoopbackHttp.freshPreferenceStore();
        Field client = OkHttpNetwork.class.getDeclaredField("sClient");
        client.setAccessible(true);
        client.set(null, null);
        // What the network settings screen saves.
        ApiUrls.setApiDomain(server.httpBase());
        ApiUrls.setLiveDomain(server.httpBase());
        ApiUrls.setPayDomain(server.httpBase());
        ApiUrls.setStaticDomain(server.httpBase());
    }

    @Test
    public void signsInWithTheCodeSentByTextAndRefusesAWrongOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoProvider account = AppHelper.getInstance().getUserInfoProvider();
        assertFalse(account.isLogin());

        ARouter.getInstance().build("/user/mobile/login").navigation(app);
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the route opened no screen", opened);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
        Activity activity = screen.get();

        String phone = "13900000021";
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_get_code).performClick();
        runUntil(() -> server.store().lastCodeSentTo(phone) != null && !activity.findViewById(R.id.btn_get_code).isEnabled());
        String code = server.store().lastCodeSentTo(phone);
        assertNotNull("no code was sent", code);

        EditText codeField = activity.findViewById(R.id.et_code);
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_register).performClick();
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the reply has come back
        assertFalse(account.isLogin());
        assertFalse(activity.isFinishing());

        codeField.setText(code);
        activity.findViewById(R.id.btn_register).performClick();
        runUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(account.isLogin());
        assertTrue(account.getUser().getOriginId() > 0);
    }

    /** Lets the main looper run (replies arrive on it) until done, or about 3 s. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
