package com.ralnevan.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.ralnevan.insight.info.DeviceIdStore;
import com.ralnevan.insight.info.crash.CrashStorage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReportTest {

    /**
     * An uncaught exception is assembled, stored, and uploaded to the collector the setting names;
     * a report the collector refuses stays stored and goes out with the next one.
     */
    @Test
    public void uncaughtCrashIsAssembledStoredAndUploaded() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        AtomicInteger status = new AtomicInteger(503);
        HttpServer collector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        collector.createContext("/apm/collect/crash/", exchange -> {
            received.add(read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        collector.start();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String url = "http://" + collector.getAddress().getHostString() + ":" + collector.getAddress().getPort() + "/apm/collect/crash/";
            app.getSharedPreferences(InsightCore.PREFS_NAME, 0).edit().putString(InsightCore.KEY_CRASH_UPLOAD_URL, url).commit();
            new DeviceIdStore(app).saveDeviceId("dev-7");
            AppLog.setUserUniqueID("1001");
            InitConfig config = new InitConfig("aid-1", "test-channel");
            config.setAppName("remix_test");
            f.init(app, config);

            crash("first");
            JSONObject refused = new JSONObject(received.poll(10, TimeUnit.SECONDS));
            assertTrue(refused.getString("data").contains("IllegalStateException: first"));
            assertEquals("dev-7", refused.getString("device_id"));
            assertTrue(refused.has("logcat"));
            JSONObject header = refused.getJSONObject("header");
            assertEquals("aid-1", header.getString("aid"));
            assertEquals("test-channel", header.getString("channel"));
            assertEquals("remix_test", header.getString("app_name"));
            assertNotNull(header.opt("update_version_code"));
            assertEquals("1001", header.getString("user_id"));
            CrashStorage storage = new CrashStorage(app);
            assertEquals(1, storage.list().size());

            status.set(200);
            crash("second");
            String a = received.poll(10, TimeUnit.SECONDS), b = received.poll(10, TimeUnit.SECONDS);
            assertTrue(a.contains(": first") && b.contains(": second"));
            assertNull(received.poll(200, TimeUnit.MILLISECONDS));
            assertTrue(storage.list().isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            collector.stop(0);
        }
    }

    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
