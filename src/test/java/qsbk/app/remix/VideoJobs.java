package qsbk.app.remix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import qsbk.app.JobSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.nav.AccountManager;
import standin.server.Store;

/**
 * The video area's job tests, on the app booted from its manifest: fresh settings pointed at the
 * class's stand-in server, the privacy agreement already accepted, the account signed in as the
 * sign-in screen keeps it, and screens opened by route or from the screen that starts them.
 */
public abstract class VideoJobs extends JobSetup {
    private static int phones;

    @Before
    public void freshApp() throws Exception {
        PreferenceStore.instance().putBoolean("user_privacy_policy", true);
    }

    /** A new account on the server, named. */
    protected static Store.User signUp(String name, long coin) {
        Store.User user = signUp(String.format("1391%07d", ++phones * 1000 + (int) (System.nanoTime() % 1000)));
        server.store().edit(user, "name", name);
        user.coin = coin;
        return user;
    }

    /** Signs the app in as account, what the sign-in screen keeps. */
    protected static void signInApp(Store.User account) {
        User user = user(account);
        user.platform_id = account.id;
        AccountManager.getInstance().setToken(server.store().openSession(account).token);
        AccountManager.getInstance().setUser(user);
    }

    /** Starts the app from its launcher (the splash screen fetches the launch config) and opens the main screen. */
    protected static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        return next(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher.setClassName(app, name)).setup().get());
    }

    /** Taps the shown dialog's positive button. */
    protected static void confirm() throws InterruptedException {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    /** The texts of the dialog in front, or none. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new java.util.ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Follows a route or link as the app does, and opens the screen it starts. */
    protected static Activity open(String route) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build(Uri.parse(route)).navigation(app);
        return next(app);
    }

    /** Opens the next screen that from (an activity, or the application) started. */
    protected static Activity next(Context from) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                || (from instanceof Activity && shadowOf((Activity) from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).peekNextStartedActivity() != null ? shadowOf(app).getNextStartedActivity()
                : shadowOf((Activity) from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The first view of that id under root that reacts to a tap (other pages may hold views of that id too). */
    protected static android.view.View clickable(android.view.View root, int id) {
        if (root.getId() == id && root.hasOnClickListeners()) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View found = clickable(((android.view.ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Once screen has finished, hands its result back to the screen that opened it, as Android does. */
    protected static void returnTo(Activity screen, Activity opener) throws InterruptedException {
        runUntil(screen::isFinishing);
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Scrolls the screen's lists down, as a person does, until text shows. */
    protected static void reveal(Activity screen, String text) throws InterruptedException {
        for (int i = 0; i < 30 && find(screen.getWindow().getDecorView(), text) == null; i++) {
            scroll(screen.getWindow().getDecorView());
            runUntil(() -> true);
        }
    }

    private static void scroll(android.view.View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) {
            view.scrollBy(0, 200);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            scroll(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs the looper until done; a time-out tells what screen showed. */
    protected static void see(Activity screen, java.util.function.BooleanSupplier done) throws InterruptedException {
        try {
            runUntil(done);
        } catch (AssertionError e) {
            throw new AssertionError(screen.getClass().getSimpleName() + " shows " + texts(screen) + " " + dialogTexts(), e);
        }
    }

    protected static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** Taps the shown view with this text (or its row). */
    protected static void tap(Activity screen, String text) throws InterruptedException {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Taps the shown view under root with this text (or its row). */
    protected static void tap(android.view.View root, String text) throws InterruptedException {
        later();
        android.view.View view = find(root, text);
        assertNotNull(text + " is not shown in " + texts(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
    }

    /** The video shown on a video screen (its pager keeps the videos beside it too): its texts. */
    protected static List<String> watched(Activity detail) {
        androidx.fragment.app.Fragment page = shown(((androidx.fragment.app.FragmentActivity) detail).getSupportFragmentManager().getFragments().get(0), qsbk.app.remix.ui.feed.FeedFragment.class);
        return page == null ? new java.util.ArrayList<>() : texts(page.getView());
    }

    /** The child of parent of that kind that is the one shown to the user. */
    protected static androidx.fragment.app.Fragment shown(androidx.fragment.app.Fragment parent, Class<? extends androidx.fragment.app.Fragment> kind) {
        for (androidx.fragment.app.Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(child) && child.getUserVisibleHint()) {
                return child;
            }
        }
        return null;
    }
}
