package qsbk.app.live.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.Files;

import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.LoopbackHttp;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import standin.server.StandInServer;
import standin.server.Store;

/**
 * Founding a family: FamilyBlankActivity asks the stand-in server whether the user may, opens the
 * create screen, which refuses empty fields and then creates the family and opens its page; a second
 * family is refused by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class FamilyCreateJobTest {

    @Test
    public void createsAFamilyOnceAndOpensItsPage() throws Exception {
        StandInServer.Options options = new StandInServer.Options();
        options.port = 0;
        options.tlsDir = Files.createTempDirectory("standin-tls");
        StandInServer server = StandInServer.start(options);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppHelper.init(app, 2, "go!live!", "test");
            LoopbackHttp.freshPreferenceStore();
            Field client = OkHttpNetwork.class.getDeclaredField("sClient");
            client.setAccessible(true);
            client.set(null, null);
            ApiUrls.setLiveDomain(server.httpBase());
            Store store = server.store();
            String code = store.issueCode("13900000401", "codesign", System.currentTimeMillis());
            Store.User account = (Store.User) store.signInByCode("13900000401", code, System.currentTimeMillis())[0];
            User me = new User();
            me.id = me.origin_id = account.id;
            me.origin = account.origin;
            AppHelper.getInstance().setUserInfoProvider(new SignedInUser(me, store.openSession(account).token));

            Robolectric.buildActivity(FamilyBlankActivity.class).setup();
            Intent next = waitForStarted(app);
            assertEquals(FamilyCreateActivity.class.getName(), next.getComponent().getClassName());

            FamilyCreateActivity create = Robolectric.buildActivity(FamilyCreateActivity.class, next).setup().get();
            create.findViewById(R.id.btn_create).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("empty fields send nothing", shadowOf(app).getNextStartedActivity());

            ((EditText) create.findViewById(R.id.et_family_name)).setText("星河");
            ((EditText) create.findViewById(R.id.et_family_badge)).setText("星");
            create.findViewById(R.id.btn_create).performClick();
            Intent family = waitForStarted(app);
            assertEquals(FamilyDetailActivity.class.getName(), family.getComponent().getClassName());
            assertTrue(family.getLongExtra("familyId", 0) > 0);
            assertEquals("星河", family.getStringExtra("familyName"));

            // A founder may not found a second family: the blank screen stays and opens nothing.
            Robolectric.buildActivity(FamilyBlankActivity.class).setup();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    private static Intent waitForStarted(Application app) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("nothing opened", next);
        return next;
    }
}
