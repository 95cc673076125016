/*
 * Completes a report with its type and header, and sends stored report text to the collector over
 * HTTP. InsightCore deletes a stored file only when upload returns true, and upload turns every
 * Exception into false, so a failed send leaves the file for the next try.
 */
package com.ralnevan.insight.util;

import com.ralnevan.insight.CrashData;
import com.ralnevan.insight.CrashDataBuilder;
import com.ralnevan.insight.CrashType;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class CrashUploader {
    private static final int TIMEOUT_MS = 10000;

    private CrashUploader() {
    }

    /** Completes a report: its type and the header built by dataBuilder. */
    public static void fillCrashData(CrashData crashData, CrashDataBuilder dataBuilder, CrashType crashType) {
        // JAVA is written as "crash_type": "java".
        crashData.put("crash_type", crashType.name().toLowerCase());
        // JSONObject.wrap passes a JSONObject through unchanged, so the report holds the builder's
        // header object itself.
        crashData.put("header", dataBuilder.getHeader());
    }

    /**
     * POSTs a report as JSON to url.
     *
     * @return true when the collector answered 2xx
     */
    public static boolean upload(String url, String json) {
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            // A null url, which is the default when the preference is unset, or a malformed one
            // throws here, and the method returns false.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // Sends a Content-Length of the exact byte count and streams the body unbuffered; it
            // must be set before getOutputStream connects.
            connection.setFixedLengthStreamingMode(body.length);
            out = connection.getOutputStream();
            out.write(body);
            out.flush();
            int code = connection.getResponseCode();
            // Example: 204 gives true, 400 gives false.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
