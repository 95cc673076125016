/*
 * Checks crash reporting end to end under Robolectric. First the upload URL, device id and user id
 * are saved. Then two uncaught exceptions are raised on worker threads, and the outcome is read
 * from the reports the server received and from CrashStorage. The first crash happens while
 * nothing listens on the saved URL's port, so it must stay stored. The second goes out to a server
 * restarted on that port; both reports must arrive, and storage must end empty. The default
 * uncaught handler is saved and restored afterwards.
 */
package com.ralnevan.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.ralnevan.insight.info.DeviceIdStore;
import com.ralnevan.insight.info.crash.CrashStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
// Its own sandbox: crash reporting starts once per process, as in the app.
@Config(application = Application.class, instrumentedPackages = "com.ralnevan.insight")
public class CrashReportTest {

    /**
     * An uncaught exception is assembled, stored, and uploaded to the stand-in server's collector that
     * the setting names; a report that can't be delivered stays stored and goes out with the next one.
     */
    @Test
    public void uncaughtCrashIsAssembledStoredAndUploaded() throws Exception {
        StandInServer.Options options = new StandInServer.Options();
        options.port = 0;
        StandInServer server = StandInServer.start(options);
        String url = server.crashCollectorUrl();
        // The port is taken from the URL so the restarted server listens where the saved URL
        // points; a URL with :40123/ in it gives port 40123.
        options.port = Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
        // The server is stopped at once, so the first upload finds nothing listening.
        server.stop();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the URL is saved before reporting starts.
            app.getSharedPreferences(InsightCore.PREFS_NAME, 0).edit().putString(InsightCore.KEY_CRASH_UPLOAD_URL, url).commit();
            new DeviceIdStore(app).saveDeviceId("dev-7");
            AppLog.setUserUniqueID("1001");
            InitConfig config = new InitConfig("aid-1", "test-channel");
            config.setAppName("remix_test");
            // An app started by an earlier test of this JVM may have left its crash handler as the default.
            Thread.setDefaultUncaughtExceptionHandler(null);
            f.init(app, config);

            crash("first");
            CrashStorage storage = new CrashStorage(app);
            assertEquals("the collector is down: the report stays stored", 1, storage.list().size());

            server = StandInServer.start(options);
            crash("second");
            List<String> reports = server.store().crashReports();
            // Waits up to 100 rounds of 100 ms, about 10 s, for both uploads to arrive.
            for (int i = 0; i < 100 && reports.size() < 2; i++) {
                Thread.sleep(100);
                reports = server.store().crashReports();
            }
            assertEquals(2, reports.size());
            // The reports can arrive in either order, so the first one is picked out by its
            // message.
            JSONObject first = new JSONObject(reports.get(0).contains(": first") ? reports.get(0) : reports.get(1));
            assertTrue(first.getString("data").contains("IllegalStateException: first"));
            assertEquals("dev-7", first.getString("device_id"));
            assertTrue(first.has("logcat"));
            JSONObject header = first.getJSONObject("header");
            assertEquals("aid-1", header.getString("aid"));
            assertEquals("test-channel", header.getString("channel"));
            assertEquals("remix_test", header.getString("app_name"));
            assertNotNull(header.opt("update_version_code"));
            assertEquals("1001", header.getString("user_id"));
            assertTrue(reports.get(0).contains(": second") || reports.get(1).contains(": second"));
            // Allows up to 5 s for the uploaded reports to leave storage.
            for (int i = 0; i < 50 && !storage.list().isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertTrue(storage.list().isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            server.stop();
        }
    }

    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // The thread's uncaught handler runs on that thread before it ends, so by the time join
        // returns the crash has been handled.
        thread.join();
    }
}
