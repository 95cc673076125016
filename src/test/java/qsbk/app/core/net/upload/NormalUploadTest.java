/*
 * Runs NormalUpload against a LoopbackHttp server whose base address is stored as the
 * domain_upload domain, so the upload lands on /v1/upload locally. upload() writes a temporary
 * file containing "picture bytes". It then registers a listener that keeps the last progress value
 * and the final key, success flag, message and reply JSON, and starts the upload with key k1,
 * upload token upTok and two extra params. Tests first read the recorded multipart request, then
 * wait through JobSetup.runUntil for the listener's result.
 */
package qsbk.app.core.net.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.JobSetup;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.LoopbackHttp;
import qsbk.app.core.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class NormalUploadTest {
    private LoopbackHttp http;
    /**
     * Last percent reported; the success test expects 1.0 at the end.
     */
    private double progress;
    /**
     * Key, success flag, message and reply JSON, set when the upload ends; null until then.
     */
    private Object[] result;

    @Before
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "test");
        JobSetup.freshSettings();
        http = new LoopbackHttp();
        // Routes uploads to the loopback server.
        ApiUrls.setExtensionDomainCache("domain_upload", http.base());
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void uploadsTheFileWithKeyAndTokenAndReportsTheReply() throws Exception {
        http.reply = "{\"err\":0,\"id\":77,\"gallery_url\":\"u\"}";
        upload();
        LoopbackHttp.Seen seen = http.next();
        assertEquals("POST", seen.method);
        assertEquals("/v1/upload", seen.path);
        // Each multipart part carries its own Content-Length: "k1" is 2 bytes and "upTok" is 5.
        assertTrue(seen.body.contains("name=\"key\"\r\nContent-Length: 2\r\n\r\nk1"));
        assertTrue(seen.body.contains("name=\"token\"\r\nContent-Length: 5\r\n\r\nupTok"));
        // The token passed to uploadFile replaces the caller's "token" param, so userTok never
        // reaches the body.
        assertFalse(seen.body.contains("userTok"));
        assertTrue(seen.body.contains("name=\"user_id\"\r\nContent-Length: 1\r\n\r\n5"));
        assertTrue(seen.body.contains("picture bytes"));
        // The request is recorded before the client handles the reply, so the listener result is
        // waited for separately.
        JobSetup.runUntil(() -> result != null);
        assertEquals(1.0, progress, 0);
        assertEquals("k1", result[0]);
        assertEquals(true, result[1]);
        assertEquals(77, ((JSONObject) result[3]).optLong("id"));
    }

    @Test
    public void aRefusedUploadFails() throws Exception {
        // The HTTP status stays 200, but a non-zero err makes the upload report failure with
        // err_msg as its message.
        http.reply = "{\"err\":-1512,\"err_msg\":\"bind a phone first\"}";
        upload();
        JobSetup.runUntil(() -> result != null);
        assertEquals(false, result[1]);
        assertEquals("bind a phone first", result[2]);
    }

    private void upload() throws Exception {
        // deleteOnExit removes the file when the JVM exits.
        File file = File.createTempFile("upload", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        Upload upload = new NormalUpload();
        upload.addUploadListener(new IUploadListener() {
            @Override
            public void uploadProgress(String tag, double percent) {
                progress = percent;
            }

            @Override
            public void uploadStat(String key, boolean ok, String msg, JSONObject extra) {
                result = new Object[]{key, ok, msg, extra};
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("token", "userTok");
        params.put("user_id", "5");
        upload.uploadFile(file.getPath(), "k1", "upTok", params);
    }
}
