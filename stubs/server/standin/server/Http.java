package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the backend's request parsing: query strings and form bodies into parameters.
 */
final class Http {
    private Http() {
    }

    /** a=1&b=2 into an ordered map (URL-decoded; a repeated key keeps its last value). */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The parameter as a number, or 0 when missing or not a number. */
    static long longParam(Map<String, String> params, String key) {
        return toLong(params.get(key));
    }

    /** The text as a number, or 0 when null or not a number. */
    static long toLong(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sends a file's bytes as a plain file server does: whole, with no ranges, so the app's downloader takes it in one block; to a HEAD, its length alone. */
    static void sendFile(com.sun.net.httpserver.HttpExchange x, String type, byte[] body) throws java.io.IOException {
        x.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(x.getRequestMethod())) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            x.sendResponseHeaders(200, -1);
            x.close();
            return;
        }
        x.sendResponseHeaders(200, body.length);
        try (java.io.OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
