/*
 * Gives request-layer tests a local HTTP endpoint. It starts an HttpServer on the loopback address
 * at a free port, with one handler for every path. Each request becomes a Seen record and is
 * queued. The record holds the method, path, decoded query, raw body, form fields when the body is
 * URL-encoded, and the first value of each header. Every request gets the current reply text with
 * the current status. Tests set reply or status before calling the code under test, then take
 * records in arrival order with next().
 */
package qsbk.app.core.request;



import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


/** A one-route HTTP server on this machine's loopback for the request-layer tests: it records each request and answers the set reply. */
public final class LoopbackHttp {
    /**
     * Fields without public access are visible only to tests in this package.
     */
    public static final class Seen {
        public String method;
        public String path;
        Map<String, String> query;
        Map<String, String> form;
        public String body;
        Map<String, String> headers = new LinkedHashMap<>();
    }

    /**
     * Filled on the server thread and drained by the test thread. The blocking queue carries
     * records safely across the two.
     */
    final BlockingQueue<Seen> seen = new LinkedBlockingQueue<>();
    /**
     * Volatile because tests set it on their own thread while the handler reads it on each
     * request.
     */
    volatile int status = 200;
    public volatile String reply = "{\"err\":0}";
    private final HttpServer server;

    public LoopbackHttp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.path = exchange.getRequestURI().getPath();
            s.query = parse(exchange.getRequestURI().getRawQuery());
            s.body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // Form fields are parsed only for URL-encoded bodies. Other bodies, such as multipart,
            // give an empty map and remain readable through body.
            s.form = type != null && type.startsWith("application/x-www-form-urlencoded") ? parse(s.body) : new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> s.headers.put(k, v.get(0)));
            // Queued before the reply is written, so a test blocked in next() can see the request
            // before its client gets the answer.
            seen.add(s);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Scheme, loopback host name and bound port with no trailing slash, so callers append paths
     * such as /v1/upload.
     */
    public String base() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort();
    }

    public Seen next() throws InterruptedException {
        // Waits at most 10 seconds and returns null if nothing arrived.
        return seen.poll(10, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read reports no more bytes.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Splits at the first '=' so values may contain '='. Both sides are URL-decoded,
                // so "+" becomes a space, and a repeated key keeps its last value.
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
