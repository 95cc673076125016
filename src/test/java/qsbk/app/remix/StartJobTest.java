/*
 * Starts the app as the launcher would, from fresh settings, and checks the agreement dialog the
 * splash shows. Declining must finish the splash, leave the privacy flag false and start nothing.
 * With storage and phone-state permissions granted, agreeing must set the flag and start the
 * sign-in screen exactly once, even when the splash is paused, stopped and resumed before it ends.
 * The two helpers build the launcher activity and move the main looper's clock forward.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import qsbk.app.JobSetup;
import qsbk.app.core.util.PreferenceStore;

/**
 * The app's start from the launcher: the user agreement comes first; declining it closes the app,
 * agreeing (with the permissions granted) leads a signed-out user to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void freshSettings() throws Exception {
        // The settings store and the signed-in account outlive a test's app; this one starts as a fresh install.
        JobSetup.freshSettings();
    }

    private static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is found from the manifest by the MAIN and LAUNCHER intent, and
        // the first match is taken.
        String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // setup() carries the activity through create, start, resume and visible, so the splash
        // and its agreement dialog are up when this returns.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher.setClassName(app, name)).setup();
    }

    private static void runFor(int seconds) {
        // Moves the main looper's clock forward by the given seconds and runs every post due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void decliningTheAgreementClosesTheApp() throws Exception {
        Activity splash = launch().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.negative).performClick();
        // Four seconds of posted work are run so that any delayed close has happened before the
        // checks.
        runFor(4);
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceStore.instance().getBoolean("user_privacy_policy", false));
        // Nothing may be started after declining, not even the sign-in screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void agreeingLeadsASignedOutUserToSignIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<? extends Activity> splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        runFor(1);
        // the user leaves the app and comes back before the splash ends
        splash.pause().stop().restart().start().resume();
        // With the one second before the pause, four seconds have passed in all.
        runFor(3);
        assertTrue(PreferenceStore.instance().getBoolean("user_privacy_policy", false));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened after the splash", next);
        assertEquals("qsbk.app.remix.ui.login.LoginActivity", next.getComponent().getClassName());
        // A second queued start would mean the pause and resume made the splash open its next
        // screen again.
        assertNull("opened twice", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
