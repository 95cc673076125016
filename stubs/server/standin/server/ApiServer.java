package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the backend's HTTP front: it answers the app's request URLs (the paths of
 * qsbk.app.core.request.ApiUrls, on whichever domain they arrive) with the reply the app's
 * BaseResponse reads: a JSON object {"err": 0, "err_msg": "", ...payload keys}, or err/err_msg
 * of a refusal. Parameters come from the query and the form body; the caller's session from the
 * sign-in token the request layer sends. The endpoints themselves are registered by
 * {@link Endpoints} (and by later endpoint groups) through {@link #on}.
 */
public final class ApiServer {
    /** Where the crash reporter (com.ralnevan.insight) sends its reports. */
    public static final String CRASH_COLLECTOR_PATH = "/apm/collect/crash/";

    /** One endpoint: takes the call, returns the payload keys (err 0 is added) or throws a Refusal. */
    public interface Route {
        JsonObject handle(Call call);
    }

    /** One request as an endpoint sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Headers headers;
        /** The ids a %s of the URL template stood for, in order. */
        public final List<String> pathArgs;
        public final Store.Session session;
        public final Store.User user;
        public final long now = System.currentTimeMillis();
        /** The file part of a multipart request ({name, bytes}), or null. */
        public Object[] file;

        Call(String method, String path, Map<String, String> params, Headers headers, List<String> pathArgs,
             Store.Session session, Store.User user) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.pathArgs = pathArgs;
            this.session = session;
            this.user = user;
        }

        public String param(String key) {
            return params.get(key);
        }

        /** The parameter, refused (-1) when missing or empty. */
        public String required(String key) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw new Store.Refusal(-10, "missing parameter " + key);
            }
            return value;
        }

        public long longParam(String key) {
            return Http.longParam(params, key);
        }

        /** The signed-in caller, refused with the app's "not logged in" (-20) otherwise. */
        public Store.User signedIn() {
            if (user == null) {
                throw new Store.Refusal(-20, "please sign in");
            }
            return user;
        }
    }

    private final Store store;
    private final UrlSigner signer;
    private final HttpServer server;
    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<Pattern, Route> templates = new LinkedHashMap<>();

    ApiServer(InetSocketAddress address, Store store, UrlSigner signer) throws IOException {
        this.store = store;
        this.signer = signer;
        server = HttpServer.create(address, 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.createContext(CRASH_COLLECTOR_PATH, this::collectCrash);
    }

    /** The crash collector: keeps each JSON crash report it receives (200); refuses anything else (400). */
    private void collectCrash(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 400;
        try {
            JsonObject report = JsonParser.parseString(body).getAsJsonObject();
            if ("POST".equals(exchange.getRequestMethod()) && report.has("data") && report.has("crash_type")) {
                store.keepCrashReport(body);
                status = 200;
            }
        } catch (RuntimeException notJson) {
            // refused below
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** Serves path (and what lies below it) outside the JSON endpoints: pages and files. */
    void serveRaw(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** Registers route for an ApiUrls constant (its path; a %s matches one path segment). */
    public void on(String url, Route route) {
        String path = pathOf(url);
        if (path.contains("%s")) {
            StringBuilder regex = new StringBuilder();
            String[] parts = path.split("%s", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    regex.append("([^/]+)");
                }
                regex.append(Pattern.quote(parts[i]));
            }
            templates.put(Pattern.compile(regex.toString()), route);
        } else if (exact.put(path, route) != null) {
            throw new IllegalStateException("two routes for " + path);
        }
    }

    /** Hands the requests under path to handler as they come (raw HTTP: no signature, no JSON reply wrapping). */
    public void context(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The path of a full URL (scheme and host dropped). */
    static String pathOf(String url) {
        int scheme = url.indexOf("://");
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return slash < 0 ? "/" : url.substring(slash);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = dispatch(exchange);
        } catch (Store.Refusal refusal) {
            reply = new JsonObject();
            reply.addProperty("err", refusal.code);
            reply.addProperty("err_msg", refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new JsonObject();
            reply.addProperty("err", -500);
            reply.addProperty("err_msg", "server error: " + e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = Http.parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            params.putAll(Http.parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        Route route = exact.get(path);
        List<String> args = Collections.emptyList();
        if (route == null) {
            for (Map.Entry<Pattern, Route> entry : templates.entrySet()) {
                Matcher matcher = entry.getKey().matcher(path);
                if (matcher.matches()) {
                    args = new ArrayList<>();
                    for (int i = 1; i <= matcher.groupCount(); i++) {
                        args.add(matcher.group(i));
                    }
                    route = entry.getValue();
                    break;
                }
            }
        }
        if (route == null) {
            throw new Store.Refusal(-404, "no such endpoint " + path);
        }
        // a multipart form's fields are signed as a body's are
        Object[] file = type != null && type.startsWith("multipart/form-data") ? UploadEndpoints.parseMultipart(type, body, params) : null;
        Headers headers = exchange.getRequestHeaders();
        if (!signer.verify(params, signer.saltForHost(headers.getFirst("Host")))) {
            throw new Store.Refusal(-403, "bad request signature");
        }
        params.remove("sign");
        params.remove("ts");
        Store.Session session = store.session(UrlSigner.token(headers));
        Store.User user = session == null ? null : store.user(session.userId);
        if (user != null && (Http.toLong(headers.getFirst("Uid")) != user.id || Http.toLong(headers.getFirst("Origin")) != user.origin)) {
            session = null;
            user = null;
        }
        Call call = new Call(exchange.getRequestMethod(), path, params, headers, args, session, user);
        call.file = file;
        JsonObject payload = route.handle(call);
        JsonObject reply = new JsonObject();
        reply.addProperty("err", 0);
        reply.addProperty("err_msg", "");
        if (payload != null) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : payload.entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
        }
        return reply;
    }
}
