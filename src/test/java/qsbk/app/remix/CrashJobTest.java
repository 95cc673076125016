package qsbk.app.remix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.ralnevan.insight.InsightCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.remix.ui.SplashActivity;

/** A crash in the running app reaches the crash collector that the app's setting names. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, apart from CrashReportTest's too: crash reporting starts once per process, as in the app.
@Config(instrumentedPackages = {"com.ralnevan.insight", "qsbk.app.remix.nav"})
public class CrashJobTest extends AppScreens {

    @Test
    public void aCrashInTheRunningAppReachesTheCollector() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // what a tester sets on the phone (AppHost's -Dhost.server does the same)
            app().getSharedPreferences(InsightCore.PREFS_NAME, 0).edit()
                    .putString(InsightCore.KEY_CRASH_UPLOAD_URL, server.crashCollectorUrl()).commit();
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashActivity.class));
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick(); // the agreement, which starts crash reporting
            nextStarted();

            Thread worker = new Thread(() -> {
                throw new IllegalStateException("crash in the running app");
            });
            worker.start();
            worker.join();
            runUntil(() -> server.store().crashReports().stream().anyMatch(report -> report.contains("crash in the running app")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
