package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import qsbk.app.JobSetup;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SplashActivity;
import standin.server.Store;

/**
 * The start area's job tests: the app booted from its manifest (JobSetup points it at the class's
 * stand-in server on fresh settings), signed out; screens are opened the way the app starts them.
 */
public abstract class AppScreens extends JobSetup {

    @Before
    public void signedOut() throws Exception {
        for (Field field : new Field[]{AccountManager.class.getDeclaredField("mInstance"), LoginDataManager.class.getDeclaredField("INSTANCE")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app from the launcher as a person who has run it before (agreement accepted,
     * permissions granted); returns what the splash leads to (sign-in, or the main tabs), unopened.
     */
    protected static Intent startApp() throws Exception {
        ranBefore();
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashActivity.class));
        return nextStarted();
    }

    /** The app has run before: its agreement was accepted and its permissions granted. */
    protected static void ranBefore() {
        PreferenceStore.instance().putBoolean("user_privacy_policy", true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts the screen the intent names, as Android would. */
    protected static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the screen the app asked for last, once it has asked. */
    protected static Activity openNext() throws Exception {
        return open(nextStarted());
    }

    /** Follows an ARouter path (as a tap, a push or a link does) to its screen. */
    protected static Activity route(String path) throws Exception {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens asked for before are not this route's
        }
        ARouter.getInstance().build(path).navigation(app());
        return openNext();
    }

    /** The text of the toast shown last (the app's toasts carry their text in a custom view), or null. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() != null ? toast.getView().findViewById(R.id.toast_text) : null;
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the looper until a toast with this text shows. */
    protected static void awaitToast(String text) throws InterruptedException {
        runUntil(() -> text.equals(toast()));
    }

    /** An account made over a minute ago (so that the phone may be sent a code again). */
    protected static Store.User signedUpEarlier(String phone) {
        long then = System.currentTimeMillis() - 120_000;
        Store store = server.store();
        return (Store.User) store.signInByCode(phone, store.issueCode(phone, "codesign", then), then)[0];
    }

    /** Signs the app in as stored (an account the app's sign-ins cannot make here, e.g. a third-party one), with a session on the server. */
    protected static void signInAs(Store.User stored) {
        AccountManager.getInstance().setUser(user(stored));
        AccountManager.getInstance().setToken(server.store().openSession(stored).token);
    }

    /** Signs in through the code sign-in screen (/user/mobile/login) with the code the server sends. */
    protected static Activity signInWithCode(String phone) throws Exception {
        Activity screen = route("/user/mobile/login");
        String before = server.store().lastCodeSentTo(phone);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.btn_get_code).performClick();
        // the app has the answer (验证码已发送, the count-down): a late one would push out a later screen's snackbar
        String sent = screen.getString(R.string.register_verify_code_sent);
        runUntil(() -> server.store().lastCodeSentTo(phone) != null && !server.store().lastCodeSentTo(phone).equals(before)
                && !screen.findViewById(R.id.btn_get_code).isEnabled() && texts(screen.getWindow().getDecorView()).contains(sent));
        // the person reads the SMS meanwhile and the snackbar goes: left shown (the closed screen stays here), it would queue a later
        // screen's snackbar, which Material's SnackbarManager holds only weakly while queued, so that a GC drops it unshown
        runUntil(() -> !texts(screen.getWindow().getDecorView()).contains(sent));
        ((EditText) screen.findViewById(R.id.et_code)).setText(server.store().lastCodeSentTo(phone));
        screen.findViewById(R.id.btn_register).performClick();
        runUntil(screen::isFinishing);
        // routed to on its own, the sign-in screen was its task's root: closing, it opens the main tabs
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(AccountManager.getInstance().getUser());
        return screen;
    }
}
